package com.meldevo.beam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.OblafenService;
import com.oblafen.service.RunningService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper for the call screens: the service signed in, the app connected to it, the
 * operator's configuration granting IP voice and video calls; the main looper run with its clock
 * going on; the screens the app opens.
 */
public final class CallRig {

    final Application app = RuntimeEnvironment.getApplication();
    final RunningService running;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** The capability bits of IP voice (6144) and video (24576) calls. */
    static final int CALL_CAPS = 6144 | 24576;

    CallRig() throws Exception {
        // The engine side (the host's instrumented classes) stamps a call's times with the host's
        // clock, the screens read the device's: both start at the same wall-clock time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        running = RunningService.signedIn();
        assertTrue("the app did not connect", running.waitFor(
                () -> OblafenController.isConnected() && OblafenController.getOblafenClient() != null));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens of the start are not the test's
        }
    }

    /** Puts a party whose client takes IP voice and video calls on the network. */
    Network.Party party(String number, String name) {
        Network.Party p = ImsEngine.network().addParty(number, name);
        p.caps = CALL_CAPS;
        return p;
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until the check holds (10 s). */
    boolean waitFor(Callable<Boolean> check) throws Exception {
        return running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return check.call();
        });
    }

    /**
     * The next screen the app opened: directly, or through an alarm 200 ms on when the app is in
     * the background.
     */
    Intent nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (next == null && shadowOf(alarms).peekNextScheduledAlarm() != null) {
            next = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        }
        return next;
    }

    /** Waits for the next screen the app opens. */
    Intent awaitScreen() throws Exception {
        Intent[] started = new Intent[1];
        assertTrue("no screen opened", waitFor(() -> (started[0] = nextScreen()) != null));
        return started[0];
    }

    /** Opens a screen as Android does, to be closed when the test ends. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * The contact in the address book: the user opens his card from the contacts tab; returns its
     * Video call once it offers one.
     */
    android.view.View videoCallOnCard(String name, String number) throws Exception {
        new AddressBookSupport().addContact(name, number);
        ContactCardActivity card = new HomeSupport(running).contactCard();
        android.view.View[] button = new android.view.View[1];
        assertTrue(waitFor(() -> (button[0] = card.findViewById(R.id.video_call_btn)) != null && button[0].isShown()
                && shadowOf(button[0]).getOnClickListener() instanceof ContactRowClickListener
                && ((ContactRowClickListener) shadowOf(button[0]).getOnClickListener()).action.status == ContactStatus.online));
        while (nextScreen() != null) { }
        return button[0];
    }

    /** The user opens the app from the launcher and types the number on the keypad tab; returns the home. */
    HomeActivityPager keypad(String number) throws Exception {
        HomeActivityPager home = open(HomeActivityPager.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the keypad page joins the pages once the service tells that IP calls are on
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        assertTrue(waitFor(() -> pages.getAdapter().getCount() == 4));
        while (nextScreen() != null) { }
        home.findViewById(R.id.tab_dialer).performClick();
        assertTrue(waitFor(() -> home.findViewById(R.id.keypad_video_call_button) != null));
        int[] keys = { R.id.keypad_key0, R.id.keypad_key1, R.id.keypad_key2, R.id.keypad_key3, R.id.keypad_key4,
                R.id.keypad_key5, R.id.keypad_key6, R.id.keypad_key7, R.id.keypad_key8, R.id.keypad_key9 };
        for (char digit : number.toCharArray()) {
            if (digit == '+') {
                home.findViewById(keys[0]).performLongClick();
            } else {
                home.findViewById(keys[digit - '0']).performClick();
            }
        }
        android.widget.TextView shown = (android.widget.TextView) home.findViewById(R.id.keypad_top_text);
        assertTrue(waitFor(() -> shown.getText().toString().replaceAll("[^0-9+]", "").equals(number)));
        return home;
    }

    /**
     * The user opens the app from the launcher and the keypad tab's recent calls, which list one
     * call; returns its row as shown.
     */
    android.view.View recentCall() throws Exception {
        return recentCalls(1).getChildAt(0);
    }

    /**
     * The user opens the app from the launcher and the keypad tab's recent calls, which list count
     * rows; returns the list as shown.
     */
    android.widget.ListView recentCalls(int count) throws Exception {
        HomeActivityPager home = keypad("");
        home.findViewById(R.id.keypad_call_history_erea).performClick();
        android.widget.ListView[] list = new android.widget.ListView[1];
        for (android.support.v4.app.Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof KeypadScreenFragment) {
                list[0] = (android.widget.ListView) page.getView().findViewById(android.R.id.list);
            }
        }
        assertTrue(waitFor(() -> list[0].getCount() == count && list[0].getChildCount() == count && list[0].getChildAt(0).getHeight() > 0));
        return list[0];
    }

    /**
     * The device has a front camera turned by orientation degrees: 0 upright (the portrait video
     * screens), 270 as on most phones.
     */
    void frontCamera(int orientation) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = orientation;
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * Closes the screens the test opened, stops the service, then shuts the app down as on exit
     * (its statics outlive the test).
     */
    void destroy() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
        running.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        BeamApp.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user calls the number from the phone's own dialer: its call screen is in front, off hook. */
    public static void phoneDialerCalls(Application app, String number) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's service runs (the device lists it) ...
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, OblafenService.class);
        shadowOf(am).setServices(Collections.singletonList(service));
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
        shadowOf(Looper.getMainLooper()).idle();
        // ... and the phone app's call screen comes to the front.
        ActivityManager.RunningAppProcessInfo dialer = new ActivityManager.RunningAppProcessInfo(
                "com.android.incallui", 1000, new String[] { "com.android.incallui" });
        dialer.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(
                am.getRunningAppProcesses());
        processes.add(dialer);
        shadowOf(am).setProcesses(processes);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
    }
}
