package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.EnrichedCallDetailRowView;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.location.ShadowPlaceGeocoder;
import com.meldevo.utils.NetworkMode;
import com.oblafen.service.flootingwindow.FloatingIncomingEnrichedWindow;
import com.oblafen.service.flootingwindow.StandOutWindow;

import oblafen.history.EnrichedCallTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * A call composed by the remote party: what it carries reaches the incoming enriched call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrichedIncomingCallTest {

    private static final String FRANK = "+33677777777";

    private CallRig rig;
    private ServiceController<FloatingIncomingEnrichedWindow> window;

    @Before
    public void setUp() throws Exception {
        // Each test's app data is new; the process-wide cache of picture paths by row id is not.
        EnrichedCallTable.imagePathCache.clear();
        rig = new CallRig();
        rig.party(FRANK, "Frank");
    }

    @After
    public void tearDown() {
        if (window != null) {
            window.destroy();
        }
        rig.destroy();
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The composed call rings from a party whose client, as discovered, takes composed calls: the
     * app opens the enriched screen by itself over the incoming call screen.
     */
    private EnrichedCallIncomingActivity ring(String subject, int priority, String location, byte[] picture)
            throws Exception {
        ImsEngine.network().incomingCallInfo(FRANK, subject, priority, location, picture);
        ImsEngine.awaitIdle();
        ImsEngine.network().incomingCall(FRANK, false);
        // The incoming call screen follows through an alarm, the app being in the background.
        Intent enriched = rig.awaitScreen();
        assertEquals(EnrichedCallIncomingActivity.class.getName(), enriched.getComponent().getClassName());
        Intent incoming = rig.awaitScreen();
        assertEquals(IncomingVoiceCallActivity.class.getName(), incoming.getComponent().getClassName());
        return rig.open(EnrichedCallIncomingActivity.class, enriched);
    }

    @Test
    public void incomingCallShowsSubjectPhotoLocationAndPriority() throws Exception {
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Place du Chatelet");
        place.setAddressLine(1, "Paris");
        place.setLatitude(48.858);
        place.setLongitude(2.347);
        ShadowPlaceGeocoder.addPlace(place);

        EnrichedCallIncomingActivity screen = ring("Lunch today?", 1, "48.8581,2.3470", picture());

        assertTrue(rig.waitFor(() -> "Lunch today?".contentEquals(screen.subjectView.getText())));
        assertTrue(rig.waitFor(() -> screen.priorityView.getVisibility() == View.VISIBLE));
        assertEquals("Important", screen.priorityView.getText().toString());
        assertTrue(rig.waitFor(() -> screen.locationArea.getVisibility() == View.VISIBLE));
        assertTrue(((TextView) screen.findViewById(R.id.location)).getText().toString()
                .contains("Place du Chatelet"));
        assertTrue(rig.waitFor(() -> screen.callImageView.getDrawable() != null));
        assertEquals(View.VISIBLE, screen.callImageView.getVisibility());
    }

    @Test
    public void normalPriorityAndMissingExtrasAreNotShown() throws Exception {
        EnrichedCallIncomingActivity screen = ring("Call me back", 0, null, null);

        assertTrue(rig.waitFor(() -> "Call me back".contentEquals(screen.subjectView.getText())));
        assertTrue(rig.waitFor(() -> screen.locationArea.getVisibility() == View.GONE
                && screen.callImageView.getVisibility() == View.GONE));
        assertEquals(View.GONE, screen.priorityView.getVisibility());
    }

    /** The enriched screen needs the call composer on both sides: here the user's client lacks it. */
    @Test
    public void composedCallOpensNoEnrichedScreenWithoutTheUsersComposer() throws Exception {
        ImsEngine.network().getLocal().featureTags = null;
        ImsEngine.network().incomingCallInfo(FRANK, "Lunch today?", 0, null, null);
        ImsEngine.awaitIdle();
        ImsEngine.network().incomingCall(FRANK, false);
        assertEquals(IncomingVoiceCallActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
        rig.running.waitFor(() -> false, 500);
        assertNull(rig.nextScreen());
    }

    @Test
    public void plainCallShowsNoEnrichedInfo() throws Exception {
        ImsEngine.network().incomingCall(FRANK, false);
        rig.awaitScreen();
        EnrichedCallIncomingActivity.show(rig.app, NetworkMode.MODE_PS, FRANK);
        EnrichedCallIncomingActivity screen = rig.open(EnrichedCallIncomingActivity.class, rig.awaitScreen());

        assertTrue(rig.waitFor(() -> screen.subjectArea.getVisibility() == View.GONE
                && screen.locationArea.getVisibility() == View.GONE
                && screen.callImageView.getVisibility() == View.GONE));
        assertEquals(View.GONE, screen.priorityView.getVisibility());
    }

    @Test
    public void screenClosesWhenNothingRings() throws Exception {
        EnrichedCallIncomingActivity.show(rig.app, NetworkMode.MODE_PS, FRANK);
        EnrichedCallIncomingActivity screen = rig.open(EnrichedCallIncomingActivity.class, rig.awaitScreen());
        assertTrue(screen.isFinishing());
    }

    /**
     * The composed call, answered on the enriched screen and ended by the party: its row in the
     * recent calls shows its subject once, and its Enriched button opens what the call carried; a
     * later plain call, missed, takes none of it.
     */
    @Test
    public void answeredComposedCallShowsItsSubjectInTheRecentCalls() throws Exception {
        new AddressBookSupport().addContact("Frank Martin", FRANK);
        EnrichedCallIncomingActivity screen = ring("Lunch today?", 0, null, null);
        screen.findViewById(R.id.accept_btn).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null));
        ImsEngine.network().remoteHangsUp(VoiceCallHandler.getInstance().getForegroundSession().getSessionId());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));

        View row = rig.recentCall();
        assertEquals("Lunch today?", ((TextView) row.findViewById(R.id.type)).getText().toString());
        row.findViewById(R.id.enriched_call_logo).performClick();
        EnrichedCallDetailActivity detail = HomeSupport.next(rig.running, EnrichedCallDetailActivity.class);
        assertEquals("Lunch today?", ((EnrichedCallDetailRowView) detail.infoLayout.getChildAt(0)).subtitle.getText().toString());

        // Then Frank calls plainly and the user misses it: its notice and its row show no subject,
        // and the composed call's row keeps its own.
        String missed = ImsEngine.network().incomingCall(FRANK, false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        ImsEngine.network().remoteHangsUp(missed);
        NotificationManager notices = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        String missedCall = rig.app.getString(R.string.notification_missed_call);
        Notification[] notice = new Notification[1];
        assertTrue(rig.waitFor(() -> {
            for (Notification shown : shadowOf(notices).getAllNotifications()) {
                if (missedCall.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    notice[0] = shown;
                }
            }
            return notice[0] != null;
        }));
        assertNull(notice[0].extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        ListView calls = rig.recentCalls(2);
        assertEquals(View.GONE, calls.getChildAt(0).findViewById(R.id.enriched_call_logo).getVisibility());
        assertEquals("Lunch today?", ((TextView) calls.getChildAt(1).findViewById(R.id.type)).getText().toString());
        assertEquals(View.VISIBLE, calls.getChildAt(1).findViewById(R.id.enriched_call_logo).getVisibility());
    }

    @Test
    public void composedPhoneCallShowsItsInfoOverTheDialer() throws Exception {
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Gare de Lyon");
        place.setLatitude(48.844);
        place.setLongitude(2.374);
        ShadowPlaceGeocoder.addPlace(place);
        ImsEngine.network().incomingCallInfo(FRANK, "Running late", -1, "48.8443,2.3744", null);
        ImsEngine.awaitIdle();

        // The call itself rings on the phone network.
        View shown = phoneRings();

        assertTrue(rig.waitFor(() -> "Running late".contentEquals(((TextView) shown.findViewById(R.id.subject)).getText())));
        TextView priority = shown.findViewById(R.id.priority);
        assertTrue(rig.waitFor(() -> priority.getVisibility() == View.VISIBLE));
        assertEquals("Low importance", priority.getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.location)).getText().toString().contains("Gare de Lyon"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.location_area).getVisibility());
    }

    /** Frank's call rings on the phone network; returns the window the app shows over the dialer. */
    private View phoneRings() throws Exception {
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        phone().setCallState(TelephonyManager.CALL_STATE_RINGING, FRANK);
        if (window == null) {
            window = Robolectric.buildService(FloatingIncomingEnrichedWindow.class).create();
        }
        window.get().onStartCommand(windowRequest(3), 0, 1);
        return window.get().getWindow(5);
    }

    /** The phone call is picked up (or not) and ends; the app hides its window. */
    private void phoneCallEnds(boolean answered) throws Exception {
        if (answered) {
            phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK, FRANK);
        }
        phone().setCallState(TelephonyManager.CALL_STATE_IDLE, FRANK);
        window.get().onStartCommand(windowRequest(2), 0, 2);
        // what the app does a second after a phone call's end
        rig.running.waitFor(() -> false, 1500);
    }

    private ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** The next request of this code (3 show, 2 hide) the app sent to the incoming call window. */
    private Intent windowRequest(int code) throws Exception {
        Intent[] sent = new Intent[1];
        assertTrue(rig.waitFor(() -> {
            for (Intent next = shadowOf(rig.app).getNextStartedService(); next != null && sent[0] == null;
                    next = shadowOf(rig.app).getNextStartedService()) {
                if (FloatingIncomingEnrichedWindow.class.getName().equals(next.getComponent().getClassName())
                        && StandOutWindow.ACTION_SEND_DATA.equals(next.getAction()) && next.getIntExtra("requestCode", 0) == code) {
                    sent[0] = next;
                }
            }
            return sent[0] != null;
        }));
        return sent[0];
    }

    /** The window of Frank's plain phone call, once the app has looked up his call info: no subject nor priority. */
    private void showsNoSubject(View shown) throws Exception {
        rig.running.waitFor(() -> false, 1000);
        assertEquals(View.GONE, shown.findViewById(R.id.subject_area).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.priority).getVisibility());
    }

    /** Frank's composed phone call, answered, shows its own; his next plain phone call shows none of it. */
    @Test
    public void plainPhoneCallAfterAnAnsweredComposedOneShowsNoSubject() throws Exception {
        ImsEngine.network().incomingCallInfo(FRANK, "Middag ikv\u00e4ll kl 19?", 1, null, null);
        ImsEngine.awaitIdle();
        View composed = phoneRings();
        assertTrue(rig.waitFor(() -> "Middag ikv\u00e4ll kl 19?".contentEquals(((TextView) composed.findViewById(R.id.subject)).getText())));
        phoneCallEnds(true);
        showsNoSubject(phoneRings());
    }

    /** Frank's composed phone call, missed; his next plain phone call shows none of it. */
    @Test
    public void plainPhoneCallAfterAMissedComposedOneShowsNoSubject() throws Exception {
        ImsEngine.network().incomingCallInfo(FRANK, "Middag ikv\u00e4ll kl 19?", 1, null, null);
        ImsEngine.awaitIdle();
        phoneRings();
        phoneCallEnds(false);
        showsNoSubject(phoneRings());
    }

    /** Frank's composed IP call, answered on the enriched screen; his next plain phone call shows none of it. */
    @Test
    public void plainPhoneCallAfterAnAnsweredComposedIpCallShowsNoSubject() throws Exception {
        ring("Middag ikv\u00e4ll kl 19?", 1, null, null).findViewById(R.id.accept_btn).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null));
        ImsEngine.network().remoteHangsUp(VoiceCallHandler.getInstance().getForegroundSession().getSessionId());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
        showsNoSubject(phoneRings());
    }
}
