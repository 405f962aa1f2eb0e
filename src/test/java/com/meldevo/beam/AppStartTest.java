package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app boots from its manifest: the launcher's home screen, with no service process running
 * yet, hands on to the sign-in screen, which shows the sign-in going on; a missing data connection is
 * told to the user before the service is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BeamApp);
        assertNotNull(BeamApp.getConfig());

        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInServiceActivity.class.getName(), next.getComponent().getClassName());

        SignInServiceActivity signIn = Robolectric.buildActivity(SignInServiceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The service client answers: the screen tells that the sign-in goes on.
        TextView status = (TextView) signIn.findViewById(R.id.signin_status_text);
        assertEquals(app.getString(R.string.service_signin_progress), status.getText().toString());
    }

    @Test
    public void signInWithoutDataConnectionIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SignInServiceActivity.class,
                new Intent(app, SignInServiceActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.beam_dialog_no_data_connectivity),
                shadowOf(dialog).getMessage().toString());
    }
}
