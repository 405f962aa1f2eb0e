/*
 * A contact-picker dialog that lists contacts, lets the user tick entries, narrow them with a
 * search box or type an address, and returns the choice to the host activity. show5 replaces any
 * fragment tagged "dialog" and passes the builder and remote URIs as arguments. onCreateView reads
 * the builder to set titles and the search area, and onStart posts LoadContentTask2 through
 * ThreadManager; that task runs loadContent and then posts ContactListAdapterTask to attach the
 * adapter. onItemClick keeps selectedContacts current and enables the OK button, and
 * afterTextChanged refilters the adapter from sourceContacts. submitSelection, directly or through
 * saveTypedContact, builds the result bundle, calls onContactPickerResult and dismisses the
 * dialog.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.ContactEntry;
import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oblafen.Uri;

/**
 * Picker dialog; chosen entries live in selectedContacts keyed by Uri.getUri(), and the result
 * goes to the host activity through ContactPickerDialogCallback.onContactPickerResult.
 */
public class ContactPickerFragment extends DialogFragment implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, OnKeyboardEventListener, ActionCallback {

	/**
	 * Bound to the looper of the thread that constructs the fragment. LoadContentTask2 and
	 * onComplete post their UI work through it.
	 */
	final Handler handler = new Handler();

	/**
	 * Read from the arguments in onCreateView. Its rowMode, listType, requestCode and showSelf
	 * decide the titles, how loadContent fills the list and whether selection is single or
	 * multiple.
	 */
	ContactPickerBuilder builder;

	/**
	 * Keyed by Uri.getUri() for list picks, or by the formatted SIP URI for typed input. While it
	 * is empty the OK button stays disabled unless the self entry is ticked.
	 */
	final HashMap selectedContacts = new HashMap<String, ContactEntry>();

	/**
	 * Filled from builder.excludedContacts in onCreateView; onItemClick ignores clicks on these keys.
	 */
	final HashMap excludedContacts = new HashMap<String, Uri>();

	/**
	 * A separate copy of contacts made at the end of loadContent. filterContacts always filters
	 * from it, so narrowing and then widening the search brings back every entry.
	 */
	private List sourceContacts;

	/**
	 * Handed to ContactListRowAdapter together with contacts in ContactListAdapterTask.
	 */
	final HashMap matchedContacts = new HashMap<String, String>();

	ProgressBar progressBar;

	ContactListRowAdapter adapter;

	/**
	 * Sorted entries produced by loadContent, with selfEntry at index 0 when builder.showSelf. It
	 * stays null until loading has run.
	 */
	List contacts;

	/**
	 * Read from the arguments in onCreateView only when rowMode is neither 0 nor 2.
	 */
	private ArrayList remoteUris;

	/**
	 * When true, onItemClick asks ContactHelper to refresh the service caps of each newly selected
	 * entry. Only the list types 4, 5, 7, 9 and 10 set it.
	 */
	private boolean checkMode;

	private boolean contentLoaded;

	/**
	 * Passed to the row adapter. loadContent sets it to 64, 1024, 128 or 32 by list type; list
	 * types 6 and 8 leave it at 0.
	 */
	int filterFlags;

	/**
	 * Passed to the row adapter as its first option. loadContent overwrites it for list types 4,
	 * 5, 7, 9 and 10.
	 */
	boolean showSelfEntry = true;

	/**
	 * The single self row. It is inserted at index 0 when builder.showSelf, and its own selected
	 * flag tracks whether it is ticked, apart from selectedContacts.
	 */
	final ContactEntry selfEntry = ContactEntry.createSelfEntry();


	private CustomEditText searchBox;


	/**
	 * Set in onAttach. onCreateView, onClick and submitSelection all report through it.
	 */
	private ContactPickerDialogCallback callback;

