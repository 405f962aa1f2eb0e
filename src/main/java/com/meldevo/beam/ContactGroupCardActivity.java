/*
 * Shows the members of one contact group and lets the user open, edit, remove, chat with, share to
 * or add members. start passes the group id as an intent extra, onCreate turns it into the group
 * record, and onResume wires the views and schedules the member list load plus a title refresh.
 * Results from the system contact editor (256), the contact picker (257) and the group chat picker
 * (1100) come back through onActivityResult, which writes group changes and then reruns parts of
 * the same refresh. Helper tasks are built with a reference to this activity; reloadGroupAsync and
 * refreshGroupAsync post their work to the UI thread.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.ContactsAdapter;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.Uri;

public class ContactGroupCardActivity extends OblafenListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, OnKeyboardEventListener {

    /**
     * The group record loaded from the contact provider; group.type is used as the group id when
     * the record is reread and when its members are read or added.
     */
    ItemRecord group;
    ContactsAdapter adapter;
    ProgressDialog progressDialog;
    CustomEditText topBarEdit;

    final HashMap pendingUids = new HashMap();
    final HashMap uidMap = new HashMap();
    /**
     * Holds oblafen.Uri entries, the recipients the share action hands to the share popup.
     */
    ArrayList contacts = new ArrayList();

    /**
     * A single runnable instance is reused for every title refresh, posted from onResume and after
     * the picker and editor results.
     */
    private final Runnable refreshTask = new TitleRefreshTask(this);

    /**
     * Callers pass the group id; onCreate reads it back with -1 as the default when the extra is
     * missing.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, ContactGroupCardActivity.class);
        intent.putExtra("EXTRA_CONTACT_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group_card_extended);

        //set background
        ThemeWrapper.applyChatBackground(this, findViewById(android.R.id.content), R.drawable.bg_red);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        Intent intent = getIntent();
        int groupId = intent.getIntExtra("EXTRA_CONTACT_GROUP_ID", -1);
        group = ContactHelper.getContactGroupById(getContentResolver(), groupId);
        // A missing extra gives -1, and if no group matches, the activity finishes; Android then
        // goes straight to onDestroy without calling onResume, so the list setup never runs
        // against a null group.
        if (group == null) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TimeFormatter.refreshBackToCallBar(this, this);

        ListView list = getListView();
        list.setDrawSelectorOnTop(true);
        list.setOnItemClickListener(this);
        // Registering the list is what makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(list);

        View closeBtn = findViewById(R.id.bottom_bar_close_button);
        closeBtn.setOnClickListener(this);

        findViewById(R.id.contact_group_card_chat_btn).setOnClickListener(this);
        findViewById(R.id.contact_group_card_share_btn).setOnClickListener(this);
        findViewById(R.id.contact_group_card_status_btn).setOnClickListener(this);
        findViewById(R.id.contact_group_card_add_btn).setOnClickListener(this);

        topBarEdit = (CustomEditText) findViewById(R.id.contact_group_card_topbar_txt);
        topBarEdit.setOnKeyboardEventListener(this);
        topBarEdit.setOnEditorActionListener(this);
        topBarEdit.setCursorVisible(false);

        // Each resume reloads the member list after a 100 ms delay, so changes made on other
        // screens show up on return; the title refresh is posted separately to the UI thread.
        TaskScheduler.getInstance().schedule(new ContactListLoadTask(this), 100L);
        runOnUiThread(refreshTask);
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // The tapped row's contact is opened on its own card by uid.
        Contact contact = (Contact) adapter.getItem(position);
        ContactCardActivity.start(this, contact.uid);
    }

    /**
     * Builds the context menu for a group member.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the member list gets a menu; each entry's item id equals its array index, which is
        // what onContextItemSelected matches: 0 opens the card, 1 edits, 2 deletes.
        if (v == getListView()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Contact contact = (Contact) adapter.getItem(info.position);
            if (contact != null) {
                String[] items = {UIController.getCurrentActivity().getString(R.string.contact_group_card_menu_item1),
                        UIController.getCurrentActivity().getString(R.string.contact_group_card_menu_item2), UIController.getCurrentActivity().getString(R.string.contact_group_card_menu_item3)};

                if (contact != null) {
                    menu.setHeaderTitle(contact.displayName);
                }

                for (int i = 0; i < items.length; i++) {
                    menu.add(Menu.NONE, i, i, items[i]);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info still holds the long-pressed row's position, so the same adapter item is
        // fetched again here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Contact contact = (Contact) adapter.getItem(info.position);
        int menuItemIndex = item.getItemId();
        Log.log("ContactGroupCardActivity: onContextItemSelected item = ", menuItemIndex);
        if (menuItemIndex == 0) {
            // Item 0 reuses the tap path; onItemClick does not read the null views it is given.
            onItemClick(null, null, info.position, 0);
        } else if (menuItemIndex == 1) {
            if (contact != null) {
                final Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId)));
                editIntent.putExtra("finishActivityOnSaveCompleted",true);
                // The editor is started from UIController's current activity, so request code 256
                // comes back to that activity's onActivityResult; when it is this card, case 256
                // reloads the group and the list.
                UIController.getCurrentActivity().startActivityForResult(editIntent, 256);
            }
        } else if (menuItemIndex == 2) {
            confirmDeleteContact(contact);
        }
        // Returns true for every item id, so the selection is always treated as handled here.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    /**
     * Called when user clicks one of the card's buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bottom_bar_close_button) {
            finish();
        } else if (id == R.id.contact_group_card_chat_btn) {
            Log.log("ContactGroupCardActivity: onClick: size = ", contacts.size());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_info);
            builder.setIcon(R.drawable.dialog_icon);
            builder.setMessage(R.string.contact_group_chat_mes);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.dialog_cancel, null);

            // Cancel only closes the dialog; Continue hands control to GroupChatClickListener.
            builder.setPositiveButton(R.string.dialog_continue, new GroupChatClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.contact_group_card_share_btn) {

            // The share popup receives the contacts list as its recipients; when the list is
            // empty, an info message naming the app is posted instead.
            if (contacts.size() > 0) {
                try {
                    FileTransferNewPopupActivity.start(ContactGroupCardActivity.this, contacts, 0f, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                UIController.postMessage(this, getString(R.string.dialog_info),
                        getString(R.string.contact_group_chat_error, getString(R.string.app_name)), false);
            }
        } else if (id == R.id.contact_group_card_status_btn) {
            // the status button has no action
        } else if (id == R.id.contact_group_card_add_btn) {
            try {
                ContactPickerBuilder builder = new ContactPickerBuilder();
                // ContactPickerActivity.launch uses maxSelection as the request code, so 257 here
                // is also the code that case 257 in onActivityResult handles.
                builder.listType = 8;
                builder.rowMode = 0;
                builder.maxSelection = 257;
                // Buddies returned for permission value 2 become the picker's preselection; with
                // none, selectedContacts keeps the builder's own value.
                String[] buddies = OblafenController.getInstance().getBuddyListService().getBuddiesWithPermissions(2);
                if (buddies != null && buddies.length > 0) {
                    ArrayList selectedContacts = new ArrayList(buddies.length);
                    for (String buddyId : buddies) {
                        selectedContacts.add(new Uri(buddyId));
                    }
                    builder.selectedContacts = selectedContacts;
                }
                builder.requestCode = 7;
                ContactPickerActivity.launch(this, builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 257: {
                    if (resultCode == RESULT_OK) {
                        ArrayList cpResult = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                        if (cpResult != null) {
                            // Members are read once before the loop, so duplicates are checked
                            // against the group as it was before this result; a pick whose
                            // buddyUID matches a member's uid is skipped.
                            ArrayList contacts = ContactHelper.getGroupMembers(getContentResolver(), group.type);
                            ContentResolver cr = getContentResolver();
                            for (Uri uri : (ArrayList<Uri>) cpResult) {
                                boolean existing = false;
                                try {
                                    if (contacts != null) {
                                        for (Contact c : (ArrayList<Contact>) contacts) {
                                            if (c.uid.equals(uri.buddyUID)) {
                                                existing = true;
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (existing) {
                                    Log.logDebug("ContactGroupCardActivity: onActivityResult: ignore contact, already existing");
                                    continue;
                                }
                                // The picked contact's contact id is mapped to a raw contact id
                                // through the Data table, and only the value from the cursor's
                                // first row is passed to addContactToGroup.
                                Contact contact = ContactHelper.getContactByUid(cr, uri.buddyUID);
                                String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
                                String selection = ContactsContract.Data.CONTACT_ID + "=?";
                                String[] selectionArgs = new String[]{"" + contact.contactId};
                                Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
                                if (c != null) {
                                    if (c.moveToFirst()) {
                                        long column_idx = c.getLong(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                                        Log.log("MW2Groups  value = " + column_idx);
                                        ContactHelper.addContactToGroup(cr, group.type, column_idx);
                                    }
                                    // The cursor is closed whether or not a row was found.
                                    c.close();
                                }
                            }
                            // Only the title refresh runs after all picks are added; unlike case
                            // 256, no member list reload is scheduled here.
                            runOnUiThread(refreshTask);
                        }
                    }
                }
                break;
                case 1100: {
                    if (resultCode == RESULT_OK) {
                        ArrayList cpResult = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                        ContactPickerBuilder builder = (ContactPickerBuilder) data.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
                        String chatName = data.getStringExtra("EXTRA_GROUP_CHAT_SUBJECT");
                        if (cpResult != null) {
                            int size = cpResult.size();
                            // rowMode 0 with more than one pick opens a group chat using the
                            // subject from the result; any other non-empty result starts a
                            // one-to-one chat with the first pick. Example: three picks in rowMode
                            // 0 give a group chat, while three picks with rowMode 1 chat only with
                            // the first.
                            boolean onlyMessagable = builder.rowMode == 0;
                            if (size >= 1) {
                                if (onlyMessagable && size > 1) {
                                    ChatActivity.showGroupChatWithSubject(this, cpResult, chatName, 2);
                                } else {
                                    ChatActivity.startChat(this, (Uri) cpResult.get(0));
                                }
                            }
                        }
                    }
                }
                break;
                case 256: {
                    if (resultCode == RESULT_OK) {
                        //Trigger UI refresh
                        group = ContactHelper.getContactGroupById(getContentResolver(), group.type);
                        TaskScheduler.getInstance().schedule(new ContactListLoadTask(this), 100L);
                        runOnUiThread(refreshTask);
                    }
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void scheduleReload() {
        ThreadManager.schedule2(new RcsUidLoadTask(this), 0, 1000);
    }

    final void onRcsUidMapLoaded() {
        Log.log("ContactGroupCardActivity: onRcsEnabledUIDMapLoaded");
        // Nothing in this class assigns adapter, so it can still be null here; in that case the
        // redraw is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Because the dialog is not cancelable, back and outside taps do not close it; only Delete,
     * which passes the contact to ScheduledRefreshClickListener, or Cancel does. The message
     * format receives the contact's display name first and the group label second.
     */
    private void confirmDeleteContact(Contact contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(UIController.getCurrentActivity().getString(R.string.contact_group_delete_title));

        String message = UIController.getCurrentActivity().getString(R.string.contact_group_delete_desc);
        String description = String.format(message, contact.displayName, group.label);

        builder.setMessage(description);
        builder.setCancelable(false);
        builder.setPositiveButton(UIController.getCurrentActivity().getString(R.string.contact_group_delete), new ScheduledRefreshClickListener(this, contact));
        builder.setNegativeButton(UIController.getCurrentActivity().getString(R.string.dialog_cancel), new DismissDialogListener3(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both wrappers post to the UI thread, so they can be called from background tasks without
     * touching views off the main thread.
     */
    final void reloadGroupAsync() {
        runOnUiThread(new ShowDialogRunnable(this));
    }

    final void refreshGroupAsync() {
        runOnUiThread(new DismissDialogTask(this));
    }

    /**
     * The cursor shows only while the field has focus; losing focus schedules
     * ContactGroupNameSaveTask with the current text after 100 ms.
     */
    public void onTopBarFocusChanged(boolean hasFocus, int type) {
        topBarEdit.setCursorVisible(hasFocus);
        if (!hasFocus) {
            TaskScheduler.getInstance().schedule(new ContactGroupNameSaveTask(this, topBarEdit.getText().toString()), 100L);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        // IME_NULL is the action id for the enter key, which saves the text and hides the
        // keyboard; any other action returns false so the default handling applies.
        if (actionId == EditorInfo.IME_NULL) {
            TaskScheduler.getInstance().schedule(new ContactGroupNameSaveTask(this, topBarEdit.getText().toString()), 100L);
            if (topBarEdit.isKeyboardShown()) {
                topBarEdit.hideKeyboard();
            }
        } else {
            Log.log("ProfileActivity: onEditorAction : unexpected keydown, keyCode: ", actionId);
            handled = false;
        }
        return handled;
    }

    @Override
    public void onKeyboardChange(boolean isOpen, int keyboardHeight) {
        // An open keyboard counts as focus, so closing it also schedules the save; the keyboard
        // height is passed through as the type argument.
        onTopBarFocusChanged(isOpen, keyboardHeight);
    }
}
