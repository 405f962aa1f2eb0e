package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import com.meldevo.beam.views.PagerTab;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts page of the home screen lists the address book with RCS capabilities and filters by a search, which closes back to the list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private RunningService running;
    private org.robolectric.android.controller.ActivityController<HomeActivityPager> home;

    @After
    public void tearDown() {
        // The user leaves the home screen before the app ends: a contacts load that comes back late
        // does not lay out the list once the app's config is gone.
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (running != null) {
            running.destroy();
        }
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until the check holds. */
    private boolean waitWithClock(java.util.concurrent.Callable<Boolean> check) throws Exception {
        return running.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return check.call();
        });
    }

    @Test
    public void listsContactsWithCapabilitiesAndSearches() throws Exception {
        // the phone's address book, with Bob on the network with an RCS client
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob Smith", "+33611111111");
        book.addContact("Carol White", "+33622222222");
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = 64 | 32 | 2048;
        running = RunningService.signedIn();

        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivityPager.class)
                .putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_CONTACTS);
        this.home = Robolectric.buildActivity(HomeActivityPager.class, home).setup();
        HomeActivityPager pager = this.home.get();
        ContactsFragment[] contacts = new ContactsFragment[1];
        assertTrue(running.waitFor(() -> {
            for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactsFragment && f.getView() != null) {
                    contacts[0] = (ContactsFragment) f;
                }
            }
            return contacts[0] != null;
        }));
        ContactsFragment page = contacts[0];
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // the RCS capabilities are asked for the address book; Bob's client answers
        boolean shown = waitWithClock(() -> rows(list).size() == 2 && rows(list).get("Bob Smith"));
        assertTrue(rows(list).toString(), shown);
        assertEquals(Boolean.FALSE, rows(list).get("Carol White"));
        // a contact's row bears no group header's open button
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View open = list.getAdapter().getView(i, null, list).findViewById(R.id.expandable_btn);
            assertTrue(open == null || open.getVisibility() != android.view.View.VISIBLE);
        }

        page.getView().findViewById(R.id.contacts_search_btn).performClick();
        ((EditText) page.getView().findViewById(R.id.contacts_search_txtbox)).setText("car");
        assertTrue(waitWithClock(() -> rows(list).keySet().equals(java.util.Collections.singleton("Carol White"))));
        // closing the search brings the whole list back
        page.getView().findViewById(R.id.contacts_search_delete_btn).performClick();
        assertTrue(rows(list).toString(), waitWithClock(() -> rows(list).size() == 2));
    }

    /** The own-profile row opens the profile; the add button offers a contact or a group. */
    @Test
    public void ownProfileRowAndAddButtonOpenTheirScreens() throws Exception {
        running = RunningService.signedIn();
        ContactsFragment page = new HomeSupport(running).tab(R.id.tab_contacts, ContactsFragment.class);
        android.app.Application app = RuntimeEnvironment.getApplication();

        assertTrue(waitWithClock(() -> page.getView().findViewById(R.id.my_profile_contact).hasOnClickListeners()));
        page.getView().findViewById(R.id.my_profile_contact).performClick();
        assertEquals(ProfileActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        page.getView().findViewById(R.id.contacts_add_btn).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(ContactGroupEditorActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** In the group list, Open card in the menu of a group member opens that member's card. */
    @Test
    public void groupMembersMenuOpensItsCard() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob Smith", "+33611111111");
        book.addContact("Carol White", "+33622222222");
        running = RunningService.signedIn();
        ContactsFragment page = new HomeSupport(running).tab(R.id.tab_contacts, ContactsFragment.class);
        page.getView().findViewById(R.id.contacts_add_btn).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ContactGroupEditorActivity editor = HomeSupport.next(running, ContactGroupEditorActivity.class);
        assertTrue(waitWithClock(() -> editor.adapter != null && editor.adapter.getCount() == 2));
        ((EditText) editor.findViewById(R.id.group_name)).setText("Friends");
        org.robolectric.Shadows.shadowOf(editor.getListView()).performItemClick(0);
        org.robolectric.Shadows.shadowOf(editor.getListView()).performItemClick(1);
        editor.findViewById(R.id.bottom_bar_start_button).performClick();
        assertTrue(running.waitFor(() -> editor.isFinishing()));

        android.widget.ExpandableListView groups = (android.widget.ExpandableListView) page.getView().findViewById(R.id.expandable_list);
        assertTrue(waitWithClock(() -> {
            if (groups.getVisibility() != android.view.View.VISIBLE) {
                page.getView().findViewById(R.id.contacts_toggle_filter_btn).performClick();
            }
            return groups.getVisibility() == android.view.View.VISIBLE && groups.getExpandableListAdapter() != null
                    && groups.getExpandableListAdapter().getGroupCount() == 1
                    && groups.getExpandableListAdapter().getChildrenCount(0) == 2;
        }));
        groups.expandGroup(0);
        groups.measure(0, 0);
        groups.layout(0, 0, 480, 800);
        com.meldevo.portal.controllers.Contact second =
                (com.meldevo.portal.controllers.Contact) groups.getExpandableListAdapter().getChild(0, 1);
        int flat = groups.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 1));
        assertTrue(groups.showContextMenuForChild(groups.getChildAt(flat - groups.getFirstVisiblePosition())));
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ContactCardActivity card = HomeSupport.next(running, ContactCardActivity.class);
        assertEquals(second.uid, card.getIntent().getStringExtra("EXTRA_CONTACT_UID"));
    }

    /** The names the list shows, each with whether its row bears the RCS badge. */
    private static java.util.Map<String, Boolean> rows(ListView list) {
        java.util.Map<String, Boolean> rows = new java.util.HashMap<String, Boolean>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            android.widget.TextView name = (android.widget.TextView) row.findViewById(R.id.contact_row_name);
            android.view.View badge = row.findViewById(R.id.contact_row_badge_icon);
            if (name != null && badge != null && name.getText().length() > 0) {
                rows.put(name.getText().toString(), badge.getVisibility() == android.view.View.VISIBLE);
            }
        }
        return rows;
    }
}
