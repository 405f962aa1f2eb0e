package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * A group is created from the contacts tab's add button with a member picked in the group editor,
 * then opened from the tab's group list and renamed on its card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupEditorActivityTest {

    private RunningService running;

    @After
    public void tearDown() {
        running.destroy();
    }

    /**
     * The renamed group's card keeps its new name when it comes back and after a member is added;
     * typed in and left by closing the keyboard, a name is saved too.
     */
    @Test
    public void aGroupIsCreatedGetsAMemberAndIsRenamed() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        running = RunningService.signedIn();
        long bobId = book.contactIdOf(book.addContact("Bob Smith", "+15550002"));
        ActivityController<ContactGroupCardActivity> shown = newGroupsCard(running, book, "Friends", 1);
        List<Contact> members = ContactHelper.getContactsInGroupByTitle(book.resolver, "Friends");
        assertEquals(bobId, members.get(0).contactId);
        book.addContact("Carol Jones", "+15550003");
        ContactGroupCardActivity card = shown.get();
        EditText title = (EditText) card.findViewById(R.id.contact_group_card_topbar_txt);
        assertEquals("FRIENDS", title.getText().toString());

        title.requestFocus();
        title.performClick();
        title.setText("Family");
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(HomeSupport.waitWithClock(running, () -> ContactHelper.getContactGroupByTitle(book.resolver, "Family") != null));
        shown.pause().resume();
        assertEquals("FAMILY", title.getText().toString());

        card.findViewById(R.id.contact_group_card_add_btn).performClick();
        ContactPickerActivity picker = HomeSupport.next(running, ContactPickerActivity.class);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        int[] carol = { -1 };
        assertTrue(HomeSupport.waitWithClock(running, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof com.meldevo.ContactEntry && "Carol Jones".equals(((com.meldevo.ContactEntry) row).displayName)) {
                    carol[0] = i;
                }
            }
            return carol[0] >= 0;
        }));
        list.performItemClick(list.getAdapter().getView(carol[0], null, list), carol[0], list.getAdapter().getItemId(carol[0]));
        picker.findViewById(R.id.bottom_bar_ok_button).performClick();
        shadowOf(card).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(HomeSupport.waitWithClock(running, () -> ContactHelper.getContactsInGroupByTitle(book.resolver, "Family").size() == 2));
        assertEquals("FAMILY", title.getText().toString());

        // the name typed in is saved once the keyboard closes (Back)
        title.performClick();
        title.setText("Cousins");
        card.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(HomeSupport.waitWithClock(running, () -> ContactHelper.getContactGroupByTitle(book.resolver, "Cousins") != null));
    }

    /**
     * Creates a group from the contacts tab's add button with every contact of the group editor
     * picked, then opens its card from the tab's group list.
     */
    static ActivityController<ContactGroupCardActivity> newGroupsCard(RunningService running, AddressBookSupport book,
            String name, int members) throws Exception {
        View page = new HomeSupport(running).tab(R.id.tab_contacts, ContactsFragment.class).getView();
        page.findViewById(R.id.contacts_add_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ContactGroupEditorActivity editor = HomeSupport.next(running, ContactGroupEditorActivity.class);
        assertTrue(HomeSupport.waitWithClock(running, () -> editor.adapter != null && editor.adapter.getCount() == members));
        ((EditText) editor.findViewById(R.id.group_name)).setText(name);
        for (int i = 0; i < members; i++) {
            shadowOf(editor.getListView()).performItemClick(i);
        }
        editor.findViewById(R.id.bottom_bar_start_button).performClick();
        assertTrue(running.waitFor(() -> editor.isFinishing()
                && ContactHelper.getContactsInGroupByTitle(book.resolver, name).size() == members));

        // the filter button goes on to the groups, whose header opens the group's card
        ExpandableListView groups = (ExpandableListView) page.findViewById(R.id.expandable_list);
        assertTrue(HomeSupport.waitWithClock(running, () -> {
            if (groups.getVisibility() != View.VISIBLE) {
                page.findViewById(R.id.contacts_toggle_filter_btn).performClick();
            }
            return groups.getVisibility() == View.VISIBLE && groups.getExpandableListAdapter() != null
                    && groups.getExpandableListAdapter().getGroupCount() == 1;
        }));
        ExpandableListAdapter headers = groups.getExpandableListAdapter();
        headers.getGroupView(0, false, null, groups).findViewById(R.id.expandable_btn).performClick();
        return Robolectric.buildActivity(ContactGroupCardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }
}
