/*
 * Shows a dimmed, full-screen dialog of ways to send content (photo, video, location, drawing,
 * audio, contact card, other files and more) to the recipients in uriList. onCreate reads the
 * launch extras, which handleIntent may first replace for an external SEND_FILE request, and swaps
 * in group chat participants when a session id is given. It then wires the buttons and calls
 * refreshList, which builds the menu from configuration, connection state, orientation and
 * recipient capabilities. onStart and onNetworkChanged rebuild the menu and, in capable-only mode,
 * check file transfer capability. A tap on a menu item or button starts the matching activity with
 * a numeric transfer type and then usually closes the popup.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.capability.CapabilityHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter.FileTransferItem;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.views.OverlapListView;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatParticipant;

public class FileTransferNewPopupActivity extends OblafenListActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * Overwritten in onCreate by EXTRA_IMAGE_SHARE, which defaults to false there. When true,
     * photo, take photo and draw go through startTransferDefault, which passes neither the
     * confirmation flag nor the group chat session.
     */
    private boolean imageShare = true;
    private boolean isMms = false;
    /**
     * Read from EXTRA_INIT_POSTION, defaulting to 1.3 when the extra is absent; within this class
     * it is only logged.
     */
    private float initPosition;
    private FileTransferPopupItemsAdapter adapter;
    private View gradientView;
    /**
     * When true, startWithService refreshes the recipients' service caps and
     * verifyFileTransferCaps checks the first recipient, and onServiceCapsUpdated reacts to cap
     * changes.
     */
    private boolean capableOnly;
    /**
     * Recipients for every action; comes from EXTRA_URIS, or is rebuilt from the participants when
     * a group chat session is given. Several actions use only element 0.
     */
    ArrayList uriList;
    private CapabilityHelper capabilities;

    /**
     * Passed to FileTransferActivity for most types; set from the checkbox, or forced to true by
     * EXTRA_FORCE_CONFIRMATION_SCREEN.
     */
    private boolean showConfirmation = false;
    private final boolean disabled = false;
    /**
     * When non-null, video share, location pull and whiteboard are left out of the menu and
     * location push is always offered.
     */
    private String groupChatSession;

    public static void start(Context context, ArrayList uris, float position, boolean capableOnly,
            boolean showConfirmation) {
        // Launches from the given context with the extras built by createIntent.
        context.startActivity(createIntent(context, uris, position, capableOnly, showConfirmation));
    }

    private static Intent createIntent(Context context, ArrayList uris, float position,
            boolean capableOnly, boolean showConfirmation) {
        Intent intent = new Intent(context, FileTransferNewPopupActivity.class);
        // These keys, including "EXTRA_INIT_POSTION", must match the ones onCreate reads, or the
        // values fall back to their defaults.
        intent.putParcelableArrayListExtra("EXTRA_URIS", uris);
        intent.putExtra("EXTRA_INIT_POSTION", position);
        intent.putExtra("EXTRA_CAPABLE_ONLY", capableOnly);
        intent.putExtra("EXTRA_FORCE_CONFIRMATION_SCREEN", showConfirmation);
        return intent;
    }

    /**
     * Builds the MMS variant: EXTRA_IS_MMS is true and no capable-only or confirmation extras are
     * set, so onCreate reads both as false.
     */
    private static Intent createUrisIntent(Context context, ArrayList uris) {
        Intent intent = new Intent(context, FileTransferNewPopupActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_URIS", uris);
        intent.putExtra("EXTRA_INIT_POSTION", 0.0f);
        intent.putExtra("EXTRA_IS_MMS", true);
        return intent;
    }

    @Override
    public boolean supportsSwipe() {
        return true;
    }

    /**
     * Acts only on the SEND_FILE action with a non-empty phone_number. It rebuilds the launch
     * intent and installs it with setIntent, so the getIntent reads in onCreate see the new
     * extras. For example, a number for which shouldSendByMms is true yields an intent with
     * EXTRA_IS_MMS true and position 0. Any Throwable is printed and the original intent stays in
     * place.
     */
    private void handleIntent(final FileTransferNewPopupActivity activity, Intent intent) {
        Log.log("FileTransferNewPopupActivity: handleIntent");
        try {
            // if launching from an external app
            if ("com.meldevo.beam.SEND_FILE".equals(intent.getAction())) {
                String number = intent.getStringExtra("phone_number");

                // a phone number lets us determine the transport
                if (!TextUtils.isEmpty(number)) {
                    String sipUri = ContactHelper.formatToSipUri(number);

                    // Get the uri
                    ArrayList uris = new ArrayList();
                    uris.add(new Uri(sipUri));

                    // choose between the MMS and the regular popup intent
                    Intent multiChoiceIntent = null;
                    if (OblafenController.getInstance().shouldSendByMms(sipUri)) {
                        multiChoiceIntent = FileTransferNewPopupActivity.createUrisIntent(activity,
                                uris);
                    } else {
                        multiChoiceIntent = FileTransferNewPopupActivity.createIntent(activity, uris,
                                0.0f, false, false);
                    }

                    multiChoiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    multiChoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.setIntent(multiChoiceIntent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_popup_new);
        // Must run before the extras are read below, because it can replace the activity's intent.
        handleIntent(this, this.getIntent());

        // In landscape the header photo/video area is hidden, and refreshList adds take_photo and
        // take_video as list rows instead.
        photoVideoHidden = UIController.isLandscapeDisplay(this);

        if (photoVideoHidden) {
            findViewById(R.id.take_photo_video_area).setVisibility(View.GONE);
        }

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.9f;
        this.getWindow().setAttributes(lp);

        Intent intent = this.getIntent();
        uriList = intent.getParcelableArrayListExtra("EXTRA_URIS");
        initPosition = intent.getFloatExtra("EXTRA_INIT_POSTION", 1.3f);
        capableOnly = intent.getBooleanExtra("EXTRA_CAPABLE_ONLY", false);
        // Neither factory method sets this extra, so it is true only when a caller adds it
        // explicitly.
        imageShare = intent.getBooleanExtra("EXTRA_IMAGE_SHARE", false);
        isMms = intent.getBooleanExtra("EXTRA_IS_MMS", false);
        groupChatSession = intent.getStringExtra("EXTRA_GROUP_CHAT_SESSION");
        boolean checkConfig = intent.getBooleanExtra("EXTRA_FORCE_CONFIRMATION_SCREEN",
                false);
        if (groupChatSession != null) {
            // If the service has no info for the session, uriList ends up empty.
            RcsGroupChatInfo ginfo = OblafenController.getInstance().getGroupChatService()
                    .getGroupChatInfo(groupChatSession);

            uriList = new ArrayList();

            if (ginfo != null) {
                for (RcsGroupChatParticipant rcsp : ginfo.getParticipants()) {
                    uriList.add(new Uri(rcsp.uri));
                    Log.log("FileTransferNewPopupActivity: onCreate: remoteUri= ", rcsp.uri);
                }
            }
        }

        // Must be created before refreshList, which calls releaseUris and the capability checks on
        // it.
        capabilities = new CapabilityHelper(uriList);

        Log.log("FileTransferNewPopupActivity: onCreate: initPostion: ", initPosition);

        View videoView = findViewById(R.id.lyt_file_transfer_popup_take_video);
        View takePhotoView = findViewById(R.id.lyt_file_transfer_popup_take_photo);
        View takePhotoLabel = findViewById(R.id.take_photo_mms_label);

        // In MMS mode only the label is shown; the camera buttons are hidden and get no click
        // listener.
        if (isMms) {
            takePhotoLabel.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            takePhotoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            takePhotoView.setVisibility(View.VISIBLE);
            takePhotoLabel.setVisibility(View.GONE);
            videoView.setOnClickListener(this);
            takePhotoView.setOnClickListener(this);
        }

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.file_transfer_popup_take_video_btn).setOnClickListener(this);
        findViewById(R.id.file_transfer_popup_take_photo_btn).setOnClickListener(this);

        View showConfirmationView = findViewById(R.id.show_confirmation_checkbox);
        // The checkbox appears only when configuration enables it. A forced confirmation sets the
        // flag and hides the box, so the user cannot turn it off.
        if (BeamApp.getConfig().showConfirmationEnabled) {
            showConfirmationView.setOnClickListener(this);

            if (checkConfig) {
                showConfirmation = true;
                showConfirmationView.setVisibility(View.GONE);
            }

        } else {
            showConfirmationView.setVisibility(View.GONE);
        }

        gradientView = findViewById(R.id.file_transfer_popup_list_gradient);
        gradientView.setVisibility(View.VISIBLE);
        // Initial build from the current state; onStart and onNetworkChanged may rebuild it later.
        refreshList();

        getListView().setOnScrollListener(this);
        ((OverlapListView) getListView()).disableOverscroll();
    }

    /**
     * Rebuilds the ordered menu on every call and installs a new adapter. Example, portrait, not
     * MMS, no group chat: photo, video, optional video_share/location rows, draw, optional
     * whiteboard, audio, optional music, vcard, other. In MMS landscape it gives take_photo,
     * take_video, photo; in MMS portrait it gives photo, take_photo.
     */
    private void refreshList() {
        Log.log("FileTransferNewPopupActivity: refreshList: ");
        // Called before every rebuild, ahead of the capability queries below.
        capabilities.releaseUris();
        ArrayList items = new ArrayList();

        if (photoVideoHidden) {
            items.add(FileTransferItem.take_photo);
            items.add(FileTransferItem.take_video);
        }

        items.add(FileTransferItem.photo);
        if (!isMms) {
            items.add(FileTransferItem.video);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            }

            // Video share needs both config flags, no group chat, a live connection, and at least
            // one recipient passing the capability 4 filter. filterByCapability returns null when
            // none pass.
            if (BeamApp.getConfig().videoShareEnabled && groupChatSession == null && BeamApp.getConfig().videoShareAvailable
                    && OblafenController.isConnected() && filterByCapability(uriList, 4) != null) {

                items.add(FileTransferItem.video_share);
            }

            if (capabilities.hasLocationPush() || !TextUtils.isEmpty(groupChatSession))
                items.add(FileTransferItem.location_push);

            // Location pull needs every recipient to have the capability and is not offered in a
            // group chat.
            if (capabilities.allHaveCapability() && TextUtils.isEmpty(groupChatSession))
                items.add(FileTransferItem.location_pull);

            items.add(FileTransferItem.draw);

            // Whiteboard needs connection state 2, the config flag and no group chat; the click
            // handler checks the state again.
            if ((OblafenController.getInstance().getConnectionState() == 2)
                    && BeamApp.getConfig().whiteboardEnabled && groupChatSession == null) {
                items.add(FileTransferItem.whiteboard);
            }

            items.add(FileTransferItem.audio);

            if (UIController.canPickAudio(this)) {
                items.add(FileTransferItem.music);
            }
            items.add(FileTransferItem.vcard);
            items.add(FileTransferItem.other);
        } else if (!photoVideoHidden) {
            items.add(FileTransferItem.take_photo);
        }

        adapter = new FileTransferPopupItemsAdapter(this, R.layout.file_transfer_new_item_layout,
                items);
        this.getListView().setAdapter(adapter);
    }

    @Override
    public void onStart() {
        Log.log("FileTransferPopupActivity: onStart");
        super.onStart();

        // startWithService already rebuilds the list, so when the service is ready and connected
        // the list is rebuilt twice.
        if (BeamApp.isServiceReady())
            startWithService();
        try {
            if (OblafenController.isConnected()) {
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In capable-only mode, refreshes caps for each recipient before the list is rebuilt and file
     * transfer capability is checked.
     */
    private void startWithService() {
        Log.log("FileTransferPopupActivity: onStartWithService");
        if (capableOnly) {
            Iterator it = uriList.iterator();
            while (it.hasNext()) {
                ContactHelper.refreshServiceCaps((Uri) it.next());
            }
        }
        refreshList();

        verifyFileTransferCaps();
    }

    /**
     * Returns a new list of the recipients that pass, or null for null input or when none pass; it
     * never returns an empty list. Everyone passes when Oblafen options are off, or when cap is 64
     * and content sharing is enabled. Example: cap 4 with recipients A (has 4) and B (lacks it)
     * gives [A].
     */
    private ArrayList filterByCapability(ArrayList uriList, int cap) {
        if (uriList == null)
            return null;

        boolean oblafenOptionsOff = OblafenController.getInstance().isOblafenOptionsOff();
        boolean contentSharing = BeamApp.getConfig().contentSharingEnabled && cap == 64;

        Iterator i = uriList.iterator();
        // we need to create a new list to not remove the capable ones from the
        // original array (uriList) because the same array might be used later
        // on when filtering by other cap.
        ArrayList newList = new ArrayList();

        while (i.hasNext()) {
            Uri uri = (Uri) i.next();
            if (contentSharing || oblafenOptionsOff || uri.hasServiceCap(cap)) {
                newList.add(uri);
            }
        }

        return newList.size() > 0 ? newList : null;
    }

    /**
     * Maps the tapped item to its target activity and numeric type code, then finishes. Video
     * share with other than one recipient returns early so the popup stays open. A
     * PortalFailureException shows the SD card dialog and a ControllerStateException the in-call
     * dialog; any other exception is printed. In every exception case finish is skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        try {

            FileTransferItem item = (FileTransferItem) l.getAdapter().getItem(position);
            if (item == FileTransferItem.photo) {
                if (imageShare) {
                    FileTransferActivity.startTransferDefault(this, uriList,
                            1);
                } else {
                    FileTransferActivity.startTransfer(this, uriList, 1,
                            showConfirmation, groupChatSession);
                }
            } else if (item == FileTransferItem.video) {
                FileTransferActivity.startTransfer(this, uriList, 3,
                        showConfirmation, groupChatSession);
            } else if (item == FileTransferItem.vcard) {
                // The contact card never asks for confirmation, whatever the checkbox says.
                FileTransferActivity.startTransfer(this, uriList, 6,
                        false, groupChatSession);
            } else if (item == FileTransferItem.location_push) {
                MyLocationActivity.startForShare(this, uriList, groupChatSession, false, true,
                        false);
            } else if (item == FileTransferItem.location_pull) {
                requestLocationPull();
            } else if (item == FileTransferItem.other) {
                FileTransferActivity.startTransfer(this, uriList, 5,
                        showConfirmation, groupChatSession);
            } else if (item == FileTransferItem.audio) {
                UIController.checkStorage();
                // Type 9 when the device can record sound and the recorder setting is off;
                // otherwise type 10.
                if (UIController.canRecordSound(this)
                        && !SettingsChatFileShareActivity.isAudioRecorderEnabled(getContext())) {
                    FileTransferActivity.startTransfer(this, uriList, 9,
                            showConfirmation, groupChatSession);
                } else {
                    FileTransferActivity.startTransfer(this, uriList, 10,
                            showConfirmation, groupChatSession);
                }
            } else if (item == FileTransferItem.music) {
                FileTransferActivity.startTransfer(this, uriList, 2,
                        showConfirmation, groupChatSession);

            } else if (item == FileTransferItem.video_share) {

                // A PortalErrorException from the connection check is only printed; control then
                // reaches finish, which closes the popup.
                try {
                    OblafenController.requireConnected();
                    Log.log("FileTransferNewPopupActivity onActionSelected ACTION_VIDEO_SHARE");
                    if (BeamApp.getConfig().videoShareAvailable) {
                        // Both zero and several recipients go to the number chooser with request
                        // code 1, whose result onActivityResult handles. Exactly one recipient
                        // shares straight away.
                        if (uriList.size() != 1) {
                            ChoosePhoneNumberActivity.startWithUris(this, uriList,
                                    getString(R.string.contact_card_entry_videoshare), 1);
                            // stay open to receive the chosen number in onActivityResult
                            return;
                        } else {
                            shareVideo((Uri) uriList.get(0));
                        }

                    } else {
                        BeamDialog.showFeatureNotAvailableDialog(this);
                    }
                } catch (PortalErrorException e) {
                    e.printStackTrace();
                }
            } else if (item == FileTransferItem.take_photo) {
                if (imageShare) {
                    FileTransferActivity.startTransferDefault(this, uriList,
                            4);
                } else {
                    FileTransferActivity.startTransfer(this, uriList,
                            4, showConfirmation, groupChatSession);
                }
            } else if (item == FileTransferItem.take_video) {
                // startTakeVideo finishes the activity itself, and the finish below runs again.
                startTakeVideo();
            } else if (item == FileTransferItem.draw) {
                if (imageShare) {
                    FileTransferActivity.startTransferDefault(this, uriList,
                            11);
                } else {
                    FileTransferActivity.startTransfer(this, uriList,
                            11, showConfirmation,
                            groupChatSession);
                }
            } else if (item == FileTransferItem.whiteboard) {
                // Checked again because the connection can change after the list was built; the
                // whiteboard opens with the first recipient only.
                if (OblafenController.getInstance().getConnectionState() == 2) {
                    WhiteBoardInteractiveActivity.start(this, ((Uri) uriList.get(0)).getUri());
                }
            } else if (item == FileTransferItem.dropbox) {
                FileTransferActivity.startTransfer(this, uriList, 12,
                        showConfirmation, groupChatSession);
            } else {
                // Unknown items are only logged, and the popup still finishes.
                Log.logDebug("FileTransferNewPopupActivity: unknown file transfer type");
            }
            this.finish();
        } catch (PortalFailureException e1) {
            BeamDialog.showSdcardMissingDialog(this);
        } catch (ControllerStateException e) {
            e.printStackTrace();
            BeamDialog.showServiceUnavailableInCallDialog(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 8 when the video recorder setting is on, otherwise type 7. Unlike the header video
     * button, it never asks for confirmation.
     */
    private void startTakeVideo() throws PortalFailureException, ControllerStateException {
        if (SettingsChatFileShareActivity.isVideoRecorderEnabled(getContext())) {
            FileTransferActivity.startTransfer(this, uriList, 8,
                    false, groupChatSession);
        } else {
            FileTransferActivity.startTransfer(this, uriList, 7,
                    false, groupChatSession);
        }
        finish();
    }

    /**
     * Sends the location request to the first recipient and opens a chat with them. Any failure,
     * including an empty recipient list, is printed and the chat is not opened.
     */
    private void requestLocationPull() {
        try {
            OblafenController.getInstance().getFt2Service().sendLocationPull(((Uri) uriList.get(0)).getUri());
            ChatActivity.startChat(this, (Uri) uriList.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkChanged() {
        Log.log("FileTransferPopupActivity: onServiceReady");
        startWithService();
    }

    /**
     * Reacts only in capable-only mode, for a known recipient (matched with contains, so by
     * equals), and only when the new caps differ from the cached value.
     */
    @Override
    public void onServiceCapsUpdated(boolean updated, Uri cachedUri, int serviceCaps) {
        if (capableOnly && uriList.contains(cachedUri)) {
            if (cachedUri.serviceCaps != serviceCaps)
                verifyFileTransferCaps();
        }
    }

    /**
     * Returns true straight away unless capableOnly. Otherwise it checks this device's capability
     * 32 first, then the first recipient's. The first failure posts a toast through the handler
     * and returns false. Example: the device has 32 but the recipient lacks it, so the "not
     * capable user" toast is shown and the result is false. Needs a non-empty uriList in that
     * mode.
     */
    private boolean verifyFileTransferCaps() {
        Log.log("FileTransferPopupActivity: verifyFtCaps: onlyOperateIfCapable=", capableOnly);
        if (capableOnly) {

            ContactHelper.loadServiceCaps((Uri) uriList.get(0));

            boolean myCapFileTransfer = OblafenController.getInstance().hasServiceCap(32);
            OblafenController.getInstance().hasServiceCap(65536);
            OblafenController.getInstance().hasServiceCap(2097152);
            if (!myCapFileTransfer) {
                handler.post(new FileTransferToastTask(this,
                        R.string.camera_integration_ft_service_unavailable));
                return false;
            }
            else if (!((Uri) uriList.get(0)).hasServiceCap(32)) {
                handler.post(new FileTransferToastTask(this,
                        R.string.file_transfer_popup_not_capable_user));
                return false;
            }
        }
        return true;
    }

    /**
     * Called when a view has been clicked.
     * 
     * @param v
     *            The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();

            if (viewId == R.id.show_confirmation_checkbox) {
                CheckBox check = (CheckBox) findViewById(R.id.show_confirmation_checkbox);
                // Reads the checkbox state after the click, so the flag follows the box for later
                // transfers.
                showConfirmation = check.isChecked();
            }

            else if (viewId == R.id.file_transfer_popup_take_photo_btn) {
                UIController.checkStorage();

                if (imageShare) {
                    FileTransferActivity.startTransferDefault(this, uriList,
                            4);
                } else {
                    FileTransferActivity.startTransfer(this, uriList,
                            4, showConfirmation, groupChatSession);
                }
            } else if (viewId == R.id.close) {
                (findViewById(R.id.close)).setOnClickListener(null);
                finish();
            } else if (viewId == R.id.file_transfer_popup_take_video_btn) {
                UIController.checkStorage();

                // Same type choice as startTakeVideo, but this button passes the confirmation
                // flag.
                if (SettingsChatFileShareActivity.isVideoRecorderEnabled(getContext())) {
                    FileTransferActivity.startTransfer(this, uriList,
                            8, showConfirmation, groupChatSession);
                } else {
                    FileTransferActivity.startTransfer(this, uriList,
                            7, showConfirmation, groupChatSession);
                }
                finish();
            }
        } catch (PortalFailureException e) {
            e.printStackTrace();
            BeamDialog.showSdcardMissingDialog(this);
        } catch (ControllerStateException e) {
            e.printStackTrace();
            BeamDialog.showServiceUnavailableInCallDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity calling this activity finishes
     * 
     * @param requestCode
     *            Activity request code
     * @param resultCode
     *            Activity result code
     * @param data
     *            Data received
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log("FiletransferPopupActivity: onActivityResult ");
        // The first request code only logs. Code 1 is the number chooser started for video share.
        if (requestCode == 434532324
                && resultCode == Activity.RESULT_OK) {
            Log.log("FiletransferPopupActivity: onActivityResult: 1");
        } else if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            Log.log("FiletransferPopupActivity: onActivityResult: 2");
            // The chooser returns the picked recipient under EXTRA_SELECT_URI; nothing is shared
            // if it is absent.
            Uri newUri = (Uri) data.getParcelableExtra("EXTRA_SELECT_URI");
            if (newUri != null)
                shareVideo(newUri);
        }

        // The popup finishes after any result, including a cancelled one.
        finish();
    }

    private void shareVideo(Uri uri) {
        // Hands the recipient's uri string to TimeFormatter.shareVideoFile with the value 1.
        TimeFormatter.shareVideoFile(this, uri.getUri(), 1);
    }

    /**
     * Set in onCreate from the orientation; controls both the header area and whether the camera
     * rows are added to the list.
     */
    private boolean photoVideoHidden;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int,
     * int)
     */

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
     * int)
     */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        // Selects the dimmed dialog window style for this popup.
        return ThemeWrapper.WindowType.DIALOG_DIMMED;
    }

}
