package com.meldevo.beam.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The keypad widget on the home screen shows its keys; the keys pressed show as the number. Its
 * call log tab lists the latest calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetKeypadTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) running.destroy();
    }

    @Test
    public void keysPressedShowTheNumber() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetKeypad.class, R.layout.widget_keypad);
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_keypad_dailer_area).getVisibility());

        press(widget, R.id.keypad_key5);
        press(widget, R.id.keypad_key5);
        press(widget, R.id.keypad_key1);
        press(widget, R.id.keypad_erase_button);
        press(widget, R.id.keypad_key2);
        widget = widgets.getViewFor(id);
        assertEquals("552", ((TextView) widget.findViewById(R.id.keypad_top_text)).getText().toString());
    }

    /** A video call the user missed: the call log tab's row marks it as a video call. */
    @Test
    public void callLogTabMarksAVideoCall() throws Exception {
        running = RunningService.signedIn();
        ImsEngine.network().addParty("+33655555555", "Dan").caps = 6144 | 24576;
        String missed = ImsEngine.network().incomingCall("+33655555555", true);
        assertTrue(running.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        ImsEngine.network().remoteHangsUp(missed);
        Application app = RuntimeEnvironment.getApplication();
        // once the call is filed
        assertTrue(running.waitFor(() -> oblafen.history.HistoryHandler.getCallHistory(app.getContentResolver(),
                OblafenController.getInstance().getLocalUserUri(), System.currentTimeMillis() * 1000, 10).size() == 1));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetKeypad.class, R.layout.widget_keypad);
        press(widgets.getViewFor(id), R.id.keypad_call_history_erea);
        ImageView type = (ImageView) widgets.getViewFor(id).findViewById(R.id.call_history_widget_type);
        int shown = shadowOf(type.getDrawable()).getCreatedFromResId();
        // back to the keys: the tab is kept for the process, which the next test's widget shares
        press(widgets.getViewFor(id), R.id.keypad_search_erea);
        assertEquals(R.drawable.icon_call_log_type_video_call, shown);
    }

    private static void press(View widget, int key) {
        widget.findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
