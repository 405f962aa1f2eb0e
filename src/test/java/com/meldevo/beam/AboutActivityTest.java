package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The about page shows the app's version, and its menu opens the licence page, which shows the
 * licence.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLicence() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.signin_version)).getText().toString();
        assertTrue(version, version.contains("1.0"));

        about.onOptionsItemSelected(new RoboMenuItem(1));
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());

        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        View web = licence.findViewById(R.id.license_webview);
        TextView text = (TextView) licence.findViewById(R.id.license_text);
        boolean shown = web.getVisibility() == View.VISIBLE
                ? shadowOf((android.webkit.WebView) web).getLastLoadedUrl() != null
                : text.getText().toString().contains("License");
        assertTrue(shown);
    }
}
