package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.EnrichedCallDetailRowView;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.Network;
import com.meldevo.standin.location.ShadowPlaceGeocoder;
import com.meldevo.standin.media.MediaStoreProvider;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * An enriched call composed from the contact card's call button: its subject, priority, location
 * and photo reach the callee before the call.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrichedCallTest {

    private CallRig rig;
    private Network.Party frank;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        frank = rig.party("+33688888888", "Frank");
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    @Test
    public void callComposedFromTheContactCardCarriesSubjectPriorityPhotoAndLocation() throws Exception {
        addFrankWithCallComposer();
        // The device: its media store, a camera app, and a place it knows it is at.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(rig.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        LocationManager locations = (LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Paris");
        place.setLatitude(48.8566);
        place.setLongitude(2.3522);
        ShadowPlaceGeocoder.addPlace(place);

        EnrichedCallEditProfileActivity composer = composerFromFranksCard();

        ((EditText) composer.findViewById(R.id.subject)).setText("Train is late, call me");
        composer.findViewById(R.id.importance_raise_btn).performClick();
        composer.findViewById(R.id.location_btn).performClick();
        assertTrue(rig.waitFor(() -> composer.findViewById(R.id.map_contenair).isShown()));
        // A photo taken with the camera, through the app's media chooser.
        composer.findViewById(R.id.avatar_label).performClick();
        Intent choose = shadowOf(composer).getNextStartedActivityForResult().intent;
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, choose).setup().get();
        chooser.findViewById(R.id.capture_picture).performClick();
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // The camera app writes the photo where it is told: the media store's file for that Uri.
        File photo;
        try (Cursor c = rig.app.getContentResolver().query(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            photo = new File(c.getString(0));
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(composer).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(rig.waitFor(() -> composer.findViewById(R.id.avatar_value).isShown()));
        composer.findViewById(R.id.done_btn).performClick();

        assertTrue(rig.waitFor(() -> frank.messages.size() >= 2));
        String sent = frank.messages.get(0);
        assertTrue(sent, sent.contains("subject=Train is late, call me") && sent.contains("priority=1")
                && sent.contains("location=48.8566,2.3522"));
        assertEquals("media: " + photo.getName(), frank.messages.get(1));
        // Then the call itself goes out.
        Intent call = rig.awaitScreen();
        assertEquals(DialerInCallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getStringExtra("EXTRA_REMOTE_URI").contains("33688888888"));
        // Frank answers, the user ends the call: its row in the recent calls shows the subject
        // once, then the priority, and its Enriched button opens what the call carried.
        DialerInCallActivity screen = rig.open(DialerInCallActivity.class, call);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        screen.findViewById(R.id.dialer_end_call_button).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
        View row = rig.recentCall();
        assertEquals("Train is late, call me\n" + rig.app.getResources().getStringArray(R.array.caller_priority)[2],
                ((TextView) row.findViewById(R.id.type)).getText().toString());
        row.findViewById(R.id.enriched_call_logo).performClick();
        EnrichedCallDetailActivity detail = HomeSupport.next(rig.running, EnrichedCallDetailActivity.class);
        assertEquals("Train is late, call me", ((EnrichedCallDetailRowView) detail.infoLayout.getChildAt(0)).subtitle.getText().toString());

        // Then the user calls Frank plainly from the keypad: that call's row shows no subject, and
        // the composed call keeps its own in the row's details.
        rig.keypad("+33688888888").findViewById(R.id.keypad_call_button).performClick();
        rig.open(DiscoveryCallCapActivity.class, rig.awaitScreen());
        DialerInCallActivity plainScreen = rig.open(DialerInCallActivity.class, rig.awaitScreen());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        plainScreen.findViewById(R.id.dialer_end_call_button).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
        View plain = rig.recentCall();
        assertEquals(View.GONE, plain.findViewById(R.id.enriched_call_logo).getVisibility());
        assertFalse(((TextView) plain.findViewById(R.id.type)).getText().toString().contains("Train"));
        ((ListView) plain.getParent()).performItemClick(plain, 0, 0);
        ListView calls = (ListView) HomeSupport.next(rig.running, CallLogDetailActivity.class)
                .findViewById(android.R.id.list);
        View composed = calls.getAdapter().getView(2, null, calls);
        assertTrue(((TextView) composed.findViewById(R.id.type)).getText().toString().startsWith("Train is late, call me"));
        assertEquals(View.VISIBLE, composed.findViewById(R.id.enriched_call_logo).getVisibility());
    }

    /** Only satellite positioning is on: the location the user adds to the composed call still reaches Frank. */
    @Test
    public void locationAddedWithOnlySatellitePositioningOnReachesTheCallee() throws Exception {
        addFrankWithCallComposer();
        LocationManager locations = (LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Paris");
        place.setLatitude(48.8566);
        place.setLongitude(2.3522);
        ShadowPlaceGeocoder.addPlace(place);

        EnrichedCallEditProfileActivity composer = composerFromFranksCard();
        ((EditText) composer.findViewById(R.id.subject)).setText("Meet me here");
        composer.findViewById(R.id.location_btn).performClick();
        assertTrue(rig.waitFor(() -> composer.findViewById(R.id.map_contenair).isShown()));
        composer.findViewById(R.id.done_btn).performClick();

        assertTrue(rig.waitFor(() -> frank.messages.size() >= 1));
        String sent = frank.messages.get(0);
        assertTrue(sent, sent.contains("location=48.8566,2.3522"));
    }

    /** Frank does not answer the composed call; the note the user leaves him shows in the call's details as a text note, not one that opens a chat. */
    @Test
    public void noteLeftForFrankWhoDoesNotAnswerShowsAsATextNote() throws Exception {
        addFrankWithCallComposer();
        frank.accepts = false;
        EnrichedCallEditProfileActivity composer = composerFromFranksCard();
        ((EditText) composer.findViewById(R.id.subject)).setText("Train is late, call me");
        composer.findViewById(R.id.done_btn).performClick();
        DialerInCallActivity screen = rig.open(DialerInCallActivity.class, rig.awaitScreen());
        assertTrue(rig.waitFor(() -> screen.findViewById(R.id.dialer_call_no_answer_area).isShown()));

        screen.findViewById(R.id.dialer_call_no_answer_send_note).performClick();
        android.app.AlertDialog note = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("On my way");
        note.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rig.waitFor(() -> frank.messages.contains("On my way")));
        rig.recentCall().findViewById(R.id.enriched_call_logo).performClick();
        EnrichedCallDetailActivity detail = HomeSupport.next(rig.running, EnrichedCallDetailActivity.class);
        assertTrue(rig.waitFor(() -> "On my way".equals(((EnrichedCallDetailRowView) detail.infoLayout.getChildAt(0)).subtitle.getText().toString())));
        assertFalse(detail.infoLayout.getChildAt(0).hasOnClickListeners());
    }

    /** Another app asks to dial Frank's number, plus sign and all: the composer names Frank. */
    @Test
    public void dialRequestForANumberWithAPlusNamesTheContact() throws Exception {
        new AddressBookSupport().addContact("Frank Martin", "+33688888888");
        EnrichedCallEditProfileActivity composer = rig.open(EnrichedCallEditProfileActivity.class,
                new Intent(Intent.ACTION_DIAL, android.net.Uri.fromParts("tel", "+33688888888", null)));
        assertEquals("Frank Martin", ((TextView) composer.findViewById(R.id.contact_name)).getText().toString());
    }

    /** Frank in the address book; the app has discovered his client, call composer included, as its contact list does. */
    private void addFrankWithCallComposer() throws Exception {
        new AddressBookSupport().addContact("Frank Martin", "+33688888888");
        com.meldevo.portal.controllers.ContactHelper.refreshServiceCaps(new oblafen.Uri(frank.uri));
        assertTrue(rig.waitFor(() -> com.meldevo.beam.capability.CapabilityHelper.hasService(frank.uri, Network.CALL_COMPOSER_TAG)));
    }

    /** Contacts, Frank's card, its call button: the call composer it opens. */
    private EnrichedCallEditProfileActivity composerFromFranksCard() throws Exception {
        ContactCardActivity card = new HomeSupport(rig.running).contactCard();
        assertTrue(rig.waitFor(() -> card.findViewById(R.id.voice_call_btn).isEnabled()
                && card.findViewById(R.id.voice_call_btn).hasOnClickListeners()));
        card.findViewById(R.id.voice_call_btn).performClick();
        return HomeSupport.next(rig.running, EnrichedCallEditProfileActivity.class);
    }
}
