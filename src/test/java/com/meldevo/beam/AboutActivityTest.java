package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.oblafen.service.RunningService;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * From the home pager's menu the about page opens and shows the app's version; its menu opens the
 * licence page, which shows the licence text the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLicence() throws Exception {
        RunningService running = RunningService.signedIn();
        try {
            HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            running.waitFor(() -> false, 500);
            Intent next = chooseMenuItem(home, 1, R.string.about_title);
            assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
            String version = ((TextView) about.findViewById(R.id.signin_version)).getText().toString();
            assertTrue(version, version.contains("1.0"));

            next = chooseMenuItem(about, 1, R.string.about_license_menu);
            assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
            LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
            assertEquals(View.GONE, licence.findViewById(R.id.license_webview).getVisibility());
            String shown = ((TextView) licence.findViewById(R.id.license_text)).getText().toString();
            try (InputStream shipped = licence.getResources().openRawResource(R.raw.license)) {
                byte[] bytes = new byte[shipped.available()];
                shipped.read(bytes);
                assertEquals(Html.fromHtml(new String(bytes)).toString(), shown);
            }
        } finally {
            running.destroy();
        }
    }

    /** Opens the screen's menu, checks the item's words and touches it; returns what it started. */
    private static Intent chooseMenuItem(Activity screen, int id, int title) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        assertEquals(screen.getString(title), item.getTitle().toString());
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next != null ? next : shadowOf(screen.getApplication()).getNextStartedActivity();
    }
}
