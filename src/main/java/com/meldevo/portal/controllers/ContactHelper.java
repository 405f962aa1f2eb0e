/*
 * Bridges the Android contacts provider and the oblafen RCS client. Provider queries read
 * contacts, groups, phone numbers and vCards. Each contact gets a uid of the form
 * sip:<lookupKey>_<contactId>@native.com, built by buildContactUid and split again by
 * parseContactUri. An RCS uri is resolved to that uid by a phone lookup, then by a SIP address
 * match, and then to a Contact. The buddy list, presence and messaging services supply
 * capabilities, presence and blocking for a contact's uris. New native contacts are written from a
 * VCard in one provider batch. The static unknownNameResId, set by callers, supplies the fallback
 * name for contacts without a display name.
 */
package com.meldevo.portal.controllers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.meldevo.ContactEntry;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListService;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.presence.PresenceService;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class ContactHelper {

	public static int fallbackResId = 0;
	/**
	 * String resource used as the display name for contacts with no name. While it is 0, or no app
	 * context is available, the literal "Unknown" is used instead. It is also handed to
	 * Contact.fromUri when a uri matches no contact.
	 */
	public static int unknownNameResId = 0;

	/**
	 * Counts watchers whose state is 1 and whose buddy permission value is 1. Returns 0 when
	 * offline, when the watcher list is null, or when any call throws.
	 */
	public static int getPresenceInvitationCount() {
		int invitations = 0;
		try {
			if (OblafenController.isOnline()) {
				BuddyListService bls = OblafenController.getInstance().getBuddyListService();
				Watcher[] watcherList = bls.getWatcherList();

				if (watcherList != null) {
					int nbPresenceInvitations = 0;
					int size = watcherList.length;
					for (int i = 0; i < size; i++) {
						Watcher presenceInvite = watcherList[i];
						if (presenceInvite.state == 1) {
							int privacy = bls.getBuddyPermissions(presenceInvite.uri);
							Log.logDebug("ContactHelper: getPresenceInvitationCount: uri=", presenceInvite.uri, ", privacy=", privacy);
							if (privacy == 1) {
								nbPresenceInvitations++;
							}
						}
					}
					// The total is stored only after the loop finishes, so an exception part way
					// through yields 0 rather than a partial count.
					invitations = nbPresenceInvitations;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.logDebug("ContactHelper: getPresenceInvitationCount: result=", invitations);
		return invitations;
	}

	/**
	 * Returns whether presenceInfo is set after loading. When offline, loadPresenceInfo leaves the
	 * field as it was, so a value loaded earlier still gives true.
	 */
	public static boolean loadPresence(Contact contact) {
		loadPresenceInfo(contact);

		if (contact.presenceInfo != null) { 
			return true; 
		} 
		return false;

	}

	/**
	 * Offline gives false. Otherwise it collects the contact's phone and SIP uris and asks the
	 * messaging service about each one.
	 */
	public static boolean isContactBlocked(Context context, Contact contact) {
		boolean isBlocked = false;
		if (OblafenController.isOnline()) {
			ArrayList<Uri> uris = ContactHelper.getUrisForContact(context.getContentResolver(), contact);
			RcsMessagingService service = OblafenController.getInstance().getMessagingService();
			// The !isBlocked test ends the loop at the first blocked uri.
			for (int i = 0; !isBlocked && i < uris.size(); i++) {
				Uri uri = uris.get(i);
				if (uri != null && service.isBlockedUri(uri.getUri())) {
					Log.log("ContactHelper isContactBlocked found uri blocked="+uri);
					isBlocked = true;
				}

			}

		}

		return isBlocked;
	}


	/**
	 * Tries to block every phone and SIP uri of the contact, with no online check. Each failing
	 * uri shows its own error dialog and the loop goes on with the next one.
	 */
	public static boolean blockContact(Context context, Contact contact) {
		boolean allBlocked = true;
		ArrayList<Uri> uris = ContactHelper.getUrisForContact(context.getContentResolver(), contact);
		RcsMessagingService service = OblafenController.getInstance().getMessagingService();
		boolean hasBeenModifed = false;
		boolean hasFailed = false;
		for (Uri uri : uris) {
			try {
				service.addBlockedUri(uri.getUri());
				Log.log("ContactHelper blockContact uri has been blocked="+uri);
				hasBeenModifed = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.log("ContactHelper blockContact uri couldn't been blocked="+uri);
				hasFailed = true;
				UIController.showMessage(context.getString(R.string.dialog_error), 
						context.getString(R.string.beamdialog_unblock_failed));

			}
		}
		// True only if at least one uri was blocked and none failed. With two uris where one
		// throws, the result is false. A contact with no uris also gives false, because
		// hasBeenModifed stays false.
		if (!hasBeenModifed || hasFailed) {
			allBlocked = false;
		}
		return allBlocked;
	}

	/**
	 * Mirror of blockContact that removes each uri from the blocked list, with the same rule for
	 * the result and the same dialog per failure.
	 */
	public static boolean unblockContact(Context context, Contact contact) {
		boolean allUnblocked = true;
		ArrayList<Uri> uris = ContactHelper.getUrisForContact(context.getContentResolver(), contact);
		RcsMessagingService service = OblafenController.getInstance().getMessagingService();
		boolean hasBeenModifed = false;
		boolean hasFailed = false;
		for (Uri uri : uris) {
			try {
				service.removeBlockedUri(uri.getUri());
				Log.log("ContactHelper unblockContact uri has been unblocked="+uri);
				hasBeenModifed = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.log("ContactHelper unblockContact uri couldn't been unblocked="+uri);
				hasFailed = true;
				UIController.showMessage(context.getString(R.string.dialog_error), 
						context.getString(R.string.beamdialog_unblock_failed));

			}	
		}
		if (!hasBeenModifed || hasFailed) {
			allUnblocked = false;
		}
		return allUnblocked;

	}



	/**
	 * Asks the buddy list service for the permission value of the uid and lets Buddy.hasPresence
	 * interpret it. There is no online check, so it needs an existing controller instance.
	 */
	public static boolean isPresenceVisible(String contactUID) {
		int permissions = OblafenController.getInstance().getBuddyListService().getBuddyPermissions(
				contactUID);
		return Buddy.hasPresence(permissions);
	}

	/**
	 * Columns for every query on Contacts.CONTENT_URI here. readContact and the list loops fetch
	 * them with getColumnIndexOrThrow, so removing one makes those readers throw.
	 */
	private static final String[] PROJECTION = new String[]{
		Contacts._ID,
		Contacts.LOOKUP_KEY,
		Contacts.DISPLAY_NAME,
		Contacts.HAS_PHONE_NUMBER,
		Contacts.IN_VISIBLE_GROUP,
		Contacts.STARRED,
		Contacts.PHOTO_ID			
	};


	/**
	 * Finds the id of the phone owner's own contact so that list builders can leave it out. Only a
	 * single manufacturer string enables the lookup, and there the id comes from another package's
	 * shared preferences. Any Throwable, such as that package being absent, is logged and gives 0.
	 * A result of 0 tells callers that no self contact is known.
	 */
	public static long getMyselfContactId() {
		if (Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) {
			try {
				long myselfContactId = 0;
				// model LT26i always uses contact id 1 for the owner profile
				if (Build.MODEL.equals("LT26i")) {
					return 1;
				}
				// Opening another package's context can throw when that package is not installed.
				// The catch below turns that into the 0 result.
				Context context = UIController.getAppContext();
				Context opc = context.createPackageContext("com.sonyericsson.android.socialphonebook", Context.MODE_PRIVATE);
				SharedPreferences prefs = opc.getSharedPreferences("SocialPhonebookPref2", Context.MODE_WORLD_READABLE);
				myselfContactId = prefs.getLong("myself_id", 0);

				Log.logDebug("ContactHelper: getContactList: myselfContactId=", myselfContactId);
				return myselfContactId;
			} catch (Throwable ex) {
				Log.logDebug("ContactHelper: getMyselfContactId: could not load prefs: ", ex);
			}
		}
		return 0;
	}

	/**
	 * True while the show-all-contacts preference is off. The queries then keep only contacts in a
	 * visible group.
	 */
	private static boolean isFilteringContacts() {
		return(!PreferencesController.isShowAllContacts(UIController.getAppContext()));
	}


	/**
	 * Builds one Contact per row of the contacts table, ordered by localized display name. The
	 * selection depends on the visibility preference, the type argument and the phone-number
	 * preference. The owner's own contact, when known, is left out. Never returns null.
	 */
	public static ArrayList<Contact> getContactList(ContentResolver contentResolver, int type) {
		long start = System.currentTimeMillis();
		ArrayList<Contact> contactList = null;

		long myselfContactId = getMyselfContactId();

		String select = null;            
		String order = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// type 1 lists starred contacts, type 5 sorts by last contact time
		if (isFilteringContacts()) {
			if (type == 1) {
				select = Contacts.IN_VISIBLE_GROUP+"=1 AND "+Contacts.STARRED+"=1";
			} else if (type == 5) {
				order = Contacts.LAST_TIME_CONTACTED + " DESC";
				select = Contacts.IN_VISIBLE_GROUP+"=1";
			} else {
				select = Contacts.IN_VISIBLE_GROUP+"=1";
			}
			
		} else if (type == 1) {
			select = Contacts.STARRED+"=1";
		}

		Log.logDebug("ContactHelper: getContactList: where = ", select);
		// The first condition is the same one isFilteringContacts tests, so select was already set
		// above and can be extended. For example, filtering with type 1 gives "in_visible_group=1
		// AND starred=1 AND has_phone_number=1".
		if (!PreferencesController.isShowAllContacts(UIController.getAppContext()) && PreferencesController.isShowAllContactsWithNumber(UIController.getAppContext())
				&& (CustomerVariations.filtersContactsWithNumber(BeamApp.getConfig())) ) {
			boolean hasSelection = !select.trim().isEmpty();
			select += (hasSelection ? " AND " : "") + Contacts.HAS_PHONE_NUMBER+"=1";
		}
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, PROJECTION, select, null, order);
		if (cursor!=null) {
			try {
				int nbContacts = cursor.getCount();
				contactList = new ArrayList<Contact>(nbContacts);
				// When all contacts are shown, contacts whose name is still null after
				// normalizeDisplayName are dropped. When filtering, they are kept and renamed to
				// unknownName.
				boolean removeUnkown = !isFilteringContacts();
				if (cursor.moveToFirst()) {
					int idxId = cursor.getColumnIndexOrThrow(Contacts._ID);
					int idxLookup = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
					int idxName = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
					int idxStarred = cursor.getColumnIndexOrThrow(Contacts.STARRED);
					int idxPhoto = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);
					Contact contact = null;
					Context context = UIController.getAppContext();
					String unknownName = "Unknown"; 
					if ((context != null) && (unknownNameResId != 0))
						unknownName = context.getString(unknownNameResId);
					// Two copies of the row loop: the second one also skips the row whose id
					// equals myselfContactId.
					if (myselfContactId == 0) {
						do {
							contact = new Contact();
							contact.contactId = cursor.getLong(idxId);
							contact.lookupKey = cursor.getString(idxLookup);
							contact.uid = buildContactUid(contact.contactId, contact.lookupKey);
							contact.displayName = cursor.getString(idxName);
							contact.isStarred =(cursor.getInt(idxStarred)==1)? true: false;
							// flagged is true when the contact has no photo row id.
							contact.flagged = cursor.isNull(idxPhoto);
							contact.normalizeDisplayName();
							Log.logDebug("ContactHelper: getContactList: displayName='", contact.displayName, "'");
							if (!removeUnkown || contact.displayName != null) {
								if (contact.displayName == null)
									contact.displayName = unknownName;
								contactList.add(contact);
							}
						} while (cursor.moveToNext());
					} else {
						// remove myself contact
						do {
							contact = new Contact();
							contact.contactId = cursor.getLong(idxId);
							contact.lookupKey = cursor.getString(idxLookup);
							contact.uid = buildContactUid(contact.contactId, contact.lookupKey);
							contact.displayName = cursor.getString(idxName);
							contact.isStarred =(cursor.getInt(idxStarred)==1)? true: false;
							contact.flagged = cursor.isNull(idxPhoto);
							contact.normalizeDisplayName();
							Log.logDebug("ContactHelper: getContactList2: displayName='", contact.displayName, "'");
							if (myselfContactId != 0 && contact.contactId == myselfContactId) {
								Log.logDebug("ContactHelper: getContactList: filtering out myself contact on id: ", myselfContactId);
							} else {
								if (!removeUnkown || contact.displayName != null) {
									if (contact.displayName == null)
										contact.displayName = unknownName;
									contactList.add(contact);
								}
							}
						} while (cursor.moveToNext());
					}
				}
			}
			finally {
				cursor.close();
			}
		}
		long duration = System.currentTimeMillis() - start;
		Log.logDebug("ContactHelper: getContactList: duration=", duration);
		// A null cursor still yields an empty list.
		return contactList!=null ? contactList : new ArrayList<Contact>(0);
	}


	/**
	 * Returns every phone number of the contact in provider order. Returns null when the query
	 * returns no cursor, and an empty list when the contact has no numbers. The id is a long, so
	 * concatenating it into the selection needs no quoting.
	 */
	public static ArrayList<String> getPhoneNumbersForContact(ContentResolver contentResolver, long contactId) {
		ArrayList<String> phoneNumbersList = null;
		Cursor cursor = null;
		String select;
		String[] projection = new String[] { Phone.NUMBER };
		select = Phone.CONTACT_ID+" = "+contactId;
		cursor = contentResolver.query(Phone.CONTENT_URI, projection, select, null, null);
		if (cursor!=null) {
			try {
				phoneNumbersList =  new ArrayList<String>();
				if (cursor.moveToFirst()) {
					do {
						phoneNumbersList.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return phoneNumbersList;
	}

	/**
	 * Substring search over all phone data rows. Spaces, dashes and plus signs are removed from
	 * the stored number before the LIKE, but the search text is used as given. For example, a
	 * stored "+1 555-0100" becomes "15550100" and matches "5550". Each result holds first =
	 * contact name, second = number and third = type label. Returns null when the query returns no
	 * cursor.
	 */
	public static ArrayList<TextTriple> getLookupPhoneNumbers(ContentResolver mContentResolver, String lookup) {
		Log.logDebug("ContactHelper: getAllLookupPhoneNumbers: constraint=", lookup);
		String[] projection = new String[] { Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME };
		String array[] = {Phone.CONTENT_ITEM_TYPE, "%"+lookup+"%"};
		// compares the number without spaces, dashes and plus signs
		String where =  Data.MIMETYPE+"=? AND  REPLACE(REPLACE(REPLACE(data1, ' ', ''), '-', ''), '+', '') LIKE ?";

		Cursor cursor = mContentResolver.query(Data.CONTENT_URI, projection, where, array, Contacts.DISPLAY_NAME+ " COLLATE LOCALIZED ASC");

		ArrayList<TextTriple> items = null;
		if (cursor != null) {
			Log.logDebug("ContactHelper: getAllLookupPhoneNumbers: cursor size :", cursor.getCount());
			items = new ArrayList<TextTriple>(cursor.getCount());
			try {
				if (cursor.moveToFirst()) {
					do {
						TextTriple triple = new TextTriple();
						triple.second = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
						int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
						triple.third = getPhoneTypeLabel(type);
						triple.first = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
						Log.logDebug("ContactHelper: getAllLookupPhoneNumbers: phone =", triple.second, ", type =", triple.third, ", name=", triple.first);
						items.add(triple);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	//group stuff
	public static android.net.Uri createContactGroup(ContentResolver cr,String name, boolean isvisible){

		// Inserts a group row with the given title and visibility and returns the provider's uri
		// for it.
		Log.logDebug("ContentHelper:", " createContactGroup: title = ", name);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, name);
		values.put(ContactsContract.Groups.GROUP_VISIBLE, isvisible ? 1 : 0);
		return cr.insert(Groups.CONTENT_URI, values);
	}

	/**
	 * Renames the group with this _ID and returns how many rows changed, which is 0 when no group
	 * has that id.
	 */
	public static int editContactGroup(ContentResolver cr, int id, String name) {
		String where = Groups._ID + "=?";
		String[] whereParams = new String[] { String.valueOf(id) };
		ContentValues cv = new ContentValues();
		Log.logDebug("ContentHelper:", " editContactGroup: title = ", name);
		cv.put(Groups.TITLE, name);
		int updateCalls = cr.update(Groups.CONTENT_URI, cv, where, whereParams);

		return updateCalls;
	}

	/**
	 * Inserts a group membership data row. The value passed as contactId is stored in
	 * RAW_CONTACT_ID, so the caller must pass a raw contact id.
	 */
	public static android.net.Uri addContactToGroup(ContentResolver cr, int groupId, long contactId){
		ContentValues cv = new ContentValues();
		cv.put(Data.RAW_CONTACT_ID, contactId);
		cv.put(GroupMembership.GROUP_ROW_ID, groupId);
		cv.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		return  cr.insert(Data.CONTENT_URI, cv);

	}

	/**
	 * Translates the contact id into a raw contact id by taking the first data row of the contact.
	 * It then deletes the membership row for that raw contact in the group. Only that first raw
	 * contact's membership is touched.
	 */
	public static int removeContactFromGroup(ContentResolver cr, int groupId, long contactId){
		String[] projection = new String[] {Data.RAW_CONTACT_ID };
		String[] aid = new String[]{Long.toString(contactId)};
		Cursor cursor = cr.query(Data.CONTENT_URI, projection, Data.CONTACT_ID + "=?", aid, null);
		long rId=0;
		// When no row is found, rId stays 0 and the delete below matches raw contact id 0. The
		// return value is the number of rows deleted.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					rId = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
					Log.log("MW2Groups  value = "+rId);
				}
			} finally {
				cursor.close();
			}
		} 

		String validationUserId = Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=? AND " + GroupMembership.RAW_CONTACT_ID +"=?";
		String args[] = {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId), String.valueOf(rId)};
		return cr.delete(Data.CONTENT_URI, validationUserId, args);

	}
	/**
	 * Deletes the group row with this _ID and returns the provider's count of deleted rows.
	 */
	public static int deleteContactGroup(ContentResolver cr, int id) {
		int deleteCalls = 0;
		String where = Groups._ID+ "=?";
		String[] whereParams = new String[]{String.valueOf(id)};
		deleteCalls = cr.delete(Groups.CONTENT_URI, where, whereParams);
		return deleteCalls;
	}

	/**
	 * The type argument is the group's row id. Returns one Contact per membership row, ordered by
	 * localized display name, with no de-duplication.
	 */
	public static ArrayList<Contact> getGroupMembers(ContentResolver contentResolver, int type) {
		String[] projection = new String[] { Data.CONTACT_ID, Data.LOOKUP_KEY, Data.DISPLAY_NAME, Data.IN_VISIBLE_GROUP, Data.STARRED, Data.PHOTO_ID };
		String where =  Data.MIMETYPE+"=? AND "+ GroupMembership.GROUP_ROW_ID + "=?";
		String selectionArgs[] = {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(type)};
		ArrayList<Contact> contactList = new ArrayList<Contact>();

		Cursor data = contentResolver.query(Data.CONTENT_URI, projection, where, selectionArgs, Data.DISPLAY_NAME+ " COLLATE LOCALIZED ASC");

		if (data != null) {
			if(data.moveToFirst()) {
				do {
					Contact contact = readContactRow(data);             	   
					contactList.add(contact);
				} while(data.moveToNext());
			}    
		}
		if (data != null) {
			data.close();
		}
		return contactList;
	}

	/**
	 * Counts the membership data rows of the group whose row id is type.
	 */
	public static int countGroupMembers(ContentResolver contentResolver, int type){
		String[] projection = new String[] { Data.RAW_CONTACT_ID };
		String where =  Data.MIMETYPE+"=? AND "+ GroupMembership.GROUP_ROW_ID + "=?";
		String selectionArgs[] = {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(type)};
		ArrayList<Contact> contactList = new ArrayList<Contact>();

		Cursor data = contentResolver.query(Data.CONTENT_URI, projection, where, selectionArgs, null);
		int cont = 0;
		if (data != null) {
			cont = data.getCount();
		}
		data.close();
		return cont;
	}

	/**
	 * Reads one row of a Data query that includes contact columns. getColumnIndexOrThrow throws if
	 * a column is missing from the cursor. Unlike getContactList, it does not call
	 * normalizeDisplayName, and a null name always becomes the unknown name.
	 */
	static private Contact readContactRow(Cursor cursor) {
		Contact contact = new Contact();
		int columnIndex = cursor.getColumnIndexOrThrow(Data.CONTACT_ID);
		contact.contactId = cursor.getLong(columnIndex);

		columnIndex = cursor.getColumnIndexOrThrow(Data.LOOKUP_KEY);
		contact.lookupKey = cursor.getString(columnIndex);
		contact.uid = buildContactUid(contact.contactId, contact.lookupKey);

		columnIndex = cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME);
		contact.displayName = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndexOrThrow(Data.STARRED);
		contact.isStarred =(cursor.getInt(columnIndex)==1)? true: false;

		columnIndex = cursor.getColumnIndexOrThrow(Data.PHOTO_ID);
		contact.flagged = cursor.isNull(columnIndex);

		if (contact.displayName==null) {
			Context context = UIController.getAppContext();
			String unknownName = "Unknown"; 
			if ((context != null) && (unknownNameResId != 0))
				contact.displayName = context.getString(unknownNameResId);
			else
				contact.displayName = unknownName;
		}

		return contact;
	}


	/**
	 * Lists visible, non-deleted groups in provider order, each as an ItemRecord. Returns an empty
	 * list when the query returns no cursor.
	 */
	public static ArrayList<ItemRecord> getContactGroups(ContentResolver contentResolver) {

		String[] projection = new String[] { Groups._ID, Groups.TITLE };
		String where =  Groups.GROUP_VISIBLE + "=? AND "+Groups.DELETED+"=?";
		String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(0)};
		ArrayList<ItemRecord> groupList = new ArrayList<ItemRecord>();

		Cursor data = contentResolver.query(Groups.CONTENT_SUMMARY_URI, projection, where, selectionArgs, null);

		if (data != null) {
			try {
				if(data.moveToFirst()) {
					do {
						ItemRecord item = readContactGroup(data);             	   
						groupList.add(item);
					} while(data.moveToNext());
				} 
			}
			finally {
				data.close();
			}   
		}
		return groupList;
	}

	/**
	 * First visible, non-deleted group with this id, or null.
	 */
	static public ItemRecord getContactGroupById(ContentResolver contentResolver, long id) {

		String[] projection = new String[] { Groups._ID, Groups.TITLE };
		String where =  Groups.GROUP_VISIBLE + "=? AND "+Groups._ID+"=? AND "+Groups.DELETED+"=?";
		String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(id), String.valueOf(0)};
		ItemRecord rec = null;
		Cursor cursor = contentResolver.query(Groups.CONTENT_SUMMARY_URI, projection, where, selectionArgs, null);

		if (cursor != null && cursor.moveToFirst()) {
			rec = readContactGroup(cursor);           	   
		}
		if (cursor != null) {
			cursor.close();
		}

		return rec;
	}

	/**
	 * First non-deleted group whose title equals title exactly. Unlike the two lookups above, it
	 * also finds groups that are not visible. Returns null when none matches.
	 */
	public static ItemRecord getContactGroupByTitle(ContentResolver contentResolver, String title) {

		String[] projection = new String[] { Groups._ID, Groups.TITLE };
		String where =  Groups.TITLE + "=? AND "+Groups.DELETED+"=?";
		String[] selectionArgs = new String[] { title, String.valueOf(0)};
		ItemRecord rec = null;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Groups.CONTENT_SUMMARY_URI, projection, where, selectionArgs, null);
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					rec = readContactGroup(cursor);           	   
				} 
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rec;
	}

	/**
	 * Finds the group by exact title and returns its members, or an empty list when no such group
	 * exists.
	 */
	public static ArrayList<Contact> getContactsInGroupByTitle(ContentResolver contentResolver, String title) {
		ItemRecord group = getContactGroupByTitle(contentResolver, title);
		Log.logDebug("ContactHelper: getContactsInGroup: group found =", (group != null));
		return (group != null ? getGroupMembers(contentResolver, group.type) : new ArrayList<Contact>(0));
	}

	/**
	 * ItemRecord.type carries the group _ID and label carries the title.
	 */
	static private ItemRecord readContactGroup(Cursor cursor) {


		ItemRecord mContactGroup = new ItemRecord();

		mContactGroup.type = cursor.getInt(cursor.getColumnIndex(Groups._ID));
		mContactGroup.label = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
		// The label is upper-cased first, so the replace sees "SYSTEM GROUP: ". For example,
		// "System Group: My Contacts" becomes "Google: MY CONTACTS".
		mContactGroup.label = mContactGroup.label.toUpperCase().replace("SYSTEM GROUP: ", "Google: ");

		Log.log( "ContactHelper",": createContactGroupFromCursor: mContactGroup.title = ",mContactGroup.label);


		return mContactGroup;
	}


	/**
	 * Reverses buildContactUid into a contacts lookup uri. Any uid without both '@' and '_', or
	 * with a non-numeric id part, yields null.
	 */
	private static android.net.Uri parseContactUri(String uid) {
		try {
			// uid is of form sip:<lookupKey>_<contactId>@native.com
			int atIndex = uid.lastIndexOf('@');
			int underscoreIndex = uid.lastIndexOf('_');
			Log.logDebug("ContactHelper: uid=", uid, ", atIndex=", atIndex, ", sepIndex=", underscoreIndex);
			if (atIndex > -1 && underscoreIndex > -1) {
				// Index 4 skips the "sip:" prefix that buildContactUid always writes.
				String lookupKey = uid.substring(4, underscoreIndex);
				String contactId = uid.substring(underscoreIndex+1, atIndex);

				return Contacts.getLookupUri(Long.parseLong(contactId), lookupKey);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves an RCS uri to a native contact through findContactUid. When no uid matches, or the
	 * uid's lookup uri returns no row, it falls back to Contact.fromUri with the unknown-name
	 * resource.
	 */
	public static Contact getContactByUri(ContentResolver contentResolver, Uri uri) {
		Contact contact = null;
		String uid = findContactUid(contentResolver, uri);
		if (uid == null) {
			contact = Contact.fromUri(uri, unknownNameResId);
		} else {
			contact = getContactByUid(contentResolver, uid);
			if (contact == null) { 
				contact = Contact.fromUri(uri, unknownNameResId);
			}
		}

		return contact;
	}

	/** The screens look up a contact from an RCS uri under this name: it is getContactByUri. */
	public static Contact getContactByAndroidUri(ContentResolver contentResolver, Uri uri) {
		// Overload resolution sends an oblafen.Uri here and an android.net.Uri to the
		// provider-query overload below.
		return getContactByUri(contentResolver, uri);
	}

	/**
	 * Returns every native contact matching the uri. When no uid matches, the result is a single
	 * Contact.fromUri entry. When uids match but none resolves, the result is empty. Each found
	 * contact's groups field is set to the same list of matched uids.
	 */
	public static List<Contact> getContactsByUri(ContentResolver contentResolver, Uri uri) {
		ArrayList<Contact> contacts = null;
		List<String> uids = findContactUris(contentResolver, uri);
		if (StyleHelper.isNullOrEmpty(uids)) {
			Contact contact = Contact.fromUri(uri, unknownNameResId);
			contacts = new ArrayList<Contact>(1);
			contacts.add(contact);
		} else {
			contacts = new ArrayList<Contact>(uids.size());
			for (String uid : uids) {
				Contact contact = getContactByUid(contentResolver, uid);
				if (contact != null) {
					contact.groups  = uids;
					contacts.add(contact);
				}
			}
		}

		return contacts;		
	}

	/**
	 * Builds a contact profile from given android contact uri
	 * @param contentResolver
	 * @param contactUri - contact lookup uri or null if no contact
	 * @return a new contact profile or null if the contact was not found
	 */
	static public Contact getContactByAndroidUri(ContentResolver contentResolver, android.net.Uri contactUri) {
		// Queries only the first row, then fills presence through loadPresenceInfo. A null uri
		// returns null without any query.
		Contact contact = null;
		long start = System.currentTimeMillis();
		if (contactUri != null) {
			Cursor cursor = contentResolver.query(contactUri, PROJECTION, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						contact = readContact(cursor);
					}
				} finally {
					cursor.close();
				}
			}
		}
		if (contact != null) {
			loadPresenceInfo(contact);
		}

		long duration = System.currentTimeMillis() - start;
		Log.logDebug("ContactHelper: getContact: duration=", duration);
		return contact;
	}

	/**
	 * Reads a contact from the current row of a contacts cursor.
	 */
	private static Contact readContact(Cursor cursor) {
		// The cursor must contain every column of PROJECTION. A null name becomes the unknown name
		// here, so contacts read by this method always have a display name.
		Contact contact = new Contact();
		int columnIndex = cursor.getColumnIndexOrThrow(Contacts._ID);
		contact.contactId = cursor.getLong(columnIndex);

		columnIndex = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
		contact.lookupKey = cursor.getString(columnIndex);
		contact.uid = buildContactUid(contact.contactId, contact.lookupKey);
		columnIndex = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
		contact.displayName = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndexOrThrow(Contacts.STARRED);
		contact.isStarred =(cursor.getInt(columnIndex)==1)? true: false;

		columnIndex = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);
		contact.flagged = cursor.isNull(columnIndex);

		if (contact.displayName== null) {
			Context context = UIController.getAppContext();
			String unknownName = "Unknown"; 
			if ((context != null) && (unknownNameResId != 0))
				contact.displayName = context.getString(unknownNameResId);
			else
				contact.displayName = unknownName;
		}
		Log.log("ContactHelper: createContactFromCursor: contact=", contact.displayName);
		return contact;
	}

	private static String getUnknownName() {
		// Same fallback rule as the list builders: the resource when both the context and the id
		// are available, otherwise the literal.
		String unknownName = "Unknown"; 
		Context context = UIController.getAppContext();
		if ((context != null) && (unknownNameResId != 0))
			unknownName = context.getString(unknownNameResId);
		return unknownName;
	}


	//PROVIDER QUERIES
	public static Contact getContactByUid(ContentResolver contentResolver, String uid) {
		// A malformed uid makes parseContactUri return null, which the overload then turns into a
		// null contact.
		android.net.Uri uri = parseContactUri(uid);
		return getContactByAndroidUri(contentResolver, uri);

	}

	static public Contact getContactById(ContentResolver contentResolver, long contactId) {
		// Builds the content uri for the contact id (Contacts.CONTENT_URI followed by the id) and
		// reads it like any other contact uri.
		android.net.Uri androidUri = Contacts.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(contactId)).build();
		return getContactByAndroidUri(contentResolver, androidUri);
	}


	/** get a contact from a history entry */
	public static Contact getContactByHistoryEntry(ContentResolver contentResolver, HistoryEntry historyEntry) {
		// Wraps the entry's remote uri and display name in an oblafen.Uri and resolves it like any
		// other RCS uri.
		return getContactByUri(contentResolver, new oblafen.Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName));
	}


	/**
	 * Does nothing when offline or when contact is null. Otherwise it replaces presenceInfo with
	 * the service's entry for the contact uid, which can be null. It then copies the contact's
	 * display name onto that entry.
	 */
	static public void loadPresenceInfo(Contact contact) {
		if (OblafenController.isOnline() && contact != null) {
			PresenceService ps = OblafenController.getInstance().getContactService();

			contact.presenceInfo =	ps.getPresenceInfoByUID(contact.uid);
			if (contact.presenceInfo != null)
				contact.presenceInfo.setDisplayName(contact.displayName);
		}
	}
	/**
	 * Returns the loaded presence entry, or a placeholder buddy when there is none. For a null
	 * contact, buildBuddy returns null.
	 */
	public static Buddy getBuddyForContact(Contact contact) {
		loadPresenceInfo(contact);

		if (contact == null || 
				(contact.presenceInfo == null))
			return buildBuddy(contact, getUnknownName());

		return contact.presenceInfo;

	}

	/**
	 * Placeholder buddy whose id and uri are the contact uid, with kind 2 and presenceStatus -1.
	 * Returns null for a null contact.
	 */
	public static Buddy buildBuddy(Contact contact, String unknownName) {
		if (contact == null)
			return null;

		Buddy buddy = new Buddy(contact.uid);
		buddy.setUri(contact.uid);
		buddy.setDisplayName(contact.displayName);
		buddy.kind = 2;
		buddy.presenceStatus = -1;
		return buddy;

	}

	/**
	 * presenceInfo is only replaced when both the uid and the list are given. Otherwise the
	 * contact's existing value decides, and a null value gives a placeholder from buildBuddy.
	 * mContact must not be null.
	 */
	public static Buddy getBuddyFromList(Contact mContact, String buddyUID, BuddyList buddyList) {
		if (buddyUID != null && buddyList != null)
			mContact.presenceInfo = buddyList.getBuddy(buddyUID);

		if (mContact.presenceInfo == null)
			return buildBuddy(mContact, getUnknownName());
		return mContact.presenceInfo;

	}

	//PROVIDER QUERIES
	public static VCard getVCardForBuddy(ContentResolver resolver, Buddy buddy) {
		// Only native buddies have a provider contact to read from. All others get an empty VCard.
		if (buddy.isNative())
			return loadVCard(resolver, buddy.nativeCid);

		return new VCard();
	}

	public static VCard getVCardForContact(ContentResolver resolver, Contact contact) {
		// Reads all data rows of the contact's id into a VCard through loadVCard.
		return loadVCard(resolver, contact.contactId);

	}
	private static VCard loadVCard(ContentResolver resolver, long contactId) {
		// Queries every column of every data row of the contact, since the projection is null. Any
		// exception is printed and the vcard is returned with whatever fields were added before
		// it.
		long start = System.currentTimeMillis();

		VCard vcard = new VCard();
		try {
			String where = Data.CONTACT_ID+"=?";
			String[] params = {String.valueOf(contactId)};
			Cursor cursor = resolver.query(Data.CONTENT_URI, null, where, params, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						fillVCard(vcard, cursor);
					}
				} finally {
					cursor.close();
				}  
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		long duration = System.currentTimeMillis() - start;
		Log.logDebug("ContactHelper: getVCard: duration=", duration);
		return vcard;
	}

	/**
	 * The caller must have moved the cursor to its first row, because the loop is do/while. Rows
	 * of other mimetypes are skipped.
	 */
	private static void fillVCard(VCard vcard, Cursor cursor) {
		String lastType;
		do {
			lastType = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(lastType)) {
				VCardField field = new VCardField();
				field.name = "FN";
				field.value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
				vcard.addEntry(field);

			} else if (Phone.CONTENT_ITEM_TYPE.equals(lastType)) {
				VCardField field = new VCardField();
				field.name = "TEL";
				field.value= cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
				field.type = toNativeWorkPhoneType(cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE)));
				vcard.addEntry(field);

			} else if (Email.CONTENT_ITEM_TYPE.equals(lastType)) {
				VCardField field = new VCardField();
				field.name = "EMAIL";
				field.value = cursor.getString(cursor.getColumnIndexOrThrow(Email.ADDRESS));
				field.type = toNativeEmailType(cursor.getInt(cursor.getColumnIndexOrThrow(Email.TYPE)));
				vcard.addEntry(field);

			} else if (SipAddress.CONTENT_ITEM_TYPE.equals(lastType)) {
				VCardField field = new VCardField();
				field.name = "IMPP";
				field.value = cursor.getString(cursor.getColumnIndexOrThrow(SipAddress.SIP_ADDRESS));
				vcard.addEntry(field);

			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(lastType)) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE));
				String address = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS));
				// Newlines in the formatted address become ';'. For example, "1 Main
				// St\nSpringfield" becomes "1 Main St;Springfield".
				address = address.replace("\n", ";");	

				VCardField field = new VCardField();
				field.type = toNativeAddressType(type);
				field.name = "ADR";
				field.value = address;
				vcard.addEntry(field);

			} else if (Organization.CONTENT_ITEM_TYPE.equals(lastType)) {
				// An organization row can add ROLE, ORG, both or neither. A null column adds no
				// field.
				String company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY));
				String role = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE));
				if (role != null) {
					VCardField roleField = new VCardField();
					roleField.name = "ROLE";
					roleField.value = role;
					vcard.addEntry(roleField);
				}
				if (company != null) {
					VCardField companyField = new VCardField();
					companyField.name = "ORG";
					companyField.value = company;
					vcard.addEntry(companyField);
				}
			}
		} while (cursor.moveToNext());
	}


	/**
	 * Reads every phone number of every contact in one query and sends the whole set to the buddy
	 * list service in a single getCapabilities call. It keeps the uris whose returned capabilities
	 * include capabilityToLookFor, with buddyUID filled from the row's contact id and lookup key.
	 * Empty numbers are skipped, and no service call is made when there are none.
	 */
	public static ArrayList<Uri> getUrisForContactWithCapability(ContentResolver resolver, int capabilityToLookFor) {
		long start = System.currentTimeMillis();
		long nativeEnd = 0;
		String[] projection = new String[] { Phone.DATA1, Phone.CONTACT_ID, Phone.LOOKUP_KEY };
		String where =  Data.MIMETYPE+"=?";
		String selectionArgs[] = {Phone.CONTENT_ITEM_TYPE};

		ArrayList<Uri> buddyUris = new ArrayList<Uri>(30);
		ArrayList<Uri> contactUris = new ArrayList<Uri>(500);	    

		Cursor cursor = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String phone = cursor.getString(cursor.getColumnIndex(Phone.DATA1));
						if (phone != null && phone.length() > 0) {
							String lookupKey = cursor.getString(cursor.getColumnIndex(Data.LOOKUP_KEY));
							int contactId = cursor.getInt(cursor.getColumnIndex(Data.CONTACT_ID));
							Uri uri = new Uri(phone, lookupKey, contactId);
							contactUris.add(uri);
						}
					}  while (cursor.moveToNext());
				}

			} finally {
				cursor.close();
			}
		}
		long dbEnd = System.currentTimeMillis();
		if (contactUris.size() > 0) {
			BuddyListService bls = OblafenController.getInstance().getBuddyListService();
			Uri[] uriALsFilledWithCaps = new Uri[contactUris.size()]; 
			contactUris.toArray(uriALsFilledWithCaps);
			// The array returned by the service replaces the local one. The result list holds the
			// service's Uri objects, not the ones built from the cursor.
			uriALsFilledWithCaps = bls.getCapabilities(uriALsFilledWithCaps);
			nativeEnd = System.currentTimeMillis();
			Log.logDebug("ContactHelper: capabilityToLookFor=", capabilityToLookFor);
			if (uriALsFilledWithCaps != null) {
				for (Uri uri : uriALsFilledWithCaps) {
					if (uri.hasServiceCap(capabilityToLookFor)) {
						uri.buddyUID = ContactHelper.buildContactUid(uri.contactId, uri.lookupKey);
						buddyUris.add(uri);
					}
				}
			}
		}

		Log.logDebug("ContactHelper: getContactUIDListWithRcseCap: count=", buddyUris.size(), ", duration DBquery=", dbEnd - start, 
				" duration native call: ", nativeEnd - dbEnd);
		return buddyUris;
	}

	/**
	 * Keeps only contacts whose uid is in the service's list of uids with capability 2048. It then
	 * applies the same visibility, null-name and self-contact rules as getContactList. Returns an
	 * empty list when that capability list is null or empty.
	 */
	public static ArrayList<Contact> getContactsWithRcseCap(ContentResolver resolver) {
		ArrayList<Contact> contactList;
		String[] capableUIDList = OblafenController.getUidsWithCaps(2048);
		if(capableUIDList != null && capableUIDList.length != 0) {
			Log.logDebug("ContactHelper: getContactsWithRcseCap: capableUIDList size=", capableUIDList.length);
			long start = System.currentTimeMillis();
			long myselfContactId = getMyselfContactId();

			String select = null;
			String order = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			boolean filteringContacts = isFilteringContacts();
			if (filteringContacts) {
				select = Contacts.IN_VISIBLE_GROUP+"=1";
			} 

			Cursor cursor = resolver.query(Contacts.CONTENT_URI, PROJECTION, select, null, order);

			Log.logDebug("ContactHelper: getContactsWithRcseCap: myselfContactId=", myselfContactId);
			contactList = null;
			if (cursor != null) {
				try {
					int nbContacts = cursor.getCount();
					contactList = new ArrayList<Contact>(nbContacts);
					if (cursor.moveToFirst()) {
						int idxId = cursor.getColumnIndexOrThrow(Contacts._ID);
						int idxLookup = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
						int idxName = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
						int idxStarred = cursor.getColumnIndexOrThrow(Contacts.STARRED);
						int idxPhoto = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);

						Context context = UIController.getAppContext();
						String unknownName = "Unknown"; 
						if ((context != null) && (unknownNameResId != 0))
							unknownName = context.getString(unknownNameResId);
						if (myselfContactId == 0) {
							do {
								long contactId = cursor.getLong(idxId);
								String lookupKey = cursor.getString(idxLookup);
								String uid = buildContactUid(contactId, lookupKey);
								// containsString is a linear scan, so the check costs the number
								// of contacts times the number of capable uids.
								if (containsString(capableUIDList, uid)) {
									Contact contact = new Contact();
									contact.contactId = contactId;
									contact.lookupKey = lookupKey;
									contact.uid = uid;
									contact.displayName = cursor.getString(idxName);
									contact.isStarred =(cursor.getInt(idxStarred)==1)? true: false;
									contact.flagged = cursor.isNull(idxPhoto);
									contact.normalizeDisplayName();
									// Same null-name rule as getContactList: when filtering,
									// unnamed contacts are kept as unknownName; when showing all,
									// they are dropped.
									if (filteringContacts || contact.displayName != null) {
										if (contact.displayName == null)
											contact.displayName = unknownName;
										contactList.add(contact);
									}					
								}
							} while (cursor.moveToNext());
						} else {
							// remove myself contact
							do {
								long contactId = cursor.getLong(idxId);
								String lookupKey = cursor.getString(idxLookup);
								String uid = buildContactUid(contactId, lookupKey);
								if (containsString(capableUIDList, uid)) {
									Contact contact = new Contact();
									contact.contactId = contactId;
									contact.lookupKey = lookupKey;
									contact.uid = uid;
									contact.displayName = cursor.getString(idxName);
									contact.isStarred =(cursor.getInt(idxStarred)==1)? true: false;
									contact.flagged = cursor.isNull(idxPhoto);
									contact.normalizeDisplayName();
									if (myselfContactId != 0 && contact.contactId == myselfContactId) {
										Log.logDebug("ContactHelper: getContactList: filtering out myself contact on id: ", myselfContactId);
									} else {
										if (filteringContacts || contact.displayName != null) {
											if (contact.displayName == null)
												contact.displayName = unknownName;
											contactList.add(contact);
										}
									}
								}
							} while (cursor.moveToNext());
						}
					}
				}
				finally {
					cursor.close();
				}
			}
			long duration = System.currentTimeMillis() - start;
			Log.logDebug("ContactHelper: getContactList: duration=", duration);
			if (contactList==null) contactList = new ArrayList<Contact>(0);
		} else {
			contactList = new ArrayList<Contact>(0);
		}
		return contactList;
	}
	/**
	 * Linear search with key.equals, so key must not be null. Null elements in the array simply
	 * don't match.
	 */
	private static boolean containsString(String[] stringArray, String key) {
		boolean contains = false;
		for(String element: stringArray) {
			if (key.equals(element)) {
				contains = true;
				break;
			}

		}
		return contains;
	}

	/**
	 * Returns the contacts with at least one number whose cached capabilities include the 4194304
	 * flag, sorted with ContactComparator(1). Only the local cache is read, so no discovery is
	 * triggered. Each match costs a further provider query and presence lookup through
	 * getContactByUid.
	 */
	public static ArrayList<Contact> getCoolVoiceContacts(ContentResolver resolver) {
		ArrayList<Contact> contactList = null;
		long start = System.currentTimeMillis();
		String[] projection = new String[] { Phone.DATA1, Phone.CONTACT_ID, Phone.LOOKUP_KEY};
		String where = null;
		if (isFilteringContacts()) {
			where =  Data.MIMETYPE+"=? AND "+ Data.IN_VISIBLE_GROUP+ "=1";
		} else {
			where =  Data.MIMETYPE+"=?";
		}
		String[] selectionArgs = new String[] {Phone.CONTENT_ITEM_TYPE};
		// Sorting by contact id and lookup key keeps all numbers of one contact next to each
		// other. The 'last' check below relies on that to add each contact once.
		String order = Data.CONTACT_ID+","+Data.LOOKUP_KEY;
		Cursor cursor = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, order);
		contactList = new ArrayList<Contact>(30);
		BuddyListService bls = OblafenController.getInstance().getBuddyListService();

		if (cursor != null) {
			int nbContacts = cursor.getCount();
			try {
				String last = null;
				if (cursor.moveToFirst()) {
					do {
						try {
							String tmpContactNumber = cursor.getString(cursor.getColumnIndex(Phone.DATA1));
							// Numbers are turned into the SIP form that the capability cache is
							// keyed by.
							tmpContactNumber =  formatToSipUri(tmpContactNumber);
							Uri uri = bls.getCachedUri(tmpContactNumber);
							// 4194304 is the cool voice capability flag
							if (uri != null && uri.hasServiceCap(4194304) ) {
								Log.log("ContactHelper getcontactsWithCoolVoiceCap uri with cool voice:"+tmpContactNumber);
								String buddyUID = buildContactUid(cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID)), cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY)));
								if (!buddyUID.equals(last)) {
									last = buddyUID;
									Contact contact = getContactByUid(resolver, buddyUID);
									if (contact != null) {
										contactList.add(contact);
									}
								}

							}

						} catch (Exception ex) {

						}
					} while (cursor.moveToNext());
				}
			}
			finally {
				cursor.close();
			}
			long duration = System.currentTimeMillis() - start;
			Log.logDebug("ContactHelper: getContactsWithRcseCap: count=", nbContacts, ", duration=", duration);
			// Sorting happens after the cursor is closed, on the de-duplicated list.
			Collections.sort(contactList, new ContactComparator(1));
		} else {
			contactList = new ArrayList<Contact>(0);
		}
		return contactList;
	}

	/**
	 * Asks the client to turn a phone number into a SIP uri. A null, empty or bare "sip:" result
	 * is treated as failure. On failure, or when there is no client and uri stays null, the method
	 * returns "phone:" followed by the number without separators.
	 */
	public static String formatToSipUri(String contactNumber) {
		String uri = null;
		try {
			OblafenClient client = OblafenController.getOblafenClient();
			if (client != null) {
				uri = client.formatUriFromPhoneNumber(contactNumber);

				if (uri == null || uri.length() == 0 || uri.equals("sip:")) {
					throw new ControllerException();
				}
			}
			// adding +1 if no + is in uri
			if (CustomerVariations.requiresPlusOnePrefix(BeamApp.getConfig()) && !uri.contains("+")) {
				// Only the first "sip:" is rewritten. For example, "sip:5550100@host" becomes
				// "sip:+15550100@host".
				uri = uri.replaceFirst("sip:", "sip:+1");	 
				Log.log("ContactHelper: formatSIPUriFromPhoneNumber: uri =", uri);
			}

		} catch (Throwable ex) {
			Log.log("ContactHelper: formatSIPUriFromPhoneNumber: invalid number: ", contactNumber, ", exception=", ex);
			uri = null;
		}

		if (uri == null) {
			// For example, "(555) 010-0100" gives "phone:5550100100". If stripping leaves nothing,
			// or the input has no digit and no '+', the raw input is kept, so "alice" gives
			// "phone:alice".
			String numberToCheck = PhoneNumberUtils.stripSeparators(contactNumber);
			if (numberToCheck == null || numberToCheck.length() == 0 || hasNoDigits(contactNumber)) {
				numberToCheck = contactNumber;		
			} 
			uri = "phone:" + numberToCheck;
			Log.logDebug("ContactHelper: formatSIPUriFromPhoneNumber: uri='", uri, "'");			
		}

		return uri;
	}


	/**
	 * True for null, or when no character is a digit or '+'. This means "+" on its own counts as
	 * having digits.
	 */
	private static boolean hasNoDigits(String number) {
		if (number == null) return true; 
		char chars[] = number.toCharArray();
		for (char c : chars) {
			if ((c == '+') || (Character.isDigit(c)))  {
				return false;
			}

		}
		return true;
	}

	/**
	 * Returns the client's local form of the uri. The uri is returned unchanged when there is no
	 * client, when the client returns null, empty or "sip:", or when the call throws.
	 */
	public static String formatToLocalNumber(String uri) {
		String number = uri;
		OblafenClient client = OblafenController.getOblafenClient();
		if (client != null) {
			try {
				String altNb = client.formatToLocalPhoneNumber(uri);
				if (altNb != null) {
					if (altNb.length() == 0 || altNb.equals("sip:")) {
						number = uri;
					}  else {
						number = altNb;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return number;
	}


	/**
	 * Unknown contacts are never written and return 0. The in-memory flag changes only when the
	 * provider reports at least one updated row.
	 */
	public static int setContactStarred(ContentResolver contentResolver, Contact contact, boolean flag) {
		int ret = 0;
		if (!contact.isUnknown) {
			ContentValues values = new ContentValues();
			values.put(Contacts.STARRED, (flag) ? 1 : 0);
			String where = Contacts._ID + "=?";
			String[] selectionArgs = new String[] {String.valueOf(contact.contactId)};
			ret = contentResolver.update(Contacts.CONTENT_URI, values, where, selectionArgs);

			if (ret > 0)
				contact.isStarred = flag;
		}
		return ret;    	
	}

	/**
	 * True when a row with this id and starred=1 exists. Any exception in the query block,
	 * including a null cursor, leaves the result false.
	 */
	public static boolean isContactStarred(ContentResolver contentResolver, Contact contact) {
		boolean starred =false;
		if (!contact.isUnknown) {
			Cursor c = contentResolver.query(Contacts.CONTENT_URI, null, Contacts._ID+"=? and "+Contacts.STARRED+"=?", new String[]{String.valueOf(contact.contactId),"1"}, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			try {
				while(c.moveToFirst()) {
					starred=true;
					break;
				}
			} catch (Exception ex) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return starred;    	
	}


	/**
	 * Maps a provider phone type to a localized label through the app context. TYPE_CUSTOM gives
	 * "", and any type not listed gives the phone_type_unknown text. The app context must not be
	 * null for any non-custom type.
	 */
	private static String getPhoneTypeLabel(int type) {
		int res = R.string.phone_type_unknown;
		if (type == Phone.TYPE_ASSISTANT) {
			res = R.string.phone_type_assistant;
		} else if (type ==  Phone.TYPE_CALLBACK) {
			res = R.string.phone_type_callback;
		} else if (type == Phone.TYPE_CAR) {
			res = R.string.phone_type_car;
		} else if (type == Phone.TYPE_COMPANY_MAIN) {
			res = R.string.phone_type_company;
		} else if (type == Phone.TYPE_FAX_HOME) {
			res = R.string.phone_type_fax_home;
		} else if (type == Phone.TYPE_FAX_WORK) {
			res = R.string.phone_type_fax_work;
		} else if (type == Phone.TYPE_HOME) {
			res =  R.string.phone_type_home;
		} else if (type == Phone.TYPE_ISDN) {
			res = R.string.phone_type_ISDN;
		} else if (type == Phone.TYPE_MAIN) {
			res = R.string.phone_type_company_main;
		} else if (type == Phone.TYPE_MMS) {
			res =  R.string.phone_type_MMS;
		} else if (type == Phone.TYPE_MOBILE) {
			res =  R.string.phone_type_mobile;
		} else if (type == Phone.TYPE_OTHER) {
			res =  R.string.phone_type_other;
		} else if (type == Phone.TYPE_OTHER_FAX) {
			res = R.string.phone_type_other_fax;
		} else if (type == Phone.TYPE_PAGER) {
			res = R.string.phone_type_pager;
		} else if (type == Phone.TYPE_RADIO) {
			res = R.string.phone_type_radio;
		} else if (type == Phone.TYPE_TELEX) {
			res = R.string.phone_type_telex;
		} else if (type == Phone.TYPE_TTY_TDD) {
			res =  R.string.phone_type_TTY;
		} else if (type == Phone.TYPE_WORK)  {
			res = R.string.phone_type_work;
		} else if (type == Phone.TYPE_WORK_MOBILE) {
			res =  R.string.phone_type_work_mobile;
		} else if (type == Phone.TYPE_WORK_PAGER) { 
			res = R.string.phone_type_work_pager;
		} else if (type == Phone.TYPE_CUSTOM) {
			res = -1;
		}
		//	Get the label
		String typeLabel = null;
		if (res != -1) {
			typeLabel = UIController.getAppContext().getResources().getString(res);
		} else {
			typeLabel = "";
		}
		return typeLabel;
	}


	/**
	 * One entry per phone data row of every contact, visible or not, in provider order. The type
	 * label comes through the app context. Returns null when the query returns no cursor. A row
	 * that throws is printed and skipped.
	 */
	public static List<ContactEntry> getAllPhoneNumbers(ContentResolver mContentResolver) {
		long start = System.currentTimeMillis();
		String[] projection = new String[] { Phone.DATA1, Phone.TYPE, Phone.CONTACT_ID, Phone.LOOKUP_KEY, Contacts.DISPLAY_NAME };
		String array[] = {Phone.CONTENT_ITEM_TYPE};

		String where =  Data.MIMETYPE+"=?";

		Cursor cursor = mContentResolver.query(Data.CONTENT_URI, projection, where, array, null);

		List<ContactEntry> items = null;
		if (cursor != null) {
			int count = cursor.getCount();
			Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: cursor size :", count);
			items = new ArrayList<ContactEntry>(count);
			try {
				final int phone_col;
				final int type_col;
				final int contactid_col;
				final int lookupkey_col;
				final int display_name_col;

				if (cursor.moveToFirst()) {
					// cache the columns indices

					phone_col = cursor.getColumnIndex(Phone.DATA1);
					type_col = cursor.getColumnIndex(Phone.TYPE);
					contactid_col = cursor.getColumnIndex(Phone.CONTACT_ID);
					lookupkey_col = cursor.getColumnIndex(Phone.LOOKUP_KEY);
					display_name_col = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

					do {
						count = count+1;
						try {
							String phone = cursor.getString(phone_col);
							String type = getPhoneTypeLabel(cursor.getInt(type_col));
							int contactId = cursor.getInt(contactid_col);
							String lookupKey = cursor.getString(lookupkey_col);
							String name = cursor.getString(display_name_col);
							ContactEntry triple = new ContactEntry();
							triple.displayName = name;
							triple.number = phone;
							triple.typeLabel = type;
							triple.uid = buildContactUid(contactId, lookupKey);
							triple.contactId = contactId;
							items.add(triple);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}


			long duration = System.currentTimeMillis() - start;
			Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: size :", count, ", duration=", duration);
		}
		return items;
	}

	/**
	 * Same rows and fields as getAllPhoneNumbers, but the type labels are resolved through the
	 * given context instead of the app context.
	 */
	public static List<ContactEntry> getAllPhoneEntries(Context context) {
		long start = System.currentTimeMillis();
		ContentResolver mContentResolver = context.getContentResolver();

		String[] projection = new String[] { Phone.DATA1, Phone.TYPE, Phone.CONTACT_ID, Phone.LOOKUP_KEY, Contacts.DISPLAY_NAME };
		String array[] = {Phone.CONTENT_ITEM_TYPE};

		String where =  Data.MIMETYPE+"=?";

		Cursor cursor = mContentResolver.query(Data.CONTENT_URI, projection, where, array, null);

		List<ContactEntry> items = null;
		if (cursor != null) {
			int count = cursor.getCount();
			Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: cursor size :", count);
			items = new ArrayList<ContactEntry>(count);
			try {
				final int phone_col;
				final int type_col;
				final int contactid_col;
				final int lookupkey_col;
				final int display_name_col;

				if (cursor.moveToFirst()) {
					// cache the columns indices

					phone_col = cursor.getColumnIndex(Phone.DATA1);
					type_col = cursor.getColumnIndex(Phone.TYPE);
					contactid_col = cursor.getColumnIndex(Phone.CONTACT_ID);
					lookupkey_col = cursor.getColumnIndex(Phone.LOOKUP_KEY);
					display_name_col = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

					do {
						count = count+1;
						try {
							String phone = cursor.getString(phone_col);
							String type = getPhoneTypeLabelFromContext(context, cursor.getInt(type_col));
							int contactId = cursor.getInt(contactid_col);
							String lookupKey = cursor.getString(lookupkey_col);
							String name = cursor.getString(display_name_col);
							ContactEntry triple = new ContactEntry();
							triple.displayName = name;
							triple.number = phone;
							triple.typeLabel = type;
							triple.uid = buildContactUid(contactId, lookupKey);
							triple.contactId = contactId;
							items.add(triple);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}


			long duration = System.currentTimeMillis() - start;
			Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: size :", count, ", duration=", duration);
		}
		return items;
	}

	/**
	 * Same mapping as getPhoneTypeLabel, reading the string from the supplied context.
	 */
	private static String getPhoneTypeLabelFromContext(Context context, int type) {
		int res = R.string.phone_type_unknown;
		if (type == Phone.TYPE_ASSISTANT) {
			res = R.string.phone_type_assistant;
		} else if (type ==  Phone.TYPE_CALLBACK) {
			res = R.string.phone_type_callback;
		} else if (type == Phone.TYPE_CAR) {
			res = R.string.phone_type_car;
		} else if (type == Phone.TYPE_COMPANY_MAIN) {
			res = R.string.phone_type_company;
		} else if (type == Phone.TYPE_FAX_HOME) {
			res = R.string.phone_type_fax_home;
		} else if (type == Phone.TYPE_FAX_WORK) {
			res = R.string.phone_type_fax_work;
		} else if (type == Phone.TYPE_HOME) {
			res =  R.string.phone_type_home;
		} else if (type == Phone.TYPE_ISDN) {
			res = R.string.phone_type_ISDN;
		} else if (type == Phone.TYPE_MAIN) {
			res = R.string.phone_type_company_main;
		} else if (type == Phone.TYPE_MMS) {
			res =  R.string.phone_type_MMS;
		} else if (type == Phone.TYPE_MOBILE) {
			res =  R.string.phone_type_mobile;
		} else if (type == Phone.TYPE_OTHER) {
			res =  R.string.phone_type_other;
		} else if (type == Phone.TYPE_OTHER_FAX) {
			res = R.string.phone_type_other_fax;
		} else if (type == Phone.TYPE_PAGER) {
			res = R.string.phone_type_pager;
		} else if (type == Phone.TYPE_RADIO) {
			res = R.string.phone_type_radio;
		} else if (type == Phone.TYPE_TELEX) {
			res = R.string.phone_type_telex;
		} else if (type == Phone.TYPE_TTY_TDD) {
			res =  R.string.phone_type_TTY;
		} else if (type == Phone.TYPE_WORK)  {
			res = R.string.phone_type_work;
		} else if (type == Phone.TYPE_WORK_MOBILE) {
			res =  R.string.phone_type_work_mobile;
		} else if (type == Phone.TYPE_WORK_PAGER) { 
			res = R.string.phone_type_work_pager;
		} else if (type == Phone.TYPE_CUSTOM) {
			res = -1;
		}
		//	Get the label
		String typeLabel = null;
		if (res != -1) {
			typeLabel = context.getResources().getString(res);
		} else {
			typeLabel = "";
		}
		return typeLabel;
	}

	/**
	 * A null or empty search returns getAllPhoneNumbers. Otherwise it matches the text as a
	 * substring of either the display name or the number. Entries without a name show the number
	 * as their display name.
	 */
	public static List<ContactEntry> searchPhoneNumbers(ContentResolver mContentResolver, String searchString) {
		List<ContactEntry> items = null;
		if (searchString == null || searchString.isEmpty()) {
			items = getAllPhoneNumbers(mContentResolver);

		} else {
			long start = System.currentTimeMillis();
			String[] projection = new String[] { Phone.DATA1, Phone.TYPE, Phone.CONTACT_ID, Phone.LOOKUP_KEY, Contacts.DISPLAY_NAME };
			String currentPhoneQuery = "" + Contacts.DISPLAY_NAME + " LIKE ?" + " OR " + Phone.DATA1 + " LIKE ? "; 
			String temps = "";
			String altPhoneQuery = "";

			// also search with the +7 and 8 prefixes swapped
			if (CustomerVariations.isMtsProduct(BeamApp.getConfig())) {
				// Under this customer variation, a leading "+7" or "8" adds two more LIKE terms,
				// filled below with the prefix swapped. For example, "+7912" also searches "8912",
				// and "8912" also searches "+7912". Any other start leaves altPhoneQuery empty.
				if (searchString.startsWith("+7")) {
					altPhoneQuery = " OR " + Contacts.DISPLAY_NAME + " LIKE ?" + " OR " + Phone.DATA1 + " LIKE ?";
				} else if (searchString.startsWith("8")) {
					altPhoneQuery = " OR " + Contacts.DISPLAY_NAME + " LIKE ?" + " OR " + Phone.DATA1 + " LIKE ?";
				}
				Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: altPhoneQuery = ", altPhoneQuery);
			}

			String where = "" + Data.MIMETYPE + "=? AND ( " + currentPhoneQuery + altPhoneQuery + ")";
			String array[] = null;

			// The argument count must match the placeholders: the mimetype plus two terms, or the
			// mimetype plus four terms when the swapped query is present.
			if (TextUtils.isEmpty(altPhoneQuery))
				array = new String[] { Phone.CONTENT_ITEM_TYPE, "%" + searchString + "%", "%" + searchString + "%" };
			else {

				Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: searchString.startsWith = ", searchString.startsWith("+7"));

				if (searchString.startsWith("+7")) {
					temps = searchString.replaceFirst("\\+7", "8");
				}else {
					// Only reached when the text starts with "8", so replaceFirst swaps that
					// leading digit.
					temps = searchString.replaceFirst("8", "+7");
				}
				array = new String[] { Phone.CONTENT_ITEM_TYPE, "%" + searchString + "%", "%" + searchString + "%", "%" + temps + "%", "%" + temps + "%" };
			}

			Cursor cursor = mContentResolver.query(Data.CONTENT_URI, projection, where, array, null);

			if (cursor != null) {
				int count = cursor.getCount();
				Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: cursor size :", count);
				items = new ArrayList<ContactEntry>(count);
				try {
					final int phone_col;
					final int type_col;
					final int contactid_col;
					final int lookupkey_col;
					final int display_name_col;

					if (cursor.moveToFirst()) {
						// cache the columns indices
						phone_col = cursor.getColumnIndex(Phone.DATA1);
						type_col = cursor.getColumnIndex(Phone.TYPE);
						contactid_col = cursor.getColumnIndex(Phone.CONTACT_ID);
						lookupkey_col = cursor.getColumnIndex(Phone.LOOKUP_KEY);
						display_name_col = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

						do {
							count = count + 1;
							try {
								String phone = cursor.getString(phone_col);
								String type = getPhoneTypeLabel(cursor.getInt(type_col));
								int contactId = cursor.getInt(contactid_col);
								String lookupKey = cursor.getString(lookupkey_col);
								String name = cursor.getString(display_name_col);
								ContactEntry triple = new ContactEntry();
								triple.displayName = TextUtils.isEmpty(name) ? phone : name;
								triple.number = phone;
								triple.typeLabel = type;
								triple.uid = buildContactUid(contactId, lookupKey);
								triple.contactId = contactId;
								items.add(triple);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}

				long duration = System.currentTimeMillis() - start;
				Log.logDebug("ContactHelper: getContactsAllPhoneNumbers: size :", count, ", duration=", duration);
			}
		}
		return items;
	}

	/**
	 * Offline returns an empty list. Otherwise it returns one Uri per distinct SIP form of each
	 * contact's numbers whose cached capabilities include capabilityToFilterBy. Each Uri carries
	 * the contact uid and the cached capability bits.
	 */
	@Deprecated
	public static List<Uri> getContactsWithFilterCap(ContentResolver resolver, int capabilityToFilterBy) {
		ArrayList<Uri> buddyList;
		long start = System.currentTimeMillis();
		if (OblafenController.isOnline()) {
			String[] projection = new String[] { Phone.DATA1, Phone.CONTACT_ID, Phone.LOOKUP_KEY };
			String where =  Data.MIMETYPE+"=?";
			String selectionArgs[] = {Phone.CONTENT_ITEM_TYPE};
			// Ordering by lookup key and contact id puts all rows of one contact together. The
			// uniqueUIDs list only needs to remember SIP forms within the current contact.
			Cursor cursor = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, "lookup, contact_id");
			buddyList = new ArrayList<Uri>(50);
			BuddyListService bls = OblafenController.getInstance().getBuddyListService();

			if (cursor != null) {
				Log.logDebug("ContactHelper: getContactsWithFilterCap: cursor size :", cursor.getCount());
				int nbContacts = cursor.getCount();

				ArrayList<String> uniqueUIDs = new ArrayList<String>(5);
				try {
					Object last = null;
					if (cursor.moveToFirst()) {
						boolean addObject;
						do {
							try {
								String tmpContactNumber = cursor.getString(0);
								String sipUid = formatToSipUri(tmpContactNumber);
								Uri cachedUri = bls.getCachedUri(sipUid);
								if (cachedUri != null) {
									if (cachedUri.hasServiceCap(capabilityToFilterBy) ) {
										// we  need to test filtering for unique uids
										String buddyUID = ContactHelper.buildContactUid(cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID)), cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY)));
										// For a new contact the list is cleared. For the same
										// contact, a number whose SIP form was already added, such
										// as "555 0100" next to "5550100", is skipped.
										if (buddyUID.equals(last)) {
											addObject = !uniqueUIDs.contains(sipUid);
										} else {
											uniqueUIDs.clear();
											last = buddyUID;
											addObject = true;
										}
										if (addObject) {
											Uri uri = new Uri(sipUid, tmpContactNumber);
											uri.buddyUID = buddyUID;
											uri.serviceCaps = cachedUri.serviceCaps;
											buddyList.add(uri);
											uniqueUIDs.add(sipUid);
										}
									}                        	
								}
							} catch (Exception ex) {
								
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
				long duration = System.currentTimeMillis() - start;

				Log.logDebug("ContactHelper: getContactsWithFilterCap: count=", nbContacts, ", found=", buddyList.size(), ", duration=", duration);
			} else {
				buddyList = new ArrayList<Uri>(0);
			}
		} else {
			buddyList = new ArrayList<Uri>(0);
		}

		return buddyList;
	}

	/**
	 * Formats the given string as a SIP uri and returns the cached capability bits for it. The
	 * result is 0 when nothing is cached or when anything throws.
	 */
	public static int getServiceCaps(ContentResolver resolver, String buddyUID) {
		int capabilities = 0;
		try {
			String uri = formatToSipUri(buddyUID);
			oblafen.buddylist.BuddyListService bls = OblafenController.getInstance().getBuddyListService();
			Uri cachedUri = bls.getCachedUri(uri);
			if (cachedUri != null)
				capabilities = cachedUri.serviceCaps;

		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return capabilities;
	}


	/**
	 * Suffix of every contact uid. parseContactUri finds the id's end at the '@' it contains.
	 */
	private static final String NATIVE_NET_PREFIX = "@native.com";

	public static String buildContactUid(final long aContactId, final String aContactKey) {
		// builds sip:<lookupKey>_<contactId>@native.com
		int capacity = aContactKey.length()+5+NATIVE_NET_PREFIX.length()+4;
		StringBuilder builder = new StringBuilder(capacity);
		builder.append("sip:").append(aContactKey).append('_').append(aContactId).append(NATIVE_NET_PREFIX);
		return builder.toString();


	}

	public static void touchContact(ContentResolver contentResolver, Contact contact) {
		if (contact != null && !contact.isUnknown) {
		}
	}

	/**
	 * Resolves every contact matching the uri and passes each to touchContact. Any exception is
	 * printed and ignored.
	 */
	@Deprecated
	public static void touchContactsByUri(ContentResolver contentResolver, Uri uri) {   
		try {
			List<Contact> contacts = getContactsByUri(contentResolver, uri);
			if (!StyleHelper.isNullOrEmpty(contacts)) {
				for (Contact contact : contacts) {
					Log.log("OblafenReceiverHandler: onNewHistoryEntry: outoing file transfer: mark contact :", contact.contactId);
					touchContact(contentResolver, contact);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Offline does nothing. Otherwise it asks the service to discover capabilities for each phone
	 * and SIP uri of the contact. The contact uid is passed along only for known contacts; unknown
	 * ones pass null.
	 */
	public static void discoverCapabilities(ContentResolver resolver, Contact contact) {
		if (!OblafenController.isOnline()) 
			return;
		List<Uri> uris = getUrisForContact(resolver, contact);
		if (uris != null) {
			String buddyUid = (!contact.isUnknown ? contact.uid : null);
			BuddyListService bls = OblafenController.getInstance().getBuddyListService();
			for (Uri uri : uris) {
				bls.discoverServiceCapsWithUid(uri, buddyUid);
			}
		}
	}

	/**
	 * Requires a connected client. The uri takes the cached timestamp when one exists. Discovery
	 * is requested when the timestamp is more than 15000 ms old, so a capability 20 s old triggers
	 * it and one 10 s old does not. A uri that is not cached keeps its own timestamp.
	 */
	public static void refreshServiceCaps(Uri uri) {
		if (!OblafenController.isConnected())
			return;

		BuddyListService bls = OblafenController.getInstance().getBuddyListService();
		Uri cachedUri = bls.getCachedUri(uri.getUri());
		if (cachedUri != null)
			uri.serviceCapsTimestamp = cachedUri.serviceCapsTimestamp;

		if ((System.currentTimeMillis() - uri.serviceCapsTimestamp) > 15000 ) {
			bls.discoverServiceCapsWithMethod(uri, "messaging");
		}
	}

	/**
	 * Reads the id and lookup key of the first row at the given contact uri and builds the uid, or
	 * returns null. The id is read as an int.
	 */
	public static String getContactUidFromUri(ContentResolver resolver, android.net.Uri androidUri) {
		String[] projection = new String[] { Contacts._ID, Contacts.LOOKUP_KEY };
		String contactUid = null;
		Cursor cursor = resolver.query(androidUri, projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					contactUid = buildContactUid(cursor.getInt(0), cursor.getString(1));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return contactUid;
	}

	/**
	 * Returns null when there is no client. With options off, it returns the preferred uri if
	 * given, otherwise the contact's first uri whatever its capabilities. Otherwise it returns the
	 * preferred uri if it has the capability, else the first contact uri that does, else null. The
	 * contact's uris come from getUrisForContact, which lists SIP addresses first.
	 */
	public static Uri findUriWithCapability(ContentResolver resolver, Contact contact, Uri preferredUri, int capabilityType) {

		Uri uri = null;
		if (OblafenController.hasClient()) {
			boolean oblafenOptionsOff = OblafenController.getInstance().isOblafenOptionsOff();
			if (oblafenOptionsOff && (preferredUri != null)) {
				uri = preferredUri;
			} else
				if (preferredUri != null && preferredUri.hasServiceCap(capabilityType)) {
					uri = preferredUri;
				} else {
					ArrayList<Uri> uris = getUrisForContact(resolver, contact);
					for (Uri otherUri : uris) {
						if (oblafenOptionsOff) {
							uri = otherUri;
							break;	
						} else
							if (otherUri.hasServiceCap(capabilityType)) {
								uri = otherUri;
								break;
							}
					}
				}
		} 

		return uri;
	}

	//get local uris
	public static ArrayList<Uri> getUrisForContact(ContentResolver resolver, Contact contact) {
		ArrayList<Uri> uris = null;

		if (contact == null) {
			uris = new ArrayList<Uri>();
		} else {
			String[] projection = new String[] { Data._ID, Data.MIMETYPE, Phone.DATA1, Phone.TYPE };
			String where =  "("+Data.MIMETYPE+"=? OR "+ Data.MIMETYPE+"=?) AND "+ Data.CONTACT_ID+"=?";
			String selectionArgs[] = {Phone.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE, String.valueOf(contact.contactId)};
			Cursor data = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, null);

			uris = new ArrayList<Uri>(3);
			if (data != null) {
				BuddyListService bls = OblafenController.getInstance().getBuddyListService();
				try {
					if(data.moveToFirst()) {
						do {
							try {
								String mimeType = data.getString(data.getColumnIndex(Data.MIMETYPE));
								if(Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
									String uriData = data.getString(data.getColumnIndex(Phone.DATA1));
									String uri =  formatToSipUri(uriData);
									Uri item = new Uri (uri, uriData);
									// extra keeps the data row id of the number, and type is the
									// vCard flag from toNativeWorkPhoneType.
									item.extra = data.getInt(data.getColumnIndex(Data._ID));
									item.buddyUID = contact.uid;
									item.type = toNativeWorkPhoneType(data.getInt(data.getColumnIndex(Phone.TYPE)));
									if (bls != null)
										bls.loadServiceCaps(item);

									// Duplicates are decided by Uri.equals, so numbers that format
									// to the same uri appear once.
									if (!uris.contains(item))
										uris.add(item);

									Log.logDebug("ContactHelper: getbuddyUri: add phone number uri: ", item, ", caps=", item.serviceCaps);

								} else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
									String uri = Uri.toSipUri(data.getString(data.getColumnIndex(SipAddress.SIP_ADDRESS)));
									if (Uri.isSipOrTelUri(uri)) {
										Uri uriItem = new Uri(uri);
										uriItem.buddyUID = contact.uid;
										if (bls != null)
											bls.loadServiceCaps(uriItem);
										if (!uris.contains(uriItem))
											uris.add(0, uriItem);

										Log.logDebug("ContactHelper: getbuddyUri: add sip uri: ", uriItem, ", caps=", uriItem.serviceCaps);
									}
								}
							} catch (Exception ex) {
							}
						} while (data.moveToNext());

					} 				
				} finally {
					data.close();
				}
			}
		}         
		return uris;
	}

	/**
	 * Returns one field per email row, carrying only value and type; name is left unset. Returns
	 * an empty list when the query returns no cursor.
	 */
	public static List<VCardField> getEmailsForContact(ContentResolver resolver, Contact contact) {
		String[] projection = new String[] { Data._ID, Email.DATA1, Email.TYPE };
		String where =  Data.MIMETYPE+"=? AND "+Data.CONTACT_ID+"=?";
		String selectionArgs[] = {  Email.CONTENT_ITEM_TYPE, String.valueOf(contact.contactId)};
		Cursor data = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, null);
		ArrayList<VCardField> emails =  new ArrayList<VCardField>(3);

		if (data != null) {
			try {
				if(data.moveToFirst()) {
					do {
						VCardField field = new VCardField();
						field.value = data.getString(data.getColumnIndex(Email.DATA1));
						field.type = toNativeEmailType(data.getInt(data.getColumnIndex(Email.TYPE)));
						emails.add(field);
					} while (data.moveToNext());
				}
			}
			finally {
				data.close();
			}
		}
		return emails;
	}


	// maps an Android phone type to a vCard type flag
	private static int toNativeWorkPhoneType(int type) {
		// Phone TYPE_HOME gives 2, MOBILE 4, WORK 1 and OTHER 64, matching toImsPhoneTypeCode in
		// reverse. Any other type becomes 0, which the reverse mapping turns back into 0.
		switch (type) {
		case Phone.TYPE_HOME:
			return 2;
		case Phone.TYPE_MOBILE:
			return 4;
		case Phone.TYPE_WORK:
			return 1;
		case Phone.TYPE_OTHER:
			return 64;
		default:
			break;
		}
		return 0;
	}
	// maps an Android email type to a vCard type flag
	private static int toNativeEmailType(int type) {
		// Email types map to the same flag values as phone types; toNativeContactFlags is the
		// reverse.
		switch (type) {
		case Email.TYPE_HOME:
			return 2;
		case Email.TYPE_WORK:
			return 1;
		case Email.TYPE_OTHER:
			return 64;
		case Email.TYPE_MOBILE:
			return 4;
		default:
			break;
		}
		return 0;
	}

	// maps an Android postal address type to a vCard type flag
	private static int toNativeAddressType(int type) {
		// Postal addresses have no mobile type, so flag 4 is never produced; toNativeTypeFlags is
		// the reverse.
		switch (type) {
		case StructuredPostal.TYPE_HOME:
			return 2;
		case StructuredPostal.TYPE_WORK:
			return 1;
		case StructuredPostal.TYPE_OTHER:
			return 64;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Creates a local contact for every buddy that has none, skipping the user's own uri. A
	 * OblafenException for one buddy is logged and the loop goes on with the next.
	 */
	public static void convertImsContactsToNative(ContentResolver resolver, String defaultCountry) {
		// The buddy's uri is resolved with getContactByUri, and only an isUnknown result leads to
		// a new contact. Exceptions other than OblafenException are not caught here and end the
		// loop.
		BuddyListService bls = OblafenController.getInstance().getBuddyListService();
		BuddyList buddyList = bls.getBuddyList();
		Buddy[] imsBuddies = buddyList.getBuddies();
		PresenceService presenceService = OblafenController.getInstance().getContactService();
		Log.logDebug("ContactHelper: convertAllImsContactsToNative: buddyList.size()=", buddyList.size(), ", ims buddies count=", imsBuddies.length);
		String myUri = OblafenController.getInstance().getLocalUserUri();
		for (Buddy buddy : imsBuddies) {
			try {
				if (myUri != null && myUri.equals(buddy.getUri())) {
					Log.logDebug("ContactHelper: convertAllImsContactsToNative: ignored myself");
				} else {
					Uri item = new Uri(buddy.getUri(), StyleHelper.resolveBuddyName(buddy, null, defaultCountry));
					Contact contact = getContactByUri(resolver, item);
					if (contact.isUnknown) {
						String nameToUse = buddy.getDisplayName();
						boolean isSocialAccount = item.isSocialAccount();
						// An empty buddy name falls back to the name of the placeholder contact
						// built from the uri.
						if (nameToUse == null || nameToUse.length() <= 0) {
							nameToUse = contact.displayName;
						}
						if (isSocialAccount) {
							try {
								// Social account names lose a leading "fb-" or "gt" and a trailing
								// "-fb" or "gt". For example, "fb-alice-fb" becomes "alice" and
								// "gtbobgt" becomes "bob".
								if (nameToUse.startsWith("fb-")) {
									nameToUse = nameToUse.substring(3);
								} else if (nameToUse.startsWith("gt")) {
									nameToUse = nameToUse.substring(2);
								}
								if (nameToUse.endsWith("-fb")) {
									nameToUse = nameToUse.substring(0, nameToUse.length()-3);
								} else if (nameToUse.endsWith("gt")) {
									nameToUse = nameToUse.substring(0, nameToUse.length()-2);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						Log.logDebug("ContactHelper: convertAllImsContactsToNative: create contact for ", buddy.getUri(), 
								", contact name: ", contact.displayName, ", buddyName=", buddy.getDisplayName(), ", nameToUse=", nameToUse);
						VCard vcard = new VCard();
						vcard.setValue("FN", nameToUse);
						// Phone uris that are not social accounts are stored as a number. All
						// other uris are stored as an IMPP address holding the full uri.
						if (item.isPhoneNumber() && !isSocialAccount)
							vcard.setValue("TEL", item.getUsername());
						else
							vcard.setValue("IMPP", item.getUri());
						Contact newContact = createContactFromVCard(resolver, vcard);
						if (newContact != null) {
							// Tells the presence service which new native uid replaces the buddy's
							// uri.
							presenceService.convertImsBuddyToNative(newContact.uid, buddy.getUri());
						}
					} else {
						Log.logDebug("ContactHelper: convertAllImsContactsToNative: countact found for ", buddy.getUri());
					}
				}
			} catch (oblafen.OblafenException ex) {
				ex.printStackTrace();	
			}

		}
	}

	/**
	 * True when every character is a digit or one of space, '-', '(', ')', '.', '+', '#', '*'. An
	 * empty string also gives true. For example, "+1 (555) 010-0100" is a number and "anna" is
	 * not.
	 */
	private static boolean isPhoneNumber(String string) {
		boolean isPhone = false;
		int len = string.length();
		for (int i = 0; i< len; i++) {
			char c = string.charAt(i);
			if ( (c >= '0' && c <= '9') || c == ' ' || c == '-' || c == '(' || c == ')' || c == '.' || c == '+' || c == '#' || c == '*') {

			} else {
				return isPhone;
			}
		}
		return true;

	}

	/**
	 * Searches data rows for the text and returns one Contact per uid, ordered by the matched
	 * data1 value, with only id, lookup key, uid and name filled. Phone-like text is matched
	 * against numbers without separators and against names; other text is matched against
	 * structured names only. The visible-group filter is applied when contacts are being filtered.
	 */
	public static ArrayList<Contact> loadContactsByTextFilter(ContentResolver contentResolver,
			String contactNumber) {

		long start = System.currentTimeMillis();
		Log.logDebug("ContactHelper: loadContactByTextFilter: start.  SearchString = ", contactNumber);
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		HashSet<String> alreadyAdded;
		String whereString = null;
		String[] counter = null;

		if(isPhoneNumber(contactNumber)) {
			Log.logDebug("ContactHelper: loadContactByTextFilter: isPhoneNumber = true");
			// Spaces are removed before stripping. For example, "+7 912 345" gives "+7912345" for
			// both forms, and the name term uses "7912345" without the '+'.
			contactNumber = contactNumber.replace(" ", "");

			String searchString = PhoneNumberUtils.stripSeparators(contactNumber);

			Log.logDebug("ContactHelper: loadContactByTextFilter: stripped = ", searchString, ", searchString = ", contactNumber);
			String altPhoneQuery = "";
			String temps = "";
			// also search with the +7 and 8 prefixes swapped
			if (CustomerVariations.isMtsProduct(BeamApp.getConfig())) {

				if (contactNumber.startsWith("+7")) {

					// The fragment starts with "')" to close the quoted mimetype of the name term.
					// It ends with an open quote so that the "'))" of the main clause closes the
					// last term it adds.
					altPhoneQuery = "')" + " OR " + "(" + Data.DATA1 + " LIKE ?" + " AND " + Data.MIMETYPE + " = " + "'" + Phone.CONTENT_ITEM_TYPE + "'" + ")"
							+ " OR " + "(" + Data.DATA1 + " LIKE ?" + " AND " + Data.MIMETYPE + " = " + "'" + StructuredName.CONTENT_ITEM_TYPE;
				} else if (contactNumber.startsWith("8")) {

					altPhoneQuery = "')" + " OR " + "(" + Data.DATA1 + " LIKE ?" + " AND " + Data.MIMETYPE + " = " + "'" + Phone.CONTENT_ITEM_TYPE + "'" + ")"
							+ " OR " + "(" + Data.DATA1 + " LIKE ?" + " AND " + Data.MIMETYPE + " = " + "'" + StructuredName.CONTENT_ITEM_TYPE ;
				}
				Log.logDebug("ContactHelper: loadContactByTextFilter: altPhoneQuery = ", altPhoneQuery);
			}
			// The two placeholders are the stripped number for phone rows and the number without
			// '+' for name rows. The swapped-prefix fragment adds two more.
			whereString = 		  "((" + Data.DATA1 + " LIKE ?" + " AND " + Data.MIMETYPE + " = " + "'" + Phone.CONTENT_ITEM_TYPE + "'" + ")"
					+ " OR " + "(" + Data.DATA1 + " LIKE ?" + " AND " + Data.MIMETYPE + " = " + "'" + StructuredName.CONTENT_ITEM_TYPE
					+  altPhoneQuery + "'))";
			if (isFilteringContacts()) {
				whereString = whereString + " AND (" + Contacts.IN_VISIBLE_GROUP+" = '1'" + ")";
			}
			Log.logDebug("ContactHelper: loadContactByTextFilter: selection = ", whereString);
			if (TextUtils.isEmpty(altPhoneQuery))
				counter = new String[]{"%"+searchString+"%", "%"+contactNumber.replace("+", "")+"%"};
			else {
				Log.logDebug("ContactHelper: loadContactByTextFilter: searchString.startsWith = ", contactNumber.startsWith("+7"));

				if (contactNumber.startsWith("+7")) {
					temps = contactNumber.replaceFirst("\\+7", "8");
				}else {
					temps = contactNumber.replaceFirst("8", "+7");
				}
				String altStripped = PhoneNumberUtils.stripSeparators(temps);
				// Four arguments in the same order as the placeholders, for example "%+7912345%",
				// "%7912345%", "%8912345%" and "%8912345%" for the input "+7912345".
				counter = new String[]{"%"+searchString+ "%", "%"+contactNumber.replace("+", "")+"%", "%"+altStripped+"%", "%"+temps.replace("+", "")+"%"};
				Log.logDebug("ContactHelper: loadContactByTextFilter: searchString = ", contactNumber, ", stripped = ", searchString,", temps = ", temps, " altStripped = ", altStripped);
			}
		} else {
			Log.logDebug("ContactHelper: loadContactByTextFilter: isPhoneNumber = FALSE");

			whereString = Data.DATA1 + " LIKE ?"
					+ " AND "+ Data.MIMETYPE + " = " + "'"+StructuredName.CONTENT_ITEM_TYPE+ "'";
			if (isFilteringContacts()) {
				whereString = whereString + " AND "+ Contacts.IN_VISIBLE_GROUP + " = " + "'"+"1"+ "'"; 
			}

			counter = new String[]{"%"+contactNumber+"%"};            
		}

		Cursor cursor = contentResolver.query(Data.CONTENT_URI,
				new String[] {Contacts.LOOKUP_KEY,Data.CONTACT_ID,Contacts.DISPLAY_NAME},
				whereString,
				counter,
				Data.DATA1 + " COLLATE LOCALIZED ASC");
		if (cursor!=null) { 
			alreadyAdded = new HashSet<String>(cursor.getCount());
			Contact contact;            
			try {
				Log.logDebug("ContactHelper: loadContactByTextFilter: cursor count: ", cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
						long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(Data.CONTACT_ID));

						String uid = buildContactUid(contactId, lookupKey);
						// Several matching rows of one contact produce a single entry, the first
						// in data1 order.
						if (!alreadyAdded.contains(uid)) {
							alreadyAdded.add(uid);
							contact = new Contact();
							contact.contactId = contactId;
							contact.lookupKey = lookupKey;
							contact.uid = uid;
							contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
							contactList.add(contact);                              
						}	
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		long duration = System.currentTimeMillis() - start ;
		Log.logDebug("ContactHelper: loadContactByTextFilter: contactList=", contactList.size()+",  duration=", duration);
		return contactList;
	}

	public static void loadServiceCaps(Uri uri) {
		// Capabilities are loaded only for non-phone: uris and only while connected.
		if (OblafenController.isConnected() && !uri.isPhoneUri()) {
			BuddyListService bls = OblafenController.getInstance().getBuddyListService();
			bls.loadServiceCaps(uri);
		}
	}

	/**
	 * Deletes every raw contact belonging to the contact's id and logs how many rows the provider
	 * reported.
	 */
	public static void deleteRawContact(ContentResolver mContentResolver, Contact contact) {
		String where = ContactsContract.RawContacts.CONTACT_ID + " = ?";
		String[] args = new String[]{String.valueOf(contact.contactId)};
		int deletedCount = mContentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, where, args);
		Log.logDebug("ContactHelper: deleteBuddy: deletedCount=", deletedCount);
	}

	//PRESENCE
	public static void acceptPresenceWatcher(ContentResolver resolver, Watcher watcher, int presenceType, String limited) throws OblafenException {

		// Looks up a native contact for the watcher. When there is none, it creates one named from
		// the watcher, with the number as a mobile phone (flag 4, which toImsPhoneTypeCode maps to
		// Phone.TYPE_MOBILE) when the uri is a phone number. It then shares presence with the
		// watcher under that contact's uid.
		Uri item = new Uri(watcher.uri, watcher.displayName);

		Contact existingContact = getContactByUri(resolver, item);
		existingContact = existingContact.isUnknown ? null : existingContact;
		Log.logDebug("ContactHelper: acceptPresence: uri=", watcher.uri, ", existingContact=", existingContact);

		String nameToUse;
		if (existingContact == null) {
			VCard vcard = new VCard();
			if (item.isPhoneNumber()) {
				vcard.setTypedValue("TEL", item.getUsername(), 4);
			}
			nameToUse = StyleHelper.watcherName(watcher, limited);
			nameToUse = StyleHelper.capitalizeUri(nameToUse);
			vcard.setValue  ("FN", nameToUse);

			existingContact = createContactFromVCard(resolver, vcard);
			Log.logDebug("ContactHelper: acceptPresence: new contact: ", existingContact);
		} else {
			nameToUse = existingContact.displayName;
		}

		boolean isRcsPollListEnabled = OblafenController.isRcs4PresenceMode();
		boolean isVipListFull = OblafenController.isVIPListFull();

		int selectedPrivacy;

		// Privacy value 5 is used only when the RCS poll list mode is on and the VIP list is full;
		// otherwise the value is 2.
		if (isRcsPollListEnabled && isVipListFull) {
			selectedPrivacy = 5;
		}	else {
			selectedPrivacy = 2;
		}
		Log.log("ContactHelper: acceptPresence: isRcsPollListEnabled=",isRcsPollListEnabled, ", isVipListFull=",isVipListFull, ", selectedPrivacy=", selectedPrivacy);
		OblafenController.getInstance().getContactService().sharePresence(presenceType, existingContact.uid, watcher.uri, nameToUse, selectedPrivacy);
	}
	/**
	 * Creates a native contact from a vCard.
	 * @param vcard of a contact
	 * @return the created contact
	 * @throws OblafenException if the contact could not be created
	 */
	private static Contact createContactFromVCard(ContentResolver resolver, VCard vcard) throws OblafenException {
		// Inserts the raw contact and its data rows, reads back the aggregate contact id and loads
		// that contact. A non-positive id and any exception are both rethrown as OblafenException
		// with code -1. If the contact cannot be read, the method returns null without throwing.
		try {
			android.net.Uri androidUri = insertRawContact(resolver, vcard);
			long contactId = getContactIdFromUri(resolver, androidUri);
			// An id of 0 or less means the new row could not be read back. Any failure surfaces as
			// OblafenException with code -1.
			if (contactId > 0) {
				return getContactById(resolver, contactId);
			}
			throw new Exception();

		} catch (Exception ex) {
			throw new OblafenException(-1,  ex);
		}
	}

	/**
	 * Reads CONTACT_ID from the first row at the given uri and returns -1 when there is no row.
	 */
	private static long getContactIdFromUri(ContentResolver resolver, android.net.Uri androidUri) {
		long contactId = -1;
		Cursor c = resolver.query(androidUri, new String[] { Data.CONTACT_ID }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					contactId = c.getLong(0);
				}
			} finally {
				c.close();
			}
		}
		return contactId;
	}

	/**
	 * Synchronized on the class, so concurrent callers do not interleave their inserts. The raw
	 * contact row is inserted on its own first, because every data row in the batch needs its id.
	 */
	private static synchronized android.net.Uri insertRawContact(ContentResolver resolver, VCard vcard) throws OperationApplicationException, RemoteException {
		// all insert operations, applied in one batch
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// Creates a new row for a contact in the RawContacts table.
		ContentValues values = new ContentValues();
		android.net.Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
		// get the raw contact id afterwards
		long rawContactId = ContentUris.parseId(rawContactUri);

		Log.logDebug("NativeAddressBookHandlerImpl: createNativeContact: rawContactId=", rawContactId);

		ContentProviderOperation.Builder builder;
		String tempOrg = null;
		String tempRole = null;
		// ROLE and ORG are only remembered here and written as one organization row after the
		// loop; a repeated entry keeps its last value. Field names not listed are ignored.
		for (VCardField entry : (List<VCardField>) vcard.getEntries()) {
			String name = entry.name;
			String value = entry.value;
			int type = entry.type;
			if ("FN".equals(name)) {
				builder = newDataOperation(rawContactId, StructuredName.CONTENT_ITEM_TYPE); //NAME
				builder.withValue(StructuredName.DISPLAY_NAME, value);
				operationList.add(builder.build());
			} else if ("EMAIL".equals(name)) {
				builder = newDataOperation(rawContactId, Email.CONTENT_ITEM_TYPE); //EMAIL
				builder.withValue(Email.DATA1, value);
				builder.withValue(Email.TYPE, toNativeContactFlags(type)); //type
				builder.withValue(Email.LABEL,""); //label
				operationList.add(builder.build());
			} else if ("TEL".equals(name)) {
				builder = newDataOperation(rawContactId, Phone.CONTENT_ITEM_TYPE); //PHONE
				builder.withValue(Phone.NUMBER, value);
				builder.withValue(Phone.TYPE, toImsPhoneTypeCode(type)); //type
				builder.withValue(Phone.LABEL,""); //label
				operationList.add(builder.build());
			} else if ("ADR".equals(name)) {
				builder = newDataOperation(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE); //ADDRESS
				builder.withValue(StructuredPostal.FORMATTED_ADDRESS, value);
				builder.withValue(StructuredPostal.TYPE, toNativeTypeFlags(type)); //type
				builder.withValue(StructuredPostal.LABEL,""); //label
				operationList.add(builder.build());
			}  else if ("ROLE".equals(name)) {
				tempRole = value;
			} else if("ORG".equals(name)) {
				tempOrg = value;
			} else if("IMPP".equals(name)) {
				builder = newDataOperation(rawContactId, SipAddress.CONTENT_ITEM_TYPE);
				builder.withValue(SipAddress.SIP_ADDRESS, value);
				operationList.add(builder.build());
			}
		}
		// One organization row carries the company, the title or both.
		if(tempOrg != null || tempRole != null){
			builder = newDataOperation(rawContactId, Organization.CONTENT_ITEM_TYPE);
			if(tempOrg != null) {
				builder.withValue(Organization.COMPANY, tempOrg );
			}
			if(tempRole != null) {
				builder.withValue(Organization.TITLE, tempRole );
			}
			operationList.add(builder.build());	
		}
		// bulk insert all operations.
		resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
		operationList.clear();
		// The raw contact uri is returned, not a contact uri. Callers read CONTACT_ID from it to
		// reach the aggregate contact.
		return rawContactUri;
	}
	/**
	 * Starts an insert into the data table already tied to the raw contact and mimetype. The
	 * caller adds the columns specific to that mimetype.
	 */
	private static ContentProviderOperation.Builder newDataOperation(long rawContactId, String type) {
		ContentProviderOperation.Builder builder;
		builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
		builder.withValue(Data.MIMETYPE, type);
		return builder;
	}

	// maps a vCard type flag to an Android email type
	private static int toNativeContactFlags(int type) {
		// Flags 1, 2, 4 and 64 become the work, home, mobile and other email types. Any other flag
		// gives 0.
		switch (type) {
		case 1:
			return Email.TYPE_WORK;
		case 2:
			return Email.TYPE_HOME;
		case 4:
			return Email.TYPE_MOBILE;
		case 64:
			return Email.TYPE_OTHER;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Offline or empty input gives false. Otherwise it returns true at the first uri the messaging
	 * service reports as blocked. The list must not be null.
	 */
	public static boolean hasBlockedUri(ArrayList<Uri> list) {
		if (OblafenController.isOnline() && (list.size()>0)) {
			RcsMessagingService service= OblafenController.getInstance().getMessagingService();
			for (Uri uri: list) {
				if (service.isBlockedUri(uri.getUri()))
					return true;
			}
		}
		return false;
	}

	// maps a vCard type flag to an Android postal address type
	private static int toNativeTypeFlags(int type) {
		// Flags 1, 2 and 64 become the work, home and other postal types. Flag 4 and any other
		// value give 0.
		switch (type) {
		case 1:
			return StructuredPostal.TYPE_WORK;
		case 2:
			return StructuredPostal.TYPE_HOME;
		case 64:
			return StructuredPostal.TYPE_OTHER;
		default:
			break;
		}
		return 0;
	}

	// maps a vCard type flag to an Android phone type
	private static int toImsPhoneTypeCode(int type) {
		// Flags 1, 2, 4 and 64 become the work, home, mobile and other phone types. Any other flag
		// gives 0.
		switch (type) {
		case 1:
			return Phone.TYPE_WORK;
		case 2:
			return Phone.TYPE_HOME;
		case 4:
			return Phone.TYPE_MOBILE;
		case 64:
			return Phone.TYPE_OTHER;
		default:
			break;
		}
		return 0;
	}

	/**
	 * For phone uris, it tries the number as given, then its local form, then the number without a
	 * "+521" prefix. For example, "+5215512345678" is retried as "5512345678". If none of these
	 * matches, or the uri is not a phone number, it looks for a SIP address equal to the full uri.
	 * Returns null when nothing matches.
	 */
	public static String findContactUid(ContentResolver resolver, Uri uri) {
		String uid = null;
		if (uri.isPhoneNumber()) {
			String phone = uri.getUsername();
			uid = lookupUidByPhone(resolver, phone);
			if (uid == null)  {
				String trailingPhone = TimeFormatter.formatToLocalPhoneNumber(phone);
				if(!trailingPhone.equals(phone))  {
					uid = lookupUidByPhone(resolver, trailingPhone);
				}

				try {
					if((uid == null) && phone.startsWith("+521")) {
						// retry without the +521 prefix
						String cutoffPhone = phone.substring("+521".length());
						uid = lookupUidByPhone(resolver, cutoffPhone);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} 
		if(uid == null) {
			uid = lookupUidBySip(resolver, uri.getUri());
		}
		return uid;   
	}

	/**
	 * Uses the provider's phone lookup, which compares numbers in its own way rather than as exact
	 * strings, and takes the first match. Null or empty input gives null without a query.
	 */
	private static String lookupUidByPhone(ContentResolver resolver, String phone) {
		String uid = null;
		if(phone!=null && phone.length()!=0) {
			String[] projection = new String[]{PhoneLookup._ID, PhoneLookup.LOOKUP_KEY};
			android.net.Uri uriData = android.net.Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(phone));
			Cursor cursor = resolver.query(uriData, projection, null, null, null);
			if (cursor!=null) {
				try {
					if(cursor.moveToFirst()) {
						uid = buildContactUid(cursor.getLong(0), cursor.getString(1));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uid;
	}
	/**
	 * Matches a SIP address row equal either to the full uri or to the form that
	 * Uri.stripSipPrefix returns, and takes the first match.
	 */
	private static String lookupUidBySip(ContentResolver resolver, String sip) {
		String uid = null;
		if (sip != null) {
			String stripped = Uri.stripSipPrefix(sip);
			String[] projection = new String[] { Phone.CONTACT_ID, Phone.LOOKUP_KEY };
			String where =  Data.MIMETYPE+"=? AND ("+Data.DATA1+"=? OR "+Data.DATA1+"=?)";
			String selectionArgs[] = {SipAddress.CONTENT_ITEM_TYPE, sip, stripped};
			Cursor cursor = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, null);
			if (cursor!=null) {
				try {
					if (cursor.moveToFirst()) {
						uid = buildContactUid(cursor.getLong(0), cursor.getString(1));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uid;
	}

	/**
	 * Like findContactUid, but collects every matching uid and has no local-format or prefix
	 * retries. It falls back to SIP addresses when the phone lookup finds nothing.
	 */
	static private List<String> findContactUris(ContentResolver resolver, Uri uri) {
		List<String> uris = null; 
		if (uri.isPhoneNumber()) {
			String phone = uri.getUsername();
			uris = lookupPhoneUris(resolver, phone);
		}

		if (StyleHelper.isNullOrEmpty(uris)) {
			uris = lookupSipUris(resolver, uri.getUri()); 
		}
		return uris;

	}

	/**
	 * Returns null rather than an empty list when no SIP address row matches.
	 */
	private static List<String> lookupSipUris(ContentResolver resolver, String sip) {
		List<String> uris = null;
		String stripped = Uri.stripSipPrefix(sip);
		String[] projection = new String[] { Phone.CONTACT_ID, Phone.LOOKUP_KEY };
		String where =  Data.MIMETYPE+"=? AND ("+Data.DATA1+"=? OR "+Data.DATA1+"=?)";
		String selectionArgs[] = {SipAddress.CONTENT_ITEM_TYPE, sip, stripped};
		Cursor cursor = resolver.query(Data.CONTENT_URI, projection, where, selectionArgs, null);
		if (cursor!=null) {
			try {
				int count = cursor.getCount();
				if (count > 0 && cursor.moveToFirst()) {
					do {
						if (uris == null) {
							uris = new ArrayList<String>(count);
						}
						uris.add(buildContactUid(cursor.getLong(0), cursor.getString(1)));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return uris;
	}

	/**
	 * Returns every contact the phone lookup matches, or null when there is none or the phone is
	 * null or empty.
	 */
	private static List<String> lookupPhoneUris(ContentResolver resolver, String phone) {
		List<String> uris = null;
		if(phone!=null && phone.length()!=0) {
			String[] projection = new String[]{PhoneLookup._ID, PhoneLookup.LOOKUP_KEY};
			android.net.Uri uriData = android.net.Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(phone));
			Cursor cursor = resolver.query(uriData, projection, null, null, null);
			if (cursor!=null) {
				try {
					int count = cursor.getCount();
					if(count > 0) {
						uris = new ArrayList<String>(count);
						if (cursor.moveToFirst()) {
							do {
								Log.log("ContactHelper: getContactUIDFromPhoneNumber : count ", count);
								uris.add(ContactHelper.buildContactUid(cursor.getLong(0), cursor.getString(1)));
							} while (cursor.moveToNext());
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uris;
	}





}
