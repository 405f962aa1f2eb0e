package com.meldevo.beam.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.meldevo.beam.R;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The favourites widget on the home screen keeps its three slots at each of its hourly refreshes. */
@RunWith(RobolectricTestRunner.class)
public class WidgetContactFavoriteTest {

    private RunningService running;

    @After
    public void tearDown() {
        running.destroy();
    }

    /** A second widget the host adds beside the first (and asks to update) shows its three slots at once. */
    @Test
    public void secondWidgetShowsThreeSlots() throws Exception {
        running = RunningService.signedIn();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.createWidget(WidgetContactFavorite.class, R.layout.widget_contact_favorite);
        int second = widgets.createWidget(WidgetContactFavorite.class, R.layout.widget_contact_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewGroup) widgets.getViewFor(second)).getChildCount());
    }

    @Test
    public void refreshesKeepThreeSlots() throws Exception {
        running = RunningService.signedIn();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetContactFavorite.class, R.layout.widget_contact_favorite);
        // the host enables the widget, which sets its refresh alarm; the alarm goes off twice
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WidgetContactFavorite.class));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 2; i++) {
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, ((ViewGroup) widgets.getViewFor(id)).getChildCount());
    }
}
