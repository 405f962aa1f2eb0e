package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oblafen.service.RunningService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A new user signs in from the launcher: the sign-in screen asks for the phone number the service
 * needs, the network sends its code by SMS, the service signs in and the home pager opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void phoneNumberSignInReachesHome() throws Exception {
        running = new RunningService();
        SignInServiceActivity signIn = openSignIn(running);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_sms_prov_title),
                shadowOf(dialog).getTitle().toString());
        enterNumberAndCode(running, "0033 612-345-678", "33612345678");

        assertTrue(waitWithClock(running, signIn::isFinishing));
        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivityPager.class.getName(), home.getComponent().getClassName());
        assertEquals(4, running.waitForState(4));
    }

    /** The launcher hands on to the sign-in screen, the service starts and asks for the number. */
    static SignInServiceActivity openSignIn(RunningService running) throws Exception {
        HomeActivityPager launcher = Robolectric.buildActivity(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        SignInServiceActivity signIn = Robolectric.buildActivity(SignInServiceActivity.class, next).setup().get();
        running.bindMain().connectApp();
        assertTrue(waitWithClock(running, () -> phoneNumberInput() != null));
        return signIn;
    }

    /** The user enters the number; the network sends its code by SMS to the number it was given. */
    static void enterNumberAndCode(RunningService running, String typed, String msisdn) throws Exception {
        phoneNumberInput().setText(typed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(running.waitFor(() -> RunningService.provisioning().getSMSProvisioningStep() == 2));
        RunningService.deliverProvisioningSms(com.meldevo.standin.engine.Local.otpFor(msisdn));
    }

    /** Waits with the main looper's clock running (the sign-in screen looks every second). */
    static boolean waitWithClock(RunningService running, Callable<Boolean> check) throws Exception {
        return running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return check.call();
        }, 20000);
    }

    static EditText phoneNumberInput() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
