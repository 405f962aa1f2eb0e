/*
 * Shows the members of one group chat session and lets the user leave it, add members through a
 * contact picker, rename it, or act on a member row. refreshAll rebuilds the screen: it reads
 * session info from the group chat service when connected and the stored history entry, decides
 * which action areas to show, merges the intent's participant URIs with the service's, and
 * installs a fresh adapter whose first row is the local user. onStart and onStop register the
 * activity as a service listener, and participant, connectivity and some message events for this
 * session post a reload task to the handler. The rename dialog lives in editNameDialog, and the
 * emoticon and delete helpers act on it only while it is non-null.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class GroupChatMembersActivity extends OblafenListActivity implements View.OnClickListener, ActionCallback, RcsGroupChatListener {
	private String sessionId;
	/**
	 * URIs from the launching intent; refreshAll adds service participants to this set on each run
	 * and nothing here removes any, so it only grows while the screen lives.
	 */
	private HashSet participantUris;

	private GroupChatMembersAdapter adapter;
	/**
	 * These flags start false and are set by refreshAll from the history entry, so onCreate's
	 * first visibility pass hides the add and leave areas until refreshAll runs.
	 */
	private boolean isAddParticipantAllowed;
	private boolean isShowRemoveMySelfArea;
	/**
	 * Passed to the adapter; true only when the session is not terminated and its info reports
	 * connectivityState 2.
	 */
	private boolean isAllConnected;

	/**
	 * Set when an unknown member row is tapped, then read when the picker for request 424 returns,
	 * to add this URI to the chosen contact.
	 */
	private Uri selectedUri;
	private RcsGroupChatInfo groupChatInfo;
	/**
	 * URIs of participants with connectivityState 2, rebuilt on each refresh and handed to the
	 * add-participant picker as its preselected contacts.
	 */
	private final ArrayList onlineParticipants = new ArrayList();
	/**
	 * Null until the rename dialog is first shown; the emoticon, toggle and delete helpers do
	 * nothing while it is null.
	 */
	Dialog editNameDialog;
	GroupChatEntry groupChatEntry;
	private ImageView groupNameEditButton;

	/**
	 * Starts for a result with request code 3454; the caller gets EXTRA_REMOVE_MYSELF_RESULT after
	 * a successful leave, or the picker's data after members are picked.
	 */
	public static void start(Activity activity, HashSet values, String sessionId) {
		final Intent intent = new Intent(activity, GroupChatMembersActivity.class);
		intent.putExtra("EXTRA_PARTICIPANT_URIS", values);
		intent.putExtra("EXTRA_SESSION_ID", sessionId);
		activity.startActivityForResult(intent, 3454);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_members_extended);
		TimeFormatter.refreshBackToCallBar(this, this);
		findViewById(R.id.chat_add_participant_button).setOnClickListener(this);
		findViewById(R.id.back_to_chat_btn).setOnClickListener(this);
		Intent intent = getIntent();
		// The caller must pass a HashSet of oblafen Uri, because refreshAll iterates it with that
		// element type.
		this.participantUris = (HashSet) intent.getSerializableExtra("EXTRA_PARTICIPANT_URIS");


		this.sessionId = intent.getStringExtra("EXTRA_SESSION_ID");
		Log.log("GroupChatMembersActivity: onCreate: sessionId: ", sessionId, " isAddPartipantAllowed ", isAddParticipantAllowed, " isShowRemoveMySelfArea ", isShowRemoveMySelfArea);


		// Both flags are still false at this point, so these calls hide the areas until refreshAll
		// below applies the real values.
		findViewById(R.id.chat_add_participant_button).setVisibility(
				this.isAddParticipantAllowed ? View.VISIBLE : View.GONE);

		findViewById(R.id.leave_group_chat_btn).setVisibility(
				this.isShowRemoveMySelfArea ? View.VISIBLE : View.GONE);

		findViewById(R.id.leave_btn).setOnClickListener(this.isShowRemoveMySelfArea ? this : null);

		findViewById(R.id.contact_card_more_btn).setOnClickListener(this);

		groupNameEditButton = (ImageView) findViewById(R.id.group_name_edit);
		groupNameEditButton.setOnClickListener(this);


		refreshAll();
	}
	/**
	 * Any exception, such as a failed service or contact lookup, is printed and stops the refresh
	 * at that step, leaving the views as the last completed step set them.
	 */
	public void refreshAll() {

		try {

			// When not connected, groupChatInfo keeps whatever was fetched before, so a
			// disconnected refresh reuses the last known session info.
			if(OblafenController.isConnected()){
				groupChatInfo = OblafenController.getInstance().getGroupChatService()
						.getGroupChatInfo(sessionId);
			}

			groupChatEntry = HistoryHandler.getGroupChatEntry(getContentResolver(),
					OblafenController.getInstance().getLocalUserUri(), sessionId);
			boolean isTerminatedByRemote = false;
			// A missing history entry, an entry in state 1 or an empty session id hides the leave
			// and add areas; e.g. an entry with state 1 gives both flags false and forces
			// isAllConnected false whatever the service reports.
			if (groupChatEntry == null || groupChatEntry.state == 1 || TextUtils.isEmpty(sessionId)) {
				isShowRemoveMySelfArea = false;
				isAddParticipantAllowed = false;
				isTerminatedByRemote =  true;

			}else{
				isShowRemoveMySelfArea = true;
				isAddParticipantAllowed = true;
				isTerminatedByRemote =  false;
			}

			ArrayList participants = groupChatInfo != null ? groupChatInfo.getParticipants() : null;
			this.isAllConnected = !isTerminatedByRemote && groupChatInfo != null && groupChatInfo.connectivityState == 2;
			// Cleared before refilling so participants that dropped out of state 2 are no longer
			// preselected in the picker.
			this.onlineParticipants.clear();

			if (participants != null) {
				for (RcsGroupChatParticipant p : (ArrayList<RcsGroupChatParticipant>) participants) {
					// Participants in state 3 are not added, but because the set never shrinks, a
					// URI added by an earlier refresh stays listed.
					if (p.connectivityState != 3) {
						participantUris.add(new Uri(p.uri));
					}
					if (p.connectivityState == 2) {
						onlineParticipants.add(new Uri(p.uri));
					}
				}
			}

			// Add myself as contact

			ArrayList contactList = new ArrayList();
			String usr = OblafenController.getInstance().getLocalUserUri();
			Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(usr));
			// The local user's row gets a state-2 participant tag only when the whole session is
			// in state 2; otherwise the tag stays as the contact lookup returned it.
			if (this.groupChatInfo != null && this.groupChatInfo.connectivityState == 2) {
				RcsGroupChatParticipant me = new RcsGroupChatParticipant();
				me.connectivityState = 2;
				contact.tag = me;
			}
			// The local user is always the first row, which is why onListItemClick ignores
			// position 0.
			contactList.add(contact);

			// Add the rest of the participants...

			for (Uri uri : (HashSet<Uri>) participantUris) {
				contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);
				// Members the service does not report get a placeholder participant with state 0,
				// so every member row carries a participant tag for the adapter and for
				// onListItemClick.
				RcsGroupChatParticipant participant = findParticipant(participants, uri);
				if (participant == null) {
					participant = new RcsGroupChatParticipant();
					participant.uri = uri.getUri();
					participant.connectivityState = 0;
				}
				Log.logDebug("GroupChatMembersActivity: refreshAll: participant: uri=", participant.uri, ", state=", participant.connectivityState);
				contact.tag = participant;
				contactList.add(contact);
			}

			// A new adapter is built on every refresh rather than updating the old one's data.
			this.adapter = new GroupChatMembersAdapter(this, this, R.layout.group_chat_members_row, contactList, isAllConnected);

			ListView list = getListView();
			list.getEmptyView().setVisibility(contactList.size() == 0 ? View.GONE : View.VISIBLE);

			list.setSelector(R.drawable.gen_selector);
			list.setDrawSelectorOnTop(true);
			list.setAdapter(this.adapter);
			this.adapter.notifyDataSetChanged();
			this.adapter.notifyDataSetInvalidated();

			// Reapplies the visibility from onCreate now that the flags hold values derived from
			// the history entry.
			findViewById(R.id.chat_add_participant_button).setVisibility(isAddParticipantAllowed ? View.VISIBLE : View.GONE);
			findViewById(R.id.leave_group_chat_btn).setVisibility(isShowRemoveMySelfArea ? View.VISIBLE : View.GONE);
			findViewById(R.id.leave_btn).setOnClickListener(isShowRemoveMySelfArea ? this : null);


			String groupName =  getResources().getString(R.string.chat_history_row_name_group_chat);


			// A non-empty stored subject replaces the default group chat label; this same rule
			// prefills the rename dialog.
			if(groupChatEntry!=null && groupChatEntry.subject!=null &&
					!groupChatEntry.subject.equals("")){
				groupName = groupChatEntry.subject;
			}

			// The count adds one for the local user row, which is added separately from
			// participantUris; e.g. two URIs in the set display as (3).
			Log.log("GroupChatMembersActivity: refreshAll: groupName=", groupName);

			((TextView) findViewById(R.id.group_chat_name)).setText(UIController.getRichText(getContext(), groupName));
			((TextView) findViewById(R.id.participants_count)).setText(
					getResources().getString(R.string.group_chat_participants)
					+" ("+(this.participantUris.size()+1)+")");

			// The leave disclaimer is shown whenever a session id exists, independent of whether
			// the leave button is.
			findViewById(R.id.disclaimer_leave_group_chat).setVisibility(TextUtils.isEmpty(sessionId) ? View.GONE : View.VISIBLE);


		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Matches by comparing the Uri's string form with each participant's uri; a null list or Uri
	 * returns null and null entries are skipped.
	 */
	private RcsGroupChatParticipant findParticipant(ArrayList participants, Uri uri) {
		if (uri == null || participants == null) return null;

		String searchFor = uri.getUri();
		for (RcsGroupChatParticipant p : (ArrayList<RcsGroupChatParticipant>) participants) {
			if (p == null) continue;
			if (searchFor.equals(p.uri)) return p;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// Opens a multi-select picker with the current online participants preselected.
		if (R.id.chat_add_participant_button == id) {
			final ContactPickerBuilder builder = new ContactPickerBuilder();
			builder.listType = 4;
			builder.rowMode = 0;
			builder.maxSelection = 1100;
			builder.selectedContacts = onlineParticipants;
			builder.multiSelect = true;

			GroupChatContactPickerActivity.startFromActivity(this, builder);
		} else if (R.id.back_to_chat_btn == id) {
			finish();
		} else if (R.id.back_to_call_btn == id) {
			TimeFormatter.openCallScreenDefault(this);
			finish();
		} else if (R.id.leave_btn == id) {

			// A failed leave is only printed. This screen then stays open and no result is set.
			try{
				OblafenController.getInstance().getGroupChatService().leaveGroupChat(sessionId);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}

			// Tells the launching screen that the local user left, then closes.
			final Intent intent = new Intent();
			intent.putExtra("EXTRA_REMOVE_MYSELF_RESULT", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (R.id.contact_card_more_btn == id) {
			openOptionsMenu();
		} else if (R.id.group_name_edit == id) {
			showEditNameDialog();
		}
	}

	/**
	 * Matches when the history entry's content2 equals this screen's session id; a null content2
	 * never matches.
	 */
	public boolean isSameSession(Contact contact, HistoryEntry he) {
		final String sessionId = he.content2;
		return sessionId != null && sessionId.equals(this.sessionId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listening only between onStart and onStop; events missed while stopped are covered by
		// the refreshAll in onResume.
		OblafenController.getInstance().getListener().addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getListener().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAll();

	}

	/**
	 * Prefills the edit box with the same name rule as refreshAll and wires the dialog buttons to
	 * listener objects that receive this activity and the edit box.
	 */
	private void showEditNameDialog(){


		String groupName =  getResources().getString(R.string.chat_history_row_name_group_chat);
		if(groupChatEntry!=null && groupChatEntry.subject!=null &&
				!groupChatEntry.subject.equals("")){

			groupName = groupChatEntry.subject;
		}


		editNameDialog = new Dialog(this);
		editNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editNameDialog.setContentView(R.layout.group_chat_edit_name);
		editNameDialog.setCanceledOnTouchOutside(true);
		final Window window = editNameDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final CustomEditText editBoxView = (CustomEditText) editNameDialog.findViewById(R.id.text_box_edit);
		editBoxView.setText(UIController.getRichText(getContext(), groupName));
		editNameDialog.findViewById(R.id.emoticons_subject).setOnClickListener(new GroupChatSearchShowListener(this,editBoxView));
		editNameDialog.findViewById(R.id.keyboard_emoticon_icon_button).setOnClickListener(new GroupChatSearchHideListener(this,editBoxView));
		editNameDialog.findViewById(R.id.button_ok).setOnClickListener(new GroupChatRenameListener(this,editBoxView));
		editNameDialog.findViewById(R.id.button_cancel).setOnClickListener(new GroupChatCancelListener(this));
		editNameDialog.setOnDismissListener(new GroupChatDismissFragmentListener(this));
		editNameDialog.show();
		// The emoticon panel starts hidden; setEmoticonContainerVisible shows or hides it later.
		editNameDialog.findViewById(R.id.emoticon_container).setVisibility(View.GONE);

	}

	public void setEmoticonContainerVisible(boolean visible){

		if(editNameDialog!=null){

			if(visible){
				editNameDialog.findViewById(R.id.emoticon_container).setVisibility(View.VISIBLE);
			}else{
				editNameDialog.findViewById(R.id.emoticon_container).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inserts the trimmed emoticon at the cursor and moves the cursor past it, e.g. text abc with
	 * the cursor at 1 and emoticon " :) " gives a:)bc with the cursor at 3, clamped to the new
	 * text length.
	 */
	public void onEmoticonPicked(String emoticon) {
		Log.log("GroupChatContactPickerActivity: onEmoticonPicked: emoticon=", emoticon);
		if(editNameDialog!=null){
			EditText editBoxView = (EditText) editNameDialog.findViewById(R.id.text_box_edit);
			if (null != editBoxView) {
				int cursorIndex = editBoxView.getSelectionStart();
				String oldMsg = editBoxView.getText().toString();
				String textAfterCursor = oldMsg.substring(cursorIndex, oldMsg.length());
				String textBeforeCursor = oldMsg.substring(0, cursorIndex);
				editBoxView.setText(UIController.getRichText(getContext(), textBeforeCursor + emoticon.trim() + textAfterCursor));
				editBoxView.setSelection(Math.min(cursorIndex+emoticon.trim().length(),editBoxView.getText().length()));
			}
		}

	}

	/**
	 * Passing true shows the keyboard button and hides the emoticon button; false does the
	 * reverse.
	 */
	public void toggleEmoticonKeyboardIcon(boolean show) {
		Log.log("ChatActivity: toggleEmoticonKeyboardIcon:");
		if(editNameDialog!=null){

			if (!show) {
				editNameDialog.findViewById(R.id.emoticons_subject).setVisibility(View.VISIBLE);
				editNameDialog.findViewById(R.id.keyboard_emoticon_icon_button).setVisibility(View.INVISIBLE);
			} else {
				editNameDialog.findViewById(R.id.emoticons_subject).setVisibility(View.INVISIBLE);
				editNameDialog.findViewById(R.id.keyboard_emoticon_icon_button).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// For request 1100, a returned picked list is forwarded unchanged as this screen's OK
			// result, a missing list as CANCELED, and either way the screen closes with a
			// slide-down; a failure here shows an error message instead.
			if ((1100 == requestCode) && (resultCode == RESULT_OK) && (data != null)) {
				try {
					final ArrayList pickedContacts = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");

					if (pickedContacts != null) {
						Log.log("ChatActivity: onActivityResult: size picked: ", pickedContacts.size());
						setResult(Activity.RESULT_OK, data);
						finish();
						overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
					}else{
						setResult(Activity.RESULT_CANCELED, data);
						finish();
						overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
					}
				} catch (Exception e) {
					Log.logStackTrace(e, "ChatActivity: failed to add participants");
					UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.group_chat_members_add_failed), false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the 424, 425 and 426 handling below.
			return;
		}

		try {
			// Uses only the first picked contact and adds the member URI stored by onListItemClick
			// to it.
			if (resultCode == Activity.RESULT_OK && requestCode == 424 && data != null) {
				final ArrayList pickedContacts = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				final Uri contactUri = (Uri) pickedContacts.get(0);
				TimeFormatter.editContactAddNumber(this, contactUri, selectedUri);
			}

			// Requests 425 and 426 are handled alike: without data an info message is shown,
			// otherwise the contact card for the returned contact opens and this screen closes if
			// its uid is found.
			if (requestCode == 425 && resultCode == Activity.RESULT_OK) {
				if (data == null) {
					UIController.postMessage(this, getString(R.string.dialog_info), getString(R.string.chat_new_contact_created), true);
				} else {
					String uid = null;
					final android.net.Uri contactUri = data.getData();
					uid = ContactHelper.getContactUidFromUri(getContentResolver(), contactUri);
					if (uid != null) {
						ContactCardActivity.start(GroupChatMembersActivity.this, uid);
						finish();
					}
				}
			}
			if (requestCode == 426 && resultCode == Activity.RESULT_OK) {
				if (data == null) {
					UIController.postMessage(
							this, 
							getString(R.string.dialog_info), 
							getString(R.string.chat_contact_modified), 
							true);
				} else {
					String uid = null;
					final android.net.Uri contactUri = data.getData();
					uid = ContactHelper.getContactUidFromUri(getContentResolver(), contactUri);
					if (uid != null) {
						ContactCardActivity.start(GroupChatMembersActivity.this, uid);
						finish();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onComplete() {
		// The refresh task is posted only when the inherited handler exists.
		if (handler != null) {
			handler.post(new GroupChatMembersRefreshTask(this));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is the local user and has no menu.
		if (position == 0) return;
		try {
			Contact contact = (Contact) this.adapter.getItem(position);
			// Unknown members offer new-contact options built from the URI in their participant
			// tag; known contacts open the regular contact menu.
			if (contact.isUnknown) {
				RcsGroupChatParticipant participant = (RcsGroupChatParticipant) contact.tag;
				selectedUri = new Uri(participant.uri);
				TimeFormatter.showNewContactOptions(this, contact, selectedUri);
			} else {
				TimeFormatter.showContactMenu(this, contact.displayName, contact.uid);			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewGroupChat(String sessionId, String uri, String[] participants, int statusCode) {
	}

	@Override
	public void onParticipantChange(String sessionId, String uri, int status, int mediaCapability) {
		refreshIfSameSession(sessionId);
	}

	@Override
	public void onConnectivityChange(String sessionId, int status) {
		refreshIfSameSession(sessionId);
	}

	@Override
	public void onComposing(String sessionId, String[] isComposingUris) {
	}

	@Override
	public void onGroupMessage(String sessionId, String messageId, String body,
							   String datetime, String deliveryUri, int status) {
		// Group messages trigger a refresh only while the stored entry is in state 1, the same
		// state that hides the leave and add areas.
		if(groupChatEntry!=null && groupChatEntry.state == 1 ){
			refreshIfSameSession(sessionId);
		}
	}

	@Override
	public void onChatMessageFailed(String sessionId, String messageId,
			int reason) {
	}

	@Override
	public void onChatMessageSucceeded(String sessionId, String messageId) {
	}

	/**
	 * Events for other sessions or a null id are ignored; matching ones post a reload to the
	 * handler instead of refreshing directly.
	 */
	private void refreshIfSameSession(String sessionId) {
		if (sessionId == null || !sessionId.equals(this.sessionId)) return;
		handler.post(new GroupChatMembersReloadTask(this));
	}

	/**
	 * Deletes by sending a delete key-down event to the name edit box, so it removes whatever the
	 * box's key handling removes at the cursor.
	 */
	public void deleteLastCharacter() {

		if(editNameDialog!=null){
			editNameDialog.findViewById(R.id.text_box_edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
	}



}
