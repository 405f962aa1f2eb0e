/*
 * Builds the user's own profile screen: it inflates the layout, shows optional areas from the app
 * config, and routes each tap to another screen, dialog or action. A new avatar comes from the
 * camera or the gallery. It passes through onActivityResult, often by way of a crop screen, and
 * ends in saveAvatar, which tints the bitmap and uploads it on a new thread. Edits to presence,
 * tagline and website are published after a delay by schedulePublish. That method and onPause
 * share the pending publishTask under the fragment's own lock. The Facebook dialog drives
 * publishStep, which runs steps 0 to 3 in order and skips each step whose checkbox is unchecked.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.security.SecurityDemoDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.facebook.tool.FaceBookConnector;
import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.emoji.PresenceAvatarProcedure;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.File;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;

/**
 * Implements several listener and callback interfaces so that it can receive clicks, editor
 * actions, keyboard changes, buddy list events and activity callbacks itself. The overrides at the
 * end of the class have empty bodies or return fixed values.
 */
public class ProfileSocialFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        ProgressCallback, BuddyListCallback, ActivityCallbacks, OnKeyboardEventListener,com.meldevo.portal.controllers.ActionCallback
{
    ImageView avatarView;
    /**
     * When null, handleCapturedPhoto looks for the newest captured image and stores the path it
     * finds here. When set, that method inserts the file into the media store instead, and every
     * later call returns the same path.
     */
    String takePhotoPath;
    View facebookArea;
    /**
     * Compared by handleCapturedPhoto with the newest media store image id. A value of 0 makes it
     * use the app-wide takePhotoFilePath recorded by startTakePicture instead.
     */
    long baselineRowId;
    TextView nameText;
    Activity activity;
    /**
     * While false, onResume posts a refresh task each time the fragment resumes.
     */
    boolean refreshPending = false;
    private TextView republishText;
    /**
     * The presence value last applied by setPresenceState. collectProfileState copies it into the
     * published state, and hasProfileChanged compares it with the buddy's stored presenceStatus.
     */
    int presenceState;
    /**
     * The delayed publish that is still waiting, or null. It is read and replaced only under the
     * fragment's monitor: in the synchronized block of onPause and in the synchronized
     * schedulePublish.
     */
    PresencePublishTimerTask publishTask;
    final Runnable publishSuccessToastTask = new PublishSuccessToastTask2(this);
    Handler handler;
    CustomEditText taglineEdit;
    final Runnable publishFailureToastTask = new PublishFailureToastTask(this);
    boolean enabled = true;
    TextView statusDescText;
    CustomEditText websiteEdit;
    /**
     * Static, so one value is shared by every instance of this fragment. The share-profile tap
     * checks it for null before opening the contact picker.
     */
    static MyProfile.Profile myProfile;
    ImageView addressIcon;
    ImageView presenceIcon;
    /**
     * Set to true whenever publishStep runs. It is cleared only when step 3 finds its checkbox
     * unchecked.
     */
    boolean publishing = false;
    TextView messageCountText;
    View locationArea;
    View messageButtonArea;
    View vipContactArea;
    View favoriteLinkArea;
    View shareProfileArea;
    View addressArea;
    TextView addressText;
    View notConnectedArea;

    /**
     * Its four checkboxes decide which Facebook steps publishStep performs.
     */
    private PublishingDialog publishDialog;
    /**
     * dismissProgress closes this dialog and clears the field only if the dialog is showing.
     */
    ProgressDialog progressDialog;
    private View taglineArea;

    public ProfileSocialFragment() {
    }


    /**
     * Returns a fragment that carries an empty argument bundle, attached through newInstance, so
     * getArguments() is never null for fragments made here.
     */
    public static ProfileSocialFragment create() {
        final Bundle bundle = new Bundle();
        final ProfileSocialFragment fragment = newInstance(bundle);
        return fragment;
    }

    private static ProfileSocialFragment newInstance(final Bundle args) {
        final ProfileSocialFragment fragment = new ProfileSocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.profile_social_extended, container, false);
        TextView myFacebookTextView;
        ImageView presenceStateImageView;
        ImageSpan is_icon,fb_icon;
        // The activity comes from UIController, not from getActivity(). This field is the context
        // for dialogs, toasts, runOnUiThread and the Facebook connector throughout the class.
        activity = UIController.getCurrentActivity();
        handler = UIController.getUiHandler();
        view.findViewById(R.id.profile_myprofile_button).setOnClickListener(this);
        View socialCirclesView = view.findViewById(R.id.profile_social_circles_area);
        socialCirclesView.setOnClickListener(this);
        AppSettings config = BeamApp.getConfig();
        // The social circles area keeps the visibility the layout gives it unless the config
        // enables it. Its separator is optional in the layout, hence the null check.
        if (config != null && config.socialCirclesEnabled)
        {
            socialCirclesView.setVisibility(View.VISIBLE);
            View sep =  view.findViewById(R.id.profile_social_circles_sep);
            if (sep != null) {
                sep.setVisibility(View.VISIBLE);
            }
        }
        view.findViewById(R.id.profile_settings_area).setOnClickListener(this);
        view.findViewById(R.id.republish_profile_area).setOnClickListener(this);
        View wifiArea =  view.findViewById(R.id.profile_wifi_calling_information_area);
        // The Wi-Fi calling area gets a click listener only when the config shows it, so a hidden
        // area never reacts.
        if (BeamApp.getConfig().wifiCallingInfoEnabled) {
            view.findViewById(R.id.profile_wifi_calling_information_line).setVisibility(View.VISIBLE);
            wifiArea.setVisibility(View.VISIBLE);
            wifiArea.setOnClickListener(this);
        }

