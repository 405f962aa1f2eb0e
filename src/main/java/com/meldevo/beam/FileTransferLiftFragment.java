/*
 * Slides a panel up over its host activity and offers a grid of attachment actions, such as
 * camera, gallery, audio, location and whiteboard, for a set of recipient Uris. The factory
 * methods pack recipients and flags into the arguments bundle. onCreate unpacks them, rebuilds the
 * recipients from the chat's participants when a group chat id is given, and wraps them in a
 * CapabilityHelper. onStart wires the close controls and builds the item list, which depends on
 * the MMS flag, the config, the connection state and recipient capabilities. onClick maps each
 * tapped item to a FileTransferActivity start or another screen.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.capability.CapabilityHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatParticipant;

public class FileTransferLiftFragment extends Fragment implements OnClickListener { 
	
	/**
	 * Raw list of oblafen.Uri recipients; elements are cast on use, and several actions read only
	 * the first one.
	 */
	private ArrayList uris; 
	private Activity hostActivity;

	private float initPosition;

	private String groupChatSessionId;
	/**
	 * These initial values serve as fallbacks in onCreate when the arguments bundle lacks the
	 * matching key.
	 */
	private boolean isForImageShare = true;
	private boolean isForMMS = false;
	private boolean forceConfirmationScreen = false;
	/**
	 * Package-visible so AdapterRefreshTouchListener can notify it; refreshList replaces it with a
	 * new adapter each time it runs.
	 */
	FileTransferPopupItemsAdapter itemsAdapter;
	private GridView gridView;
	private ImageView closeButton;
	private CapabilityHelper recipientsAdapter;
	
	private final boolean disabled = false;
	private ImageView multipleCheckbox;
	/**
	 * Toggled by the multiple-select row and passed to the pickers that accept it; vCard, video
	 * recording and the default image share paths ignore it.
	 */
	private boolean multipleSelected = false;
    /**
     * -1 stands for no MMS thread, the value newInstance passes.
     */
    private long mmsThreadId = -1;
    /**
     * When true, onStartWithService refreshes each recipient's service capabilities before the
     * list is built.
     */
    private boolean onlyOperateIfCapable;

	/**
	 * Sets isForImageShare to false and leaves the MMS flag and thread id out, so onCreate falls
	 * back to false and -1 for them.
	 */
	public static FileTransferLiftFragment newInstanceWithPosition(
			ArrayList uris, float initPosition, boolean capableUris, boolean forceConfirmationScreen) {

		FileTransferLiftFragment frag = new FileTransferLiftFragment();

		Bundle b = new Bundle();
		b.putParcelableArrayList("uris", uris);
		b.putFloat("initPosition", initPosition);
		b.putBoolean("onlyOperateIfCapable", capableUris);
		b.putBoolean("forceConfirmationScreen", forceConfirmationScreen);
		b.putBoolean("isForImageShare", false);

		frag.setArguments(b);

		return frag;
	}

	/**
	 * Stores only the session id; onCreate rebuilds the recipients from the chat's participants,
	 * and the capability check and forced confirmation stay false.
	 */
	public static FileTransferLiftFragment newInstanceForGroupChat(String groupChatSessionId) {

		FileTransferLiftFragment frag = new FileTransferLiftFragment();

		Bundle b = new Bundle();
		b.putString("groupChatSessionId", groupChatSessionId);
		b.putBoolean("isForImageShare", false);
		b.putFloat("initPosition",  0);

		frag.setArguments(b);

		return frag;
	}

	/**
	 * Same as newInstanceForMms with the thread id set to -1.
	 */
	public static FileTransferLiftFragment newInstance
                            (ArrayList uris, boolean isForImageShare, boolean isForMMS) {

	    return newInstanceForMms(uris, isForImageShare, isForMMS, -1);

    }

	public static FileTransferLiftFragment newInstanceForMms
                            (ArrayList uris, boolean isForImageShare, boolean isForMMS, long threadId) {

        FileTransferLiftFragment frag = new FileTransferLiftFragment();

        Bundle b = new Bundle();
        b.putParcelableArrayList("uris", uris);
        b.putFloat("initPosition",  0);
        b.putBoolean("isForImageShare", isForImageShare);
        b.putBoolean("isForMMS", isForMMS);
        // Stored under the same key that onCreate reads back with a default of -1.
        b.putLong("EXTRA_MMS_THREAD_ID", threadId);

        frag.setArguments(b);

        return frag;

    }

	
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) { 
        View v = inflater.inflate(R.layout.file_transfer_box_lift, container, false); 
        // hostActivity is set in onCreate, which the fragment lifecycle runs first. The container
        // gets three quarters of the display height; for example, a 1600 px display gives 1200 px,
        // with the int cast truncating any fraction.
        float height = hostActivity.getWindowManager().getDefaultDisplay().getHeight() * 0.75f;
        View fileContainer = v.findViewById(R.id.file_container);
        fileContainer.getLayoutParams().height = (int) height;
        fileContainer.requestLayout();
        // The multiple-select row gets a listener and multipleCheckbox is assigned only when
        // config enables it and the fragment is not for MMS; otherwise multipleCheckbox stays
        // null.
        boolean isMultipleEnabled = BeamApp.getConfig().multipleSelectEnabled && !isForMMS;
        View multipleButton = v.findViewById(R.id.layout_multiple);
        if(isMultipleEnabled) {
        	multipleButton.setVisibility(View.VISIBLE);
        	multipleButton.setOnClickListener(this);
        	multipleCheckbox = (ImageView) v.findViewById(R.id.multiple_checkbox);
        }
        
        // The open animation starts as soon as the view exists, before onStart fills the grid.
        startOpenAnimation(v.findViewById(R.id.file_container), v.findViewById(R.id.file_transfer_overlay));
        return v; 
    } 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = this.getArguments();
		hostActivity = this.getActivity();

		initPosition  = b.getFloat("initPosition");
		groupChatSessionId = b.getString("groupChatSessionId");

		isForImageShare = b.getBoolean("isForImageShare",isForImageShare);

		isForMMS = b.getBoolean("isForMMS",isForMMS);

		// With a group chat id the list read here is replaced just below.
		uris = b.getParcelableArrayList("uris");
		onlyOperateIfCapable = b.getBoolean("onlyOperateIfCapable", onlyOperateIfCapable);
		forceConfirmationScreen = b.getBoolean("forceConfirmationScreen", forceConfirmationScreen);
		mmsThreadId = b.getLong("EXTRA_MMS_THREAD_ID", -1);

		// In a group chat the recipients are the chat's participants
		if (groupChatSessionId != null) {
			RcsGroupChatInfo chatInfo = OblafenController.getInstance().getGroupChatService()
					.getGroupChatInfo(groupChatSessionId);

			uris = new ArrayList();
			// A missing chat info leaves an empty recipient list rather than null.
			if (chatInfo != null) {
				for (RcsGroupChatParticipant p : chatInfo.getParticipants()) {
					uris.add(new Uri(p.uri));
					Log.log("FileTransferNewLift: onCreate: remoteUri= ", p.uri);
				}
			}
		}

		// Built once from the final recipient list; refreshList asks it about location
		// capabilities.
		recipientsAdapter = new CapabilityHelper(uris);

		Log.log("FileTransferNewLift: onCreate: initPostion: ", initPosition,
				", groupChatSessionId=", groupChatSessionId,
				", isForImageShare=", isForImageShare,
				", isForMMS=", isForMMS);

	}

	/**
	 * Rebuilds the tile list from scratch and installs a new adapter. It runs from onStart and,
	 * when the service is ready, from onStartWithService as well, so it can run twice per start.
	 * getView() must already exist, so it only works after onCreateView.
	 */
	private void refreshList() {
		Log.log("FileTransferNewLift: refreshList: ");

        recipientsAdapter.releaseUris();

		if (isForMMS) {
			((TextView) getView().findViewById(R.id.file_transfer_text_view)).setText(
                    getString(R.string.filetransfer_menu_send_mms));
		}

		ArrayList items = new ArrayList();

		items.add(FileTransferPopupItemsAdapter.FileTransferItem.take_photo);
		if(BeamApp.isServiceReady())
			items.add(FileTransferPopupItemsAdapter.FileTransferItem.take_video);
		items.add(FileTransferPopupItemsAdapter.FileTransferItem.photo);
		items.add(FileTransferPopupItemsAdapter.FileTransferItem.audio);

		// In MMS mode only take_photo, take_video when the service is ready, photo, audio, draw,
		// vcard and music can appear.
		if(!isForMMS){
			items.add(FileTransferPopupItemsAdapter.FileTransferItem.video);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		 	}
			 	

			// Video share needs both config flags, no group chat, a live connection and at least
			// one recipient with capability code 4; filterCapableUris returns null rather than an
			// empty list when none qualify.
			if (BeamApp.getConfig().groupVideoShareEnabled && (groupChatSessionId == null) && BeamApp.getConfig().videoShareAllowed
					&& OblafenController.isConnected() && filterCapableUris(uris, 4) != null) {
				items.add(FileTransferPopupItemsAdapter.FileTransferItem.video_share);
			}

			// Location push appears when the helper reports support, and always inside a group
			// chat.
			if (recipientsAdapter.hasLocationPush() || !TextUtils.isEmpty(groupChatSessionId)) {
				items.add(FileTransferPopupItemsAdapter.FileTransferItem.location_push);
			}

			// Location pull needs every recipient to be capable and is not offered in a group
			// chat.
			if (recipientsAdapter.allHaveCapability() && TextUtils.isEmpty(groupChatSessionId)) {
				items.add(FileTransferPopupItemsAdapter.FileTransferItem.location_pull);
			}

			// The connection state must equal 2 here, and onClick checks it again when the tile is
			// tapped.
			if ((OblafenController.getInstance().getConnectionState() == 2) && BeamApp.getConfig().whiteboardEnabled &&
					groupChatSessionId == null) {
				items.add(FileTransferPopupItemsAdapter.FileTransferItem.whiteboard);
			}

			items.add(FileTransferPopupItemsAdapter.FileTransferItem.other);

		}
		
		items.add(FileTransferPopupItemsAdapter.FileTransferItem.draw);
		items.add(FileTransferPopupItemsAdapter.FileTransferItem.vcard);
		if (UIController.canPickAudio(hostActivity))
			items.add(FileTransferPopupItemsAdapter.FileTransferItem.music);

		// The fragment is handed to the adapter; tile taps reach onClick, which looks the item up
		// by its view.
		itemsAdapter = new FileTransferPopupItemsAdapter(hostActivity, R.layout.file_transfer_new_item_lift, items, this);
		gridView.setAdapter(itemsAdapter);

		// A new touch listener is set on every rebuild, and it re-notifies whichever adapter is
		// current.
		gridView.setOnTouchListener(new AdapterRefreshTouchListener(this));
	}

	@Override
	public void onStart() {
		Log.log("FileTransferNewLift: onStart");
		super.onStart();
		
		// Views are looked up here rather than in onCreateView; any exception is only printed,
		// which can leave the grid without items.
		try { 
        
			gridView = (GridView) getView().findViewById(R.id.file_transfer_grid);

			closeButton = (ImageView) getView().findViewById(R.id.file_transfer_close);

			closeButton.setOnClickListener(this);
			
			getView().findViewById(R.id.file_transfer_overlay).setOnClickListener(this);
		
			// When the service is ready, onStartWithService already refreshes the list, and the
			// call below refreshes it again.
			if(BeamApp.isServiceReady()){
				onStartWithService();
			}

			refreshList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onStartWithService() {
		Log.log("FileTransferNewLift: onStartWithService");
		// The cast assumes every element is an oblafen.Uri; capabilities are refreshed only when
		// the caller asked for capable-only operation.
		if(onlyOperateIfCapable) {
			for(Uri uri :(ArrayList<Uri>)uris) {
				ContactHelper.refreshServiceCaps(uri);
			}
		}
		refreshList();

	}

	
  /**
   * Fades the overlay in and slides the container up together, both over 200 ms; the accelerate
   * interpolator makes the fade start slowly.
   */
  public void startOpenAnimation(View container, View overlay)
  {
	AlphaAnimation alpha = new AlphaAnimation(0, 1);
	alpha.setInterpolator(new AccelerateInterpolator());
	alpha.setDuration(200);
    overlay.startAnimation(alpha);
    Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.activity_slide_up);
    animation.setDuration(200);
    container.startAnimation(animation);

  }

	/**
	 * Returns the subset of srcUris that support serviceCap, or null when srcUris is null or none
	 * qualify. Every Uri passes when the options are off, or when SMS-only mode is set and
	 * serviceCap is 64. For example, three Uris of which one has cap 4 give a one-element list for
	 * 4, and none with it give null.
	 */
	private ArrayList filterCapableUris(ArrayList srcUris, int serviceCap) {
		if (srcUris == null) {
			return null;
		}

		// If Nexus options are off, all source URIs are capable of all services.
		boolean nexOptionsOff = OblafenController.getInstance().isOblafenOptionsOff();

		boolean isGroupMsgOnCs = BeamApp.getConfig().smsOnlyMode &&
				serviceCap == 64;

		ArrayList out = new ArrayList();

		for (Uri uri : (ArrayList<Uri>)srcUris) {
			if (isGroupMsgOnCs || nexOptionsOff || uri.hasServiceCap(serviceCap)) {
				out.add(uri);
			}
		}

		// An empty result becomes null, so callers can test capability with a null check.
		if (out.size() <= 0) {
			out = null;
		}

		return out;
	}

	/**
	 * Picks transfer type 8 when the video recorder setting is on and 7 otherwise; in both cases
	 * multiple selection is passed as false.
	 */
	private void startVideoRecording() throws PortalFailureException, ControllerStateException {
		if (SettingsChatFileShareActivity.isVideoRecorderEnabled(hostActivity))
			FileTransferActivity.startTransferToThread(hostActivity, uris, 8, false,
                    groupChatSessionId, mmsThreadId);
		else
			FileTransferActivity.startTransferToThread(hostActivity, uris, 7, false,
                    groupChatSessionId, mmsThreadId);
	}

	/**
	 * Sends the pull only to the first recipient and then opens a chat with it; any exception, an
	 * empty list included, is printed and nothing else happens.
	 */
	private void sendLocationPullRequest() {
		try {
			OblafenController.getInstance().getFt2Service().sendLocationPull(
					((Uri) uris.get(0)).getUri());
			ChatActivity.startChat(hostActivity, (Uri)uris.get(0));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Three kinds of views arrive here. The close button and the overlay dismiss the panel through
	 * the host, the multiple row toggles selection, and any other view is treated as a grid tile.
	 */
	@Override
	public void onClick(View v) {

        
		if((v.getId() == R.id.file_transfer_close) || (v.getId() == R.id.file_transfer_overlay))
		{	
			// Hosts other than ChatActivity and ContactCardActivity are not dismissed.
			if(hostActivity instanceof ChatActivity){
				((ChatActivity)hostActivity).dismissFragmentWithAnimation();
			} else if (hostActivity instanceof ContactCardActivity) {
				((ContactCardActivity)hostActivity).dismissCard();
			}
		} else if (v.getId() == R.id.layout_multiple){
			// Flips the flag and swaps the checkbox image to match. Only the enabled row gets this
			// listener, and that is the same case in which multipleCheckbox was assigned.
			if(multipleSelected == false){
				multipleSelected = true;
			} else {
				multipleSelected = false;
			}
			if(multipleSelected){
				multipleCheckbox.setImageResource(R.drawable.contact_picker_checked);
			} else {
				multipleCheckbox.setImageResource(R.drawable.contact_picker_unchecked_white);
			}
		}else {
			try {

				FileTransferPopupItemsAdapter.FileTransferItem action = itemsAdapter.findItemForView(v);
				// Photo, take_photo and draw use startTransferDefault for plain image sharing
				// outside MMS. Otherwise they use startTransferToThread with the selection flag,
				// the group chat id and the MMS thread id.
				if (action == FileTransferPopupItemsAdapter.FileTransferItem.photo) {
					// start image gallery
                    if (isForImageShare && !isForMMS) {
                        FileTransferActivity.startTransferDefault(hostActivity, uris, 1);
                    } else {
                        FileTransferActivity.startTransferToThread(hostActivity, uris, 1,  multipleSelected,
                                groupChatSessionId, mmsThreadId);
                    }
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.video) {
					FileTransferActivity.startTransferToThread(hostActivity, uris, 3,  multipleSelected, 
                            groupChatSessionId, mmsThreadId);
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.vcard) {
					FileTransferActivity.startTransferToThread(hostActivity, uris, 6, false,
                            groupChatSessionId, mmsThreadId);
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.location_push) {
					MyLocationActivity.startForShare(hostActivity, uris, groupChatSessionId, false, true, false);
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.location_pull) {
					sendLocationPullRequest();
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.other) {
                    FileTransferActivity.startTransferToThread(hostActivity, uris, 5,  multipleSelected,
                            groupChatSessionId, mmsThreadId);
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.audio) {
					// Inside a chat, the voice note panel opens in place and the panel is
					// dismissed; elsewhere, a voice screen opens for the first recipient.
					if(hostActivity instanceof ChatActivity){
						((ChatActivity)hostActivity).toggleVoiceNotePanel(true);
						((ChatActivity)hostActivity).dismissFragmentWithAnimation();
					} else {
						ChatActivity.showVoiceScreen(getActivity(),(Uri)uris.get(0),-1);
					}
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.music) {
					FileTransferActivity.startTransferToThread(hostActivity, uris, 2,  multipleSelected,
                            groupChatSessionId, mmsThreadId);
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.video_share) {
					try {
						OblafenController.requireConnected();

						Log.log("FileTransferNewLift onActionSelected ACTION_VIDEO_SHARE");
						if (BeamApp.getConfig().videoShareAllowed) {
							// One recipient starts video share directly; several go through a
							// number chooser, and return leaves onClick at once.
							if(uris.size()==1) {
								startVideoShare((Uri)uris.get(0));
							} else {
								ChoosePhoneNumberActivity.startWithUris(hostActivity, uris,getString(R.string.contact_card_entry_videoshare),1);
								return;
							}
						} else {
							BeamDialog.showFeatureNotAvailableDialog(hostActivity);
						}


					} catch (PortalErrorException e) {
						e.printStackTrace();
					}
				}else if (action == FileTransferPopupItemsAdapter.FileTransferItem.take_photo) {
                    if (isForImageShare && !isForMMS) {
                        FileTransferActivity.startTransferDefault(hostActivity, uris, 4);
                    } else {
                        FileTransferActivity.startTransferToThread(hostActivity, uris, 4,  multipleSelected,
                                groupChatSessionId, mmsThreadId);
                    }
				}else if (action == FileTransferPopupItemsAdapter.FileTransferItem.take_video) {
					startVideoRecording();
				}else if (action == FileTransferPopupItemsAdapter.FileTransferItem.draw) {
					if (isForImageShare && !isForMMS) {
						FileTransferActivity.startTransferDefault(hostActivity, uris, 11);
					} else {
						FileTransferActivity.startTransferToThread(hostActivity, uris, 11,  multipleSelected,
								groupChatSessionId, mmsThreadId);
					}
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.whiteboard) {
					// The connection state is checked again because it may have changed since the
					// list was built.
					if (OblafenController.getInstance().getConnectionState() == 2) {
						WhiteBoardInteractiveActivity.start(hostActivity, ((Uri) uris.get(0)).getUri());
					}
				} else if (action == FileTransferPopupItemsAdapter.FileTransferItem.dropbox) {
					FileTransferActivity.startTransferToThread(hostActivity, uris, 12,  multipleSelected,
							groupChatSessionId, mmsThreadId);
				} else {
					Log.logDebug("FileTransferNewLift: unknown file transfer type");
				}
			} catch (PortalFailureException e1) {
				BeamDialog.showSdcardMissingDialog(hostActivity);
			} catch (ControllerStateException e) {
				e.printStackTrace();
				BeamDialog.showServiceUnavailableInCallDialog(hostActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // In MMS mode the first recipient's Uri is saved after every tile tap, whether or not
	        // the action succeeded.
	        if(isForMMS) {
	            PreferencesController.setPreference(hostActivity, "USER_PREF_SEND_MMS_KEY",
	                    ((Uri) uris.get(0)).getUri());
	        }
		}
	}

	/**
	 * Both accessors look the view up in the fragment's current view, so they only work once
	 * onCreateView has run.
	 */
	public View getOverlayView() {
		return getView().findViewById(R.id.file_transfer_overlay);
	}

    public View getContainerView() {
        return getView().findViewById(R.id.file_container);
    }

	
	/**
	 * Passes type 1 with the recipient's getUri() value to TimeFormatter.shareVideoFile.
	 */
	private void startVideoShare(Uri uri)  {
		TimeFormatter.shareVideoFile((Context) hostActivity, uri.getUri(), 1);
	}
	

	
}
