package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.location.ShadowPlaceGeocoder;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import oblafen.history.EnrichedCallTable;

/**
 * Phone calls that ring while signed in open the incoming enriched-call window over the phone's
 * screen, each with what its caller composed: subject, priority, location and photo; the window
 * goes away once the call is picked up.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingIncomingEnrichedWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @After
    public void tearDown() throws Exception {
        if (running != null) {
            // What the app does a second after a phone call, it does before it shuts down.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_IDLE, null);
            running.waitFor(() -> false, 1500);
            running.destroy();
        }
    }

    /** The next request of this code (3 show, 2 hide) the app sent to the window service. */
    private Intent nextRequest(int requestCode) throws Exception {
        final Intent[] found = new Intent[1];
        running.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null
                        && FloatingIncomingEnrichedWindow.class.getName().equals(i.getComponent().getClassName())
                        && i.getIntExtra(StandOutWindow.EXTRA_REQUEST_CODE, 0) == requestCode) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("the window service was not asked", found[0]);
        return found[0];
    }

    private static List<View> overlays(StandOutWindow window) {
        ShadowWindowManagerImpl wm = Shadow.extract(window.windowManager);
        return wm.getViews();
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void place(String line, double lat, double lng) {
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, line);
        place.setLatitude(lat);
        place.setLongitude(lng);
        ShadowPlaceGeocoder.addPlace(place);
    }

    /** Runs the main looper, its clock going on, until the check holds. */
    private boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        return running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return check.call();
        });
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRingingCallShowsItsCallersInfoUntilPickedUp() throws Exception {
        EnrichedCallTable.imagePathCache.clear();
        running = RunningService.signedIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        place("Place du Chatelet", 48.858, 2.347);
        place("Gare de Lyon", 48.844, 2.374);

        // Frank composes his call, which then rings on the phone network.
        ImsEngine.network().incomingCallInfo("+33677777777", "Lunch today?", 1, "48.8581,2.3470", picture());
        ImsEngine.awaitIdle();
        shadowOf(app).clearStartedServices();
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+33677777777");
        ServiceController<FloatingIncomingEnrichedWindow> controller =
                Robolectric.buildService(FloatingIncomingEnrichedWindow.class, nextRequest(3)).create().startCommand(0, 1);
        FloatingIncomingEnrichedWindow window = controller.get();
        View frank = window.getWindow(5);
        assertTrue(overlays(window).contains(frank));
        assertTrue(waitFor(() -> "Lunch today?".equals(text(frank, R.id.subject))
                && frank.findViewById(R.id.priority).getVisibility() == View.VISIBLE
                && text(frank, R.id.location).contains("Place du Chatelet")
                && frank.findViewById(R.id.image_call).getVisibility() == View.VISIBLE));
        assertEquals("Important", text(frank, R.id.priority));
        assertTrue(((ImageView) frank.findViewById(R.id.image_call)).getDrawable() instanceof BitmapDrawable);

        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        controller.withIntent(nextRequest(2)).startCommand(0, 2);
        assertTrue(overlays(window).isEmpty());
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        // Grace's call comes next, with her own subject, priority and place, and no photo.
        ImsEngine.network().incomingCallInfo("+33688888888", "Running late", -1, "48.8443,2.3744", null);
        ImsEngine.awaitIdle();
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+33688888888");
        controller.withIntent(nextRequest(3)).startCommand(0, 3);
        View grace = window.getWindow(5);
        assertTrue(overlays(window).contains(grace));
        assertTrue(waitFor(() -> "Running late".equals(text(grace, R.id.subject))
                && text(grace, R.id.location).contains("Gare de Lyon")));
        assertEquals("Low importance", text(grace, R.id.priority));
        assertEquals(View.GONE, grace.findViewById(R.id.image_call).getVisibility());
    }

    @Test
    public void aCallRingingOverTheLockScreenLetsTheScreenSleepOncePickedUp() throws Exception {
        running = RunningService.signedIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        ImsEngine.network().incomingCallInfo("+33677777777", "Lunch today?", 1, null, null);
        ImsEngine.awaitIdle();
        shadowOf(app).clearStartedServices();
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+33677777777");
        ServiceController<FloatingIncomingEnrichedWindow> controller =
                Robolectric.buildService(FloatingIncomingEnrichedWindow.class, nextRequest(3)).create().startCommand(0, 1);
        // the window wakes the screen over the lock screen while the call rings
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertEquals("MyWakeLock", ((ShadowPowerManager.ShadowWakeLock) Shadow.extract(screenOn)).getTag());
        assertTrue(screenOn.isHeld());

        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        controller.withIntent(nextRequest(2)).startCommand(0, 2);
        assertTrue(overlays(controller.get()).isEmpty());
        assertFalse(screenOn.isHeld());
    }
}
