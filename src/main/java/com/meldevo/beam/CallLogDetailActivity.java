/*
 * Shows one call-log entry in detail: the remote contact with its avatar, a list of that contact's
 * calls split into groups by day, and buttons for chat, file transfer, voice and video calls. The
 * entry arrives as a parcelable intent extra set by start. onCreate builds the views and the
 * adapter and then inserts the day headers. onStart loads the contact and works out which buttons
 * are enabled from the local and remote service capabilities. The URIs chosen for each button are
 * kept in fields by updateButtons and updateVoiceCallButtons, and onClick reads them back.
 * Capability-change and completion callbacks post their view updates through a handler.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.AppSettings;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.CallAlreadyActiveException;

public class CallLogDetailActivity extends OblafenFragmentActivity implements View.OnClickListener, ActionCallback{
	
	/**
	 * Set by updateButtons from the contact's URIs that have capability 32; onClick uses it as the
	 * file transfer target when it is not null.
	 */
	private Uri fileTransferUri;
	/**
	 * Found with capability 64 by updateButtons; it only decides whether the chat button is
	 * enabled, since onClick starts chat with getRemoteUri instead.
	 */
	private Uri chatUri;

	RecentCallAdapter adapter;
	Uri currentUri;
	private View fileTransferButton;
	private View chatButton;
	private View videoCallButton;
	private View voiceCallButton;
	/**
	 * Voice and video targets are found by updateVoiceCallButtons; onClick places a call only when
	 * the matching one is not null.
	 */
	private Uri voiceCallUri;
	private Uri videoCallUri;
	private CallLogHistoryEntry historyEntry;
	private Uri remoteUri;
	/**
	 * Set by loadContact in onStart; updateButtons, the capability lookups and getRemoteUri all
	 * read it, so loadContact must run before any of them.
	 */
	private Contact contactInfo;
	// ______ PUBLIC ______
	public static void start(Context context, CallLogHistoryEntry historyEntry) {
		// The entry travels as a parcelable extra under ARG_ENTRY, so it and its child calls go
		// through CallLogHistoryEntry.writeToParcel and are rebuilt by the Parcel constructor.
		Intent i = new Intent(context, CallLogDetailActivity.class);
		i.putExtra(ARG_ENTRY, historyEntry);
		context.startActivity(i);
	}
	// ______ATTRIBUTES______
	private static final String ARG_ENTRY = "com.meldevo.beam.EXTRA_CALL_LOG_HISTORY_ENTRY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_details);

		// Null when the activity was launched without the extra that start puts in.
		historyEntry = getIntent().getParcelableExtra(ARG_ENTRY);
		
	    if (historyEntry == null) {
	      Log.log("CallLogDetailActivity :  onCreate : empty entries  !");
	      handleMissingEntry();
	    } else {
	    	// initViews must run before groupEntries, because it creates the adapter that
	    	// groupEntries inserts the day headers into.
	    	initViews();
	    	groupEntries();
	    }
		
    }

    /**
     * With no entry to show there is nothing on this screen, so it closes.
     */
    private void handleMissingEntry() {
        finish();
    }

    // ________ LIST VIEW HANDLING ______
	// Inserts a group header in front of every call that is not within a day of the previous one
	private void groupEntries() {

		CallLogHistoryEntry prevEntry = null;   
		List calls = historyEntry.getCalls();
		// The detail entry itself is put at the front of its own calls list, so it takes part in
		// the day grouping as the first call.
		calls.add(0, historyEntry);  
		for (int i = 0; i < calls.size(); i++) {
			CallLogHistoryEntry entry = (CallLogHistoryEntry)calls.get(i);
			
			  // The first pass always inserts a header, since isSameDay returns false for a null
			  // previous entry; later calls get one when they are a day or more from the call
			  // before them, or when either timestamp is zero or less.
			  if (!isSameDay(prevEntry, entry)) {
			    	CallLogHistoryEntry groupHeader = 
	    			  CallLogHistoryEntry.createGrouped(entry.historyEntry, entry.enrichedCallObject);
			    	// The header goes into the adapter at position i, and i is then advanced one
			    	// extra step, so the next iteration skips one index of calls.
			    	adapter.insert(groupHeader, i++);
			    }
			  prevEntry = entry;
		  }
		
		//Add first group entry manually if needed
		CallLogHistoryEntry entry = adapter.isEmpty() ? null : (CallLogHistoryEntry) adapter.getItem(0);
		if (entry != null && !entry.isGrouped()) {
				entry = (CallLogHistoryEntry)calls.get(0);
				CallLogHistoryEntry groupHeader = 
		  			  CallLogHistoryEntry.createGrouped(entry.historyEntry, entry.enrichedCallObject);
					adapter.insert(groupHeader, 0);
		}		
	}

	/**
	 * Two entries count as the same day when their timestamps are less than
	 * DateUtils.DAY_IN_MILLIS (86,400,000 ms) apart, in either order, not when they share a
	 * calendar date: 23:00 and 08:00 the next morning are 32,400,000 ms apart and count as the
	 * same day. A null entry or a timestamp of zero or less always gives false.
	 */
	private boolean isSameDay(CallLogHistoryEntry entryA, 
			                                           CallLogHistoryEntry entryB) {
	  if (entryA == null || entryB == null 
			  || entryA.historyEntry.timestamp <= 0 || entryB.historyEntry.timestamp <= 0) {
	      return false;
	  }
	  long diff = Math.abs(entryA.historyEntry.timestamp - entryB.historyEntry.timestamp);
	  return new Date(diff).before(new Date(DateUtils.DAY_IN_MILLIS));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Skipped when the service is not ready or when onCreate already called finish for a
		// missing entry. loadContact runs first because discoverCapabilities and updateButtons
		// read contactInfo.
		if (BeamApp.isServiceReady() && !isFinishing()) {
			loadContact();
			ContactHelper.discoverCapabilities(this.getContentResolver(), this.contactInfo);
			
			 final HistoryEntry historyEntry = this.historyEntry.historyEntry;
			 final Uri uri = new Uri(historyEntry.remoteUri);
			 
			// The buttons are set from the current capabilities right away; onServiceCapsUpdated
			// does this again after a real change.
			ContactHelper.loadServiceCaps(uri);
			updateButtons(uri);
		}
	}

	private void initViews() {
		chatButton = findViewById(R.id.chat_top_bar_chat_btn);
		StyleHelper.setClickListenerChecked(chatButton,this);		
		
		fileTransferButton = findViewById(R.id.chat_top_bar_file_transefer_btn);
		StyleHelper.setClickListenerChecked(fileTransferButton,this);
		
	    // hide file transfer button
	    if (BeamApp.getConfig().fileTransferHidden) {
	    	findViewById(R.id.chat_top_bar_file_transefer_btn).setVisibility(View.GONE);
	    	findViewById(R.id.chat_top_bar_file_transefer_sep).setVisibility(View.GONE);
	    }	
		voiceCallButton= findViewById(R.id.chat_voice_call_button);
		StyleHelper.setClickListenerChecked(voiceCallButton, this);
		
		 videoCallButton= findViewById(R.id.chat_video_call_button);
		 StyleHelper.setClickListenerChecked(videoCallButton, this);
		
		//call history list
		adapter = new RecentCallAdapter(this,
			      R.layout.call_history_new_row, historyEntry.getCalls(),
			      0);
			 
		findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);	
		
		// The list shows the adapter built above over the entry's calls list, the same list that
		// groupEntries later prepends the entry to.
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter); 
		list.setSelector(R.drawable.transparent);		
	 }
	 
	private void loadContact() {
		// The remote URI is built with the entry's display name as well as its address before the
		// contact lookup.
		remoteUri = new Uri(historyEntry.historyEntry.remoteUri, historyEntry.historyEntry.remoteDisplayName);
		contactInfo = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), remoteUri);
		Buddy buddy = ContactHelper.getBuddyForContact(contactInfo);
		TimeFormatter.refreshContactRow(null, findViewById(R.id.contact_area), buddy, contactInfo, false);
		
		ImageView avatarImageView = (ImageView) findViewById(R.id.contact_row_avatar);
		if (avatarImageView != null) {
			// Avatars are cached by contact uid. On a miss, a wrapper is built from the contact
			// record's picture, or from a default resource id with type 5 when there is none, and
			// is stored so that later lookups reuse it.
			AvatarWrapper w = BeamApp.getAvatarCache().getAvatar(contactInfo.uid);
			
			if (w == null) {
				w  = new AvatarWrapper();
				w.uid = contactInfo.uid;
				w.bitmap = UIController.getContactRecordAvatar(contactInfo, 1);
				
				if(w.bitmap == null) {
					w.resourceId = UIController.getDefaultAvatarId(1);
					w.type = 5;
				}
				
				BeamApp.getAvatarCache().putAvatar(w);
			}
			
			if (w.bitmap  == null) {
				avatarImageView.setImageResource(w.resourceId);
			} else {
				avatarImageView.setImageBitmap(w.bitmap);
			}
			
		}
	}
	
	@Override
	public void onServiceCapsUpdated(final boolean myself, final Uri uri, int oldServiceCaps) {
		Log.log("CallLogDetailActivity: onServiceCapsUpdated : ismyself : ", myself, " uri : ", uri);
		
		final HistoryEntry entry = this.historyEntry.historyEntry;
		if (entry != null) {
			// The buttons are redrawn only on a real change: the capability value differs from the
			// old one, and the change concerns either the local user (myself) or this entry's
			// remote URI.
			if (uri.serviceCaps != oldServiceCaps) {
				Log.log("CallLogDetailActivity: onServiceCapsUpdated : real change");
				if (myself || uri.equals(entry.remoteUri)) {
			          handler.post(new Runnable() {
				          @Override
				          public void run() {
				              // For a change to the local user, the passed uri is the user's own,
				              // so the entry's remote URI is rebuilt instead; the button work is
				              // posted to handler rather than done inside this callback.
				              updateButtons(myself ? new Uri(entry.remoteUri) : uri);
				            }
				          });
			      }
			}
		}
	}
	
	void updateButtons(Uri remoteUri) {
	    // File transfer is enabled when MMS is on, or when the setting is on, the local user has
	    // capability 32 and one of the contact's URIs has it too. Example: MMS off, setting on, no
	    // URI with capability 32 gives a disabled button.
	    boolean isEnabledFileTransferIcon = OblafenController.getInstance().hasServiceCap(32);
	      AppSettings settings = BeamApp.getConfig();
	      
	       fileTransferUri = ContactHelper.findUriWithCapability(getContentResolver(), this.contactInfo, remoteUri, 32);
	      if ((!UIController.isMmsEnabled(this)) 
	      		&& (!settings.fileTransferEnabled || fileTransferUri == null || !isEnabledFileTransferIcon)) {
	    	  fileTransferButton.findViewById(R.id.icon).setEnabled(false);
	    	  fileTransferButton.setEnabled(false);
	      } else {
	    	  fileTransferButton.findViewById(R.id.icon).setEnabled(true);
	    	  fileTransferButton.setEnabled(true);
	      }
	      
	    	updateVoiceCallButtons(remoteUri);
	      
	      boolean isEnabledChatIcon = OblafenController.getInstance().hasServiceCap(64);
	     chatUri = ContactHelper.findUriWithCapability(getContentResolver(), this.contactInfo, remoteUri, 64);
	      // Chat is enabled either by the chatAlwaysEnabled setting or when the local user has
	      // capability 64 and the contact has a URI with it; otherwise both the button and its
	      // icon view are disabled.
	      if (!BeamApp.getConfig().chatAlwaysEnabled 
	      		&& (!isEnabledChatIcon || chatUri == null)) {
	    	  chatButton.findViewById(R.id.icon).setEnabled(false);
	    	  chatButton.setEnabled(false);
	      } else {
	    	  chatButton.findViewById(R.id.icon).setEnabled(true);
	    	  chatButton.setEnabled(true);
	      }
	}
	
	
	/**
	 * With WiFi calling enabled in config, voice is always enabled; otherwise it needs HD voice
	 * enabled, local capability 6144 and a contact URI with it. Video needs video calling enabled,
	 * local capability 24576, a matching contact URI and a live controller connection.
	 */
	private void updateVoiceCallButtons(Uri remoteUri) {
		
	    boolean isEnabledVoiceIcon = false;
	    boolean isEnabledVideoIcon = false;
	    
	   
	    boolean csVoice = OblafenController.getInstance().hasServiceCap(6144);
	    boolean video = OblafenController.getInstance().hasServiceCap(24576);
	    
	   voiceCallUri = ContactHelper.findUriWithCapability(getContentResolver(), this.contactInfo, remoteUri, 6144);
	   videoCallUri = ContactHelper.findUriWithCapability(getContentResolver(), this.contactInfo, remoteUri, 24576);
	    
	    if (!BeamApp.getConfig().wifiCallingEnabled) {
	    	if (TimeFormatter.isHDVoiceCallEnabled() && csVoice && voiceCallUri != null) {
	    		isEnabledVoiceIcon = true;
	    	}
	    } else {
	    	isEnabledVoiceIcon = true;
	    }

	    if (TimeFormatter.isVideoCallEnabled() && video && videoCallUri != null) {
	    	if (OblafenController.isConnected()) {
	    		isEnabledVideoIcon = true;
	    	}
	    }

	    if (isEnabledVoiceIcon) {
	      // The voice icon's image level is 4 while WiFi calling is active and 0 in other enabled
	      // cases; a disabled voice button gets level 2.
	      int imsServiceStatus = TimeFormatter.isWiFiCallingActive() ?
	          4 : 0;
	      
	      ImageView view = (ImageView) voiceCallButton.findViewById(R.id.icon);
	      view.setImageLevel(imsServiceStatus);
	    } else {
	    	ImageView view = (ImageView) voiceCallButton.findViewById(R.id.icon);
	    	view.setImageLevel(2);
	    }
	    if (adapter != null)
	    	adapter.notifyDataSetChanged();
	   

	    voiceCallButton.findViewById(R.id.icon).setEnabled(isEnabledVoiceIcon);
	    voiceCallButton.setEnabled(isEnabledVoiceIcon);
	    
	    videoCallButton.findViewById(R.id.icon).setEnabled(isEnabledVideoIcon);
	    videoCallButton.setEnabled(isEnabledVideoIcon);

	    
	          Log.log("CallLogDetailActivity: refreshVoiceCallBtnOnServiceCap: isEnabledVoiceIcon=", 
	              isEnabledVoiceIcon, " isEnabledVideoIcon =", isEnabledVideoIcon, 
	              " uriHDVoice =",  voiceCallUri, " uriVideoCall =",  videoCallUri,
	              " uri=",remoteUri.getUri());

	  }

	  // ______ IMPLEMENT LISTENERS ______
	@Override
	public void onClick(View view) {
		  // Every branch runs inside one try block, so any exception from placing a call, opening
		  // a dialog or adding the fragment is printed and the click is dropped.
		  int id = view.getId();
		  try {
			  if (id == R.id.bottom_bar_close_button) {
				  finish();
			  } else if (id == R.id.chat_video_call_button) {
				  if (this.videoCallUri != null) {
					  TimeFormatter.placeVideoCall(this, this.videoCallUri);
				  }
			  } else if (id == R.id.chat_voice_call_button) {
				  // With WiFi calling enabled, the call goes to the remote URI from getRemoteUri,
				  // not to voiceCallUri. An already active call leads to
				  // UIController.notifyResume, and a portal error shows the service-unavailable
				  // dialog.
				  if (BeamApp.getConfig().wifiCallingEnabled) {
					  try {
						  TimeFormatter.placeWiFiOrCSCall(this, getRemoteUri().getUri());
					} catch (CallAlreadyActiveException e) {
						e.printStackTrace();
						UIController.notifyResume();
					} catch (PortalErrorException e) {
						 BeamDialog.showServiceUnavailableDialog(this);
					}
				  } else {
					  if (this.voiceCallUri != null) {
						  TimeFormatter.placeVoiceCall(this, this.voiceCallUri);
					  }
				  }
			  } else if (id == R.id.chat_top_bar_file_transefer_btn) {
				  if (!BeamApp.getConfig().fileTransferEnabled) {
					  BeamDialog.showFeatureNotAvailableDialog(getContext());
				  } else {
					  ArrayList uris = new ArrayList();
					  // The target list holds the plain remote URI when no file transfer URI was
					  // found but MMS is on, or the file transfer URI when one was found, and is
					  // empty otherwise.
					  if (this.fileTransferUri == null && UIController.isMmsEnabled(this)) {
						 uris.add(getRemoteUri());
					  } else if (this.fileTransferUri != null) {
						  uris.add(this.fileTransferUri);
					  }
					  FileTransferLiftFragment frag = 
						  FileTransferLiftFragment.newInstanceWithPosition(uris, 0.0F, false, false);
					  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					  // The fragment is added over the window's content view, using that view's id
					  // as the container.
					  transaction.add(getWindow().getDecorView().findViewById(android.R.id.content).getId(), frag);
					  transaction.commit();
				  }
				} else if (id == R.id.chat_top_bar_chat_btn) {
					ChatActivity.startChat(this, getRemoteUri());
				}
		  	} catch (Exception e) {
		  		e.printStackTrace();
		  	}
		}

/**
 * Builds a fresh Uri on each call from the entry's address and display name plus the contact id;
 * contactInfo must already be set by loadContact.
 */
public Uri getRemoteUri() {
	HistoryEntry entry = this.historyEntry.historyEntry;
	Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
    uri.contactId = this.contactInfo.contactId;
	
	return uri;
}

@Override
public void onComplete() {
	// ActionCallback completion: the list is redrawn through the UI handler, and only while the
	// controller is connected; with no UI handler nothing happens.
	if (UIController.getUiHandler() != null) {
		UIController.getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					if (OblafenController.isConnected())
					adapter.notifyDataSetChanged(); 
				}
			});
		}
	}
}
