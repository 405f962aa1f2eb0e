package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The signed-in home pager shows the page of the tab the user touches, and marks that tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerTabsTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void tabsSwitchPages() throws Exception {
        running = RunningService.signedIn();
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        running.waitFor(() -> false, 500);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);

        int[] tabs = { R.id.tab_contacts, R.id.tab_profile, R.id.tab_history };
        String[] pages = { "ContactsFragment", "Profile", "ChatHistoryFragment" };
        for (int i = 0; i < tabs.length; i++) {
            View tab = home.findViewById(tabs[i]);
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String shown = ((HomePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                    .getClass().getSimpleName();
            assertTrue(shown, shown.startsWith(pages[i]));
            assertTrue(tab.isSelected());
        }
        assertFalse(home.findViewById(R.id.tab_contacts).isSelected());
    }
}
