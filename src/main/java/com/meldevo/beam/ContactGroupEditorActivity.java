/*
 * Builds a new contact group from selected contacts or adds contacts to an existing group. start
 * sends a ContactGroupPickerBuilder whose selectedIndex picks the mode: 0 shows the name field for
 * a new group, and 1 reuses maxSelection as the id of an existing group and preselects its
 * members. onResume prepares the picker state and posts EditorLoadTask. Row taps toggle entries in
 * selectedContacts, and the start button schedules EditorSaveTask. addSearchResultsToGroup and
 * addSelectedToGroup write the selection through addContactsToGroup.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.views.ContactGroupPickerBuilder;
import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.Uri;

public class ContactGroupEditorActivity extends OblafenListActivity implements android.view.View.OnClickListener {

    /**
     * Selected rows, keyed by the row's URI string with the ContactEntry as value; the size of
     * this map enables or disables the OK button.
     */
    final HashMap selectedContacts = new HashMap();
    final HashMap uidMap = new HashMap();
    final HashMap contactIdMap = new HashMap();

    List contacts;
    ContactListRowAdapter adapter;

    private EditText groupNameEdit;
    ProgressBar progressBar;

    ContactPickerBuilder pickerBuilder;
    ContactGroupPickerBuilder groupPickerBuilder;


    public static void start(Activity activity) {
        ContactGroupEditorActivity.start(activity, new ContactGroupPickerBuilder());
    }

    public static void start(Activity activity, ContactGroupPickerBuilder pickerBuilder) {
        Intent intent = new Intent(activity, ContactGroupEditorActivity.class);
        // The group type doubles as the request code, and NO_HISTORY keeps the editor off the back
        // stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", pickerBuilder);
        activity.startActivityForResult(intent, pickerBuilder.groupType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group);

        groupPickerBuilder = (ContactGroupPickerBuilder) getIntent().getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");

        groupNameEdit = (EditText) findViewById(R.id.group_name);

        View closeBtn = findViewById(R.id.group_chat_close_button);
        closeBtn.setOnClickListener(this);

        View startBtn = findViewById(R.id.bottom_bar_start_button);
        startBtn.setOnClickListener(this);

        getListView().setDrawSelectorOnTop(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        pickerBuilder = new ContactPickerBuilder();
        pickerBuilder.rowMode = 0;

        if (groupPickerBuilder.selectedIndex == 0) {
            pickerBuilder.selectedContacts = null;
            findViewById(R.id.edit_area).setVisibility(View.VISIBLE);
        } else if (groupPickerBuilder.selectedIndex == 1) {
            // In mode 1, maxSelection carries the group id. The group's label replaces the name
            // field, and its current members become the picker's preselection, each also recorded
            // in uidMap by uid.
            ItemRecord grp = ContactHelper.getContactGroupById(getContentResolver(), groupPickerBuilder.maxSelection);
            findViewById(R.id.edit_area).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.top_bar_erea_text)).setText(grp.label);
            ArrayList list = ContactHelper.getGroupMembers(getContentResolver(), groupPickerBuilder.maxSelection);
            List selectedList = new ArrayList();
            for (Contact contact : (ArrayList<Contact>) list) {
                Uri uri = new Uri(contact.uid);
                selectedList.add(uri);
                uidMap.put(contact.uid, uri);
            }
            pickerBuilder.selectedContacts = selectedList;
        }

        progressBar = (ProgressBar) findViewById(R.id.contact_picker_progressBar);
        // The empty view is hidden while EditorLoadTask runs through ThreadManager.
        getListView().getEmptyView().setVisibility(View.GONE);

        ThreadManager.post(new EditorLoadTask(this), 0);
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Button okButton = (Button) findViewById(R.id.bottom_bar_ok_button);
        ContactEntry item = (ContactEntry) adapter.getItem(position);
        String uid = item.uri.getUri();

        // A second tap on a row removes it again. Example: tapping two rows gives size 2 and an
        // enabled OK button; tapping both again brings the size to 0 and disables it.
        if (selectedContacts.containsKey(uid)) {
            selectedContacts.remove(uid);
        } else {
            selectedContacts.put(uid, item);
        }

        //Enable or disable OK button based on selection status
        TimeFormatter.setViewEnabled(this, okButton, selectedContacts.size() > 0);

        // Invalidating the data set redraws every row, so each row's selected state matches the
        // map.
        adapter.notifyDataSetInvalidated();
    }


    final void loadContacts() {
        Log.logDebug("ContactPickerActivity: loadContent start " + System.currentTimeMillis());

        ArrayList list = ContactHelper.getContactList(getContentResolver(), 0);

        contacts = new ArrayList(list.size());

        // Each contact becomes a ContactEntry whose Uri carries both the contact id and the uid,
        // so later steps can use either without another lookup.
        for (Contact contact : (ArrayList<Contact>) list) {
            ContactEntry item = new ContactEntry();
            item.uri = new Uri(contact.uid);
            item.uri.contactId = contact.contactId;
            item.uri.buddyUID = contact.uid;
            item.contact = contact;
            contacts.add(item);
        }
        Collections.sort(contacts, new ContactNameComparator());

        Log.logDebug("ContactPickerActivity: loadContent end " + System.currentTimeMillis());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.group_chat_close_button) {
            // Closing reports RESULT_CANCELED to the caller; the start button instead saves after
            // a 100 ms delay.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.bottom_bar_start_button) {
            TaskScheduler.getInstance().schedule(new EditorSaveTask(this), 100L);
        }
    }

    final void addSearchResultsToGroup() {

        try {
            // The new group's id is the last path segment of the URI returned on creation, for
            // example 42 from a URI ending in /42; if that step fails, the exception is printed
            // and no members are added.
            int groupId = parseContactId(ContactHelper.createContactGroup(getContentResolver(),
                    groupNameEdit.getText().toString(), true));
            addContactsToGroup(groupId, selectedContacts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void addSelectedToGroup() {
        try {
            // Existing-group mode reuses maxSelection as the target group id.
            final int groupId = groupPickerBuilder.maxSelection;
            addContactsToGroup(groupId, selectedContacts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each selected entry is added by its contact's contactId; if one add throws, the members
     * already added stay in place and the caller catches the exception.
     */
    private void addContactsToGroup(int groupId, HashMap contactMap) {
        Iterator iter = contactMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ContactEntry contact = (ContactEntry) entry.getValue();
            Log.log("ContactGroupEditorActivity: addContactToGroup: ", contact.contact.displayName);
            ContactHelper.addContactToGroup(getContentResolver(), groupId, contact.contact.contactId);
        }
    }

    /**
     * A URI without any slash gives lastIndexOf -1, so the whole string is parsed; a non-numeric
     * segment throws NumberFormatException.
     */
    private int parseContactId(android.net.Uri contacturi) {
        String uriString = contacturi.toString();
        return Integer.valueOf(uriString.substring(uriString.lastIndexOf("/") + 1));
    }
}
