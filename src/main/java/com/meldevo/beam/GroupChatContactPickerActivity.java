/*
 * Lets the user choose group chat participants from a contact list, optionally type a subject, and
 * returns the chosen URIs to the caller. The static start helpers pass a ContactPickerBuilder as
 * an extra. onCreate seeds a picked list from the builder's preselected and excluded URIs, and
 * onStart posts a GroupChatLoadTask that fills the contact list through loadContent. The maps
 * selectedBuddies and preselectedUris, keyed by URI string, are shared with pickedAdapter and
 * decide what is shown as chosen; the picked list is always padded with empty rows to at least
 * three. Taps in the contact list add or remove a pick within the member limit, taps in the picked
 * list remove one, and the start button calls submitResult to return RESULT_OK.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatHistoryBuddyAdapterTest;
import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.EmoticonGroupSubjectFragment;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.ViewUtils;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oblafen.Uri;

/**
 * Contact picker for selecting the participants of a group chat.
 **/

public class GroupChatContactPickerActivity extends OblafenListActivity
        implements
            View.OnClickListener,
            AdapterView.OnItemClickListener,
            TextView.OnEditorActionListener
{
    /**
     * Read from the launching intent in onCreate; its selectedContacts, excludedContacts,
     * minSelection, maxSelection, listType, rowMode and title drive most decisions below.
     */
    ContactPickerBuilder pickerBuilder;
    /**
     * Entries built by loadContent for the chosen listType, sorted by ContactNameComparator3.
     */
    List contacts;

    /**
     * The builder's maxSelection doubles as the request code, so the caller sees that value in
     * onActivityResult; the slide-up transition pairs with the slide-down set in finish.
     */
    public static void startFromActivity(Activity activity, ContactPickerBuilder builder)
    {
        Intent intent = new Intent(activity, GroupChatContactPickerActivity.class);
        intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        activity.startActivityForResult(intent, builder.maxSelection);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    /**
     * Same launch as startFromActivity, but the result is delivered to the fragment, while the
     * transition is applied on its host activity.
     */
    public static void startFromFragment(Fragment fragment, ContactPickerBuilder builder)
    {
        Intent intent = new Intent(fragment.getActivity(), GroupChatContactPickerActivity.class);
        intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        fragment.startActivityForResult(intent, builder.maxSelection);

        fragment.getActivity().overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    // ---------------------------------------------------------------
    // UI References
    private ImageView participantsIcon;
    
    /**
     * Stays 0 until readMaxParticipants runs in onStart; while it is 0 the check in
     * onListItemClick (count < 0) is never true, so every add attempt shows the max-reached
     * dialog.
     */
    private int maxGroupChatMembers = 0;

    // Local Variables
    final HashMap selectedBuddies = new HashMap();
    /**
     * URIs passed as preselected; they are counted in the selection total and shown as picked, but
     * both click handlers ignore them and submitResult does not return them.
     */
    final HashMap preselectedUris = new HashMap();
    boolean capsEnabled = true;
    private ImageView emoticonsSubjectIcon;
    private ImageView keyboardEmoticonIcon;
    private CustomEditText subjectComposer;

    // Adapters
    ContactListRowAdapter contactRowAdapter;
    /**
     * Shows the picked entries plus empty padding rows; it receives both selection maps through
     * setMaps.
     */
    ChatHistoryBuddyAdapterTest pickedAdapter;
    private ListView buddyListView;
    /**
     * A new list holding the same entry objects as contacts, so adding or removing in one list
     * leaves the other unchanged while entry fields stay shared.
     */
    private List displayedContacts;
    String preselectedMessage;

    // Dialogs
    private AlertDialog maxReachedDialog;

    /**
     * Set only when loadContent takes the buddy branch (listType 4, 5 or 7); onServiceCapsUpdated
     * reloads only in that case.
     */
    private boolean buddyListLoaded;
    final HashMap pendingSelections = new HashMap();

    /**
     * Chosen in loadContent from listType: 64 for 4, 1024 for 7, 32 for 5; each of those branches
     * also sets isFiltered.
     */
    int filterFlags;
    boolean isFiltered;

    // ------------------------------------------------------
    // Lifecycle Implementation
    // ------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.group_chat_contact_picker_extended);

        // back to call support
        TimeFormatter.refreshBackToCallBar(this, this);

        // The activity must be started with this extra, as the start helpers do; every step below
        // dereferences pickerBuilder without a null check.
        pickerBuilder = (ContactPickerBuilder) getIntent().getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");

        // add pre selected buddies to the selected list
        ArrayList pickedList = new ArrayList();
        // Preselected URIs go into preselectedUris and the picked list but not into
        // selectedBuddies, so they appear chosen without being removable or returned.
        if (pickerBuilder.selectedContacts != null)
        {
            List<oblafen.Uri> uris = pickerBuilder.selectedContacts;
            for (oblafen.Uri uri : uris)
            {
                preselectedUris.put(uri.getUri(), uri);

                ContactEntry entry = new ContactEntry();
                entry.uri = uri;
                entry.selected = true;
                pickedList.add(entry);
            }
        }
        // add excluded buddies to the selected list
        if (pickerBuilder.excludedContacts != null)
        {
            // Excluded URIs are put into selectedBuddies, so unlike preselected ones they can be
            // removed by tapping and are part of the submitted URIs.
            List<oblafen.Uri> uris = pickerBuilder.excludedContacts;
            for (oblafen.Uri uri : uris)
            {
                ContactEntry entry = new ContactEntry();
                entry.uri = uri;
                entry.selected = true;
                selectedBuddies.put(uri.getUri(), entry);
                pickedList.add(entry);
            }
        }

        preselectedMessage = getResources().getString(R.string.group_contact_picker_preselected_message);

        // setup UI control references
        participantsIcon = (ImageView) findViewById(R.id.participants_chat_icon);
        findViewById(R.id.group_chat_close_button).setOnClickListener(this);
        // The participants icon starts disabled; updateSelectionUi at the end of onCreate enables
        // it once the selection count is above zero.
        ViewUtils.setViewEnabledState(this, participantsIcon, false);
        subjectComposer = (CustomEditText) findViewById(R.id.group_chat_subject_composer);
        subjectComposer.setOnClickListener(this);
        if (subjectComposer != null)
        {
            subjectComposer.setOnEditorActionListener(this);
        }
        emoticonsSubjectIcon = (ImageView) findViewById(R.id.emoticons_subject);
        emoticonsSubjectIcon.setOnClickListener(this);
        keyboardEmoticonIcon = (ImageView) findViewById(R.id.keyboard_emoticon_icon_button);
        keyboardEmoticonIcon.setOnClickListener(this);
        buddyListView = (ListView) findViewById(R.id.group_chat_select_buddy_list);
        buddyListView.setOnItemClickListener(this);
        findViewById(R.id.bottom_bar_start_button).setOnClickListener(this);
        
        // set picked adapter
        setupBuddyAdapter(pickedList);

        // With minSelection 1 the subject composer replaces the title area and is prefilled with
        // the builder's title when one is given; otherwise only the title area shows.
        if (pickerBuilder.minSelection == 1)
        {
            // remove title area, show subject area
            findViewById(R.id.group_chat_title_area).setVisibility(View.GONE);
            findViewById(R.id.group_chat_subject_area).setVisibility(View.VISIBLE);
            
            //set subject to the pickerBuilder default title.
            if(pickerBuilder.title != null)
                subjectComposer.setText(pickerBuilder.title);
        }
        else
        {
            findViewById(R.id.group_chat_title_area).setVisibility(View.VISIBLE);
            findViewById(R.id.group_chat_subject_area).setVisibility(View.GONE);
        }
        findViewById(R.id.group_chat_subject_area).setOnClickListener(this);
        
        // Writes the initial count, which includes preselected URIs, and re-pads the picked list.
        updateSelectionUi();
    }
    
    @Override
    public void finish()
    {
        // The slide-down exit animation mirrors the slide-up used by the start helpers.
        super.finish();
        overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
    }

    /**
     * Drops the entries of any earlier adapter, then builds a new one over pickedList with three
     * rows and the shared selection maps, attaches it to the picked list view, and pads it through
     * refreshPickedList.
     */
    private void setupBuddyAdapter(List pickedList)
    {
        if (pickedAdapter != null)
        {
            pickedAdapter.clear();
        }
        
        pickedAdapter = new ChatHistoryBuddyAdapterTest(this, R.layout.chat_history_group_chat_buddy_row_test, pickedList, 3);
        pickedAdapter.setMaps(selectedBuddies, preselectedUris);
        buddyListView.setAdapter(pickedAdapter);
        
        // pad the list with empty entries
        refreshPickedList();
    }
    
    private void readMaxParticipants()
    {
        // The limit is the controller's ad hoc group size minus one; for example a size of 10
        // gives 9 members, while a size of 1 or less gives 0, which blocks every addition.
        int maxParticipants = OblafenController.getInstance().getMaxAdhocGroupSize() - 1;
        Log.Log("GroupChatContactPickerActivity : maxParticipants=", maxParticipants);
        if ((maxParticipants > 0))
        {
            maxGroupChatMembers = maxParticipants;
        }
        else
        {
            maxGroupChatMembers = 0;
        }
        Log.Log("GroupChatContactPickerActivity : maxParticipants=", maxParticipants,
            ", maxGroupChatMemberCount=", maxGroupChatMembers);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        // getListView is the activity's contact list handled by onListItemClick, distinct from
        // buddyListView, which shows the picked entries and is handled by onItemClick.
        ListView list = getListView();
        list.getEmptyView().setVisibility(View.GONE);
        list.setSelector(R.drawable.transparent);
        list.setDrawSelectorOnTop(true);

        // Loading is posted through ThreadManager with no delay, and readMaxParticipants runs
        // right after; both repeat whenever the activity starts again.
        ThreadManager.post(new GroupChatLoadTask(this), 0);
        readMaxParticipants();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // dismiss dialog if needed before activity is paused to not leak window
        if (maxReachedDialog != null)
        {
            // Dismissing here keeps the reused max-reached dialog from leaking its window when the
            // activity pauses.
            maxReachedDialog.dismiss();
        }
    }

    // --------------------------------------------------------------------
    // Content Loading
    // ---------------------------------------------------------------------
    final void loadContent()
    {
        // Builds contacts by listType: 6, or whenever the controller reports its options off,
        // loads phone numbers converted to SIP URIs; 4, 5 and 7 load buddies filtered on
        // capability 2048; 8 loads the whole contact list keyed by UID; the result is then sorted
        // and copied into displayedContacts.
        Log.logDebug("ContactPickerActivity: loadContent start "+System.currentTimeMillis());
        
        boolean capsAlwaysOn = OblafenController.getInstance().isOblafenOptionsOff();
        
        Log.logDebug("ContactPickerActivity: loadContent is capsAlwaysON: ", capsAlwaysOn," is filter: ",pickerBuilder.listType);

        // get contacts.
        if (pickerBuilder.listType == 6 || capsAlwaysOn)
        {
            // Phone Numbers
            contacts = ContactHelper.getAllPhoneNumbers(getContentResolver());

            // A null result becomes an empty list so the loop and both sorts still run.
            if (contacts == null)
            {
                contacts = new ArrayList(0);
            }
            Iterator it = contacts.iterator();
            while (it.hasNext())
            {
                ContactEntry ce = (ContactEntry) it.next();
                try
                {
                    // A number that fails to format is logged and keeps its previous uri; the loop
                    // moves on to the next entry.
                    String formatedNumber = ContactHelper.formatToSipUri(ce.number);
                    ce.uri = new Uri(formatedNumber);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            java.util.Collections.sort(contacts, new ContactNameComparator3());
        }
        else if (pickerBuilder.listType == 4 || pickerBuilder.listType == 5 || pickerBuilder.listType == 7)
        {
            // Buddies
            List<Uri> uris = ContactHelper.getContactsWithFilterCap(getContentResolver(), 2048);

            buddyListLoaded = true;
            capsEnabled = OblafenController.getInstance().isOblafenOptionsOff();
            // listType chooses the filter flag, 4 → 64, 7 → 1024, 5 → 32; rowMode 1 on type 4 can
            // widen capsEnabled before it is set to false below.
            if (pickerBuilder.listType == 4)
            {
                filterFlags = 64;
                isFiltered = true;
                if (pickerBuilder.rowMode == 1)
                {
                    capsEnabled = capsEnabled || OblafenController.getInstance().isImAlwaysOn();
                }
            }
            else if (pickerBuilder.listType == 7)
            {
                filterFlags = 1024;
                isFiltered = true;
            }
            else
            {
                filterFlags = 32;
                isFiltered = true;
            }
            capsEnabled = false;
            contacts = new ArrayList(uris.size());
            long timeBuddyLoad = System.currentTimeMillis();
            Iterator it = uris.iterator();
            while (it.hasNext())
            {
                ContactEntry ce = new ContactEntry();
                Uri uri = (Uri) it.next();
                ce.uri = uri;
                // Each buddy URI is paired with the contact found by its buddyUID, so rows can
                // show contact details.
                ce.contact = ContactHelper.getContactByUid(getContentResolver(), uri.buddyUID);
                Log.logDebug("ContactPickerActivity: buddy with UID: ", uri.buddyUID, " uri is", uri.getUri());
                contacts.add(ce);
            }
            Log.logDebug("ContactPickerActivity: find buddies duration=", System.currentTimeMillis() - timeBuddyLoad);
        }
        else if (pickerBuilder.listType == 8)
        {
            // For listType 8 each contact becomes an entry whose URI is built from the contact
            // UID, with buddyUID set to that same UID.
            ArrayList contactList = ContactHelper.getContactList(getContentResolver(), 0);

            contacts = new ArrayList(contactList.size());
            Iterator it = contactList.iterator();
            while (it.hasNext())
            {
                Contact contact = (Contact) it.next();
                ContactEntry ce = new ContactEntry();
                ce.uri = new Uri(contact.uid);
                ce.uri.buddyUID = contact.uid;
                ce.contact = contact;
                contacts.add(ce);
            }
        }

        // sort contacts
        java.util.Collections.sort(contacts, new ContactNameComparator3());

        // save contents
        displayedContacts = new ArrayList(contacts.size());
        displayedContacts.addAll(contacts);
        Log.logDebug("ContactPickerActivity: loadContent end "+System.currentTimeMillis());
    }


    // -------------------------------------
    // List Item Implementation
    //--------------------------------
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        Log.Log("GroupChatContactPickerActivity onListItemClick list item clicked !");
        // Positions index contactRowAdapter, the adapter behind the activity's own list.
        ContactEntry entry = (ContactEntry) contactRowAdapter.getItem(position);
        String entryKey = entry.uri.getUri();
        // In this activity selected marks a real row as opposed to a padding row (see
        // isUnselected); whether the contact is chosen is recorded by selectedBuddies, not by this
        // flag.
        entry.selected = true;
        // Preselected contacts cannot be toggled, so taps on them change nothing.
        if (!preselectedUris.containsKey(entryKey))
        {
            // A second tap on a chosen contact deselects it: it leaves the map and the first real
            // picked row with the same URI string is removed.
            if (selectedBuddies.containsKey(entryKey))
            {
                selectedBuddies.remove(entryKey);
                int total = pickedAdapter.getCount();
                for (int i = 0; i < total; i++)
                {
                    ContactEntry pickedEntry = (ContactEntry) pickedAdapter.getItem(i);
                    if (pickedEntry.selected)
                    {
                        String pickedEntryKey = pickedEntry.uri.getUri();
                        if (entryKey.equals(pickedEntryKey))
                        {
                            pickedAdapter.remove(pickedEntry);
                            break;
                        }
                    }
                }
                updateSelectionUi();
            }
            else
            {
                // rowMode 1 or 2 keeps a single pick: earlier picks are removed from the adapter
                // and map before the new contact is tried.
                if (pickerBuilder.rowMode == 1
                        || pickerBuilder.rowMode == 2)
                {
                    // remove any previous selections
                    for (Object previous : selectedBuddies.values())
                    {
                        pickedAdapter.remove((ContactEntry) previous);
                    }
                    selectedBuddies.clear();
                    updateSelectionUi();
                }

                // Preselected URIs count toward the limit; for example with maxGroupChatMembers 4,
                // one preselected and three picked give 4, which is not below 4, so the
                // max-reached dialog appears.
                if (selectedBuddies.size() + preselectedUris.size() < maxGroupChatMembers)
                {
                    boolean isBlocked = OblafenController.isBlockedUri(entryKey);
                    Log.Log("GroupChatContactPickerActivity trying adding user [uri=" + entryKey
                            + ", isBlocked=" + isBlocked + "]");
                    // The same listener performs the add either right away for unblocked contacts
                    // or after the unblock confirmation; the direct call passes a null dialog and
                    // 0.
                    DialogInterface.OnClickListener listener = new GroupChatAddContactListener(this, entryKey, entry);
                    if (isBlocked)
                    {
                        // show unblock dialog
                        Uri uri = new Uri(entryKey);
                        // The display name for the unblock prompt comes from the contact found by
                        // this URI.
                        Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(),
                                uri);
                        String displayName = contact.displayName;
                        BeamDialog.showUnblockBeforeActionDialog(this, displayName, uri, listener);
                    }
                    else
                    {
                        listener.onClick(null, 0);
                    }
                }
                else
                {
                    // maximum number of participants reached
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.beamdialog_warning));
                    builder.setMessage(getString(R.string.group_contact_picker_reach_max));
                    builder.setNegativeButton(getString(R.string.dialog_ok), new GroupChatDismissListener(this));
                    // The dialog is created once and reused on later hits, and shown only when not
                    // already on screen, so repeated taps don't stack dialogs.
                    if (maxReachedDialog == null)
                    {
                        maxReachedDialog = builder.create();
                    }
                    if (!maxReachedDialog.isShowing())
                    {
                        maxReachedDialog.show();
                    }
                }
            }
            // Redraws the contact rows so their chosen state matches the maps after any add or
            // remove.
            contactRowAdapter.notifyDataSetInvalidated();
        }
    } 
    // --------------------------------------------------------------------
    // OblafenServiceListener Implementation
    // ---------------------------------------------------------------------
    @Override
    public void onServiceCapsUpdated(boolean isOnline, Uri uri, int caps)
    {
        // Reloads only in buddy mode and when the URI's stored caps differ from the update;
        // loadContent runs within this callback, then GroupChatSetupTask is posted to handler.
        Log.logDebug("ContactPickerActivity: onServiceCapsUpdated");
        // potential long running task so refresh only if buddy list loaded
        if (buddyListLoaded && uri.serviceCaps != caps)
        {
            // refresh list
            loadContent();
            handler.post(new GroupChatSetupTask(this));
        }
    }

    // --------------------------------------
    // Private Implementation
    // --------------------------------------
    final void updateSelectionUi()
    {
        // The count includes preselected URIs; for example two preselected and one picked shows
        // "3" and enables the participants icon.
        int selected = getSelectedCount();
        ViewUtils.setViewEnabledState(this, participantsIcon, selected > 0);
        ((TextView) findViewById(R.id.selected_buddy_count)).setText(String.valueOf(selected));
        refreshPickedList();
    }

    private int getSelectedCount()
    {
        return selectedBuddies.size() + preselectedUris.size();
    }
    
    private void refreshPickedList()
    {
        // remove not selected and append empty slots if needed
        boolean isModified = removeUnselectedEntries();
        // Padding rows are stripped first so they never pile up, then added back to reach three
        // rows; for example one real entry gets two empty rows, while five real entries get none.
        int count = pickedAdapter.getCount();
        if (count < 3)
        {
            int total = 3 - count; 
            for (int i = 0; i < total; i++)
            {
                pickedAdapter.add(newEmptyEntry());
            }
            isModified = true;
        }

        Log.Log("GroupChatContactPickerActivity refreshPickedContactList isModified=" + isModified);
        if (isModified)
        {
            Log.logDebug("GroupChatContactPickerActivity: refreshPickedContactList: modified: total  ", pickedAdapter.getCount());
            // Both notifications are sent only when an entry was removed or padding added, so
            // unchanged lists are not redrawn.
            pickedAdapter.notifyDataSetChanged();
            pickedAdapter.notifyDataSetInvalidated();
        }
        
    }

    /**
     * Removes every padding row and reports whether any was removed; the reverse loop keeps the
     * indexes of rows not yet visited stable as entries are dropped.
     */
    private boolean removeUnselectedEntries()
    {
        boolean result = false;
        // remove not selected entries
        int total = pickedAdapter.getCount();

        // iterate from the last to not change the sequence and avoid index
        // shifting
        for (int i = total - 1; i >= 0; i--)
        {
            ContactEntry entry = (ContactEntry) pickedAdapter.getItem(i);
            if (isUnselected(entry))
            {
                pickedAdapter.remove(entry);
                result = true;
            }
        }

        return result;
    }

    /**
     * Padding rows are the entries built by newEmptyEntry with selected false.
     */
    private boolean isUnselected(ContactEntry entry)
    {
        // empty entries are not counted
        return entry.selected == false;
    }

    /**
     * The padding entry has no uri, so callers check isUnselected before reading entry.uri, as
     * onItemClick does.
     */
    private ContactEntry newEmptyEntry()
    {
        ContactEntry entry = new ContactEntry();
        entry.selected = false;
        return entry;
    }

    // --------------------------------------------------
    // OnItemClickListener Implementation
    //---------------------------------------------------
    @Override
    public void onItemClick(AdapterView av, View v, int position, long id)
    {
        
        // Taps on the picked list only remove picks: padding rows and preselected URIs are
        // ignored, and an entry present in selectedBuddies leaves both the map and the list.
        ContactEntry entry = (ContactEntry) pickedAdapter.getItem(position);
        Log.logDebug("GroupChatContactPickerActivity: onItemClicked!");
        if (!isUnselected(entry))
        {
            Log.logDebug("GroupChatContactPickerActivity: not pading entry cliecked!");
            if (!preselectedUris.containsKey(entry.uri.getUri()))
            {
                Log.logDebug("GroupChatContactPickerActivity: not preselected entry cliecked!");
                String key = entry.uri.getUri();
                if (selectedBuddies.containsKey(key))
                {
                    // remove it from hash and lists
                    selectedBuddies.remove(key);
                    pickedAdapter.remove(entry);
                    updateSelectionUi();
                    pickedAdapter.notifyDataSetChanged();
                    pickedAdapter.notifyDataSetInvalidated();
                    contactRowAdapter.notifyDataSetInvalidated();
                }
            }
        }
        
    }
    

    //------------------------------------------------------
    // OnEditorActionListener Implementation
    //------------------------------------------------------
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only IME_ACTION_UNSPECIFIED is consumed, by hiding the keyboard; other actions return
        // false so the default editor handling runs.
        boolean handled = true;// return false to execute next action listener
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
        {
            subjectComposer.hideKeyboard();
        }
        else
        {
            handled = false;
        }
        return handled;
    }


    //------------------------------------------------------
    // Private Implementation
    //------------------------------------------------------
    private void submitResult()
    {
        // The result holds only the URIs in selectedBuddies, in the map's unspecified iteration
        // order, plus the builder and the subject text; nothing is set and the activity stays open
        // when the subject check fails or no contact is in the map.
        Intent result = new Intent();
        //get subject
        String subject = subjectComposer.getText().toString();
        // isMandatory is true when the subject is empty or only whitespace; it blocks submission
        // only if the resource flag requires a subject and minSelection is not 0.
        boolean isMandatory = subject == null || subject.trim().length() == 0;
        boolean needSubject = getResources().getBoolean(R.bool.is_group_chat_subject_mandatory);
        if (isMandatory && needSubject && pickerBuilder.minSelection != 0)
        {
            UIController.showMessage(getResources().getString(R.string.dialog_info), getResources().getString(R.string.group_contact_picker_title_selected_message));
        }
        else if (selectedBuddies.size() > 0)
        {
            Set s = selectedBuddies.entrySet();
            ArrayList<Uri> uris = new ArrayList(s.size());
            Iterator it = s.iterator();
            while (it.hasNext())
            {
                Map.Entry me = (Map.Entry) it.next();
                ContactEntry ce = (ContactEntry) me.getValue();
                uris.add(ce.uri);
            }
            result.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT", uris);
            result.putExtra("EXTRA_CONTACT_PICKER_BUILDER", pickerBuilder);
            result.putExtra("EXTRA_GROUP_CHAT_SUBJECT", subject);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    // --------------------------------------------------------
    //  - View.OnClickListener Implementation
    //---------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The keyboard is hidden first; preselected URIs alone do not count, so with an empty
        // selectedBuddies the none-selected message is shown instead of submitting.
        if (id == R.id.bottom_bar_start_button)
        {
            hideKeyboard();
            if (selectedBuddies.size() == 0)
            {
                // no contact is selected. show a message
                UIController.showMessage(getResources().getString(R.string.dialog_info), getResources().getString(R.string.group_contact_picker_none_selected_message));
            }
            else
            {
                submitResult();
            }
        }
        else if (id == R.id.back_to_call_btn)
        {
            // Opens the call screen and closes the picker so the user goes back to the ongoing
            // call.
            TimeFormatter.openCallScreenDefault(this);
            finish();
        }
        else if (id == R.id.group_chat_close_button)
        {
            finish();
        }
        else if (id == R.id.group_chat_subject_area)
        {
            Log.Log("GroupChatContactPickerActivity: onClick: R.id.group_chat_subject_area");
            //bring up keyboard
            subjectComposer.showKeyboard();
        }
        //Launch emoticon panel
        else if (id == R.id.emoticons_subject)
        {
            // The emoticon button swaps to the keyboard icon, shows the panel and hides the
            // keyboard; the keyboard button below does the reverse.
            toggleEmoticonKeyboardIcon(true);
            toggleEmoticonPanel(true);
            subjectComposer.hideKeyboard();
        }
        else if (id == R.id.keyboard_emoticon_icon_button)
        {
            toggleEmoticonKeyboardIcon(false);
            toggleEmoticonPanel(false);
            subjectComposer.showKeyboard();
        }
        else if (id == R.id.group_chat_subject_composer)
        {
            Log.Log("GroupChatContactPickerActivity: onClick: R.id.group_chat_subject_composer");
            // Tapping the composer shows the keyboard only when hidden and switches the icon back
            // to the emoticon button.
            if(!subjectComposer.isKeyboardShown())
            {
                subjectComposer.showKeyboard();
            }
            toggleEmoticonKeyboardIcon(false);
        }
    }

    /**
     * Exactly one of the two icons is visible: true shows the keyboard button, false shows the
     * emoticon button.
     */
    public void toggleEmoticonKeyboardIcon(boolean showKeyBoardButton)
    {
        Log.Log("ChatActivity: toggleEmoticonKeyboardIcon:");

        if (!showKeyBoardButton)
        {
            emoticonsSubjectIcon.setVisibility(View.VISIBLE);
            keyboardEmoticonIcon.setVisibility(View.GONE);
        }
        else
        {
            emoticonsSubjectIcon.setVisibility(View.GONE);
            keyboardEmoticonIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard()
    {
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * The emoticon fragment is added only when none with the tag exists, so reopening the panel
     * reuses it; closing only hides the container.
     */
    public void toggleEmoticonPanel(boolean showEmoticonPanel)
    {
        if (showEmoticonPanel)
        {
            findViewById(R.id.emoticon_container).setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The fragment is added only the first time the panel opens. Hiding the panel only
            // changes visibility.
            if (fragmentManager.findFragmentByTag("HELLO") == null)
            {
                fragmentTransaction.add(R.id.emoticon_container, EmoticonGroupSubjectFragment.newInstance(), "HELLO");
                fragmentTransaction.commit();
            }
        }
        else
        {
            findViewById(R.id.emoticon_container).setVisibility(View.GONE);
        }
    }
    
    
    public void onEmoticonPicked(String emoticon)
    {
        Log.Log("GroupChatContactPickerActivity: onEmoticonPicked: emoticon=", emoticon);

        if (subjectComposer != null)
        {
            // The emoticon is trimmed and inserted at the cursor with a space before it when
            // needed; for example "hi" + "there" with the cursor at 2 and ":)" becomes "hi
            // :)there" with the cursor at 3 + 2 = 5.
            int cursorPos = subjectComposer.getSelectionStart();
            String composerText = subjectComposer.getText().toString();
            String before = null;
            String after = composerText.substring(cursorPos, composerText.length());
            String temp = composerText.substring(0, cursorPos);
            if (temp.length() > 0 && temp.substring(temp.length() - 1).equals(" "))
            {
                before = temp;
            }
            else if (!TextUtils.isEmpty(temp))
            {
                // add space
                before = temp + " ";
            }
            else
            {
                before = temp;
            }
            composerText = before + emoticon.trim() + after;

            subjectComposer.setText(UIController.getRichText(getContext(), composerText));
            // move the cursor after the inserted emoticons
            int newSelection = Math.min(before.length() + emoticon.trim().length(), subjectComposer.getText().length());

            subjectComposer.setSelection(newSelection);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;

        // Back closes an open emoticon panel first and otherwise finishes the activity, returning
        // true in both cases; other keys are handed to the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if(findViewById(R.id.emoticon_container).getVisibility() == View.VISIBLE)
                {
                   findViewById(R.id.emoticon_container).setVisibility(View.GONE); 
                }
                else
                {
                    finish();
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
