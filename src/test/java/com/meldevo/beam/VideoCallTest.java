package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.sync.BeamContactsSyncAdapterService;
import com.meldevo.sync.SyncAdapterImpl;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Video calls: placed, taken, upgraded from voice; through the service and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33655555555", "Dave");
        rig.frontCamera(270);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** The window system makes the screen's video surfaces. */
    private void showSurfaces(VideoCallActivity video) {
        video.videoOutView.surfaceCreated(video.videoOutView.getHolder());
        video.videoInMiniView.surfaceCreated(video.videoInMiniView.getHolder());
        video.videoInView.surfaceCreated(video.videoInView.getHolder());
    }

    @Test
    public void placedVideoCallConnects() throws Exception {
        rig.videoCallOnCard("Dave", "+33655555555").performClick();
        Intent screen = rig.awaitScreen();
        assertEquals(VideoCallActivity.class.getName(), screen.getComponent().getClassName());
        // A device creates the screen's surfaces with its first layout, before the network answers.
        Runnable network = ImsEngine.hold();
        VideoCallActivity video = rig.open(VideoCallActivity.class, screen);
        showSurfaces(video);
        network.run();
        assertTrue(rig.waitFor(() -> video.currentSession != null && video.currentSession.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_SEND_RECEIVE, video.currentSession.getVideoMediaType());
        // The remote video goes to the big view, the camera shows in the mini view.
        assertTrue(rig.waitFor(() -> !video.createPending));
        assertNotNull(video.videoOutView.getVideoOut());
        assertNotNull(video.videoInMiniView.getVideoIn());
        assertEquals(android.view.View.VISIBLE, video.videoOutView.getVisibility());
        // Its chat button opens the chat with the other side.
        while (rig.nextScreen() != null) { }
        video.findViewById(R.id.videofs_chat_button).performClick();
        assertEquals(ChatActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
    }

    /**
     * Each tap on the contact card's Video call places one call, ten in a row (both video-in views
     * of the screen report ready at once), and the other party's hang-up shows the call ended and closes the screen.
     */
    @Test
    public void oneTapPlacesOneCallThatEndsWithTheOthersHangUp() throws Exception {
        android.view.View button = rig.videoCallOnCard("Dave", "+33655555555");
        for (int i = 0; i < 10; i++) {
            button.performClick();
            VideoCallActivity video = rig.open(VideoCallActivity.class, rig.awaitScreen());
            showSurfaces(video);
            assertTrue(rig.waitFor(() -> video.currentSession != null && video.currentSession.getState() == MMtelSession.STATE_ACTIVE));
            // The network has the one call.
            String[] calls = OblafenController.getInstance().getTelephonyService().getAllIds();
            assertEquals("call " + (i + 1), 1, calls.length);
            ImsEngine.network().remoteHangsUp(calls[0]);
            android.widget.TextView text = (android.widget.TextView) video.findViewById(R.id.videofs_text_waiting);
            assertTrue(rig.waitFor(() -> video.getString(R.string.video_call_fullscreen_ended).equals(text.getText().toString())));
            // It closes 2.5 s on.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
            assertTrue(video.isFinishing());
        }
    }

    @Test
    public void videoCallToAContactGoneOffTheNetworkEnds() throws Exception {
        android.view.View button = rig.videoCallOnCard("Dave", "+33655555555");
        // Dave's phone leaves the network after his card showed him able to take video calls.
        ImsEngine.network().find("+33655555555").online = false;
        button.performClick();
        Intent screen = rig.awaitScreen();
        assertEquals(VideoCallActivity.class.getName(), screen.getComponent().getClassName());
        VideoCallActivity video = rig.open(VideoCallActivity.class, screen);
        showSurfaces(video);
        android.view.ViewGroup area = (android.view.ViewGroup) video.findViewById(R.id.dialer_call_no_answer_area);
        assertTrue(rig.waitFor(() -> area.isShown()));
        // The no-answer area tells why the call ended.
        android.widget.TextView reason = (android.widget.TextView) area.getChildAt(0);
        assertTrue(reason.isShown());
        assertEquals(video.getString(R.string.video_call_fullscreen_no_answer), reason.getText().toString());
    }

    @Test
    public void addressBookVideoCallEntryPlacesTheCall() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Dave", "+33655555555");
        // The app learns Dave's services, then its contacts sync writes his rows into the address book.
        rig.app.sendBroadcast(new Intent("com.oblafen.service.DISCOVER_CAPABILITIES").putExtra("phone_number", "+33655555555"));
        assertTrue(rig.waitFor(() -> OblafenController.getInstance().getBuddyListService().getUidsWithCaps(8192).length == 1));
        android.accounts.Account account = android.accounts.AccountManager.get(rig.app)
                .getAccountsByType(rig.app.getString(R.string.sync_adapter_account_type))[0];
        new SyncAdapterImpl(Robolectric.buildService(BeamContactsSyncAdapterService.class).create().get(), true)
                .onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        android.net.Uri entry;
        try (Cursor row = book.resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data._ID},
                ContactsContract.Data.MIMETYPE + "=?", new String[] {"vnd.android.cursor.item/vnd.com.summit.video.call"}, null)) {
            assertTrue("no video call row", row.moveToFirst());
            entry = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getLong(0));
        }
        // The address book opens the row it shows, of the row's own type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(entry, "vnd.android.cursor.item/vnd.com.summit.video.call");
        android.content.pm.ResolveInfo target = rig.app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(target);
        view.setClassName(rig.app, target.activityInfo.name);
        rig.open(NativeAddressBookVideoCallActivity.class, view);
        Intent screen = rig.awaitScreen();
        assertEquals(VideoCallActivity.class.getName(), screen.getComponent().getClassName());
    }

    /** A video call asked through the alias entry point: its transparent screen hands on and closes. */
    @Test
    public void aliasVideoCallScreenCloses() throws Exception {
        VideoCallActivityForAlias alias = rig.open(VideoCallActivityForAlias.class, new Intent(rig.app,
                VideoCallActivityForAlias.class).setData(android.net.Uri.parse("tel:+33655555555")));
        assertTrue(alias.isFinishing());
    }

    @Test
    public void incomingVideoCallIsAccepted() throws Exception {
        ImsEngine.network().incomingCall("+33655555555", true);
        Intent screen = rig.awaitScreen();
        assertEquals(IncomingVoiceCallActivity.class.getName(), screen.getComponent().getClassName());
        IncomingVoiceCallActivity incoming = rig.open(IncomingVoiceCallActivity.class, screen);
        incoming.findViewById(R.id.incoming_call_answer_btn).performClick();

        Intent videoScreen = shadowOf(incoming).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), videoScreen.getComponent().getClassName());
        VideoCallActivity video = rig.open(VideoCallActivity.class, videoScreen);
        showSurfaces(video);
        assertTrue(rig.waitFor(() -> video.currentSession != null && video.currentSession.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_SEND_RECEIVE, video.currentSession.getVideoMediaType());
    }

    @Test
    public void voiceCallGoesOnToVideo() throws Exception {
        Intent dial = new Intent(rig.app, DialerActivity.class)
                .putExtra("EXTRA_REMOTE_URI", "+33655555555").putExtra("EXTRA_CALL_ACTION", 1);
        DialerActivity dialer = rig.open(DialerActivity.class, dial);
        assertTrue(rig.waitFor(() -> dialer.fragments[0] instanceof VoiceCallFragment
                && ((VoiceCallFragment) dialer.fragments[0]).session != null
                && ((VoiceCallFragment) dialer.fragments[0]).session.getState() == MMtelSession.STATE_ACTIVE));
        VoiceCallFragment voice = (VoiceCallFragment) dialer.fragments[0];
        MMtelSession call = voice.session;
        assertEquals(MMtelSession.MEDIA_NONE, call.getVideoMediaType());
        while (rig.nextScreen() != null) { }

        voice.getView().findViewById(R.id.dialer_expand_video_button).performClick();
        Intent screen = rig.awaitScreen();
        VideoCallActivity video = rig.open(VideoCallActivity.class, screen);
        showSurfaces(video);
        assertEquals(VideoCallActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(rig.waitFor(() -> video.currentSession != null && video.currentSession.getState() == MMtelSession.STATE_ACTIVE));
        // The video call to the same party goes on, the voice call waits on hold.
        assertTrue(video.currentSession.getRemoteURI().contains("33655555555"));
        assertEquals(MMtelSession.MEDIA_SEND_RECEIVE, video.currentSession.getVideoMediaType());
        assertTrue(VoiceCallHandler.getInstance().isOnHold(call));
    }
}
