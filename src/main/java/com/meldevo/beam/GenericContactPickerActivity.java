/*
 * Lets the user pick contacts from a loaded list, mirrors the picks in a second list that is
 * padded with empty rows, and returns the chosen URIs with a chat subject to the caller. start
 * launches it with a serialized ContactPickerBuilder. onCreate seeds the picked list from the
 * builder's URI lists. onStart posts a ContactPickerLoadTask and reads the group size limit, and
 * loadContent builds a sorted contact list chosen by the builder's listType. The selectedContacts
 * and preselectedUris maps, keyed by URI string, are shared by both click handlers,
 * refreshSelectionUi, submitSelection and the picked-list adapter.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatHistoryBuddyAdapterTest;
import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.Uri;

public class GenericContactPickerActivity extends OblafenListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    ContactListRowAdapter contactListAdapter;

    ChatHistoryBuddyAdapterTest pickedContactAdapter;
    /**
     * Current picks, keyed by Uri.getUri() and mapped to their ContactEntry; these are the URIs
     * submitSelection returns, and the same map is handed to the picked-list adapter through
     * setMaps.
     */
    final HashMap selectedContacts = new HashMap();
    final HashMap pickedContacts = new HashMap();
    /**
     * URIs from builder.selectedContacts, keyed the same way; they count toward the limit, but
     * both click handlers ignore them, so the user cannot remove them.
     */
    final HashMap preselectedUris = new HashMap();

    ContactPickerBuilder pickerBuilder;
    boolean showAllContacts = true;
    List contacts;
    int filterFlags;
    boolean buddiesLoaded;
    private boolean capsRequested;
    private List sortedContacts;

    String preselectedMessage;
    
    private AlertDialog warningDialog;

    private ListView buddyListView;
    
    /**
     * Stays 0 until updateMaxParticipants runs in onStart, so until then the capacity check in
     * onListItemClick rejects every new pick.
     */
    private int maxGroupChatMembers = 0;

	private ImageView chatIcon;

	/**
	 * Holds the last state passed to animateSubjectArea, so the slide animation runs only when
	 * that state changes.
	 */
	private boolean subjectAreaOpen = false;

	private CustomEditText subjectEditText;
	

    /**
     * The request code is builder.maxSelection, so the caller's onActivityResult receives that
     * value as its requestCode; the slide-up transition pairs with the slide-down played in
     * finish.
     */
    public static void start(Fragment fragment, ContactPickerBuilder builder) {
        Intent intent = new Intent(fragment.getActivity(), GenericContactPickerActivity.class);
        intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        fragment.startActivityForResult(intent, builder.maxSelection);

        fragment.getActivity().overridePendingTransition(R.anim.activity_slide_up,R.anim.activity_stand_still);
    }

	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.generic_contact_picker_extended);
        TimeFormatter.refreshBackToCallBar(this, this);
        // The builder must be in the intent, as start puts it there; every later step reads it.
        pickerBuilder = (ContactPickerBuilder)getIntent().getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");

        //Get preselected contacts
        List preselectedContacts = new ArrayList();
        if (pickerBuilder.selectedContacts!=null)
        {
            // These URIs go only into preselectedUris and the displayed list, not into
            // selectedContacts, so they are shown and counted but not returned by submitSelection.
            for (Iterator iterator = pickerBuilder.selectedContacts.iterator(); iterator.hasNext();)
            {
                Uri uri = (Uri)iterator.next();
                preselectedUris.put(uri.getUri(), uri);
                ContactEntry picked = new ContactEntry();
                picked.uri = uri;
                picked.filled = true;
                preselectedContacts.add(picked);
            }
        }

        // Unlike the entries above, these go into selectedContacts, so onItemClick can remove them
        // and submitSelection returns them; filled is true so the padding logic keeps them.
        if (pickerBuilder.excludedContacts!=null)
        {
            for (Iterator iterator = pickerBuilder.excludedContacts.iterator(); iterator.hasNext();)
            {
                Uri uri = (Uri)iterator.next();
                ContactEntry picked = new ContactEntry();
                picked.uri = uri;
                picked.filled = true;

                selectedContacts.put(uri.getUri(), picked);
                preselectedContacts.add(picked);
            }
        }

        preselectedMessage = getResources().getString(R.string.group_contact_picker_preselected_message);


        // find the views
        chatIcon = (ImageView) findViewById(R.id.participants_chat_icon);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.start_btn).setOnClickListener(this);

        // The icon starts disabled, and refreshSelectionUi enables it once the count is above
        // zero.
        TimeFormatter.setViewEnabled(this, chatIcon, false);
        
        subjectEditText = (CustomEditText) findViewById(R.id.subject);
        if (subjectEditText != null) {
			subjectEditText.setOnEditorActionListener(this);
		}


        buddyListView = (ListView)(findViewById(R.id.group_chat_select_buddy_list));
        buddyListView.setOnItemClickListener(this);
        // Order matters: the picked adapter must exist before refreshSelectionUi, which calls
        // refreshPickedContactList on it.
        loadPickedList(preselectedContacts);
        refreshSelectionUi();
    }

    @Override
	public void finish() {
		super.finish();
		// Runs after super.finish so that every exit, including the close button, slides down to
		// mirror the slide-up in start.
		overridePendingTransition(R.anim.activity_stand_still,R.anim.activity_slide_down);
    }

    private void loadPickedList(List preselectedContacts)
    {
        if (pickedContactAdapter!=null)
        {
            pickedContactAdapter.clear();
        }
        // Any previous adapter is cleared first; the new one gets both maps and is then padded to
        // three rows by refreshPickedContactList.
        pickedContactAdapter = new ChatHistoryBuddyAdapterTest(this, R.layout.chat_history_group_chat_buddy_row_test, preselectedContacts, 3);
        pickedContactAdapter.setMaps(selectedContacts, preselectedUris);

        buddyListView.setAdapter(pickedContactAdapter);

        refreshPickedContactList();
    }



    private void updateMaxParticipants()
    {
        OblafenController controller = OblafenController.getInstance();
        // For example, a group size of 5 gives 4 members; a size of 1 or less gives 0 or a
        // negative value, which is stored as 0 and blocks every addition.
        int maxParticipants = controller.getMaxAdhocGroupSize()-1;

        Log.log("GroupChatContactPickerActivity : maxParticipants=", maxParticipants);
        if (maxParticipants>0)
        {
            maxGroupChatMembers = maxParticipants;
        }
        else
        {
            maxGroupChatMembers = 0;
        }
        Log.log("GroupChatContactPickerActivity : maxParticipants=", maxParticipants, ", maxGroupChatMemberCount=", maxGroupChatMembers);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        ListView lv = getListView();

        // The empty view is hidden while the contacts load in the background.
        lv.getEmptyView().setVisibility(View.GONE);

        lv.setSelector(R.drawable.gen_selector);

        lv.setDrawSelectorOnTop(true);


        // Posted with no delay through ThreadManager; the group limit is read right after posting,
        // without waiting for the load.
        ThreadManager.post(new ContactPickerLoadTask(this), 0);

        updateMaxParticipants();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (warningDialog!=null)
        {
                warningDialog.dismiss();
        }
    }


    final void loadContent() {
        Log.logDebug("ContactPickerActivity: loadContent start "+System.currentTimeMillis());

        OblafenController controller = OblafenController.getInstance();

        // When this is true, the full phone-number list in the else branch is used whatever
        // listType says.
        final boolean capsAlwaysOn = controller.isOblafenOptionsOff();

        Log.logDebug("ContactPickerActivity: loadContent is capsAlwaysON: ", capsAlwaysOn, " is filter: ", pickerBuilder.listType);

        // listType 6 or options off gives all phone numbers, 8 gives the device contact list, and
        // 4, 5 and 7 give buddies filtered by capability.
        if (pickerBuilder.listType != 6 && !capsAlwaysOn) {
            if (pickerBuilder.listType == 8) {
				ArrayList<Contact> emailContactList = ContactHelper.getContactList(getContentResolver(), 0);
				contacts = new ArrayList(emailContactList.size());
				for (Contact contact : emailContactList) {
	                ContactEntry contactEntry = new ContactEntry();
	                // Both the Uri and its buddyUID are built from the contact's uid.
	                contactEntry.uri = new Uri(contact.uid);
	                contactEntry.uri.buddyUID = contact.uid;
	                contactEntry.contact = contact;
					contacts.add(contactEntry);
				}
			} else  if (pickerBuilder.listType == 4
                    || pickerBuilder.listType == 5
					|| pickerBuilder.listType == 7) {
            	//We'll be comparing to buddy caps
            	long startTime = System.currentTimeMillis();

                Uri[] capableUris = controller.getBuddyListService().getCapableUris(2048);

                // Setting this lets onServiceCapsUpdated reload this list when capabilities
                // change.
                capsRequested = true;
                showAllContacts = controller.isOblafenOptionsOff();

                // Type 4 sets filterFlags to 64, type 7 to 1024 and type 5 to 32; whatever is
                // computed here, showAllContacts ends the branch as false because of the
                // assignment below.
                if (pickerBuilder.listType == 4)
                {
	                filterFlags = 64;
	                if (pickerBuilder.rowMode == 1)
	                {
	                    showAllContacts = showAllContacts || controller.isImAlwaysOn();
	                }
                }

                else if (pickerBuilder.listType == 7)
                {
                	filterFlags = 1024;
                }
                else
                {
                    filterFlags = 32;
                }

                buddiesLoaded = true;

                showAllContacts = false;

                contacts = new ArrayList(capableUris.length);
                long start = System.currentTimeMillis();
                for (int i = 0; i < capableUris.length; i++) {
                    Uri uri = capableUris[i];
                    // URIs without a buddyUID, or whose contact lookup is null or isUnknown, are
                    // skipped, so contacts can be shorter than capableUris.
                    if (uri.buddyUID!=null)
                    {
	                    ContactEntry contactEntry = new ContactEntry();
	                    contactEntry.uri = uri;
	                    contactEntry.contact = ContactHelper.getContactByUid(getContentResolver(), uri.buddyUID);
	                    Log.logDebug("ContactPickerActivity: uid=", uri.buddyUID, ", uri=", uri.getUri());
	                    if (contactEntry.contact != null && !contactEntry.contact.isUnknown) {
	                        contacts.add(contactEntry);
	                    }
                    }
                }

                Log.logDebug("ContactPickerActivity: find buddies duration=", (System.currentTimeMillis()-start), ", total duration=",System.currentTimeMillis()-startTime);
            }
        } else {
        	contacts = ContactHelper.getAllPhoneNumbers(getContentResolver());
            // A null result becomes an empty list so that the sort and copy below still work.
            if (contacts == null) {
            	contacts = new ArrayList(0);
            }
        }

        Collections.sort(contacts, new ContactNameComparator());

        // sortedContacts is a separate list holding the same sorted entries, so adding to or
        // removing from one list leaves the other unchanged.
        sortedContacts = new ArrayList(contacts.size());
        sortedContacts.addAll(contacts);

        Log.logDebug("ContactPickerActivity: loadContent end "+System.currentTimeMillis(),", size=", contacts.size());
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        Log.log("GroupChatContactPickerActivity onListItemClick list item clicked !");
        ContactEntry picked = (ContactEntry) contactListAdapter.getItem(position);
        final String pickedUriStr = picked.uri.getUri();
        picked.filled = true;
        // Preselected URIs are locked: a click on one changes nothing beyond setting filled.
        if (!preselectedUris.containsKey(pickedUriStr))
        {
            // Clicking a contact that is already selected toggles it off, and only the first
            // filled picked-list entry with the same URI string is removed.
            if (selectedContacts.containsKey(pickedUriStr))
            {
                selectedContacts.remove(pickedUriStr);
                int count = pickedContactAdapter.getCount();
                for (int i = 0; i < count; i++)
                {
                    final ContactEntry listPickedEntry = (ContactEntry) pickedContactAdapter
                            .getItem(i);
                    if (listPickedEntry.filled
                            && pickedUriStr.equals(listPickedEntry.uri.getUri()))
                    {
                        pickedContactAdapter.remove(listPickedEntry);
                        break;
                    }
                }

                refreshSelectionUi();
            }
            else
            {
                // Row modes 1 and 2 empty the selection map before adding; only the map is cleared
                // here, not the picked-list adapter.
                if (pickerBuilder.rowMode == 1 || pickerBuilder.rowMode == 2)
                {
                    selectedContacts.clear();
                }
                // Example: a limit of 4 with one preselected and two selected gives 3 < 4, so the
                // pick goes ahead; with three selected, 4 < 4 fails and the warning shows instead.
                if (selectedContacts.size()+preselectedUris.size()<maxGroupChatMembers)
                {
                		final boolean isBlockedUri = OblafenController.isBlockedUri(pickedUriStr);
                        Log.log("GroupChatContactPickerActivity trying adding user [uri=" + pickedUriStr + ", isBlocked=" + isBlockedUri + "]");

                        // The add itself happens in ContactPickerAddListener, called directly with
                        // a null dialog and 0 when the URI is not blocked, or from the unblock
                        // dialog when it is.
                        DialogInterface.OnClickListener onClickListener = new ContactPickerAddListener(this, pickedUriStr, picked);

                        if (isBlockedUri) {
                            Uri uri = new Uri(pickedUriStr);
                            Contact contact = ContactHelper.getContactByUri(getContentResolver(), uri);
                            BeamDialog.showUnblockBeforeActionDialog(this, contact.displayName, uri, onClickListener);
                        } else {
                        	onClickListener.onClick(null, 0);
                        }
                }
                else
                {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle(getString(R.string.beamdialog_warning));

                        alertDialogBuilder.setMessage(getString(R.string.group_contact_picker_reach_max));

                        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_ok), new ContactPickerDismissListener(this));

                        // The dialog is built once and reused; the isShowing check keeps it from
                        // being shown twice, and onPause dismisses it.
                        if (warningDialog==null)
                        {
                                warningDialog = alertDialogBuilder.create();
                        }

                        // show dialog
                        if (!warningDialog.isShowing())
                        {
                                warningDialog.show();
                        }


                }
            }
            // Runs for every click on a contact that is not preselected, so the rows redraw after
            // the selection map changes.
            contactListAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean isRoaming, Uri uri, int caps) {
        Log.logDebug("ContactPickerActivity: onServiceCapsUpdated");
        // Only the capability-filtered list types set capsRequested, and a reload happens only
        // when the reported caps differ from uri.serviceCaps; loadContent runs on the calling
        // thread before the setup task is posted to handler.
        if (capsRequested && uri.serviceCaps != caps) {
                loadContent();
                handler.post(new ContactPickerSetupTask(this));
        }
    }



    final void refreshSelectionUi()
    {
        int selectedContacts = this.selectedContacts.size();
        // Preselected URIs count here. Example: one preselected and one selected gives 2, so the
        // title area hides and the subject area opens.
        int contactCount = selectedContacts+preselectedUris.size();

        if (contactCount>=2) {
			findViewById(R.id.title_area).setVisibility(View.GONE);
			findViewById(R.id.subject_area).setVisibility(View.VISIBLE);
			animateSubjectArea(true);
		} else {
			findViewById(R.id.title_area).setVisibility(View.VISIBLE);
			findViewById(R.id.subject_area).setVisibility(View.GONE);
			animateSubjectArea(false);
		}

        // The start button and chat icon are enabled only when at least one contact is counted.
        TimeFormatter.setViewEnabled(this, findViewById(R.id.start_btn), contactCount>0);
        TimeFormatter.setViewEnabled(this, chatIcon, contactCount>0);
        ((TextView)findViewById(R.id.selected_buddy_count)).setText(String.valueOf(contactCount));

        refreshPickedContactList();
    }

    private void refreshPickedContactList(){
            // Padding is stripped and then re-added, so the list always has at least three rows.
            // Example: one real entry gets 2 padding rows; four real entries get none.
            boolean isModified = removePaddingEntries();
            int paddingCount = pickedContactAdapter.getCount();
            if (paddingCount<3)
            {
                paddingCount = 3-paddingCount;
                for (int i = 0; i < paddingCount; i++) {
                        pickedContactAdapter.add(createPaddingEntry());
                }
                isModified = true;
            }


            Log.log("GroupChatContactPickerActivity refreshPickedContactList isModified="+isModified);
            // The adapter is notified only when rows were removed or added.
            if (isModified) {
                Log.logDebug("GroupChatContactPickerActivity: refreshPickedContactList: modified: total  ", pickedContactAdapter.getCount());
                pickedContactAdapter.notifyDataSetChanged();
                pickedContactAdapter.notifyDataSetInvalidated();
                }
        }

    private boolean removePaddingEntries()
    {
        boolean isModified = false;
        int count = pickedContactAdapter.getCount();
        // Walks from the end so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = count-1; i >= 0; i--) {
            ContactEntry listPickedEntry = (ContactEntry) pickedContactAdapter.getItem(i);
            if (isPaddingEntry(listPickedEntry)) {
                pickedContactAdapter.remove(listPickedEntry);
                isModified = true;
            }
        }
        return isModified;
    }


    private boolean isPaddingEntry(ContactEntry listPickedEntry)
    {
        // Unfilled entries are padding, so every real entry must have filled set to true, as
        // onCreate and onListItemClick do.
        return !listPickedEntry.filled;
    }

    private ContactEntry createPaddingEntry() {
        ContactEntry padding = new ContactEntry();
        padding.filled = false;
        return padding;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles clicks in the picked list, not in the contact list handled by onListItemClick.
        ContactEntry listPickedEntry = (ContactEntry) pickedContactAdapter.getItem(position);
Log.logDebug("GroupChatContactPickerActivity: onItemClicked!");
        if (!isPaddingEntry(listPickedEntry))
        {
Log.logDebug("GroupChatContactPickerActivity: not pading entry cliecked!");
            // Padding and preselected rows are ignored; only entries found in selectedContacts are
            // removed, which includes those from builder.excludedContacts.
            if (!preselectedUris.containsKey(listPickedEntry.uri.getUri())) {
Log.logDebug("GroupChatContactPickerActivity: not preselected entry cliecked!");
                final String pickedUriStr = listPickedEntry.uri.getUri();
                if (selectedContacts.containsKey(pickedUriStr))
                {
                    selectedContacts.remove(pickedUriStr);
                    pickedContactAdapter.remove(listPickedEntry);
                    refreshSelectionUi();
                    pickedContactAdapter.notifyDataSetChanged();
                    pickedContactAdapter.notifyDataSetInvalidated();
                    contactListAdapter.notifyDataSetInvalidated();
                }

            }
        }
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
        // IME_NULL is the action id reported for the Enter key when no editor action applies.
        if (actionId == EditorInfo.IME_NULL) {
            subjectEditText.onEnterKey();
            handled = true;
        }
		return handled;
	}


	private void submitSelection() {
		Intent result = new Intent();
		
		String subject = subjectEditText.getText().toString();
		
		boolean hasNoSubject = (subject == null || subject.trim().isEmpty());
		boolean isSubjectMandatory = getResources().getBoolean(R.bool.is_group_chat_subject_mandatory);
		
		
		// Only selectedContacts is counted here, not the preselected URIs that refreshSelectionUi
		// adds; whether the subject is required comes from a boolean resource.
		if (selectedContacts.size() >= 2 && hasNoSubject && isSubjectMandatory) {
            UIController.showMessage(getResources().getString(R.string.dialog_info), getResources().getString(R.string.group_contact_picker_title_selected_message));
		} else {
			// With no selected contacts nothing happens: no result is set and the activity stays
			// open.
			if (selectedContacts.size()>0)
			{
	            // The result order follows HashMap iteration, not the order in which contacts were
	            // picked.
	            ArrayList<Uri> arr = new ArrayList(selectedContacts.size());
	            for (Iterator iterator = selectedContacts.entrySet().iterator(); iterator.hasNext();)
	            {
	                Map.Entry next = (Map.Entry)iterator.next();
	                arr.add(((ContactEntry)next.getValue()).uri);
	            }
	            result.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT", arr);
	            // The builder goes back with the result alongside the URIs and the subject text.
	            result.putExtra("EXTRA_CONTACT_PICKER_BUILDER", pickerBuilder);
	            result.putExtra("EXTRA_GROUP_CHAT_SUBJECT", subject);
	            setResult(RESULT_OK, result);
	            finish();
			}
		}
	}


	@Override
	public void onClick(View clickedView) {
        final int id = clickedView.getId();

        // Close and back-to-call both finish; back-to-call opens the call screen first.
        if (id == R.id.start_btn) {
            submitSelection();
        } else if (id == R.id.back_to_call_btn) {
            TimeFormatter.openCallScreenDefault(this);
            finish();
        } else
       		if (id == R.id.close_btn) {
			finish();
		}
	}

	private void animateSubjectArea(final boolean open) {
		Log.log("GenericContactPickerActivity: animSelectedContactArea: open=", open);
		// The same ViewSlideAnimation is started for both opening and closing, and only when the
		// state changes.
		if (subjectAreaOpen!=open) {
			final View selectedContactList = findViewById(R.id.selected_contact_list);
			selectedContactList.startAnimation(new ViewSlideAnimation(this, selectedContactList, 500));
		    subjectAreaOpen = open;
		}
	}

}
