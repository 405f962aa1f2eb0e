package com.oblafen.service.flootingwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TmpDStandOutProbe {
    public static class W extends StandOutWindow {
        public String getAppName() { return "w"; }
        public int getAppIcon() { return 0; }
        public void createAndAttachView(int id, FrameLayout frame) { frame.addView(new TextView(this)); }
        public StandOutLayoutParams getParams(int id, FloatingWindowView w) { return new StandOutLayoutParams(this, id, 100, 100, 0, 0); }
        public int getFlags(int id) { return StandOutFlags.FLAG_MOVE; }
        public void onReceiveData(int id, int rc, Bundle data, Class from, int fromId) { if (rc == 3) show(4); if (rc == 1) close(4); }
        public IBinder onBind(Intent i) { return null; }
    }

    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        StandOutWindow.sendData(app, W.class, -2, 3, new Bundle(), null, -2);
        Intent req = shadowOf(app).getNextStartedService();
        ServiceController<W> c = Robolectric.buildService(W.class, req).create().startCommand(0, 1);
        W w = c.get();
        ShadowWindowManagerImpl wm = Shadow.extract(w.windowManager);
        System.out.println("views=" + wm.getViews());
        FloatingWindowView v = w.getWindow(4);
        assertNotNull(v);
        assertEquals(1, wm.getViews().size());
        long t = SystemClock.uptimeMillis();
        View body = v.getChildAt(0);
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 70, 90, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 70, 90, 0));
        System.out.println("pos=" + v.getLayoutParams().x + "," + v.getLayoutParams().y);
        StandOutWindow.sendData(app, W.class, 4, 1, null, null, -2);
        c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(0, wm.getViews().size());
        assertTrue(shadowOf(w).isStoppedBySelf());
    }
}
