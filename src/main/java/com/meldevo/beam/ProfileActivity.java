/*
 * Shows and edits the user's own presence profile (status, tagline, homepage, avatar) and links to
 * related screens. Edits are batched: status toggles, editor actions and keyboard closing call
 * schedulePublish, which swaps any pending PublishTimerTask for a new one due in 1000 ms. onPause
 * cancels that task and schedules an immediate publish if a task was pending or if
 * hasProfileChanged finds a difference from the stored self buddy. Avatar changes chain through
 * activity results: gallery pick (300), then crop (200), then publishAvatar. publishStep walks
 * four optional Facebook steps, each gated by a checkbox in the PublishOptionsDialog.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.security.SecurityDemoDialog;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.emoji.PresenceAvatarProcedure;
import com.meldevo.facebook.tool.FaceBookConnector;
import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

public class ProfileActivity extends OblafenActivity implements View.OnClickListener, TextView.OnEditorActionListener, OnKeyboardEventListener, ActionCallback {

    /**
     * Pending delayed publish, or null when none is queued; read and replaced under this object's
     * monitor in onPause and schedulePublish.
     */
    PublishTimerTask publishTask;
    /**
     * Set back to null by dismissProgress after it is dismissed.
     */
    ProgressDialog progressDialog;
    CustomEditText taglineEdit;
    CustomEditText websiteEdit;
    private TextView statusText;
    /**
     * Presence code shown on screen; it can differ from the stored buddy value until published,
     * which hasProfileChanged detects.
     */
    private int presenceState;

    private PublishOptionsDialog facebookDialog;
    /**
     * Newest gallery image id, recorded just before the picker opens.
     */
    private long pendingAvatarId;
    boolean needsRefresh = false;

    /**
     * Set at the start of every publishStep call and cleared here only when step 3 ends with its
     * checkbox unchecked.
     */
    boolean publishing = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_extended);
        TimeFormatter.refreshBackToCallBar(this, this);

        findViewById(R.id.profile_close_button).setOnClickListener(this);
        findViewById(R.id.profile_myprofile_button).setOnClickListener(this);
        findViewById(R.id.profile_presence_state_button).setOnClickListener(this);
        findViewById(R.id.profile_location_area).setOnClickListener(this);
        findViewById(R.id.profile_social_circles_area).setOnClickListener(this);
        findViewById(R.id.fb_erea).setOnClickListener(this);
        findViewById(R.id.show_address_area).setOnClickListener(this);
        findViewById(R.id.profile_name).setOnClickListener(this);
        findViewById(R.id.profile_vip_contact_area).setOnClickListener(this);
        findViewById(R.id.profile_settings_area).setOnClickListener(this);
        findViewById(R.id.profile_message_button_area).setOnClickListener(this);

        taglineEdit = (CustomEditText) findViewById(R.id.profile_tagline_text_edit);
        taglineEdit.setOnKeyboardEventListener(this);
        taglineEdit.setOnEditorActionListener(this);
        taglineEdit.setCursorVisible(false);

        websiteEdit = (CustomEditText) findViewById(R.id.website_text_box_edit);
        websiteEdit.setOnKeyboardEventListener(this);
        websiteEdit.setOnEditorActionListener(this);
        websiteEdit.setCursorVisible(false);

        findViewById(R.id.avater_photo_take_btn).setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.profile_status_desc);

        // Created up front because publishStep reads its four checkboxes.
        facebookDialog = new PublishOptionsDialog(this, this);

        // The string must contain at least two 'x' characters, or indexOf returns -1 and setSpan
        // throws. For example, "x and x" puts the joyn icon at index 0 and the Facebook icon at
        // index 6, each replacing one character.
        SpannableStringBuilder spans = new SpannableStringBuilder(getString(R.string.profile_myfacebook));
        int position = spans.toString().indexOf("x");
        int position2 = spans.toString().indexOf("x", position + 1);
        spans.setSpan(new ImageSpan(this, R.drawable.joyn_sn_ico), position, position + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spans.setSpan(new ImageSpan(this, R.drawable.facebook_icon), position2, position2 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView text = (TextView) findViewById(R.id.fb_text);
        text.setText(spans, TextView.BufferType.SPANNABLE);

        // Simplified mode also removes the hyper state from togglePresenceState's cycle.
        if (BeamApp.getConfig().simplifiedMode) {
            findViewById(R.id.profile_favorite_link_area).setVisibility(View.GONE);
        }

        // The demo row becomes visible and clickable only when the config enables it.
        if (BeamApp.getConfig().securityDemoEnabled) {
            findViewById(R.id.profile_security_demo_sep).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_security_demo_area).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_security_demo_area).setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        // A pending timer means edits have not been sent, so it is cancelled and replaced by an
        // immediate publish. Locking on this matches the synchronized schedulePublish, so a
        // reschedule cannot slip in between the check and the cancel.
        boolean changed = false;
        synchronized (this) {
            if (publishTask != null) {
                publishTask.cancel();
                publishTask = null;
                changed = true;
            }
        }

        // With no pending task, the on-screen values are compared with the stored profile to catch
        // edits that never scheduled a publish.
        if (!changed) {
            changed = hasProfileChanged();
        }

        Log.log("ProfileActivity: onPause: doPublish = ", changed);

        if (changed) {
            // Built with false, unlike schedulePublish's true, and queued with no delay.
            TaskScheduler.getInstance().schedule(new PublishTimerTask(this, false), 0);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.log(new Object[]{"ProfileActivity: onResume: "});
        FaceBookConnector fbc = FaceBookConnector.getInstance(this);
        fbc.logout();

        // needsRefresh starts false, so in that state each resume posts a refresh with no delay.
        if (!needsRefresh) {
            handler.postDelayed(new RefreshProfileTask(this), 0);
        }

        refreshInvitationCount();
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies) {
        Log.log(new Object[]{"ProfileActivity: onBuddiesModified:"});
        refreshInvitationCount();
        // Skipped while finishing. Only entries whose URI equals the local user's URI trigger a
        // refresh, 2000 ms later; if the array holds two such entries, two refreshes are posted.
        if (!isFinishing()) {
            String myUri = OblafenController.getInstance().getLocalUserUri();
            if (myUri != null) {
                for (Buddy b : buddies) {
                    if (myUri.equals(b.getUri())) {
                        handler.postDelayed(new RefreshProfileTask(this), 2000);
                    }
                }
            }
        }
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Log.log(new Object[]{"ProfileActivity: onWatcherUpdate:"});
        refreshInvitationCount();
    }

    @Override
    public void onServiceCapsUpdated(boolean isCallable, Uri uri, int serviceMask) {
        Log.log(new Object[]{"ProfileActivity: onServiceCapsUpdated:"});
        refreshInvitationCount();
    }

    private void refreshInvitationCount() {
        int invitation = ContactHelper.getPresenceInvitationCount();
        Log.log("ProfileActivity: refreshInvitationCount: invitation =", invitation);
        // The badge update goes through runOnUiThread, so this method works from whichever thread
        // calls it.
        this.runOnUiThread(new MessageCountBadgeTask(this, invitation));
    }

    // Presence codes: 1 busy, 2 online, 3 hyper, 4 away, 5 unavailable
    void showPresence(int presenceStatus) {
        // Codes outside 1 to 5 fall back to the online icon and the default label. Code 3 (hyper)
        // also uses the online icon and is told apart only by the glow animation below.
        ImageView imageView = (ImageView) findViewById(R.id.profile_presence_state);
        // Saved so that togglePresenceState and collectProfileData work from the displayed state.
        presenceState = presenceStatus;

        if (presenceStatus == 2)
            imageView.setImageResource(R.drawable.pres_online);
        else if (presenceStatus == 1)
            imageView.setImageResource(R.drawable.pres_busy);
        else if (presenceStatus == 3)
            imageView.setImageResource(R.drawable.pres_online);
        else if (presenceStatus == 4)
            imageView.setImageResource(R.drawable.pres_away);
        else if (presenceStatus == 5)
            imageView.setImageResource(R.drawable.pres_unavailable);
        else
            imageView.setImageResource(R.drawable.pres_online);


        statusText.setText(presenceLabel(presenceStatus));
        statusText.setTextColor(presenceColor(presenceStatus));

        if (presenceStatus == 3) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.glow);
            imageView.startAnimation(anim);
        } else {
            // Needed so a glow started for state 3 stops once the state moves on.
            imageView.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception in a click branch is caught and printed, so a failing action leaves this
        // screen open.
        try {
            int id = v.getId();
            if (id == R.id.profile_close_button) {
                finish();
            } else if (id == R.id.profile_myprofile_button) {
                ProfileActivityTemp.start(this);
            } else if (id == R.id.profile_security_demo_area) {
                new SecurityDemoDialog(this, SecurityDemoDialog.MODE_ARM).show();
            } else if (id == R.id.profile_presence_state_button) {
                togglePresenceState();
            } else if (id == R.id.avater_photo_take_btn) {
                String[] items = {
                        getString(R.string.beamdialog_edit_picture_take_photo), getString(R.string.beamdialog_edit_picture_select_photo),
                };
                // The two choices, take photo and select photo, go to ProfileOptionsListener in
                // that order.
                BeamDialog.showItemsDialog(this, R.string.beamdialog_edit_picture_title, items, new ProfileOptionsListener(this));
            } else if (id == R.id.profile_location_area) {
                LocationPublishV2Activity.start(this);
            } else if (id == R.id.profile_social_circles_area) {
                SocialCirclesActivity.start(this);
            } else if (id == R.id.profile_vip_contact_area) {
                MyVIPContactsActivity.start(this);
            } else if (id == R.id.profile_settings_area) {
                BeamSettingsActivity.launch(this, false);
            } else if (id == R.id.profile_message_button_area) {
                // Counted again at click time rather than taken from the badge, so the choice
                // reflects the current invitations.
                int invitation = ContactHelper.getPresenceInvitationCount();
                if (invitation > 0) {
                    IncomingPresenceInvitationActivity.start(this);
                } else {
                    Toast.makeText(this, getString(R.string.profile_no_invitation), Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.back_to_call_btn) {
                TimeFormatter.openCallScreenDefault(this);
                finish();
            } else if (id == R.id.fb_erea) {
                facebookDialog.show();
            } else if (id == R.id.show_address_area) {
                Buddy buddy = OblafenController.getInstance().getMyself();

                // Besides geoValid, both latitude and longitude must be non-zero; a stored
                // latitude of exactly 0 counts as no location. Request code 400 comes back to
                // onActivityResult.
                if (buddy.geoValid && (buddy.latitude != 0 && buddy.longitude != 0.0)) {
                    LocationPreviewV2Activity.start(this, 400);
                }
            } else if (id == R.id.profile_name) {
                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = factory.inflate(R.layout.edit_presence_name, null);

                Dialog dialog = new Dialog(this);
                dialog.setCancelable(true);
                dialog.setTitle(R.string.profile_edit_name_title);

                dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                InputFilter[] filterArray = new InputFilter[1];
                // Caps the name at 25 characters as the user types.
                filterArray[0] = new InputFilter.LengthFilter(25);

                // Looked up through the dialog, which holds the inflated view after
                // addContentView.
                EditText edit = (EditText) dialog.findViewById(R.id.edit);
                edit.setFilters(filterArray);

                view.findViewById(R.id.cancel).setOnClickListener(new ProfileDialogDismissListener(this, dialog));
                view.findViewById(R.id.ok).setOnClickListener(new ProfileEditSubmitListener(this, dialog, view));

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void pickAvatarImage() {

        // Recorded before the picker opens, so the newest image id at that moment is kept.
        pendingAvatarId = UIController.getLatestImageId(getContentResolver());

        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The picked image comes back as request code 300. If no app handles ACTION_PICK,
            // startActivityForResult throws and the unsupported-file message is shown instead.
            startActivityForResult(intent, 300);
        } catch (Exception e) {
            String errorMessage = getString(R.string.filetransfer_generic_file_not_supported);
            UIController.postMessage(ProfileActivity.this, getString(R.string.dialog_error), errorMessage, true);
        }
    }

    final void removeAvatar() {

        try {
            // Failures are only printed; the screen is not updated here.
            OblafenController.getInstance().getAvatarService().removeAvatar();
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a snapshot of the edit fields plus the displayed presence code, used by
     * hasProfileChanged and by the tagline post in publishStep.
     */
    final ProfileState collectProfileData() {
        ProfileState state = new ProfileState();
        state.tagLine = taglineEdit.getText().toString();
        state.homepageURL = websiteEdit.getText().toString();
        state.presenceStatus = presenceState;

        // An empty homepage becomes null so it matches a stored null homepage in
        // hasProfileChanged. The tagline has no such step, so an empty tagline stays "".
        if (state.homepageURL != null && state.homepageURL.length() == 0) {
            state.homepageURL = null;
        }

        return state;
    }

    /**
     * Called from the editor and keyboard callbacks; each call restarts the 1000 ms publish delay.
     */
    final void saveProfileDelayed() {
        schedulePublish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer catch of Throwable keeps any failure here, including a null data intent, from
        // crashing the activity.
        try {
            // Request 100 redraws the avatar from UIController's own avatar, scaled to the profile
            // avatar size, then refreshes the profile.
            if (requestCode == 100) {
                if (resultCode != RESULT_OK) {
                    return;
                }

                try {
                    ImageView avatar = (ImageView) findViewById(R.id.profile_avatar);
                    Bitmap avatarBitmap = UIController.getOwnAvatar();

                    int avatarSizeWidth = (int) getResources().getDimension(R.dimen.avatar_profile_width);
                    int avatarSizeHeight = (int) getResources().getDimension(R.dimen.avatar_profile_height);
                    Log.log("ProfileAcivity", " : onActivityResult");
                    avatarBitmap = UIController.makeAvatarWithCorners(avatarBitmap, avatarSizeWidth, avatarSizeHeight, 0, 0);
                    // If scaling yields no bitmap, the default avatar resource is shown instead.
                    if (avatarBitmap == null) {
                        avatar.setImageResource(UIController.getDefaultAvatarId(1));
                    } else {
                        avatar.setImageBitmap(avatarBitmap);
                    }

                    handler.postDelayed(new RefreshProfileTask(this), 2000);

                } catch (Exception e) {
                    Log.log("ProfileActivity: failed to load captured avatar", e);
                }

                // Posted even if loading the avatar failed, so the profile still refreshes after
                // 800 ms; on success the 2000 ms refresh posted above follows as well.
                handler.postDelayed(new RefreshProfileTask(this), 800);
            } else if (requestCode == 200) {
                if (resultCode != RESULT_OK)
                    return;
                // The crop screen's result carries the cropped file path under "image-path", the
                // same key used to send it the source path.
                String filePath = data.getStringExtra("image-path");
                Log.log("ProfileActivity: filePath= ", filePath);
                // decodeFile gives null for a path it cannot read, and publishAvatar ignores a
                // null bitmap.
                Bitmap image = BitmapFactory.decodeFile(filePath);
                publishAvatar(image);
            } else if (requestCode == 300) {
                if (resultCode == RESULT_OK) {
                    showMessage(R.string.profile_publish_avatar_mes);

                    android.net.Uri imagePath = data.getData();
                    Log.log("ProfileActivity: selected URI = ", imagePath);

                    // Converts the content URI from the picker into a file path, because the crop
                    // screen is given a path string.
                    String realImagePath = FileTransferActivity.getPathFromUri(ProfileActivity.this, imagePath);
                    Log.log("ProfileActivity: selected path = ", realImagePath);

                    // A null or empty path skips cropping and dismisses the progress message.
                    if (realImagePath != null && realImagePath.length() > 0) {
                        Intent cropIntent = new Intent(this, CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("image-path", realImagePath);
                        cropIntent.putExtras(bundle);
                        // NO_HISTORY keeps the crop screen off the back stack once the user leaves
                        // it; its result comes back as request code 200.
                        cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivityForResult(cropIntent, 200);
                    } else {
                        dismissProgress();
                    }
                }
            } else if (requestCode == 400) {

                // Request 400 comes from the show-address preview; RESULT_OK from it opens the
                // location publish screen.
                if (resultCode == RESULT_OK) {
                    LocationPublishV2Activity.start(this);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap is skipped silently; otherwise PresenceAvatarProcedure submits it and reports
     * to ProfileAvatarCallback.
     */
    void publishAvatar(Bitmap image) {

        Log.log("ProfileActivity: publishAvatarBitmap: bitmap = ", image);

        if (image != null) {
            PresenceAvatarProcedure publisher = new PresenceAvatarProcedure(this, null, image, new ProfileAvatarCallback(this));
            publisher.submitPicture();
        }
    }

    /**
     * Cycle: 2 goes to 3, 3 to 1, 1 to 4, 4 to 5, and 5 back to 2; in simplified mode 2 goes
     * straight to 1. Any other code, including 0, restarts at 2. For example, from 4 one tap gives
     * 5 and the next gives 2. Each tap reschedules the publish, so quick taps send only the final
     * state.
     */
    private void togglePresenceState() {

        Log.log("ProfileActivity: togglePresenceState: status = ", presenceState);

        if (presenceState == 2) {
            if (BeamApp.getConfig().simplifiedMode) {
                presenceState = 1;
            } else {
                presenceState = 3;
            }
        } else if (presenceState == 3) {
            presenceState = 1;
        } else if (presenceState == 1) {
            presenceState = 4;
        } else if (presenceState == 4) {
            presenceState = 5;
        } else {
            presenceState = 2;
        }

        showPresence(presenceState);
        schedulePublish();
    }

    /**
     * Every presence code maps to white.
     */
    private int presenceColor(int presence) {
        return Color.WHITE;
    }

    /**
     * Follows the icon mapping: 2 and unknown codes share the default label, while 3 has its own
     * hyper label.
     */
    private String presenceLabel(int presence) {
        String label;

        if (presence == 2)
            label = getString(R.string.profile_status_default);
        else if (presence == 3)
            label = getString(R.string.profile_status_hyper);
        else if (presence == 1)
            label = getString(R.string.profile_status_busy);
        else if (presence == 4)
            label = getString(R.string.profile_status_away);
        else if (presence == 5)
            label = getString(R.string.profile_status_unavailable);
        else
            label = getString(R.string.profile_status_default);

        return label;
    }

    /**
     * Synchronized on this, matching onPause, so cancelling and replacing the task happen
     * together. Because the old task is cancelled first, only one delayed publish is ever queued
     * from here; for example, three edits within a second give a single publish 1000 ms after the
     * last one.
     */
    private synchronized void schedulePublish() {
        Log.log(new Object[]{"ProfileActivity: schedulePublish"});

        if (publishTask != null) {
            publishTask.cancel();
            publishTask = null;
        }

        publishTask = new PublishTimerTask(this, true);
        TaskScheduler.getInstance().schedule(publishTask, 1000);
    }

    /**
     * The stored self buddy must not be null. Status is compared as a number. For each string, a
     * change is reported when a non-null stored value differs from the screen, or when isDifferent
     * finds a null on exactly one side. For example, a stored null homepage with an empty field
     * compares null with null and counts as unchanged. A stored null tagline with an empty field
     * compares null with "" and counts as changed.
     */
    final boolean hasProfileChanged() {

        boolean hasStatusChanged = false;
        boolean isTagLineChanged = false;
        boolean isHomePageChanged = false;

        Buddy myProfile = OblafenController.getInstance().getMyself();
        ProfileState current = collectProfileData();

        if (myProfile.presenceStatus != presenceState)
            hasStatusChanged = true;

        if ((myProfile.tagLine != null && !myProfile.tagLine.equals(current.tagLine)) || isDifferent(myProfile.tagLine, current.tagLine)) {
            isTagLineChanged = true;
        }

        if ((myProfile.homepageURL != null && !myProfile.homepageURL.equals(current.homepageURL)) || isDifferent(myProfile.homepageURL, current.homepageURL)) {
            isHomePageChanged = true;
        }

        Log.log("ProfileActivity: hasStatusChanged", hasStatusChanged,
                "originalState ", myProfile.presenceStatus, " presenceState", current.presenceStatus);
        Log.log("ProfileActivity: isTagLineChanged", isTagLineChanged,
                " originalTagline", myProfile.tagLine, " new tagline", current.tagLine);
        Log.log("ProfileActivity: isHomePageChanged", isHomePageChanged,
                " originalWebSite", myProfile.homepageURL, " homepageUrl", current.homepageURL);

        return hasStatusChanged || isTagLineChanged || isHomePageChanged;
    }

    /**
     * True only when exactly one argument is null; two non-null strings, equal or not, give false.
     */
    private static boolean isDifferent(final String string1, final String string2)
    {
        return (string1 == null && string2 != null) || (string2 == null && string1 != null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        boolean consume = true;
        if (actionId == EditorInfo.IME_NULL) {
            saveProfileDelayed();
            if (taglineEdit.isKeyboardShown()) {
                taglineEdit.hideKeyboard();
            }
            if (websiteEdit.isKeyboardShown()) {
                websiteEdit.hideKeyboard();
            }
        } else {
            Log.log("ProfileActivity: onEditorAction : unexpected keydown, keyCode: ", actionId);
            consume = false;
        }
        return consume;
    }

    @Override
    public void onKeyboardChange(boolean visible, int param) {
        // The tagline area and both cursors are enabled only while the keyboard is open. Closing
        // the keyboard counts as finishing an edit and schedules a save.
        Log.log("ProfileActivity: onKeyboardChange: isOpen=", visible);

        findViewById(R.id.profile_tagline_text_area).setEnabled(visible);
        taglineEdit.setCursorVisible(visible);
        websiteEdit.setCursorVisible(visible);

        if (!visible) {
            saveProfileDelayed();
        }
    }

    @Override
    public void onComplete() {
        // handler comes from the base activity, so posting is skipped when it is null.
        if (handler != null) {
            handler.post(new LaunchProfileTask(this));
        }
    }

    protected void showMessage(final int id) {
        // Goes through runOnUiThread so it can be called from Facebook and avatar callbacks on any
        // thread.
        runOnUiThread(new ShowProgressTask(this, id));
    }

    protected void dismissProgress() {

        // Does nothing when no dialog is showing; a dialog that exists but is hidden stays in the
        // field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Steps run from 0 to 3: upload the avatar photo, post the tagline, import a photo, import a
     * message. A checked step shows a progress message and starts an asynchronous Facebook
     * request, passing a callback. An unchecked step calls the next step directly, and only step
     * 3's unchecked branch dismisses progress and clears publishing. For example, with only the
     * import-message box checked, steps 0, 1 and 2 fall through and step 3 calls fetchFriends.
     * Step values outside 0 to 3 only set publishing.
     */
    final void publishStep(int step) {
        publishing = true;
        if (step == 0) {
            Log.log("ProfileAcitivy: publishUpdate step = ", 0);
            if (facebookDialog.publishPhotoCheckBox.isChecked()) {
                showMessage(R.string.profile_publish_avatar_mes);

                Buddy b = OblafenController.getInstance().getMyself();
                // The stored own-buddy avatar at size code 1 is re-encoded as JPEG bytes for the
                // upload request.
                Bitmap image = UIController.getBuddyAvatar(b, 1);
                FaceBookContent request = new FaceBookContent();
                request.imageData = TimeFormatter.bitmapToJpegBytes(image);
                FaceBookConnector fbc = FaceBookConnector.getInstance(this);
                fbc.uploadPhoto(new ProfileFacebookTaskCallback(this, request));
            } else {
                publishStep(1);
            }
        } else if (step == 1) {
            Log.log("ProfileAcitivy: publishUpdate step = ", 1);
            if (facebookDialog.publishMessageCheckBox.isChecked()) {
                showMessage(R.string.profile_publish_tagline_mes);
                FaceBookContent request = new FaceBookContent();
                // The tagline is read from the edit field, so edits not yet published are posted
                // too.
                ProfileState s = collectProfileData();
                request.message = s.tagLine;
                FaceBookConnector fbc = FaceBookConnector.getInstance(this);
                fbc.fetchUser(new ProfileErrorCallBack(this, request));
            } else {
                publishStep(2);
            }
        } else if (step == 2) {
            Log.log("ProfileAcitivy: publishUpdate step = ", 2);
            if (facebookDialog.importPhotoCheckBox.isChecked()) {
                showMessage(R.string.profile_import_avatar_mes);
                FaceBookConnector fbc = FaceBookConnector.getInstance(this);
                fbc.fetchContent(new ProfileFacebookCallback(this, null, this));
            } else {
                publishStep(3);
            }
        } else if (step == 3) {
            Log.log("ProfileAcitivy: publishUpdate step = ", 3);
            if (facebookDialog.importMessageCheckBox.isChecked()) {
                showMessage(R.string.profile_import_tagline_mes);
                FaceBookConnector fbc = FaceBookConnector.getInstance(this);
                fbc.fetchFriends(new ProfileFacebookLoginCallback(this, null));
            } else {
                dismissProgress();
                publishing = false;
            }
        }
    }
}