        messageCountText =  view.findViewById(R.id.profile_message_count);

        // The same image view is kept in presenceIcon, which setPresenceState updates later.
        presenceIcon = presenceStateImageView =  view.findViewById(R.id.profile_presence_state);
        presenceStateImageView.setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.profile_avatar);
        nameText= (TextView) view.findViewById(R.id.profile_name);
        nameText.setOnClickListener(this);
        facebookArea = view.findViewById(R.id.fb_erea);
        facebookArea.setOnClickListener(this);
        addressArea = view.findViewById(R.id.show_address_area);

        addressArea.setOnClickListener(this);
        addressText= (TextView) view.findViewById(R.id.show_address_text);
        addressIcon= (ImageView) view.findViewById(R.id.show_address_icon);
        taglineArea = view.findViewById(R.id.profile_tagline_text_area);

        republishText =  view.findViewById(R.id.republish_profile);

        notConnectedArea =  view.findViewById(R.id.header_area_not_connected);
        notConnectedArea.setOnClickListener(this);

        shareProfileArea =  view.findViewById(R.id.profile_share_myprofile_area);
        shareProfileArea.setOnClickListener(this);
        locationArea =  view.findViewById(R.id.profile_location_area);
        locationArea.setOnClickListener(this);
        messageButtonArea =  view.findViewById(R.id.profile_message_button_area);
        vipContactArea =  view.findViewById(R.id.profile_vip_contact_area);
        vipContactArea.setOnClickListener(this);
        favoriteLinkArea =  view.findViewById(R.id.profile_favorite_link_area);
        view.findViewById(R.id.profile_message_button_area).setOnClickListener(this);

        taglineEdit =  view.findViewById(R.id.profile_tagline_text_edit);
        taglineEdit.setOnKeyboardEventListener(this);
        taglineEdit.setOnEditorActionListener(this);
        // The cursors stay hidden until the keyboard opens; onKeyboardChange turns them on and
        // off.
        taglineEdit.setCursorVisible(false);
        websiteEdit =  view.findViewById(R.id.website_text_box_edit);
        websiteEdit.setOnKeyboardEventListener(this);
        websiteEdit.setOnEditorActionListener(this);
        websiteEdit.setCursorVisible(false);

        showWebGwArea(view);

        view.findViewById(R.id.avater_photo_take_btn).setOnClickListener(this);

        statusDescText = (TextView) view.findViewById(R.id.profile_status_desc);
        statusDescText.setOnClickListener(this);

        // Created once per view. Its checkbox states are read by publishStep after the user
        // confirms the Facebook dialog.
        publishDialog = new PublishingDialog(this,activity);
        final SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.profile_myfacebook));

        // the two "x" placeholders in the text are replaced by icons
        int x = sb.toString().indexOf("x");
        // The search starts at x + 1 so that it finds the second placeholder. For the text "x and
        // x", x is 0 and y is 6.
        int y = sb.toString().indexOf("x", x + 1);
        is_icon = new ImageSpan(activity, R.drawable.joyn_sn_ico);
        // A span over one character draws the icon in place of that placeholder letter.
        sb.setSpan(is_icon, x, x+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        fb_icon = new ImageSpan(activity, R.drawable.facebook_icon);
        sb.setSpan(fb_icon, y, y+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        myFacebookTextView = (TextView) view.findViewById(R.id.fb_text);
        myFacebookTextView.setText(sb, TextView.BufferType.SPANNABLE);

        if (BeamApp.getConfig().favoriteLinkHidden) {
            view.findViewById(R.id.profile_favorite_link_area).setVisibility(View.GONE);
        }

        if (BeamApp.getConfig().isSecurityDemo) {
            view.findViewById(R.id.profile_security_demo_sep).setVisibility(View.VISIBLE);
            view.findViewById(R.id.profile_security_demo_area).setVisibility(View.VISIBLE);
            view.findViewById(R.id.profile_security_demo_area).setOnClickListener(this);
        }

        // Fills the republish label before the view is returned, so it shows the last publish text
        // from the start.
        refreshPublishText();
        return view;
    }


    /**
     * Shows the web gateway entry only when all of these hold: a view exists, the app config
     * enables the feature, the client is online, and the server config value "webgw_enabled"
     * equals "1". A null server value fails the "1".equals check. The method only ever turns the
     * area on, and onNetworkChanged calls it again with whatever getView() returns at that moment.
     */
    private void showWebGwArea(View view) {
        if (view != null &&
                BeamApp.getConfig().webGwEnabled &&
                OblafenController.isOnline())
        {
            String enabled = OblafenController.getInstance().getConfig("webgw_enabled");
            if ("1".equals(enabled)) {
                view.findViewById(R.id.profile_webgw_sep).setVisibility(View.VISIBLE);
                view.findViewById(R.id.profile_webgw_area).setVisibility(View.VISIBLE);
                view.findViewById(R.id.profile_webgw_area).setOnClickListener(this);
            }
        }
    }


    /**
     * Sets the republish label to the text that MyProfile reports for the last publish. It is
     * called when the view is created and on every resume.
     */
    public void refreshPublishText()
    {
        Log.log("ProfileVcardSocialScreen: update text publish");
        String  publish_text =MyProfile.getInstance(activity).getLastPublishedText();

        republishText.setText(publish_text);

    }

    @Override
    public void onPause() {
        boolean doUpdate = false;
        // The pending task is checked, cancelled and cleared under the same lock that
        // schedulePublish holds. This keeps a delayed publish from being lost or run twice when
        // the screen pauses at the same moment.
        synchronized (this) {
            if (publishTask != null) {
                doUpdate = true;
                publishTask.cancel();
                publishTask = null;
            }
        }
        if (!doUpdate) {
            // With no publish pending, a publish is still needed if the fields differ from the
            // server copy of the user, as hasProfileChanged decides.
            doUpdate = hasProfileChanged();
        }
        Log.log("ProfileVcardSocialScreen: onPause: doPublish = ",
                doUpdate);
        if (doUpdate) {
            // update the profile
            TaskScheduler.getTimer().schedule(
                    new PresencePublishTimerTask(this, false), 0);
        }
        super.onPause();
    }

    /**
     * On every resume the fragment refreshes the back-to-call bar, logs out of the Facebook
     * connector, updates the publish label and the invitation badge, and posts a profile refresh
     * unless refreshPending is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.log("ProfileVcardSocialScreen: onResume: ");
        TimeFormatter.refreshBackToCallBar(activity, getView(), this);

        FaceBookConnector.getInstance(activity).logout();
        refreshPublishText();
        if (!refreshPending) {
            // Posting with a delay of 0 runs the refresh after onResume has returned, on the UI
            // handler's queue.
            handler.postDelayed(new RefreshProfileTask2(this), 0);
        }
        refreshInvitationCount();
    }

    /**
     * Updates the badge for any buddy change. It schedules a profile refresh after 3000 only when
     * a changed buddy has the local user's URI. Each matching entry posts its own refresh, and
     * nothing happens while the activity is finishing.
     */
    @Override
    public void onBuddiesChanged(Buddy[] users)
    {
        Log.log("ProfileVcardSocialScreen: onBuddiesModified:");
        refreshInvitationCount();
        if (!activity.isFinishing()) {
            String localUri = OblafenController.getInstance().getLocalUserUri();

            if (localUri != null) {
                for (Buddy buddy : users) {
                    if (localUri.equals(buddy.getUri())) {
                        handler.postDelayed(new RefreshProfileTask2(this), 3000);
                    }
                }
            }
        }
    }

    @Override
    public void onContactListModified() {
    }

    @Override
    public void onWatchersChanged(Watcher[] watchers) {
        Log.log("ProfileVcardSocialScreen: onWatcherUpdate:");
        refreshInvitationCount();
    }

    @Override
    public void onPresenceChanged(boolean isServiceCaps,
                                  Uri contactUri, int presence)
    {
        Log.log("ProfileVcardSocialScreen: onServiceCapsUpdated:");
        refreshInvitationCount();
    }

    /**
     * gets the number of invitations for presence information
     */
    private void refreshInvitationCount() {

        final int invitationCount = ContactHelper.getPresenceInvitationCount();
        Log.log("ProfileVcardSocialScreen: refreshInvitationCount: invitation =",
                invitationCount);

        // Update UI on main thread
        activity.runOnUiThread(new BadgeCountTask(this, invitationCount));
    }

    @Override
    public void onNetworkChanged() {
        // Passes the current view, which can be null once the view is destroyed; showWebGwArea
        // checks for that.
        showWebGwArea(getView());
    }

    /**
     * Maps the state to an icon: 1 is busy, 4 is away, 5 is unavailable, and 2, 3 or any other
     * value is online. The label comes from presenceText. For example, 3 shows the online icon
     * with the hyper text and starts the glow animation. Any other value clears the animation, so
     * leaving state 3 stops the glow.
     */
    final void setPresenceState(int state) {
        this.presenceState = state;
        if (state == 2) {
            presenceIcon.setImageResource(R.drawable.pres_online);
        } else if (state == 1) {
            presenceIcon.setImageResource(R.drawable.pres_busy);
        } else if (state == 3) {
            presenceIcon.setImageResource(R.drawable.pres_online);
        } else if (state == 4) {
            presenceIcon.setImageResource(R.drawable.pres_away);
        } else if (state == 5) {
            presenceIcon.setImageResource(R.drawable.pres_unavailable);
        } else {
            presenceIcon.setImageResource(R.drawable.pres_online);
        }

        statusDescText.setText(presenceText(state));
        statusDescText.setTextColor(presenceColor(state));

        if (state == 3) {
            Animation glowAnimation = AnimationUtils.loadAnimation(activity, R.anim.glow);
            presenceIcon.startAnimation(glowAnimation);
        } else {
            presenceIcon.clearAnimation();
        }
    }

    @Override
    public void onClick(final View v)
    {

        // Every branch runs inside this try, so an exception while launching a screen or dialog is
        // printed instead of crashing the tap.
        try {

            switch (v.getId()) {

                case R.id.profile_close_button:
                    break;
                case R.id.profile_webgw_area:
                    WebGwAccessActivity.start(getActivity());
                    break;
                case R.id.profile_myprofile_button:
                    ProfileActivityTemp.start(activity);
                    break;

                case R.id.profile_security_demo_area:
                    new SecurityDemoDialog(activity, SecurityDemoDialog.MODE_ARM).show();
                    break;
                case R.id.profile_presence_state:
                case R.id.profile_status_desc: {
                    showPresenceDialog();
                    break;
                }
                case R.id.avater_photo_take_btn: {
                    showPhotoChooser();
                    break;
                }
                case R.id.profile_location_area: {
                    Log.logDebug("ProfileVcardSocialScreen: isSecurityDemo=" + BeamApp.getConfig().isSecurityDemo);
                    LocationPublishV2Activity.start(activity);
                    break;
                }
                case R.id.profile_share_myprofile_area: {
                    // Sharing needs a loaded profile. Without one, the user is told to edit the
                    // profile first.
                    if (myProfile != null) {
                        ContactPickerBuilder builder = new ContactPickerBuilder();
                        builder.rowMode = 0;
                        builder.requestCode = 8;
                        builder.maxSelection = 3;
                        builder.listType = 5;

                        ContactPickerActivity.launch(activity, builder);
                    } else {
                        Toast.makeText(activity,
                                getString(R.string.profile_edit_profile_toast),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.profile_social_circles_area: {
                    SocialCirclesActivity.start(activity);
                    break;

                }
                case R.id.profile_vip_contact_area:
                    MyVIPContactsActivity.start(activity);
                    break;
                case R.id.profile_settings_area: {
                    BeamSettingsActivity.launch(activity, false);
                    break;
                }

                case R.id.profile_wifi_calling_information_area: {
                    OutTheBoxActivity.startWifiCalling(activity);
                    break;
                }
                case R.id.profile_message_button_area: {
                    // The invitation count is read again here rather than taken from the badge.
                    // The invitations screen opens only when at least one invitation is waiting.
                    if (ContactHelper.getPresenceInvitationCount() > 0) {
                        IncomingPresenceInvitationActivity.start(activity);
                    } else {
                        Toast.makeText(activity,
                                getString(R.string.profile_no_invitation),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    break;
                }
                case R.id.back_to_call_btn: {
                    TimeFormatter.openCallScreenDefault(activity);

                    // Finishes the host activity after starting the call screen, so the call
                    // screen replaces it.
                    activity.finish();
                    break;
                }

                case R.id.fb_erea: {
                    publishDialog.show();
                    break;
                }
                case R.id.show_address_area: {

                    Buddy myself = OblafenController.getInstance().getMyself();
                    // The preview opens only for a valid position with both coordinates non-zero.
                    // A latitude or longitude of exactly 0.0 is treated as no location. A null
                    // buddy throws here and ends in the catch below.
                    if (myself.geoValid && myself.latitude != 0.0 && myself.longitude != 0.0) {
                        com.meldevo.beam.LocationPreviewV2Activity.start(activity, 401);
                    }
                    break;
                }
                case R.id.profile_name: {

                    OutTheBoxActivity.startChangeName(getActivity());
                    break;
                }
                case R.id.republish_profile_area: {

                    // Republishing sends the avatar through ThreadManager and posts
                    // PublishProfileRunnable on the UI handler. It then calls schedulePublish,
                    // which restarts the delayed presence publish.
                    Bitmap avatarImage = MyProfile.getInstance(activity).getProfile().getAvatar();
                    ThreadManager.post(new AvatarPostTask(avatarImage), 0);
                    handler.post(new PublishProfileRunnable(this));
                    schedulePublish();
                    break;
                }
                case R.id.header_area_not_connected:{
                    SignInServiceActivity.start(getActivity(),false,true);

                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPresenceDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // Android requires the title to be removed before setContentView, so the order of these
        // two calls matters.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_social_presence_dialog);

        PresenceAdapter adapter = new PresenceAdapter(this);

        ListView list = (ListView) dialog.findViewById(R.id.presence_states_list_view);
        list.setAdapter(adapter);

        // The listener gets the fragment, the adapter and the dialog, so it can read the chosen
        // row and close the dialog.
        list.setOnItemClickListener(new PresenceItemClickListener(this, adapter, dialog));

        dialog.findViewById(R.id.presence_state_cancel_button).setOnClickListener(new DismissDialogListener5(this, dialog));

        dialog.show();
    }

    private void showPhotoChooser() {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.contact_card_edit_btn));
        // The three options are passed in this order. PhotoSourceDialogListener receives the index
        // of the one the user taps.
        builder.setItems(new CharSequence[]{
                context.getString(R.string.beamdialog_edit_picture_take_photo),
                context.getString(R.string.beamdialog_edit_picture_select_photo),
                context.getString(R.string.beamdialog_edit_picture_title)
        }, new PhotoSourceDialogListener(this));

        builder.create().show();
    }

    public String startTakePicture(boolean includeOnline) {
        String takePhotoFilePath = null;

        // The in-app camera is used only below Ice Cream Sandwich, and only when the device has
        // the quirk or when includeOnline is set and the camera app is not enabled in calls. For
        // example, includeOnline true on SDK 19 fails the version check and uses the camera app.
        if ((DeviceQuirks.isHwm920Or931Device() || (
                includeOnline && !CameraSwitcher
                        .isCameraAppEnabledInCall())) &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // use the in-app camera activity instead of the Camera app
            CameraCaptureActivity.launch(getActivity(), includeOnline,
                    9977);
        } else {
            // Take photo using the Camera app
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            // Only these devices get an EXTRA_OUTPUT file. Its path is also stored app-wide, where
            // handleCapturedPhoto reads it when baselineRowId is 0.
            if (DeviceQuirks.isIcsOrSonyJellyBean()) {
                // pass an output file for the captured photo
                File tempPhotoFile;
                try {
                    tempPhotoFile = TimeFormatter.createTakePhotoFile(getActivity());
                    takePhotoFilePath = tempPhotoFile.getAbsolutePath();
                    BeamApp.getInstance().takePhotoFilePath = takePhotoFilePath;
                    takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            android.net.Uri.fromFile(tempPhotoFile));

                    Log.logDebug("ProfileVcardScreen: startTakePictureActivity: takePhotoFilePath=",
                            takePhotoFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result returns to this fragment's onActivityResult under the same request code,
            // where it is handled as a camera capture.
            startActivityForResult(takePictureIntent,
                    9988);
        }

        // Null unless an output file was created above. That means null for the in-app camera, for
        // devices without the quirk, and when creating the file fails.
        return takePhotoFilePath;
    }

    /**
     * Each request code marks one stage of the avatar flow. A camera capture leads to the crop
     * screen and then to saveAvatar. A gallery pick resolves to a path, then goes to the crop
     * screen and then to saveAvatar. A picked file URI is loaded directly. Every failure inside is
     * caught and printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Log.log("OutTheBoxProfilePicFragment, onActivityResult, requestCode:", requestCode, " resultCode:", resultCode);

        try {

            if (requestCode == 9966) {
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK
                            && imageReturnedIntent != null) {
                        final android.net.Uri selectedFile = imageReturnedIntent.getData();

                        if (selectedFile == null) {
                            Log.log("FileTransferActivity: selectedFile is NULL");

                            UIController.postMessage(getActivity(),
                                    getString(R.string.dialog_error),
                                    getString(R.string.filetransfer_sent_file_failed),
                                    true);
                        }

                        // An empty URI string cannot be resolved, so the user sees an info message
                        // and nothing is loaded.
                        if(selectedFile.toString().length() == 0){
                            UIController.postMessage(getActivity(),
                                    getString(R.string.dialog_info),
                                    getString(R.string.beamdialog_gallery_invalid_intent),
                                    true);
                        }else{
                            String[] filePathColumn = {MediaStore.MediaColumns.DATA,
                                    MediaStore.MediaColumns.DISPLAY_NAME};

                            // The cursor is used only to choose a branch below. When it is
                            // non-null it is moved and closed at once, and no values are read from
                            // it.
                            Cursor cursor = getActivity().getContentResolver().query(selectedFile, filePathColumn, null, null, null);


                            Log.logIntent(imageReturnedIntent);
                            Log.logDebug("FiletransferActivity: onActivityResult: selectedFile=", selectedFile);

                            android.net.Uri usedUri = selectedFile;
                            final String picasaPrefix = "content://com.android.gallery3d.provider";
                            if (selectedFile.toString()
                                    .startsWith(picasaPrefix)) {
                                String longPhotoUri = selectedFile.toString()
                                        .replace("com.android.gallery3d",
                                                "com.google.android.gallery3d");
                                usedUri = android.net.Uri.parse(longPhotoUri);
                            }

                            Log.logDebug("FileTransferActivity: onActivityResult: cursor=", cursor);

                            if (cursor != null) {
                                cursor.moveToFirst();
                                cursor.close();

                                // Google and Samsung content URIs are loaded on an
                                // AvatarLoadThread. Other URIs are resolved to a file path here,
                                // resized with resizeForFileTransfer and saved, all on the calling
                                // thread.
                                if (usedUri.toString()
                                        .startsWith(
                                                "content://com.google.android")
                                        || usedUri.toString()
                                        .startsWith(
                                                "content://com.sec.android")) {
                                    try {
                                        new AvatarLoadThread(this, usedUri).start();
                                    } catch (Exception e) {
                                        Log.logStackTrace(
                                                e,
                                                "ProfileVCardScreen: failed to handle selected file");

                                        UIController.postMessage(
                                                getActivity(),
                                                getString(R.string.dialog_error),
                                                getString(R.string.filetransfer_sent_file_failed),
                                                true);
                                    }
                                } else {
                                    try {
                                        final String selectedFilePath = getPathFromUri(
                                                getActivity(), usedUri);
                                        Log.log("FiletransferActivity: selected path = ",
                                                selectedFilePath);

                                        Bitmap img = UIController
                                                .resizeForFileTransfer(selectedFilePath);


                                        saveAvatar(img);

                                    } catch (Exception e) {
                                        Log.logStackTrace(
                                                e,
                                                "FiletransferActivity: failed to handle selected file");

                                        UIController.postMessage(
                                                getActivity(),
                                                getString(R.string.dialog_error),
                                                getString(R.string.filetransfer_sent_file_failed),
                                                true);
                                    }

                                }
                            } else if (usedUri != null
                                    && usedUri.toString().length() > 0) {
                                // load the file on another thread
                                Thread thread = new Thread(
                                        new AvatarLoadRunnable(this,
                                                usedUri));
                                thread.start();
                            } else {
                                Log.logDebug("FileTransferActivity: onActivityResult: unhandled case");
                                UIController.postMessage(
                                        getActivity(),
                                        getString(R.string.dialog_error),
                                        getString(R.string.filetransfer_sent_file_failed),
                                        true);
                            }

                        }
                    }
                }
            } else if (requestCode == 9988) {
                if (resultCode == Activity.RESULT_OK) {
                    // This handles the case when we used ACTION_IMAGE_CAPTURE
                    final String cameraCreatedFile = handleCapturedPhoto(imageReturnedIntent);

                    Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
                    Bundle extras = new Bundle();
                    // The "image-path" key tells the crop screen which file to open. The crop
                    // result returns its file under the same key.
                    extras.putString("image-path", cameraCreatedFile);
                    cropIntent.putExtras(extras);
                    cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(cropIntent, 9999);
                }
            } else if (requestCode == 9999) {
                if (resultCode == Activity.RESULT_OK) {

                    Bundle extras = imageReturnedIntent.getExtras();
                    // Reads back the path of the cropped file. BitmapFactory.decodeFile returns
                    // null when the file cannot be decoded.
                    String filePath = extras.getString("image-path");
                    Bitmap image = BitmapFactory.decodeFile(filePath);

                    Log.log("ProfileVcardSocialScreen: usePicture: image=", image);

                    saveAvatar(image);
                }
            } else if (requestCode == 301) {

                if (resultCode == Activity.RESULT_OK) {

                    android.net.Uri selectedImageUri = imageReturnedIntent.getData();
                    Log.log("HomeActivityPager: selected URI = ",
                            selectedImageUri);

                    // This branch uses FileTransferActivity's getPathFromUri, not the method of
                    // the same name in this class.
                    final String selectedFilePath = FileTransferActivity
                            .getPathFromUri(getActivity(), selectedImageUri);
                    Log.log("HomeActivityPager: selected path = ",
                            selectedFilePath);

                    // An empty path means the URI had nothing to resolve, so no crop is started.
                    if (selectedFilePath.length() > 0) {
                        // then bring up cropping activity

                        Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("image-path", selectedFilePath);
                        cropIntent.putExtras(extras);
                        cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivityForResult(cropIntent,
                                200);
                    }
                }
            } else if (requestCode == 200) {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the same "image-path" key as the 9999 branch, but directly with
                    // getStringExtra.
                    String filePath = imageReturnedIntent
                            .getStringExtra("image-path");
                    Log.log("HomeActivityPager: filePath= ", filePath);

                    Bitmap image = BitmapFactory.decodeFile(filePath);

                    saveAvatar(image);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Resolves a content URI to a file path through the media store DATA column. With a cursor,
     * remote gallery URIs throw with a "not supported" message and any other URI returns the
     * column value. Without a cursor, a non-empty URI throws and a null or empty URI returns "".
     * The finally block closes the cursor on every path, including when an exception is thrown.
     */
    public String getPathFromUri(Activity activity, android.net.Uri selectedImageUri) throws Exception {
        String selectedFilePath = null;
        String[] projection = {
                MediaStore.Images.Media.DATA
        };

        Cursor cursor = activity.getContentResolver().query(
                selectedImageUri, projection, null, null, null);
        try
        {
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (selectedImageUri
                        .toString()
                        .startsWith(
                                "content://com.google.android.gallery3d")) {
                    // remote images have no local file to load
                    throw new Exception(
                            activity.getString(R.string.filetransfer_picasa_not_supported));
                }
                // If the query returned no rows, moveToFirst fails and reading the column throws.
                // The cursor is still closed by the finally block.
                selectedFilePath = cursor.getString(column_index);
            } else {
                if (selectedImageUri != null &&
                        selectedImageUri.toString().length() > 0) {
                    throw new Exception(
                            activity.getString(R.string.filetransfer_picasa_not_supported));
                } else {
                    // empty Uri: let the caller handle it
                    return "";
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return selectedFilePath;
    }

    /**
     * Finds the file of a photo just taken. With no known path, it compares the newest media store
     * id with baselineRowId. If baselineRowId is 120 and the newest id is 125, row 125's path is
     * used. If the newest id is still 120, the result is null and the thumbnail fallback runs.
     * With a known path, the file is only registered in the media store. Every Throwable is
     * caught, and the method returns takePhotoPath, which can be null.
     */
    private String handleCapturedPhoto(Intent imageReturnedIntent) {
        try {
            Log.log("ProfileVcardActivity: handleCapturedPhoto : mCurrentTakePhotoPath = ",
                    takePhotoPath);

            Log.log("ProfileVcardActivity: handleCapturedPhoto : imageReturnedIntent = ",
                    imageReturnedIntent);

            if (takePhotoPath == null) {
                final long recentRowId = UIController.getLatestImageId(getActivity()
                        .getContentResolver());
                String recentPhotoPath = null;
                if (baselineRowId == 0) {
                    recentPhotoPath = BeamApp.getInstance().takePhotoFilePath;

                } else if (recentRowId > baselineRowId) {
                    recentPhotoPath = UIController.getImagePath(getActivity()
                                    .getContentResolver(),
                            recentRowId);
                }
                Log.log("ProfileVcardActivity: most recent photo path: ",
                        recentPhotoPath,
                        ", recentRowId=", recentRowId);

                if (recentPhotoPath == null) {
                    // fall back to the thumbnail returned with the intent
                    Bundle extras = imageReturnedIntent.getExtras();

                    // Saves the small bitmap that the camera returns in the "data" extra as a new
                    // media store image, then resolves that image's URI to a path.
                    Bitmap thumbNailPhoto = (Bitmap) extras.get("data");
                    android.net.Uri selectedFile = android.net.Uri.parse(MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(), thumbNailPhoto,
                            null, null));

                    recentPhotoPath = getPathFromUri(getActivity(),
                            selectedFile);
                }
                Log.log("ProfileVcardActivity: selected path = ",
                        recentPhotoPath);

                // Keeping the path here makes a later call take the media store insert branch
                // instead of searching again.
                takePhotoPath = recentPhotoPath;
            } else {
                // register the photo in the media store so other apps can access it
                try {
                    MediaStore.Images.Media.insertImage(getActivity()
                            .getContentResolver(), takePhotoPath, null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return takePhotoPath;

    }

    /**
     * Tints the image with the avatar_bg color, then starts the upload on a new named thread so
     * the UI thread is not blocked. The fragment must be attached, because the color is read
     * through getActivity().
     */
    public void saveAvatar(Bitmap image)
    {
        int color = getActivity().getResources().getColor(R.color.avatar_bg);

        Bitmap masked = TimeFormatter.tintBitmapWithColor(image, color);

        Log.log("ProfileVcardSocialScreen: saveAvatar:");
        new Thread(new AvatarUploadTask5(this, masked),
                "ProfileVcardSocialScreen.setProfilePic()")
                .start();
    }




    final void openGalleryPicker()
    {
        try {

            // The picked image comes back under the request code of the gallery branch of
            // onActivityResult, which sends it on to cropping. If no app handles ACTION_PICK,
            // startActivityForResult throws and the catch posts an error message.
            Intent takePictureIntent = new Intent(Intent.ACTION_PICK);
            takePictureIntent.setType("image/*");

            startActivityForResult(takePictureIntent,
                    301);
        } catch (Exception e) {
            final String errorMessage = getString(R.string.filetransfer_generic_file_not_supported);
            UIController.postMessage(activity,
                    getString(R.string.dialog_error), errorMessage,
                    true);
        }
    }

    final void openDefaultGallery() {
        try {
            ProfileAvatarDefaultActivity.start(getActivity());
        } catch (Exception e) {
            Log.logStackTrace(e,
                    "ProfileVcardSocialScreen: openDefaultGallery: exception");
        }
    }

    /**
     * Takes a snapshot of the editable fields and the current presence value, for publishing and
     * for hasProfileChanged.
     */
    final PresenceState collectProfileState() {
        PresenceState result = new PresenceState();

        result.tagline = taglineEdit.getText().toString();
        result.homepageURL = websiteEdit.getText().toString();
        result.presenceStatus = presenceState;

        // an empty URL counts as no URL
        if (result.homepageURL != null && result.homepageURL.length() == 0) {
            result.homepageURL = null;
        }

        return result;
    }

    /**
     * Confirming an edit and closing the keyboard both publish through this method, so they share
     * schedulePublish's delay and cancel logic.
     */
    final void publishNow() {
        schedulePublish();
    }

    public void publishAvatar(Bitmap bitmap)
    {

        Log.log("ProfileVcardSocialScreen: publishAvatarBitmap: bitmap = ",
                bitmap, ", activity = ", activity);

        // A null bitmap is ignored. The avatar cache is cleared before submitting, so no avatar
        // already held in the cache is shown after the new picture is sent.
        if (bitmap != null) {
            BeamApp.getAvatarCache().clear();
            new PresenceAvatarProcedure(
                    activity, null,
                    bitmap, new AvatarPublishListener(this)
            ).submitPicture();
        }

    }

    private int presenceColor(final int value) {
        int result = Color.WHITE;

        return result;
    }

    /**
     * Maps 5, 3, 1 and 4 to their status strings. Any other value, such as 2 or 0, gets the
     * default string.
     */
    final String presenceText(final int value) {
        String result = null;

        switch (value) {
            case 5:
                result = getString(R.string.profile_status_unavailable);
                break;
            case 3:
                result = getString(R.string.profile_status_hyper);
                break;
            case 1:
                result = getString(R.string.profile_status_busy);
                break;
            case 4:
                result = getString(R.string.profile_status_away);
                break;
            default:
                result = getString(R.string.profile_status_default);
                break;
        }

        return result;
    }

    /**
     * Publishes after a delay. Each call cancels the task still waiting, so calls at 0 and 1000
     * leave one task due at 2500. The method records the publish time and updates the label on the
     * UI thread. A failure there is only logged and does not stop the new task from being
     * scheduled.
     */
    final synchronized void schedulePublish() {

        Log.log("ProfileVcardSocialScreen: schedulePublish");

        if (publishTask != null) {
            publishTask.cancel();
            publishTask = null;
        }
        try {
            /* remember the new publish time */
            MyProfile.getInstance(getActivity()).savePublishTime();
            // The label update runs through the current activity's UI thread because this method
            // can be called off the UI thread. That happens, for example, from onEditorAction and
            // onKeyboardChange.
            UIController.getCurrentActivity().runOnUiThread(

                    new PublishTextUpdateTask(this)
            );
        } catch (Exception e) {
            Log.log("ProfileVcardSocialScreen: update text: Not able to update layout text");
        }
        publishTask = new PresencePublishTimerTask(this, true);
        TaskScheduler.getTimer().schedule(
                publishTask, 1500);
    }

    /**
     * checks if any of the user profile information is modified.
     */
    final boolean hasProfileChanged() {
        // Returns false when offline, when the local buddy is null, or when any exception is
        // caught. Otherwise it returns true if any of presence, tagline or homepage differs from
        // the buddy. For example, a stored tagline "hi" with the field reading "hello" counts as
        // changed.
        boolean result = false;

        try {

            if (OblafenController.isOnline()) {
                Buddy buddy = OblafenController.getInstance().getMyself();

                boolean isPresenceChanged = false;
                boolean isTaglineChanged = false;
                boolean isHomepageChanged = false;

                if (buddy != null) {
                    PresenceState state = collectProfileState();

                    isPresenceChanged = buddy.presenceStatus != presenceState;

                    // A field counts as changed when both values are present and differ, or when
                    // exactly one of them is null.
                    if ((buddy.tagLine != null && !buddy.tagLine
                            .equals(state.tagline)) ||
                            differsOneNull(buddy.tagLine,
                                    state.tagline)) {
                        isTaglineChanged = true;
                    }

                    if ((buddy.homepageURL != null && !buddy.homepageURL
                            .equals(state.homepageURL)) ||
                            differsOneNull(buddy.homepageURL,
                                    state.homepageURL)) {
                        isHomepageChanged = true;
                    }

                    Log.log("ProfileVcardSocialScreen: hasStatusChanged",
                            isPresenceChanged, "originalState ",
                            buddy.presenceStatus, " presenceState", state.presenceStatus);

                    Log.log("ProfileVcardSocialScreen: isTagLineChanged",
                            isTaglineChanged, " originalTagline", buddy.tagLine,
                            " new tagline", state.tagline);

                    Log.log("ProfileVcardSocialScreen: isHomePageChanged",
                            isHomepageChanged, " originalWebSite", buddy.homepageURL, " homepageUrl",
                            state.homepageURL);

                }

                result = isPresenceChanged || isTaglineChanged ||
                        isHomepageChanged;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when exactly one argument is null. ("a", null) gives true, while (null, null) and
     * ("a", "b") give false.
     */
    private static boolean differsOneNull(final String one, final String other) {
        return (one == null && other != null) ||
                (other == null && one != null);
    }


    /**
     * Handles the editor action for both the tagline and the website fields. Returning true marks
     * the action as consumed. Any other action code returns false, so the default handling still
     * applies.
     */
    @Override
    public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
        boolean result = true;

        // EditorInfo.IME_NULL is the action code reported when the enter key is pressed.
        if (keyCode == EditorInfo.IME_NULL) {
            // treat a soft enter as a submission

            publishNow();
            if (taglineEdit.isKeyboardShown()) {

                taglineEdit.hideKeyboard();

            }
            if (websiteEdit.isKeyboardShown()) {

                websiteEdit.hideKeyboard();

            }


        } else {
            Log.log("ProfileVcardSocialScreen: onEditorAction : unexpected keydown, keyCode: ", keyCode);

            result = false;
        }

        return result;
    }

    /**
     * While the keyboard is open, the tagline area is enabled and both cursors are visible. When
     * it closes, the edits are published, the tagline field is disabled, and EnableButtonTask is
     * posted with a delay of 4000.
     */
    @Override
    public void onKeyboardChange(boolean isOpen, int keyboardHeight) {
        Log.log("ProfileVcardSocialScreen: onKeyboardChange: isOpen=", isOpen);
        taglineArea.setEnabled(isOpen);
        taglineEdit.setCursorVisible(isOpen);
        websiteEdit.setCursorVisible(isOpen);
        if (!isOpen) {
            publishNow();

            taglineEdit.setEnabled(false);
            handler.postDelayed(new EnableButtonTask(this), 4000);
        }

    }

    @Override
    public void onComplete() {

        // The handler is assigned in onCreateView. A completion that arrives before the view
        // exists does nothing.
        if (handler != null) {
            handler.post(new InitAvatarTask(this));
        }


    }


    /**
     * notify user with this message
     *
     * @param textId the id of the message resource string.
     */
    protected void showPublishMessage(int textId)
    {
        activity.runOnUiThread(new ProgressDialogTask2(this, textId));
    }

    protected void dismissProgress()
    {
        if (progressDialog != null &&
                progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs steps 0 to 3 in order: upload the avatar photo, post the tagline, import the avatar,
     * then import the tagline. A step whose box is checked starts its Facebook call and returns. A
     * step whose box is unchecked calls the next step directly. With no boxes checked, steps 0, 1,
     * 2 and 3 run at once and step 3 dismisses the progress dialog and clears the publishing flag.
     */
    final void publishStep(int step)
    {
        publishing = true;

        if (step == 0) {
            Log.log("ProfileAcitivy: publishUpdate step = ", step);
            if (publishDialog.publishPhotoBox.isChecked()) {
                showPublishMessage(R.string.profile_publish_avatar_mes);

                Buddy buddy = OblafenController.getInstance().getMyself();
                // Takes the local user's current avatar bitmap and converts it to JPEG bytes for
                // the upload content.
                Bitmap avatar = UIController.getBuddyAvatar(buddy,
                        1);

                FaceBookContent content = new FaceBookContent();
                content.imageData = TimeFormatter.bitmapToJpegBytes(avatar);

                FaceBookConnector.getInstance(activity).uploadPhoto(
                        new FacebookPhotoCallback(this, content)
                );
            } else {
                publishStep(1);
            }

        } else if (step == 1) {
            Log.log("ProfileAcitivy: publishUpdate step = ", step);
            if (publishDialog.publishMessageBox.isChecked()) {
                showPublishMessage(R.string.profile_publish_tagline_mes);

                FaceBookContent content = new FaceBookContent();
                final PresenceState pState = collectProfileState();
                // Takes the tagline from the current field text, not from the published buddy, so
                // edits that have not been sent yet are posted too.
                content.message = pState.tagline;

                FaceBookConnector.getInstance(activity).fetchUser(new FacebookPhotoSaveCallback(this, content));
            } else {
                publishStep(2);
            }

        } else if (step == 2) {
            Log.log("ProfileAcitivy: publishUpdate step = ", step);
            if (publishDialog.importPhotoBox.isChecked()) {
                showPublishMessage(R.string.profile_import_avatar_mes);
                FaceBookConnector.getInstance(activity).fetchContent(new FacebookAvatarFinishCallback(this, null, this));
            } else {
                publishStep(3);
            }


        } else if (step == 3) {
            Log.log("ProfileAcitivy: publishUpdate step = ", step);
            if (publishDialog.importMessageBox.isChecked()) {
                showPublishMessage(R.string.profile_import_tagline_mes);
                FaceBookConnector.getInstance(activity).fetchFriends(
                        new FacebookFeedFinishCallback(this, null)
                );
            } else {
                dismissProgress();
                publishing = false;
            }

        }
    }

    /**
     * These callback overrides, like the others down to onDisplayReady, have empty bodies or
     * return fixed values.
     */
    @Override
    public void onConfirmed(boolean on) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onIndexChanged(int index) {
    }

    public void onEnabled()
    {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public boolean supportsSwipe() {
        return false;
    }

    @Override
    public void finishImmediately() {

    }

    @Override
    public void onErrorReported(int errorCode, String errorMessage)
    {

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    public boolean isScreenActive() {
        return true;
    }

    @Override
    public void onDisplayReady() {

    }
}
