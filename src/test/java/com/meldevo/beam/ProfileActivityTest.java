package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The own profile edits its presence text, website and avatar and publishes them to the network;
 * the profile screens show their bars and presence word readable.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private RunningService running;
    private CallRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.destroy(); else running.destroy();
    }

    @Test
    public void editsAndPublishesTheProfile() throws Exception {
        running = RunningService.signedIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText tagline = (EditText) profile.findViewById(R.id.profile_tagline_text_edit);
        tagline.setText("at the beach");
        ((EditText) profile.findViewById(R.id.website_text_box_edit)).setText("http://example.org");
        profile.onEditorAction(tagline, EditorInfo.IME_NULL, null);
        assertTrue(running.waitFor(() -> "at the beach".equals(ImsEngine.network().getLocal().publishedNote())));
        assertEquals("http://example.org", OblafenController.getInstance().getMyself().homepageURL);

        // a picture from the gallery, cropped, becomes the avatar
        android.content.ContentValues image = new android.content.ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.net.Uri picked = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        android.database.Cursor row = profile.getContentResolver().query(picked,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        row.moveToFirst();
        java.io.File file = new java.io.File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.findViewById(R.id.avater_photo_take_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertNotNull(crop);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));
        assertTrue(running.waitFor(() -> ImsEngine.network().getLocal().uploadedAvatar() != null));
    }

    /** A photo taken for the avatar, the app left and come back to, is still the one Use sends to cropping. */
    @Test
    public void takenAvatarPhotoOutlivesLeavingTheApp() throws Exception {
        running = RunningService.signedIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.avater_photo_take_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ActivityController<ProfileAvatarCaptureActivity> capture = Robolectric.buildActivity(
                ProfileAvatarCaptureActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        // the camera hands over its picture
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        capture.get().onPictureTaken(jpeg.toByteArray(), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        capture.pause().stop().restart().start().resume();
        capture.get().findViewById(R.id.camera_capture_take_photo_button).performClick();
        Intent crop = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(com.meldevo.beam.cropimage.CropImageActivity.class.getName(), crop.getComponent().getClassName());
    }

    /** The own profile's card (the Profile page's My card), left and come back to, lists each field once. */
    @Test
    public void myCardLeftAndComeBackToListsEachFieldOnce() throws Exception {
        running = RunningService.signedIn();
        // a card saved earlier, with a name
        oblafen.vcard.VCard saved = OblafenController.getInstance().getContactService().getMyVCard();
        saved.setValue("FN", "Alice Martin");
        OblafenController.getInstance().getContactService().updateMyVCard(saved);
        HomeSupport home = new HomeSupport(running);
        home.tab(R.id.tab_contacts, ContactsFragment.class).getView().findViewById(R.id.my_profile_contact).performClick();
        ProfileActivity profile = HomeSupport.next(running, ProfileActivity.class);
        profile.findViewById(R.id.profile_myprofile_button).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<ProfileActivityTemp> card =
                Robolectric.buildActivity(ProfileActivityTemp.class, opened).setup();
        android.view.ViewGroup table = (android.view.ViewGroup) card.get().findViewById(R.id.vcard_tablelayout);
        assertTrue(HomeSupport.waitWithClock(running, () -> table.getChildCount() > 0));
        int rows = table.getChildCount();

        card.pause().stop().restart().start().resume();
        running.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return false;
        }, 1000);
        assertEquals(rows, table.getChildCount());
    }

    /** The Profile page, a page of the home pager, has nothing to close and offers no Close. */
    @Test
    public void theProfilePageOffersNoClose() throws Exception {
        running = RunningService.signedIn();
        View page = new HomeSupport(running).tab(R.id.tab_profile, ProfileSocialFragment.class).getView();
        View close = page.findViewById(R.id.profile_close_button);
        assertTrue(close == null || !close.isShown());
    }

    /**
     * The Profile page and the own profile screen (the contacts page's own-profile row) offer no
     * Favourite link row, which has nothing to do; the rows around it still open their screens.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void theProfilePageOffersNoFavouriteLink() throws Exception {
        running = RunningService.signedIn();
        HomeSupport home = new HomeSupport(running);
        View page = home.tab(R.id.tab_profile, ProfileSocialFragment.class).getView();
        assertFalse(page.findViewById(R.id.profile_favorite_link_area).isShown());
        page.findViewById(R.id.profile_vip_contact_area).performClick();
        HomeSupport.next(running, MyVIPContactsActivity.class);
        page.findViewById(R.id.profile_share_myprofile_area).performClick();
        HomeSupport.next(running, ContactPickerActivity.class);

        home.tab(R.id.tab_contacts, ContactsFragment.class).getView().findViewById(R.id.my_profile_contact).performClick();
        ProfileActivity profile = HomeSupport.next(running, ProfileActivity.class);
        assertFalse(profile.findViewById(R.id.profile_favorite_link_area).isShown());
        profile.findViewById(R.id.profile_vip_contact_area).performClick();
        HomeSupport.next(running, MyVIPContactsActivity.class);
        profile.findViewById(R.id.profile_social_circles_area).performClick();
        HomeSupport.next(running, SocialCirclesActivity.class);
    }

    /**
     * During a call, the Profile page, the own profile screen (the contacts page's own-profile row)
     * and its card (its My card button) show the back-to-call bar's words with no picture under
     * them, and the presence word on a band of another colour than the word's.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void profileScreensDuringACallAreReadable() throws Exception {
        rig = new CallRig();
        running = rig.running;
        ImsEngine.network().incomingCall("+33622222222", false);
        IncomingVoiceCallActivity incoming = rig.open(IncomingVoiceCallActivity.class, rig.awaitScreen());
        incoming.findViewById(R.id.incoming_call_answer_btn).performClick();
        rig.open(DialerInCallActivity.class, rig.awaitScreen());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().isCallActive()));

        HomeSupport home = new HomeSupport(running);
        View page = home.tab(R.id.tab_profile, ProfileSocialFragment.class).getView();
        assertTrue(rig.waitFor(() -> page.findViewById(R.id.back_to_call_btn_area).getVisibility() == View.VISIBLE));
        assertReadable(page);
        home.tab(R.id.tab_contacts, ContactsFragment.class).getView().findViewById(R.id.my_profile_contact).performClick();
        ProfileActivity profile = HomeSupport.next(running, ProfileActivity.class);
        assertReadable(profile.getWindow().getDecorView());
        profile.findViewById(R.id.profile_myprofile_button).performClick();
        assertBar(HomeSupport.next(running, ProfileActivityTemp.class).getWindow().getDecorView());
    }

    private void assertBar(View screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_to_call_btn_area).getVisibility());
        assertEquals(rig.app.getString(R.string.return_to_active_call_text),
                ((TextView) screen.findViewById(R.id.back_to_call_text_view)).getText().toString());
        assertNull(((ImageButton) screen.findViewById(R.id.back_to_call_btn)).getDrawable());
    }

    private void assertReadable(View screen) {
        assertBar(screen);
        TextView presence = (TextView) screen.findViewById(R.id.profile_status_desc);
        assertFalse(presence.getText().toString().isEmpty());
        assertTrue(presence.getBackground() instanceof ColorDrawable);
        assertNotEquals(presence.getCurrentTextColor(), ((ColorDrawable) presence.getBackground()).getColor());
    }
}
