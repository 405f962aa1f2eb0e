package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.meldevo.beam.views.PagerTab;

/** The launcher shortcuts hand on to the home pager on their own tab and leave no screen behind. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutTest {

    @Test
    public void shortcutsOpenTheirTab() {
        assertEquals(PagerTab.PagerTabType.TAB_HISTORY, tabOpenedBy(LauncherChat.class));
        assertEquals(PagerTab.PagerTabType.TAB_DIALER, tabOpenedBy(PhoneLauncherActivity.class));
    }

    private static Object tabOpenedBy(Class<? extends Activity> launcher) {
        Activity activity = Robolectric.buildActivity(launcher).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivityPager.class.getName(), next.getComponent().getClassName());
        return next.getSerializableExtra("EXTRA_TAB");
    }
}
