package com.meldevo.beam.serviceui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.oblafen.service.RunningService;
import com.oblafen.service.controller.SettingsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * The service control screen shows the state of the running service, and a setting edited in the
 * service settings screen is kept by the service. Both screens bind the signed-in service's
 * settings binder by its action.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    private RunningService running;

    @Before
    public void startService() throws Exception {
        running = RunningService.signedIn();
        SettingsController.getInstance().setSetting("RCS_SERVICE_ENABLED", "true");
    }

    @After
    public void stopService() {
        running.destroy();
    }

    /** The service control screen, once it is bound to the service. */
    private ServiceControlActivity boundControlScreen() throws Exception {
        final ServiceControlActivity screen = Robolectric.buildActivity(ServiceControlActivity.class).setup().get();
        assertTrue(running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.serviceApi != null;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void controlScreenShowsTheServiceState() throws Exception {
        ServiceControlActivity screen = boundControlScreen();
        TextView status = (TextView) screen.findViewById(R.id.service_status);
        assertEquals("Status: signed in", status.getText().toString());
        assertTrue(screen.rcsCheckBox.isChecked());
    }

    @Test
    public void stopButtonStopsTheService() throws Exception {
        ServiceControlActivity screen = boundControlScreen();
        screen.findViewById(R.id.stop_button).performClick();
        assertTrue(!com.oblafen.service.OblafenApiController.isServiceRunning());
        assertTrue(shadowOf(running.service).isStoppedBySelf());
    }

    @Test
    public void turningRcsOffAsksForARestartWhichCancelUndoes() throws Exception {
        ServiceControlActivity screen = boundControlScreen();

        screen.rcsCheckBox.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.rcsCheckBox.isChecked());
        assertEquals("true", SettingsController.getInstance().getSetting("RCS_SERVICE_ENABLED"));

        screen.rcsCheckBox.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        restart = ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", SettingsController.getInstance().getSetting("RCS_SERVICE_ENABLED"));
        assertTrue(!screen.rcsCheckBox.isChecked());
    }

    @Test
    public void editedSettingIsKept() throws Exception {
        final ServiceSettingsActivity screen = Robolectric.buildActivity(ServiceSettingsActivity.class).setup().get();
        assertTrue(running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.adapter.getCount() > 1;
            }
        }));
        SettingItem search = new SettingItem();
        search.key = "RCS_FT_HTTP_USERNAME";
        int position = screen.adapter.findPosition(search);
        ListView list = screen.getListView();
        list.performItemClick(null, position, position);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("alice");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("alice", SettingsController.getInstance().getSetting("RCS_FT_HTTP_USERNAME"));
        assertEquals("alice", ((SettingItem) screen.adapter.getItem(position)).value);
    }
}
