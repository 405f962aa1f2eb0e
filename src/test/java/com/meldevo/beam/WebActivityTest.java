package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page opens in the app's own web view, with JavaScript on.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensThePageGivenInTheIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("EXTRA_URL", "http://localhost:8089/help.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8089/help.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(true, view.getSettings().getJavaScriptEnabled());
    }
}