	/**
	 * Removes any fragment already tagged "dialog" and adds the transaction to the back stack
	 * before showing a new picker, so a second call replaces the first picker instead of stacking
	 * on it.
	 */
	public static void show5(FragmentManager fragmentManager, ContactPickerBuilder builder, ArrayList pendingUris) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		DialogFragment newItem = newInstance(builder, pendingUris);
		newItem.show(ft, "dialog");
	}

	/**
	 * The builder and remote URIs travel as fragment arguments, so they are available again when
	 * the fragment is re-created. The builder must be Serializable.
	 */
	private static ContactPickerFragment newInstance(ContactPickerBuilder builder, ArrayList remoteUris) {
		ContactPickerFragment fragment = new ContactPickerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_CONTACT_PICKER_BUILDER", builder);
		bundle.putParcelableArrayList("EXTRA_CONTACT_PICKER_REMOTEURI", remoteUris);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// An activity that does not implement ContactPickerDialogCallback turns into a
			// ClassCastException that names the activity.
			callback = (ContactPickerDialogCallback) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + " must implement ContactPickerDialogCallback");
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("ContactPickerFragment", ": onCreate: ");
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

	}

	/**
	 * Reads the builder from the arguments, so the fragment must be created through newInstance or
	 * have the same argument keys.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.log("ContactPickerFragment", ": onCreateView: ");
		View contactsView = inflater.inflate(R.layout.contact_picker_fragment, container, false);
		progressBar = (ProgressBar) contactsView.findViewById(R.id.contact_picker_progressBar);

		// Titles indexed by builder.requestCode, with index 8 for the vCard share title. A
		// non-negative requestCode must be 0 to 8, or the lookups below throw
		// ArrayIndexOutOfBoundsException.
		String []title = { getString(R.string.contact_picker_title_collection1),
				getString(R.string.contact_picker_title_collection2),
				getString(R.string.contact_picker_title_collection3),
				getString(R.string.contact_picker_title_collection4),
				getString(R.string.contact_picker_title_collection5),
				getString(R.string.contact_picker_title_collection6),
				getString(R.string.contact_picker_title_collection7),
				getString(R.string.contact_picker_title_collection8), getString(R.string.vcard_template_share), };


		TimeFormatter.refreshBackToCallBar(getActivity(), this);

		Bundle args = getArguments();
		builder = (ContactPickerBuilder) args.getSerializable("EXTRA_CONTACT_PICKER_BUILDER");
		// Keyed by getUri(), the same key onItemClick uses, so an excluded entry is found by one
		// map lookup.
		if (builder.excludedContacts != null) {
			for (int i = 0; i < builder.excludedContacts.size(); i++) {
				Uri uri = (Uri) builder.excludedContacts.get(i);
				excludedContacts.put(uri.getUri(), uri);
			}
		}

		View confirmButton = contactsView.findViewById(R.id.bottom_bar_close_button);
		confirmButton.setOnClickListener(this);

		View okButton = contactsView.findViewById(R.id.bottom_bar_ok_button);
		okButton.setOnClickListener(this);

		TextView selTitle = (TextView) contactsView.findViewById(R.id.contact_picker_sel_title);
		searchBox =  (CustomEditText) contactsView.findViewById(R.id.search_text_box_edit);
		searchBox.addTextChangedListener(this);
		searchBox.setOnKeyboardEventListener(this);
		searchBox.setOnEditorActionListener(this);

		TextView selTitle1 = (TextView) contactsView.findViewById(R.id.contact_picker_sel_title_1);
		View cancelButton = contactsView.findViewById(R.id.search_cancel_button);
		cancelButton.setVisibility(View.GONE);

		// Row mode 0 gets the multi-select titles and no search area, and row mode 2 gets the
		// add-to-existing titles. Every other mode shows the icon and the request-code title,
		// reads the remote URIs, and shows the search area only for list types 6 and 8.
		if (builder.rowMode == 0) {

			selTitle.setText(getString(R.string.contact_picker_sel_contacts));

			if (builder.requestCode < 0) {
				selTitle1.setText(getString(R.string.contact_picker_sel_gc));
			} else {
				selTitle1.setText(title[builder.requestCode]);
			}
			contactsView.findViewById(R.id.contacts_search_area).setVisibility(View.GONE);
		} else if (builder.rowMode == 2) {

			selTitle.setText(getString(R.string.contact_picker_sel_contact));
			selTitle1.setText(getString(R.string.contact_picker_add_to_existing));

		} else {
			contactsView.findViewById(R.id.contact_picker_icon).setVisibility(View.VISIBLE);

			if (builder.requestCode < 0) {
				selTitle1.setText(getString(R.string.contact_picker_compose_new));
			} else {
				selTitle1.setText(title[builder.requestCode]);
			}

			remoteUris = args.getParcelableArrayList("EXTRA_CONTACT_PICKER_REMOTEURI");
			String contactList = null;
			// With requestCode 2, contactList stays null, which hides the upper title below. List
			// type 6 uses the plain select-contact title, and every other case names the app.
			if (2 == builder.requestCode) {
				contactsView.findViewById(R.id.contact_picker_icon).setVisibility(View.GONE);
			} else if (6 == builder.listType) {
				contactList = getString(R.string.contact_picker_sel_contact);
				contactsView.findViewById(R.id.contact_picker_icon).setVisibility(View.GONE);
			} else {
				contactList = String.format(getString(R.string.contact_picker_sel_a_contact), getString(R.string.app_name));;
			}
			if (contactList == null) {
				selTitle.setVisibility(View.GONE);
			} else {
				selTitle.setText(contactList);
			}

			selTitle.setEllipsize(TextUtils.TruncateAt.END);
			// the search area is shown only for list types 6 and 8
			if (6 == builder.listType
					|| 8 == builder.listType) {
				contactsView.findViewById(R.id.contacts_search_area).setVisibility(View.VISIBLE);
			} else {
				contactsView.findViewById(R.id.contacts_search_area).setVisibility(View.GONE);
			}
			cancelButton.setOnClickListener(this);

		}

		Button okButton1 = (Button) contactsView.findViewById(R.id.bottom_bar_ok_button);
		// selectedContacts is empty when the view is first created, so OK starts disabled until
		// onItemClick or a typed address selects something.
		TimeFormatter.setViewEnabled(this.getActivity(), okButton1, selectedContacts.size() > 0);
		
		return contactsView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stays visible until ContactListAdapterTask hides it after loading.
		progressBar.setVisibility(View.VISIBLE);

		String appName = this.getString(R.string.app_name);
		String empty_text = this.getString(R.string.contact_picker_empty);
		TextView emptyView = (TextView) this.getView().findViewById(android.R.id.empty);
		emptyView.setText(String.format(empty_text, appName));
		ListView listView = (ListView) this.getView().findViewById(android.R.id.list);

		// Hidden during loading so the empty message does not show before contacts arrive.
		// ContactListAdapterTask sets its final visibility.
		emptyView.setVisibility(View.GONE);
		listView.setSelector(R.drawable.transparent);
		listView.setDrawSelectorOnTop(true);
		listView.setOnItemClickListener(this);

		// loads the contacts off the UI thread, then fills the list on it
		ThreadManager.post(new LoadContentTask2(this), 0);
		
	}

	/**
	 * Fills contacts according to the list type, sorts them by display name, puts selfEntry first
	 * when asked, and snapshots the result into sourceContacts. Unless capsAlwaysOn is true,
	 * builder.listType must be one of 4 to 10, since any other value leaves contacts unset before
	 * the sort. It also sets showSelfEntry, filterFlags and checkMode, which
	 * ContactListAdapterTask and onItemClick read later.
	 */
	final void loadContent() {

		Log.logDebug("ContactPickerFragment", ": loadContent start " + System.currentTimeMillis());
		boolean capsAlwaysOn = OblafenController.getInstance().isOblafenOptionsOff();
		Log.logDebug("ContactPickerFragment", ": loadContent is capsAlwaysON: ", capsAlwaysOn, " is filter: ", builder.listType);
		// When capsAlwaysOn is true, every list type takes the phone-number path, ahead of the
		// branches for 8, 9 and the others.
		if (builder.listType == 6 || capsAlwaysOn) {

			contacts = ContactHelper.getAllPhoneNumbers(getActivity().getContentResolver());
			// A null result becomes an empty list so the sort, the self insert and the size checks
			// still work.
			if (contacts == null) {
				contacts = new ArrayList<ContactEntry>(0);
			}

		} else if (builder.listType == 8) {
			// List type 8 wraps each Contact in an entry whose Uri is built from the uid and
			// carries the contactId and the uid as buddyUID.
			List buddyList = ContactHelper.getContactList(getActivity().getContentResolver(), 0);
			contacts = new ArrayList<ContactEntry>(buddyList.size());
			Iterator ite = buddyList.iterator();
			while (ite.hasNext()) {
				Contact c = (Contact) ite.next();
				ContactEntry cEntry = new ContactEntry();
				Uri uri = new Uri(c.uid);
				uri.contactId = c.contactId;
				uri.buddyUID = c.uid;
				cEntry.uri = uri;
				cEntry.contact = c;
				contacts.add(cEntry);
			}
		} else if(builder.listType == 9) {
			// List type 9 queries capability 32 and always uses filterFlags 32.
			List buddyList = ContactHelper.getContactsWithFilterCap(getActivity().getContentResolver(), 32);
			contentLoaded = true;
			showSelfEntry = OblafenController.getInstance().isOblafenOptionsOff();
			filterFlags = 32;
			checkMode = !showSelfEntry;
			showSelfEntry = !PortalPreferences.getInstance().getBoolean("IM_MESSAGE_STATUS");
			// filterFlags is always 32 here, so showSelfEntry always ends false; checkMode becomes
			// true when IM_MESSAGE_STATUS is false and otherwise stays !isOblafenOptionsOff().
			if (showSelfEntry && filterFlags == 32) {
				showSelfEntry = false;
				checkMode = true;
			}

			contacts = new ArrayList<ContactEntry>(buddyList.size());
			long start = System.currentTimeMillis();
			Iterator ite = buddyList.iterator();
			while (ite.hasNext()) {
				Uri uri = (Uri) ite.next();
				ContactEntry cEntry = new ContactEntry();
				cEntry.uri = uri;
				// buddy contact
				cEntry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), uri.buddyUID);
				Log.logDebug("ContactPickerFragment", ": buddy with UID: ", uri.buddyUID, " uri is", uri.getUri());
				contacts.add(cEntry);
			}
			Log.logDebug("ContactPickerFragment", ": find buddies duration=", System.currentTimeMillis() - start);

		} else if (builder.listType == 4 || builder.listType == 5
				|| builder.listType == 7 || builder.listType == 10) {
			// List types 4, 5, 7 and 10 share the 2048 capability query and differ only in
			// filterFlags: 4 gives 64, 7 gives 1024, 10 gives 128 and 5 gives 32.
			List buddyList = ContactHelper.getContactsWithFilterCap(getActivity().getContentResolver(), 2048);
			contentLoaded = true;
			showSelfEntry = OblafenController.getInstance().isOblafenOptionsOff();
			if (builder.listType == 4) {
				filterFlags = 64;
				if (builder.rowMode == 1) {
					// In row mode 1 of list type 4, isImAlwaysOn can also turn showSelfEntry on
					// before checkMode is derived from it.
					showSelfEntry = showSelfEntry || OblafenController.getInstance().isImAlwaysOn();
				}
			} else if (builder.listType == 7) {
				filterFlags = 1024;
			} else if(builder.listType == 10) {
				filterFlags = 128;
			} else {
				filterFlags = 32;
			}
			// checkMode is the opposite of the value computed so far, and then showSelfEntry is
			// replaced by the negated IM_MESSAGE_STATUS preference. Example for list type 5: with
			// options off false and the preference false, checkMode becomes true and showSelfEntry
			// becomes true, then the filter-32 check below forces it to false.
			checkMode = !showSelfEntry;
			showSelfEntry = !PortalPreferences.getInstance().getBoolean("IM_MESSAGE_STATUS");
			if (showSelfEntry && filterFlags == 32) {
				showSelfEntry = false;
				checkMode = true;
			}

			contacts = new ArrayList<ContactEntry>(buddyList.size());
			long start = System.currentTimeMillis();
			Iterator ite = buddyList.iterator();
			while (ite.hasNext()) {
				Uri uri = (Uri) ite.next();
				ContactEntry cEntry = new ContactEntry();
				cEntry.uri = uri;
				// buddy contact
				cEntry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), uri.buddyUID);
				Log.logDebug("ContactPickerFragment", ": buddy with UID: ", uri.buddyUID, " uri is", uri.getUri());
				contacts.add(cEntry);
			}
			Log.logDebug("ContactPickerFragment", ": find buddies duration=", System.currentTimeMillis() - start);
		}

		// Sorting happens before the self entry is inserted, so self sits at index 0 whatever its
		// name.
		Collections.sort(contacts, new ContactDisplayNameComparator());

		if (builder.showSelf) {
			contacts.add(0, selfEntry);
		}

		// sourceContacts is a separate list, so clearing or adding to the adapter later does not
		// change it.
		sourceContacts = new ArrayList<ContactEntry>(contacts.size());
		sourceContacts.addAll(contacts);

		Log.logDebug("ContactPickerFragment", ": loadContent end " + System.currentTimeMillis());
	}

	/**
	 * Close and back-to-call both report RESULT_CANCELED with null data before dismissing, and
	 * back-to-call also opens the call screen. The search cancel button submits the typed text
	 * rather than clearing it.
	 */
	@Override
	public void onClick(View button) {
		int buttonId = button.getId();
		if (buttonId == R.id.bottom_bar_close_button) {
			callback.onContactPickerResult(Activity.RESULT_CANCELED, null);
			this.dismiss();
		} else if (buttonId == R.id.bottom_bar_ok_button) {
			submitSelection();
		} else if (buttonId == R.id.search_cancel_button) {
			saveTypedContact();
		} else if(buttonId == R.id.back_to_call_btn) {
			TimeFormatter.openCallScreenDefault(getActivity());
			callback.onContactPickerResult(Activity.RESULT_CANCELED, null);
			this.dismiss();
		}

	}

	/**
	 * onContactPickerResult is called only when a contact or the self entry is selected; otherwise the dialog
	 * just closes. The uri list follows HashMap order, and it is null when only self is picked.
	 */
	private void submitSelection() {
		boolean isMySelfSelected = false;
		Bundle result = new Bundle();
		// EXTRA_IS_MYSELF_SELECTED is written only when builder.showSelf. Without it, a ticked
		// self row cannot count toward the result.
		if (builder.showSelf) {
			if (selfEntry != null) {
				result.putBoolean("EXTRA_IS_MYSELF_SELECTED", selfEntry.selected);
				isMySelfSelected = selfEntry.selected;
			}
		}

		if (selectedContacts.size() > 0 || isMySelfSelected) {

			Set entrySet = selectedContacts.entrySet();
			int selSize = entrySet.size();
			if (selSize > 0) {
				ArrayList uris = new ArrayList<Uri>(selSize);
				Iterator si = entrySet.iterator();
				while (si.hasNext()) {
					Map.Entry selE = (Map.Entry) si.next();
					uris.add(((ContactEntry) selE.getValue()).uri);
				}
				result.putParcelableArrayList("EXTRA_CONTACT_PICKER_RESULT", uris);
			} else {
				result.putParcelableArrayList("EXTRA_CONTACT_PICKER_RESULT", null);
			}
			// The builder goes back with the result, so the host gets the requestCode and modes of
			// the request that was answered.
			result.putSerializable("EXTRA_CONTACT_PICKER_BUILDER", builder);
			callback.onContactPickerResult(Activity.RESULT_OK, result);
		}

		this.dismiss();
	}

	@Override
	public void onKeyboardChange(boolean keyboardVisible, int keyboardHeight) {
		if (keyboardVisible) {
			searchBox.setCursorVisible(true);
		} else {
			searchBox.setCursorVisible(false);
		}
	}

	/**
	 * Turns the trimmed search text into a SIP URI and submits it as the only selection, dropping
	 * any ticked list entries. Empty text does nothing. If formatToSipUri or the contact lookup
	 * throws, a toast reports an invalid number and selectedContacts is left as it was.
	 */
	private void saveTypedContact() {
		String inputString = searchBox.getText().toString().trim();
		if (inputString != null && inputString.length() > 0) {

			try {
				String sipUri = ContactHelper.formatToSipUri(inputString);
				Uri uri = new Uri(sipUri, inputString);
				Log.log("ContactPickerFragment", ": saveInput: inputString = ", inputString);


				ContactEntry cEntry = new ContactEntry();
				cEntry.contact = ContactHelper.getContactByUri(getActivity().getContentResolver(), uri);
				cEntry.uri = uri;
				cEntry.address = inputString;
				// The clear comes only after both calls that can throw have succeeded, so a failed
				// parse keeps the earlier picks.
				selectedContacts.clear();
				selectedContacts.put(sipUri, cEntry);
				submitSelection();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.contact_picker_invalid_number), Toast.LENGTH_SHORT).show();
				searchBox.clearComposingText();
			}
		}
		
	}


	/**
	 * Falls back to UIController's current activity, and to its view, when the fragment has no
	 * activity or root view, so the cancel button can still be found. The button appears when the
	 * text reaches one character and hides when the text is emptied; longer text leaves it as it
	 * is. Any exception is printed and ignored.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		try {

			Activity activity=getActivity();
			if(activity==null){
				activity=UIController.getCurrentActivity();
			}
			String searchText= (s.toString()).trim();
			View root = getView();
			View cancelButton = root != null ? root.findViewById(R.id.search_cancel_button)
					: activity.findViewById(R.id.search_cancel_button);
			if(searchText==null||searchText.length()<=0){
			 	cancelButton.setVisibility(View.GONE);
			} else if(searchText.length()==1){
			 	cancelButton.setVisibility(View.VISIBLE);
			}
			filterContacts(searchText);
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the adapter from sourceContacts. It keeps entries whose address, detail or
	 * extraDetail contains the text with case kept, or whose display name contains it ignoring
	 * case. Example: "ann" keeps a contact named "Joanne". It does nothing until both the adapter
	 * and sourceContacts exist.
	 */
	public void filterContacts(String searchText){
		if(adapter == null || sourceContacts == null) {
			return;
		}
		adapter.clear();

		//filter contact inputs based on the search text

		int numOfInputs = sourceContacts.size();
		boolean isMatch = false;
		for(int i = 0; i < numOfInputs; i++){

			ContactEntry ci = (ContactEntry)sourceContacts.get(i);
			// an empty search text matches every entry
			if(searchText == null || searchText.length() <= 0){
				isMatch = true;
			}


			if (!isMatch && !TextUtils.isEmpty(ci.address) && ci.address.indexOf(searchText) > -1) {
				isMatch = true;
			}

			if (!isMatch && !TextUtils.isEmpty(ci.detail) && ci.detail.indexOf(searchText) > -1) {
				isMatch = true;
			}

			if (!isMatch && !TextUtils.isEmpty(ci.extraDetail) && ci.extraDetail.indexOf(searchText) > -1) {
				isMatch = true;
			}

			// case-insensitive match on the contact name
			if (!isMatch && ci.contact != null) {
				String contactName = ci.getDisplayName();
				// Pattern.quote makes characters such as '+' or '.' in the search text match
				// literally, so typed phone numbers cannot form an invalid pattern.
				if (!TextUtils.isEmpty(contactName) && contactName.matches("(?i).*" + Pattern.quote(searchText) + ".*")) {
					isMatch = true;
				}
			}

			if(isMatch){
				adapter.add(ci);
			}
			// isMatch is declared outside the loop, so it must be reset before the next entry.
			isMatch = false;
		}

		// Both notifications are sent, so the list reloads its rows from the refilled adapter.
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Submits the typed text only when the search box reports that input is complete, and then
	 * returns true to consume the action. Otherwise it returns false so the default editor
	 * handling proceeds. actionId is only logged.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean keepProcessing = false;

		Log.logDebug("ContactPickerFragment", ": onKeyDown, keyCode: ", actionId);

		if (searchBox.isInputComplete()) {
			saveTypedContact();
		} else {
			return keepProcessing;
		}

		keepProcessing = true;

		return keepProcessing;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs the back-to-call bar refresh through ContactPickerRefreshTask on handler's thread
	 * instead of the caller's thread.
	 */
	@Override
	public void onComplete() {
		if( handler != null ) {
			handler.post(new ContactPickerRefreshTask(this));
		}
	}

	/**
	 * Toggles the selection of the clicked list item and updates the OK button.
	 * 
	 * @param adapterView {@link AdapterView}
	 * @param view {@link View}
	 * @param position int
	 * @param id long
	 */
	@Override
	public void onItemClick(AdapterView adapterView, final View view, final int position, final long id) {

		Button okButton = (Button) getView().findViewById(R.id.bottom_bar_ok_button);
		boolean selected = false;
		ContactEntry e = (ContactEntry) adapter.getItem(position);
		// The self row toggles its own flag instead of using selectedContacts. OK stays enabled
		// while any other contact is selected.
		if (builder.showSelf && e == selfEntry) {
			e.selected = !e.selected;
			selected = selectedContacts.size() > 0 ? true : e.selected;
			TimeFormatter.setViewEnabled(this.getActivity(), okButton, selected);
		} else {
			String uid = e.uri.getUri();
			// Clicks on excluded entries return at once, leaving the selection, the OK button and
			// the keyboard untouched.
			if(this.excludedContacts.containsKey(uid)) {
				return;
			}
			if (selectedContacts.containsKey(uid)) {
				selected = false;
				selectedContacts.remove(uid);
			} else {
				// Row modes 1 and 2 are single-select: a new pick clears the previous one, so the
				// map holds at most one list entry.
				if (builder.rowMode == 1 || builder.rowMode == 2) {
					selectedContacts.clear();
				}
				selected = true;
				selectedContacts.put(uid, e);
				if (checkMode) {
					// force refresh the caps
					try {
						ContactHelper.refreshServiceCaps(e.uri);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}

			// In this branch OK follows only selectedContacts, so a ticked self entry is not
			// counted.
			selected = selectedContacts.size() > 0 ? true : false;
			TimeFormatter.setViewEnabled(this.getActivity(), okButton, selected);
		}

		// Invalidating makes the list redraw every row from the shared selection map, so the check
		// marks match the new state.
		adapter.notifyDataSetInvalidated();
		searchBox.hideKeyboard();

	}


}
