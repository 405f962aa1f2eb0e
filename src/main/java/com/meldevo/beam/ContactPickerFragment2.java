/*
 * Shows a picker list of contacts, phone numbers or group chats and returns the chosen URIs to the
 * hosting activity as an activity result. The ContactPickerBuilder in the activity intent drives
 * everything: its rowMode and requestCode pick the titles and selection behaviour, and its
 * listType picks the source that loadContent reads. loadContent fills contactList, sorts it, keeps
 * a de-duplicated copy in fullEntryList, then groups entries into letter sections whose list
 * positions feed the side index. Selections live in selectedEntries, keyed by URI string, and are
 * sent back by finishPicker. Starting the screen, typing in the search box, clearing the search
 * and switching the filter tabs each create a new ContactListLoadTask2 and run it through
 * loadThread.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryHandler;

public class ContactPickerFragment2 extends ListFragment implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener, OnKeyboardEventListener,
        com.meldevo.portal.controllers.ActionCallback {
    /**
     * Log tag shared by most log calls in this class.
     */
    private static final String LTAG = "ContactPickerFragment";
    private TextView okButton;
    private View showAllContactView;
    private TextView showAllContactDesc;
    private View showJoynContactView;
    private TextView showJoynContactDesc;
    private View filterArea;
    ProgressBar progressBar;
    CustomEditText searchBox;
    ContactPickerAdapter adapter;
    ContactPickerBuilder builder;
    /**
     * Remote URIs read from the intent in the general row mode; nothing else in this class reads
     * them.
     */
    private ArrayList remoteUris;
    /**
     * Capability bit mask for the current capability list: 64 for listType 4, 1024 for 7, 128 for
     * 10, and 32 for 5 and 9.
     */
    int serviceFilter;
    /**
     * Entries for the current load, rebuilt by each loadContent call; sorted unless rowMode is 4,
     * and with selfEntry first when builder.showSelf is set.
     */
    List contactList;
    /**
     * Synthetic row for the local user; its own selected flag is toggled directly instead of going
     * through selectedEntries.
     */
    final com.meldevo.ContactEntry selfEntry = ContactEntry.createSelfEntry();
    /**
     * Copy of the last non-empty contactList with duplicate numbers and URIs removed; it is kept
     * as-is when a load returns no entries.
     */
    private List fullEntryList;
    /**
     * When true, selecting an entry (outside rowMode 4) asks ContactHelper to refresh that entry's
     * service capabilities.
     */
    private boolean statusPending;
    boolean loading;
    /**
     * Set once a capability-based list has been loaded; until then onServiceCapsUpdated does not
     * reload.
     */
    private boolean capsReady;
    /**
     * Touch offset along the side index, in pixels, that updateSideIndexScroll maps to a letter.
     */
    float scrollOffset;
    /**
     * Current selection, keyed by URI string (or group session id in rowMode 4) and mapped to its
     * ContactEntry.
     */
    final HashMap selectedEntries = new HashMap();
    /**
     * URIs passed in by the builder as already selected, keyed by URI string; clicks on these rows
     * are ignored.
     */
    final HashMap preselectedUris = new HashMap();
    final HashMap pendingUris = new HashMap();
    /**
     * Handler bound to the looper of the thread that creates the fragment; used to post list
     * refresh and state restore tasks.
     */
    final Handler uiHandler = new Handler();
    private ContentLoadedListener listener;
    /**
     * Whether all contacts are listed regardless of capability; set during capability loads from
     * the IM_MESSAGE_STATUS preference.
     */
    boolean includeAll = true;
    /**
     * Current trimmed search text, used by loadContent for the text-filtered and phone-number
     * sources.
     */
    private String filterText;
    /**
     * listType to restore when the search is cancelled; -1 until the general row mode or a filter
     * tab sets it.
     */
    private int savedFilter = -1;
    /**
     * Holder of the most recent load task; interrupted before each replacement.
     */
    private Thread loadThread;
    /**
     * Entries of each section, keyed by section index in display order.
     */
    SparseArray sectionEntries;
    ArrayList sectionTitles;
    /**
     * Section keys in display order, one per side index tab; "#" is always last when present.
     */
    private ArrayList indexLetters;
    private LinearLayout sideIndex;
    private LinearLayout sideIndexScroller;
    private RelativeLayout alphaBar;
    /**
     * Number of side index tabs, used to convert a touch offset into a tab index.
     */
    private int indexCount;
    private int sideIndexHeight;
    /**
     * List position of each section's header row, keyed by section letter.
     */
    private HashMap sectionPositions;
    /**
     * Tab index of the previous side index update, so the highlight only fades in when the tab
     * changes.
     */
    private int lastSideIndex;

    /**
     * The hosting activity must implement ContentLoadedListener; any failure of the cast is
     * rethrown as a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ContentLoadedListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ContactPickerFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log(LTAG, ": onCreate: ");
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, reads the ContactPickerBuilder from the activity intent and sets
     * titles, search area and filter tabs from builder.rowMode, requestCode and listType. The
     * builder extra is required; a missing one fails at its first field access.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.log(LTAG, ": onCreateView: ");

        View v = inflater.inflate(R.layout.contact_picker_fragment, container,
                false);

        progressBar = (ProgressBar) v
                .findViewById(R.id.contact_picker_progressBar);

        // Indexed by builder.requestCode, so valid non-negative codes are 0 to 8; a negative code
        // falls back to a fixed string in each branch.
        String[] selectTitles = { getString(R.string.contact_picker_title_collection1),
                getString(R.string.contact_picker_title_collection2),
                getString(R.string.contact_picker_title_collection3),
                getString(R.string.contact_picker_title_collection4),
                getString(R.string.contact_picker_title_collection5),
                getString(R.string.contact_picker_title_collection6),
                getString(R.string.contact_picker_title_collection7),
                getString(R.string.contact_picker_title_collection8),
                getString(R.string.vcard_template_share) };
        TimeFormatter.refreshBackToCallBar(getActivity(), this);

        // save the intent data, don't need to extract the info each time
        Intent intent = getActivity().getIntent();
        builder = (ContactPickerBuilder) intent
                .getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
        // Keys match the ones onListItemClick uses, so a preselected row cannot be toggled.
        if (builder.selectedContacts != null) {
            for (Uri uri : (List<Uri>) builder.selectedContacts) {
                preselectedUris.put(uri.getUri(), uri);
            }
        }
        
        // add listener for the bottom bar
        v.findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
        okButton = (TextView) v
                .findViewById(R.id.bottom_bar_ok_button);
        okButton.setOnClickListener(this);
        TextView selectTitle = (TextView) v
                .findViewById(R.id.contact_picker_sel_title);
        searchBox = (CustomEditText) v
                .findViewById(R.id.search_text_box_edit);
        searchBox.setVisibility(View.GONE);
        searchBox.addTextChangedListener(this);
        searchBox.setOnKeyboardEventListener(this);
        searchBox.setOnEditorActionListener(this);
        
        alphaBar= (RelativeLayout) v.findViewById(R.id.alphabar);
        sideIndex = (LinearLayout) v.findViewById(R.id.sideIndex);
        sideIndexScroller = (LinearLayout) v.findViewById(R.id.sideIndexScroller);
        sideIndexScroller.setVisibility(View.GONE);

        TextView selectTitle1 = (TextView) v.findViewById(R.id.contact_picker_sel_title_1);
        final View searchCanceButton = v.findViewById(R.id.search_cancel_button);
        searchCanceButton.setVisibility(View.GONE);

        Log.logDebug("ContactPickerFragment: onCreateView: selectMode = ", builder.rowMode,
                ", forceTitle=", builder.requestCode, ", filter=", builder.listType);
        // rowMode 4 is also the mode loadContent uses for group chat entries; rowModes 4 and 0
        // hide the search area, 2 uses fixed titles, and any other value gets the full setup
        // below.
        if (builder.rowMode == 4) {
            selectTitle.setText(getString(R.string.contact_picker_sel_gc));
            if (builder.requestCode < 0) {
                selectTitle1.setText(getString(R.string.contact_picker_sel_gc));
            } else {
                selectTitle1.setText(selectTitles[builder.requestCode]);
            }
            v.findViewById(R.id.contacts_search_area).setVisibility(View.GONE);
        } else if (builder.rowMode == 0) {
            selectTitle.setText(getString(R.string.contact_picker_sel_contacts));
            if (builder.requestCode < 0) {
                selectTitle1.setText(getString(R.string.contact_picker_sel_gc));
            } else {
                selectTitle1.setText(selectTitles[builder.requestCode]);
            }
            v.findViewById(R.id.contacts_search_area).setVisibility(View.GONE);

        } else if (builder.rowMode == 2) {
            selectTitle.setText(getString(R.string.contact_picker_sel_contact));
            selectTitle1.setText(getString(R.string.contact_picker_add_to_existing));
        } else {
            // Remembered so cancelling a search can put back the list type the user started with.
            savedFilter = builder.listType;
            // show all contact + JOYN contact for mts product
            if (CustomerVariations.isMtsProduct(BeamApp.getConfig())) {
                savedFilter = builder.listType;
                filterArea = v.findViewById(R.id.contact_filter_area);
                filterArea.setVisibility(View.VISIBLE);
                showAllContactView = v.findViewById(R.id.show_all_contact);
                showAllContactDesc = (TextView) v.findViewById(R.id.show_all_contact_desc);
                showJoynContactView = v.findViewById(R.id.show_joyn_contact);
                showJoynContactDesc = (TextView) v.findViewById(R.id.show_joyn_contact_desc);
                showAllContactView.setOnClickListener(this);
                showJoynContactView.setOnClickListener(this);
                setFilterHighlight(true); // default highlight show all
            }

            String selectTitleText = null;
            v.findViewById(R.id.contact_picker_icon).setVisibility(View.GONE);
            if (builder.requestCode < 0) {
                selectTitle1.setText(getString(R.string.contact_picker_compose_new));
            } else {
                selectTitle1.setText(selectTitles[builder.requestCode]);
            }

            remoteUris = intent
                    .getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_REMOTEURI");

            // requestCode 2 uses the share title; otherwise listType 6 gives the plain title and
            // every other type formats the app name into the title.
            if (2 == builder.requestCode) {
                selectTitleText = getString(R.string.contact_picker_sel_contact_to_share);
                v.findViewById(R.id.contact_picker_icon).setVisibility(View.GONE);
            } else {
                if (6 == builder.listType) {
                    selectTitleText = getString(R.string.contact_picker_sel_contact);
                    v.findViewById(R.id.contact_picker_icon).setVisibility(View.GONE);
                } else {
                    selectTitleText = String.format(getString(R.string.contact_picker_sel_a_contact),
                            getString(R.string.app_name));
                }
            }
            if (selectTitleText == null) {
                selectTitle.setVisibility(View.GONE);
            } else {
                selectTitle.setText(selectTitleText);
            }
            selectTitle.setEllipsize(TextUtils.TruncateAt.END);
            // Search is offered only for the phone-number list (6) and the text-filtered contact
            // list (8).
            if (builder.listType == 6 || builder.listType == 8) {
                v.findViewById(R.id.contacts_search_area).setVisibility(View.VISIBLE);
            }
            else {
                v.findViewById(R.id.contacts_search_area).setVisibility(View.GONE);
            }
            searchCanceButton.setOnClickListener(this);
        }
        
        // A maxSelection of exactly 2200 overrides the subtitle chosen above.
        if (builder.maxSelection == 2200) {
            selectTitle1.setText(R.string.contact_picker_sel_contacts);
        }

        // With no typed text the OK button needs at least one selection; with text it is always
        // enabled because OK can submit the text as a number.
        if (TextUtils.isEmpty(searchBox.getText().toString())) {
            TimeFormatter.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
            if (selectedEntries.size() > 0) {
                okButton.setAlpha(1);
            } else {
                okButton.setAlpha(0.5f);
            }
        } else {
            TimeFormatter.setViewEnabled(getActivity(), okButton, true);
            okButton.setAlpha(1);
        }

        // In this variant the "to" label is hidden and the left margin is set to the right margin,
        // so the search box is inset evenly on both sides.
        if (CustomerVariations.isAmx2(BeamApp.getConfig())) {
            v.findViewById(R.id.search_to_textView).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchBox.getLayoutParams();
            params.setMargins(params.rightMargin, params.topMargin, params.rightMargin,
                    params.bottomMargin);
            searchBox.setLayoutParams(params);
        }

        return v;
    }

    /**
     * Bold black text with the highlight background marks the chosen tab; the other tab gets
     * normal grey text and no background. Only valid after the filter views were found in
     * onCreateView.
     */
    private void setFilterHighlight(boolean highSpotOnShowAll) {
        if (highSpotOnShowAll) {
            showAllContactDesc.setTypeface(null, Typeface.BOLD);
            showAllContactDesc.setTextColor(Color.BLACK);
            showAllContactDesc.setBackgroundResource(R.drawable.location_publish_edit_field_over);
            showJoynContactDesc.setTypeface(null, Typeface.NORMAL);
            showJoynContactDesc.setTextColor(getResources().getColor(R.color.mts_first_gray));
            showJoynContactDesc.setBackgroundResource(0);
        } else {
            showAllContactDesc.setTypeface(null, Typeface.NORMAL);
            showAllContactDesc.setTextColor(getResources().getColor(R.color.mts_first_gray));
            showAllContactDesc.setBackgroundResource(0);
            showJoynContactDesc.setTypeface(null, Typeface.BOLD);
            showJoynContactDesc.setTextColor(Color.BLACK);
            showJoynContactDesc.setBackgroundResource(R.drawable.location_publish_edit_field_over);
        }
    }

    /**
     * Sets the empty-view message, hides the list and the empty view, shows the progress bar and
     * starts a new load. run() executes the ContactListLoadTask2 on the calling thread, so it
     * completes before onStart returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        String formatText = getString(R.string.app_name);
        String emptyStr = getString(R.string.contact_picker_empty);
        final TextView emptyView = (TextView) getListView().getEmptyView();
        emptyView.setText(String.format(emptyStr, formatText));
        emptyView.setVisibility(View.VISIBLE);
        getListView().getEmptyView().setVisibility(View.GONE);

        getListView().setVisibility(View.GONE);
        getListView().setSelector(R.drawable.transparent);
        getListView().setDrawSelectorOnTop(true);

        progressBar.setVisibility(View.VISIBLE);

        if (loadThread != null) {
            loadThread.interrupt();
        }
        loading = true;
        loadThread = new Thread(new ContactListLoadTask2(this));
        loadThread.run();
    }

    /**
     * Fills contactList from one source chosen by builder.listType and rowMode, then builds
     * fullEntryList and the section data used by the list and side index.
     */
    final void loadContent() {
        long t = System.currentTimeMillis();
        Log.logDebug(LTAG, ": loadContent start : filter = ", filterText);
        
        final boolean capsAlwaysOn = OblafenController.getInstance().isOblafenOptionsOff();
        Log.logDebug(LTAG, ": loadContent is capsAlwaysON: ", capsAlwaysOn, " is filter: ", builder.listType);
        // Capability-based sources are used unless the list is the phone-number type (6) or
        // OPTIONS capability checks are off; otherwise the phone-number search below runs.
        if (builder.listType != 6 && !capsAlwaysOn) {
            
            // listType 8 reads the address book, whole when the filter is empty and by text match
            // otherwise.
            if (builder.listType == 8) {
                // get contact list by search text filter

                ArrayList tempList = null;
                if (TextUtils.isEmpty(filterText)) {
                    tempList = com.meldevo.portal.controllers.ContactHelper.getContactList(
                            getActivity().getContentResolver(), 0);
                } else {
                    tempList = com.meldevo.portal.controllers.ContactHelper.loadContactsByTextFilter(
                            getActivity().getContentResolver(), filterText);
                }

                // reformat the list, as we have some ui fields in the com.meldevo.ContactEntry wrapper
                contactList = new ArrayList(tempList.size());
                // Each Contact is wrapped in a ContactEntry whose Uri is built from the contact
                // uid and carries its contact id and buddy uid.
                for (com.meldevo.portal.controllers.Contact contact
                        : (ArrayList<com.meldevo.portal.controllers.Contact>) tempList) {
                    ContactEntry entry = new ContactEntry();

                    entry.uri = new Uri(contact.uid);
                    entry.uri.contactId = contact.contactId;
                    entry.uri.buddyUID = contact.uid;

                    entry.contact = contact;
                    entry.displayName = contact.displayName;
                    entry.contactId = contact.contactId;
                    entry.uid = contact.uid;
                    contactList.add(entry);
                }

            } else if (builder.listType == 9) {
                // Trace of the flags below: statusPending starts as the negation of options-off;
                // includeAll then comes from the preference, and since serviceFilter is 32 here, a
                // true includeAll is reset to false with statusPending forced true.
                List results = com.meldevo.portal.controllers.ContactHelper.getContactsWithFilterCap(getActivity().getContentResolver(), 32);
                capsReady = true;
                includeAll = com.meldevo.portal.controllers.OblafenController.getInstance().isOblafenOptionsOff();
                serviceFilter = 32;
                statusPending = !includeAll;
                includeAll = !com.meldevo.portal.controllers.PortalPreferences.getInstance().getBoolean(
                        "IM_MESSAGE_STATUS");
                if (includeAll && (serviceFilter == 32)) {
                    includeAll = false;
                    statusPending = true;
                }

                contactList = new ArrayList(results.size());
                long startTime = System.currentTimeMillis();
                for (Object o : results) {
                    Uri uri = (Uri) o;
                    ContactEntry entry = new ContactEntry();
                    entry.uri = uri;
                    entry.contact = com.meldevo.portal.controllers.ContactHelper.getContactByUid(getActivity().getContentResolver(),
                            uri.buddyUID);

                    Log.logDebug(LTAG, ": buddy with UID: ", uri.buddyUID, " uri is", uri.getUri());
                    contactList.add(entry);
                }
                Log.logDebug(LTAG, ": find buddies duration=", (System.currentTimeMillis() - startTime));

            } else if (builder.rowMode == 4
                    && builder.listType == 5) {
                try {
                    String tempSelectId = OblafenController.getInstance().getLocalUserUri();
                    ArrayList entries = HistoryHandler.getAllGroupChatEntries(
                            getActivity().getContentResolver(), tempSelectId);
                    contactList = new ArrayList(entries.size());
                    for (GroupChatEntry chatEntry : (ArrayList<GroupChatEntry>) entries) {
                        ContactEntry entry = new ContactEntry();
                        com.meldevo.portal.controllers.Contact contact = new com.meldevo.portal.controllers.Contact();

                        contact.displayName = chatEntry.subject;
                        if (contact.displayName == null || contact.displayName.length() == 0) {
                            contact.displayName = getString(R.string.chat_group_title);
                        }
                        contact.uid = chatEntry.groupSessionId;
                        entry.contact = contact;

                        Log.logDebug(LTAG, ":  entry.number = ", entry.number,
                                ", entry.phoneType = ", chatEntry.groupSessionId);
                        contactList.add(entry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (contactList == null) {
                        contactList = new ArrayList(0);
                    }
                }
            } else if (builder.listType == 4 || builder.listType == 5
                    || builder.listType == 7 || builder.listType == 10) {
                // get cap+ contact list
                Uri[] results;
                // Offline, the list is empty rather than querying the buddy list service.
                if (OblafenController.isOnline()) {
                    results = OblafenController.getInstance().getBuddyListService()
                            .getCapableUris(2048);
                } else {
                    results = new Uri[0];
                }
                capsReady = true;
                // This includeAll value only feeds statusPending below, because includeAll is
                // reassigned from the preference right after.
                includeAll = OblafenController.getInstance().isOblafenOptionsOff();
                if (builder.listType == 4) {
                    serviceFilter = 64;
                    if (builder.rowMode == 1
                            || builder.rowMode == 3) {
                        includeAll = includeAll
                                || OblafenController.getInstance().isImAlwaysOn();
                    }
                } else if (builder.listType == 7) {
                    serviceFilter = 1024;
                } else if (builder.listType == 10) {
                    serviceFilter = 128;
                } else {
                    serviceFilter = 32;
                }
                statusPending = !includeAll;
                includeAll = !com.meldevo.portal.controllers.PortalPreferences.getInstance().getBoolean(
                        "IM_MESSAGE_STATUS");
                if (includeAll && (serviceFilter == 32)) {
                    includeAll = false;
                    statusPending = true;
                }

                contactList = new ArrayList(results.length);
                ArrayList buddyNumbers = new ArrayList();
                ArrayList buddyUri = new ArrayList();
                long startTime = System.currentTimeMillis();
                for (Uri uri : results) {
                    ContactEntry entry = new ContactEntry();
                    entry.uri = uri;
                    entry.contact = com.meldevo.portal.controllers.ContactHelper.getContactByUid(getActivity().getContentResolver(),
                            uri.buddyUID);
                    if (entry.contact != null) {
                        Log.logDebug("ContactPickerActivity: uid=", uri.buddyUID, ", uri=", uri.getUri(), ", isUnknown=", entry.contact.isUnknown);
                        // skip buddies whose name and uri were both already added
                        if (!entry.contact.isUnknown && (!buddyNumbers.contains(entry.contact.displayName)
                                || !buddyUri.contains(entry.uri.getUri()))) {
                            buddyNumbers.add(entry.contact.displayName);
                            buddyUri.add(entry.uri.getUri());
                            contactList.add(entry);
                        }
                    }
                }
                Log.logDebug(LTAG, ": find buddies duration=", (System.currentTimeMillis() - startTime));
            }
        } else {
            // get number contact list
            contactList = com.meldevo.portal.controllers.ContactHelper.searchPhoneNumbers(
                    getActivity().getContentResolver(), filterText);

            if (contactList == null) {
                contactList = new ArrayList(0);
            }
        }

        // don't sort group chat list
        if (builder.rowMode != 4) {
            Collections.sort(contactList, new ContactNameComparator2());
        }
        // Inserted after sorting so the self row always stays at the top.
        if (builder.showSelf) {
            contactList.add(0, selfEntry);
        }

        // save full contact list
        if (contactList != null && contactList.size() > 0) {
            fullEntryList = new ArrayList(contactList.size());
            fullEntryList.addAll(contactList);
        }
        if (fullEntryList != null) {
            long time = System.currentTimeMillis();
            fullEntryList = removeDuplicateNumbers(fullEntryList);
            Log.logDebug(LTAG, ": fullEntryList.size() = ", fullEntryList.size()
                    , ", PERF=", (System.currentTimeMillis() - time));
        }

        Log.logDebug(LTAG, ": loadContent end: PERF " + (System.currentTimeMillis() - t));
        
        // LinkedHashMap keeps sections in first-appearance order, which follows the sorted order
        // of contactList.
        LinkedHashMap<String, List<ContactEntry>> sections = new LinkedHashMap<String, List<ContactEntry>>();
        for (ContactEntry cEntry : (List<ContactEntry>) contactList)
        {
            String key = getSectionKey(cEntry);
            List<ContactEntry> values = sections.get(key);
            if (values == null) {
                values = new ArrayList<ContactEntry>();
            }
            values.add(cEntry);
            sections.put(key, values);
        }
        
        // move hashes to the last array
        List<ContactEntry> values = sections.remove("#");
        if (values != null) {
            sections.put("#", values);
        }
      
        sectionEntries = new SparseArray();
        sectionTitles = new ArrayList();
        sectionPositions = new HashMap<String, Integer>();
        // Each section takes one header row plus one row per entry. Example: "A" with 2 entries
        // and "B" with 3 gives A at 0, B at 3, and the next section at 7.
        int index = 0, sectionIndex = 0;
        for (String sectionTitle : sections.keySet()) {
            List<ContactEntry> entries = sections.get(sectionTitle);
            sectionEntries.put(sectionIndex++, entries);
            sectionPositions.put(sectionTitle, index);
            index++;
            
            for (ContactEntry entry : entries) {
                index++;
            }
            sectionTitles.add(sectionTitle);
        }
        
        indexLetters = new ArrayList(sections.keySet());
    }
    
    /**
     * The section key is the upper-cased first character of the display name when it is a letter;
     * a null, empty or non-letter name goes under "#".
     */
    private String getSectionKey(ContactEntry entry) {
        String hashtag = "#";
        if (entry.displayName != null && entry.displayName.length() > 0) {
            char c = entry.displayName.charAt(0);
            if (Character.isLetter(c)) {
                return String.valueOf(Character.toUpperCase(c));
            }
        }
        return hashtag;
    }
    
    /**
     * Rebuilds one equally weighted tab per section letter and attaches the touch listener.
     * Requires indexLetters from a finished loadContent; with no sections the index stays empty
     * and no listener is set.
     */
    public void buildSideIndex () {
        if (sideIndex.getChildCount() > 0) {
            sideIndex.removeAllViews();
        }
        indexCount = indexLetters.size();
        if (indexCount >= 1) {
            int childHeight = 20;
            int buttonCount = (int) Math.floor(sideIndex.getHeight() / childHeight);
            int count = indexCount;
            while (count > buttonCount) {
                count /= 2;
            }
            String tag;
            TextView sideTab;
            for (int i = 0; i < indexCount; i++) {
                tag = (String)indexLetters.get(i);
                sideTab = new TextView(getActivity());
                sideTab.setText(tag);
                sideTab.setTextColor(getResources().getColor(R.color.contacts_index_text));
                sideTab.setGravity(Gravity.CENTER);
                sideTab.setTextSize(10);
                sideTab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                sideIndex.addView(sideTab);
            }
            
            sideIndex.setOnTouchListener(new ContactTouchListener(this));
        }
    }
    
    /**
     * Maps scrollOffset to a section tab, scrolls the list to that section's header and moves the
     * highlight over the tab. Example: a 520 px index with 26 tabs gives 20 px per tab, so an
     * offset of 65 selects tab 3, the fourth letter.
     */
    public void updateSideIndexScroll() {
        sideIndexHeight = sideIndex.getHeight();
        double yPos = (double) sideIndexHeight / indexCount;
        int index = (int)(scrollOffset / yPos); // side index item under the touch position
        
        if (index < indexLetters.size()) {
            String sectionKey = (String)indexLetters.get(index);
            int position = (Integer)sectionPositions.get(sectionKey);
            getListView().setSelection(position);
            // setY needs API 11, so older devices only get the list scroll without the moving
            // highlight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TextView tabText = (TextView) sideIndex.getChildAt(index);
                if (tabText != null) {
                    RelativeLayout.LayoutParams elmLayoutParam = (RelativeLayout.LayoutParams) sideIndexScroller.getLayoutParams();
                    elmLayoutParam.height = tabText.getHeight();
                    sideIndexScroller.setLayoutParams(elmLayoutParam);
                    sideIndexScroller.setY(tabText.getY());

                    // The highlight fades in over one second and fades out after 600 ms;
                    // fill-after leaves it hidden until the next tab change.
                    if (lastSideIndex != index) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setInterpolator(new DecelerateInterpolator());
                        fadeIn.setDuration(1000);
                        sideIndexScroller.setVisibility(View.VISIBLE);
                        AnimationSet fadeSet = new AnimationSet(false);
                        fadeSet.addAnimation(fadeIn);
                        //fade out animation
                        AlphaAnimation fadeOut = new AlphaAnimation(1,0);
                        fadeOut.setInterpolator(new AccelerateInterpolator());
                        fadeOut.setDuration(1000);
                        fadeOut.setStartOffset(600);
                        fadeOut.setFillEnabled(true);
                        fadeOut.setFillAfter(true);
                        fadeSet.addAnimation(fadeOut);
                        fadeSet.setFillAfter(true);
                        sideIndexScroller.startAnimation(fadeSet);
                    }
                    lastSideIndex = index;
                }
            }
        }
    }

    /**
     * Keeps the first entry for each key and removes later repeats from the given list, which is
     * returned mutated. The key is the URI string, or the number with separators stripped when
     * there is no URI; entries with no key are kept. Lists of one or no entries are returned
     * untouched, and on any exception the list is returned as far as it was changed.
     */
    public List removeDuplicateNumbers (List contactList) {
        try {
            HashMap contactNumbers = new HashMap();
            String tempNumber;
            if (contactList.size() > 1) {
                List deleteList = new ArrayList();
                for (Iterator iterator1 = contactList.iterator(); iterator1.hasNext();) {
                    ContactEntry entry = (ContactEntry) iterator1.next();
                    if (entry.uri == null) {
                        tempNumber = PhoneNumberUtils.stripSeparators(entry.number);
                    } else {
                        tempNumber = entry.uri.getUri();
                    }

                    if (tempNumber != null) {
                        if (contactNumbers.size() == 0) {
                            contactNumbers.put(tempNumber, tempNumber);
                        } else if (contactNumbers.containsKey(tempNumber)) {
                            // The stored value equals its key, so any key already present marks
                            // the entry for deletion.
                            boolean duplicate = ((String) contactNumbers.get(tempNumber)).equalsIgnoreCase(tempNumber);
                            if (duplicate) {
                                deleteList.add(entry);
                            } else {
                                contactNumbers.put(tempNumber, tempNumber);
                            }
                        } else {
                            contactNumbers.put(tempNumber, tempNumber);
                        }
                    }
                }
                
                if (deleteList.size() > 0)
                {
                    contactList.removeAll(deleteList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.logDebug(LTAG, " : removeDuplicateContactNumber Error!");
        }

        return contactList;
    }

    /**
     * Dispatches the bottom bar, search cancel, back-to-call and filter tab clicks. The tab clicks
     * set listType (6 for all contacts, 4 for capable contacts), remember it in savedFilter and
     * reload.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_bar_close_button) {
            listener.onContentLoaded();
        } else if (id == R.id.bottom_bar_ok_button) {
            // click OK to send out the selected contact list
            if (selectedEntries != null && selectedEntries.size() > 0) {
                finishPicker();
            } else {
                submitTypedNumber();
            }
        } else if (id == R.id.search_cancel_button) {
            // Clearing the text runs afterTextChanged, which reloads with an empty filter and may
            // have switched listType to 6; the check below then restores the saved type and
            // reloads again.
            searchBox.setText("");

            if (builder.listType != savedFilter) {
                builder.listType = savedFilter;
                if (loadThread != null) {
                    loadThread.interrupt();
                }
                loadThread = new Thread(new ContactListLoadTask2(this));
                loadThread.run();
            }
        } else if (id == R.id.back_to_call_btn) {
            TimeFormatter.openCallScreenDefault(getActivity());
            listener.onContentLoaded();
        } else if (id == R.id.show_all_contact) {
            setFilterHighlight(true);
            builder.listType = 6;
            savedFilter = builder.listType;
            if (loadThread != null) {
                loadThread.interrupt();
            }
            loadThread = new Thread(new ContactListLoadTask2(this));
            loadThread.run();
        } else if (id == R.id.show_joyn_contact) {
            setFilterHighlight(false);
            builder.listType = 4;
            savedFilter = builder.listType;
            if (loadThread != null) {
                loadThread.interrupt();
            }
            loadThread = new Thread(new ContactListLoadTask2(this));
            loadThread.run();
        }
    }
    
    /**
     * Returns the selection to the caller and closes the picker; does nothing when neither an
     * entry nor the self row is selected. In rowMode 4 the results are session ids wrapped as Uri
     * objects; otherwise they are the entries' URIs.
     */
    private void finishPicker() {
        // easy way to send selected items back to the caller
        Intent intent = new Intent();

        // check status of self
        boolean isSelfSelected = false;
        if (builder.showSelf && selfEntry != null) {
            intent.putExtra("EXTRA_IS_MYSELF_SELECTED", selfEntry.selected);
            isSelfSelected = selfEntry.selected;
        }

        // send out the selected items
        if (selectedEntries.size() > 0 || isSelfSelected) {
            Set<Map.Entry<String, com.meldevo.ContactEntry>> entLIst = selectedEntries.entrySet();
            if (entLIst.size() > 0) {
                ArrayList result = new ArrayList(entLIst.size());
                for (Map.Entry<String, com.meldevo.ContactEntry> entry : entLIst) {
                    if (builder.rowMode == 4) {
                        Log.log(LTAG, " : finishPicker : (sessionId) entry.getValue().phoneType = ", entry.getValue().contact.uid);
                        result.add(new Uri(entry.getValue().contact.uid));
                    } else {
                        result.add(entry.getValue().uri);
                    }
                }
                intent.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT", result);
            } else {
                // Reached when only the self row is selected; the caller then reads
                // EXTRA_IS_MYSELF_SELECTED.
                intent.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT", null);
            }
            // selection completes, send out everything in ContactPickerBuilder
            intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
            getActivity().setResult(Activity.RESULT_OK, intent);
            listener.onContentLoaded();
            
            getActivity().overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
        }
    }

    /**
     * Toggles the clicked row. The self row flips its own flag; other rows are keyed by session id
     * in rowMode 4 or by URI string, and preselected keys are ignored. The adapter is invalidated
     * so check marks redraw, and the keyboard is hidden.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        final ContactEntry entry = (ContactEntry) adapter.getItem(position);
        if (entry != null) {
            // only update the check box, as the ContactEntries are hold by the adapter
            if (builder.showSelf && entry == selfEntry) {
                entry.selected = !entry.selected;
                if (TextUtils.isEmpty(searchBox.getText().toString())) {
                    TimeFormatter.setViewEnabled(getActivity(), okButton, (selectedEntries.size() > 0 || entry.selected));
                    if (selectedEntries.size() > 0 || entry.selected) {
                        okButton.setAlpha(1);
                    } else {
                        okButton.setAlpha(0.5f);
                    }
                } else {
                    TimeFormatter.setViewEnabled(getActivity(), okButton, true);
                    okButton.setAlpha(1);
                }
            } else {
                // try to handle null uri. Shouldn't happen though..
                String sessionUri = "";
                if (builder.rowMode == 4) {
                    sessionUri = entry.contact.uid;
                } else {
                    // Entries from the phone-number search can lack a URI, so one is built from
                    // the number and stored on the entry for later use.
                    if (entry.uri == null) {
                        try {
                            entry.uri = new Uri(
                                    com.meldevo.portal.controllers.ContactHelper.formatToSipUri(entry.number));
                            sessionUri = entry.uri.getUri();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (entry.uri != null) {
                        sessionUri = entry.uri.getUri();
                    }
                }
                Log.logDebug(LTAG, ":onListItemClick : SessionID uri = ", sessionUri);
                
                // do nothing if the item already existed in pre set
                if (preselectedUris.containsKey(sessionUri)) {
                    return;
                }
                
                if (selectedEntries.containsKey(sessionUri)) {
                    selectedEntries.remove(sessionUri);
                } else {
                    // Row modes 1, 2 and 3 allow only one selection, so the previous one is
                    // dropped first.
                    if (builder.rowMode == 1
                            || builder.rowMode == 2
                            || builder.rowMode == 3) {
                        // single select mode, only one object in the selectedEntries
                        selectedEntries.clear();
                    }
                    selectedEntries.put(sessionUri, entry);

                    if (statusPending) {
                        // refresh the capabilities of the newly selected buddy
                        try {
                            if (builder.rowMode != 4) {
                                com.meldevo.portal.controllers.ContactHelper.refreshServiceCaps(entry.uri);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            
                if (TextUtils.isEmpty(searchBox.getText().toString())) {
                    TimeFormatter.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
                    if (selectedEntries.size() > 0) {
                        okButton.setAlpha(1);
                    } else {
                        okButton.setAlpha(0.5f);
                    }
                } else {
                    TimeFormatter.setViewEnabled(getActivity(), okButton, true);
                    okButton.setAlpha(1);
                }
            }
            adapter.notifyDataSetInvalidated();
            
            searchBox.hideKeyboard();
        } 
    }

    /**
     * The cursor is shown only while the soft keyboard is visible.
     */
    @Override
    public void onKeyboardChange(boolean visible, int height) {
        if (visible) { // keyboard shown
            searchBox.setCursorVisible(true);
        } else {// keyboard hidden
            searchBox.setCursorVisible(false);
        }
    }

    /**
     * Treats the trimmed search text as a phone number: a valid one replaces the whole selection
     * with a single entry keyed by its SIP URI and finishes the picker; anything else shows an
     * invalid-number toast. Empty text does nothing.
     */
    private void submitTypedNumber() {
        final String inputString = searchBox.getText().toString().trim();
        if (inputString != null && inputString.length() > 0) {
            try {
                if (StyleHelper.isPhoneNumber(inputString)) {
                    String uriStr = com.meldevo.portal.controllers.ContactHelper.formatToSipUri(inputString);
                    final Uri uri = new Uri(uriStr, inputString);
                    Log.log(LTAG, ": saveInput: inputString = ", inputString, ", uri=", uriStr);
                    ContactEntry item = new ContactEntry();
                    item.contact = com.meldevo.portal.controllers.ContactHelper.getContactByUri(getActivity()
                            .getContentResolver(), uri);
                    item.uri = uri;
                    item.number = inputString;

                    selectedEntries.clear();
                    selectedEntries.put(uriStr, item);

                    finishPicker();
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.contact_picker_invalid_number), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast myToast = Toast.makeText(getActivity(),
                        getString(R.string.contact_picker_invalid_number), Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.CENTER, 0, 0);
                myToast.show();
                searchBox.clearComposingText();
            }
        }
    }

    /**
     * Updates the cancel button, OK button and empty-view message for the new text, then reloads
     * with it. The cancel button appears on the first character unless listType is 8; exceptions
     * are printed and ignored.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            String contentString = s.toString().trim();
            boolean isEmpty = true;
            if (contentString != null && contentString.length() > 0) {
                isEmpty = false;
                if (contentString.length() == 1 && builder.listType != 8) {
                    getActivity().findViewById(R.id.search_cancel_button).setVisibility(View.VISIBLE);
                }
                TimeFormatter.setViewEnabled(getActivity(), okButton, true);
                okButton.setAlpha(1);
            } else {// hide the X icon when text is empty
                getActivity().findViewById(R.id.search_cancel_button).setVisibility(View.GONE);
                TimeFormatter.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
                if (selectedEntries.size() > 0) {
                    okButton.setAlpha(1);
                } else {
                    okButton.setAlpha(0.5f);
                }
            }
            TextView emptyView = (TextView) getListView().getEmptyView();
            if (isEmpty) {
                emptyView.setText(String.format(getString(R.string.contact_picker_empty),
                        getString(R.string.app_name)));
            } else {
                emptyView.setText(getString(R.string.contacts_empty));
            }

            filterContacts(contentString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any list type other than 6 or 8 is switched to the phone-number list (6) while searching;
     * savedFilter brings the old type back when the search is cancelled.
     */
    public void filterContacts(String filter) {
        Log.logDebug("ContactPickerFragment: filterContact: intentContents.filter = ", builder.listType);
        if (builder.listType != 6 && builder.listType != 8) {
            builder.listType = 6;
        }
        filterText = filter;
        if (loadThread != null) {
            loadThread.interrupt();
        }
        loadThread = new Thread(new ContactListLoadTask2(this));
        loadThread.run();
    }

    /**
     * The action is consumed and the text submitted only when the search box reports complete
     * input.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.logDebug("ContactPickerFragment", ": onKeyDown, keyCode: ", actionId);
        if (searchBox.isInputComplete()) {
            submitTypedNumber();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing
    }

    /**
     * For the product variant with filter tabs, the tabs are hidden while there is search text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (CustomerVariations.isMtsProduct(BeamApp.getConfig())) {
            if (TextUtils.isEmpty(searchBox.getText())) {
                filterArea.setVisibility(View.VISIBLE);
            } else {
                filterArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from the controller callback, possibly off the UI thread, so the list refresh is
     * posted to uiHandler.
     */
    @Override
    public void onComplete() {
        if (uiHandler != null) {
            uiHandler.post(new ListRefreshTask(this));
        }
    }

    /**
     * Reloads only after a capability list has loaded and the reported mask differs from the URI's
     * current caps. loadContent runs on the calling thread; restoring the list state is posted to
     * uiHandler.
     */
    public void onServiceCapsUpdated(boolean success, Uri uri, int optionsMask) {
        Log.logDebug(LTAG, ": onServiceCapsUpdated");
        if (capsReady && uri.serviceCaps != optionsMask) {
            // only need to refresh list if there is a change in the capabilities
            loadContent();
            uiHandler.post(new ListStateRestoreTask(this));
        }
    }

    public static ContactPickerFragment2 newInstance(Bundle args) {
        ContactPickerFragment2 fragment = new ContactPickerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

}
