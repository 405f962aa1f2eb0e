package com.meldevo.portal.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An app screen's lifecycle, through the base activity, reaches UIController and the screen's
 * callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenActivityTest {

    /**
     * A screen as the app's screens are: an OblafenActivity that wants to hear onComplete. It is
     * locked (it works before sign-in), so the application neither closes it nor connects the
     * service for it.
     */
    public static class Screen extends OblafenActivity implements ActionCallback {
        int completed;

        @Override
        public boolean isLocked() {
            return true;
        }

        @Override
        public void onComplete() {
            completed++;
        }
    }

    @After
    public void tearDown() {
        OblafenController.shutdown();
    }

    @Test
    public void lifecycleReachesUIControllerAndCallbacks() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        Screen screen = controller.get();
        assertTrue(OblafenActivity.indexOfActivity(Screen.class.getName()) >= 0);

        controller.start().resume();
        assertSame(screen, UIController.getCurrentActivity());
        assertEquals(1, screen.completed);
        assertTrue(OblafenController.getInstance().isForeground());

        controller.pause();
        assertFalse(screen.resumed);
        controller.resume();
        assertEquals(2, screen.completed);

        controller.pause().stop();
        assertNull(UIController.getCurrentActivity());
        assertFalse(OblafenController.getInstance().isForeground());

        controller.destroy();
        assertEquals(-1, OblafenActivity.indexOfActivity(Screen.class.getName()));
    }

    @Test
    public void stopOfACoveredScreenKeepsTheNewerOneCurrent() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).create().start().resume();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).create().start().resume();
        first.pause().stop();
        assertSame(second.get(), UIController.getCurrentActivity());
        second.pause().stop();
        assertNull(UIController.getCurrentActivity());
    }
}
