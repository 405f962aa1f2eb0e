package com.meldevo.beam.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The keypad widget on the home screen shows its keys; the keys pressed show as the number. */
@RunWith(RobolectricTestRunner.class)
public class WidgetKeypadTest {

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

    private static void press(View widget, int key) {
        widget.findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
