package com.meldevo.beam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.oblafen.service.RunningService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The way into a screen as a user goes, for the tests: the home pager started from the launcher,
 * one of its tabs touched, then the screens the app's buttons open, each built from the intent
 * the app started it with.
 */
final class HomeSupport {

    final RunningService running;
    final ActivityController<HomeActivityPager> screen;
    final HomeActivityPager home;

    /** Starts the home pager from the launcher (the service signed in). */
    HomeSupport(RunningService running) throws Exception {
        this.running = running;
        screen = Robolectric.buildActivity(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        home = screen.get();
        running.waitFor(() -> false, 500);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens of the start are not the test's
        }
    }

    /** Touches the tab and returns its page once shown. */
    <T extends Fragment> T tab(int tabId, Class<T> page) throws Exception {
        home.findViewById(tabId).performClick();
        Object[] found = new Object[1];
        assertTrue(page.getSimpleName(), running.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }));
        return page.cast(found[0]);
    }

    /** The card of the contact in the contacts tab's list (the last, where several), opened by its row. */
    ContactCardActivity contactCard() throws Exception {
        return contactCard(null);
    }

    /** The card of the contact of this name on the contacts tab (with null, the last contact listed). */
    ContactCardActivity contactCard(String name) throws Exception {
        ContactsFragment page = tab(R.id.tab_contacts, ContactsFragment.class);
        android.widget.ListView list = (android.widget.ListView) page.getView().findViewById(android.R.id.list);
        int[] row = {-1};
        assertTrue(waitWithClock(running, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                row[0] = item instanceof com.meldevo.portal.controllers.Contact
                        && (name == null || name.equals(((com.meldevo.portal.controllers.Contact) item).displayName)) ? i : row[0];
            }
            return row[0] >= 0;
        }));
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getAdapter().getItemId(row[0]));
        return next(running, ContactCardActivity.class);
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until the check holds. */
    static boolean waitWithClock(RunningService running, java.util.concurrent.Callable<Boolean> check) throws Exception {
        return running.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return check.call();
        });
    }

    /** The screen the app opened last, started as Android starts it. */
    static <T extends Activity> T next(RunningService running, Class<T> screen) throws Exception {
        Intent[] last = new Intent[1];
        running.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                last[0] = i;
            }
            return last[0] != null && last[0].getComponent() != null
                    && screen.getName().equals(last[0].getComponent().getClassName());
        });
        assertNotNull("no screen opened", last[0]);
        assertTrue(String.valueOf(last[0]), last[0].getComponent() != null
                && screen.getName().equals(last[0].getComponent().getClassName()));
        T activity = Robolectric.buildActivity(screen, last[0]).setup().get();
        if (activity instanceof ChatActivity) {
            ChatTestSupport.firstLoadShown(running, (ChatActivity) activity);
        }
        return activity;
    }
}
