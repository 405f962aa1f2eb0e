package com.meldevo.oblafen.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.vcard.VCard;

/**
 * Reads and writes the device address book (ContactsContract) for the client: finds the contacts
 * of a phone number or SIP address, loads a contact as a Buddy, writes avatars and vCards, and
 * tells its listener when the address book changes.
 */
public class NativeAddressBookHandlerImpl {

	/**
	 * Told about address book changes.
	 */
	public interface NativeAddressBookListener {
		void onBuddiesModified(boolean updatedFromServer);

		void onUriListLoaded(List uriList);

		void onPollingContactStatusChanged(int state);
	}

	/** The vCard id of a contact is kept in this raw contact column. */
	private static final String VCARD_ID_COLUMN = ContactsContract.RawContacts.SOURCE_ID;

	/** The avatar eTag is kept in this photo data column. */
	private static final String AVATAR_ETAG_COLUMN = ContactsContract.Data.SYNC1;

	private final Context context;

	private final OblafenClientImpl client;

	private NativeAddressBookListener listener;

	private ContentObserver observer;

	private volatile int pollingState;

	public NativeAddressBookHandlerImpl(Context context, OblafenClientImpl client, boolean observeChanges) {
		this.context = context;
		this.client = client;
		if (observeChanges) {
			observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
				@Override
				public void onChange(boolean selfChange) {
					NativeAddressBookListener l = listener;
					if (l != null) {
						l.onBuddiesModified(false);
					}
				}
			};
			try {
				context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
			} catch (Exception e) {
				Log.logException(e, "NativeAddressBookHandlerImpl: can not observe the address book");
				observer = null;
			}
		}
	}

	public void setListener(NativeAddressBookListener listener) {
		this.listener = listener;
	}

	public void terminate() {
		listener = null;
		if (observer != null) {
			try {
				context.getContentResolver().unregisterContentObserver(observer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			observer = null;
		}
	}

	/** 1 while a contact poll runs, 0 otherwise. */
	public int isPollingContacts() {
		return pollingState;
	}

	// ------------------------------------------------------------------ lookups

	/** The uid of the first contact with that phone number, or null. */
	public String getBuddyByPhoneNumber(String phoneNumber) {
		ArrayList uids = getBuddiesByPhoneNumber(phoneNumber);
		return uids.isEmpty() ? null : (String) uids.get(0);
	}

	/** The uid of the first contact with that SIP address, or null. */
	public String getBuddyBySipUri(String sipUri) {
		ArrayList uids = getBuddiesBySipUri(sipUri);
		return uids.isEmpty() ? null : (String) uids.get(0);
	}

	/** Uids (sip:<lookupKey>_<contactId>@native.com) of the contacts with that phone number. */
	public ArrayList getBuddiesByPhoneNumber(String phoneNumber) {
		ArrayList<String> result = new ArrayList<String>();
		if (phoneNumber == null) {
			return result;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		addLookupKeys(context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup._ID }, null, null, null), result);
		return result;
	}

	/** Uids of the contacts with that SIP address. */
	public ArrayList getBuddiesBySipUri(String sipUri) {
		ArrayList<String> result = new ArrayList<String>();
		if (sipUri == null) {
			return result;
		}
		String address = sipUri.startsWith("sip:") ? sipUri.substring(4) : sipUri;
		addLookupKeys(context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.CONTACT_ID },
				ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS + "=?",
				new String[] { ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, address }, null), result);
		return result;
	}

	private static void addLookupKeys(Cursor cursor, ArrayList<String> result) {
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				if (key != null && !result.contains(key = ContactHelper.buildContactUid(cursor.getLong(1), key))) {
					result.add(key);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/** The contact with that uid as a (native) buddy; a bare buddy when it is not found. */
	public Buddy loadBuddy(String uid) {
		Buddy buddy = new Buddy(uid);
		buddy.kind = Buddy.KIND_NATIVE;
		// uid is of form sip:<lookupKey>_<contactId>@native.com
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, uid.substring(4, uid.lastIndexOf('_'))),
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					buddy.nativeCid = cursor.getLong(0);
					buddy.setDisplayName(cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return buddy;
	}

	// ------------------------------------------------------------------ avatars

	private long getPhotoDataId(Buddy buddy) {
		return firstId(context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data._ID },
				ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { String.valueOf(buddy.nativeCid), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null));
	}

	/** The first row's first column of the cursor, which it closes; -1 without a row. */
	private static long firstId(Cursor cursor) {
		long id = -1;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					id = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return id;
	}

	/** The contact's photo as stored in the address book, or null. */
	public InputStream getAvatar(Buddy buddy) {
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, buddy.nativeCid);
		return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
	}

	/** The eTags of the avatars stored with the contact's photo rows (empty when it has none). */
	public String[] getAvatarEtag(Buddy buddy) {
		ArrayList<String> etags = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { AVATAR_ETAG_COLUMN },
				ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { String.valueOf(buddy.nativeCid), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					etags.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		return etags.toArray(new String[etags.size()]);
	}

	/** Stores the avatar picture with the contact, with its eTag. */
	public void udpdateAvatar(Buddy buddy, byte[] avatarRaw, String etag) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarRaw);
		values.put(AVATAR_ETAG_COLUMN, etag);
		ContentResolver cr = context.getContentResolver();
		long id = getPhotoDataId(buddy);
		if (id >= 0) {
			cr.update(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id), values, null, null);
		} else {
			long rawContactId = getRawContactId(buddy.nativeCid);
			if (rawContactId >= 0) {
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				cr.insert(ContactsContract.Data.CONTENT_URI, values);
			}
		}
	}

	private long getRawContactId(long contactId) {
		return firstId(context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, null));
	}

	// ------------------------------------------------------------------ vCards (CAB)

	/** Phone numbers of every contact in the address book. */
	public static ArrayList<String> getAllPhoneContacts(ContentResolver cr) {
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String number = cursor.getString(0);
					if (number != null) {
						result.add(number);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The id a vCard is stored under: its X-NATIVE-ID, else its name and first number with the
	 * separators taken out.
	 */
	public static String generateVCardId(VCard vcard) {
		String id = vcard.getValue("X-NATIVE-ID");
		if (id == null) {
			String name = vcard.getValue("FN");
			String tel = vcard.getValue("TEL");
			id = (name == null ? "" : name.trim()) + "|" + (tel == null ? "" : PhoneNumberUtils.stripSeparators(tel));
		}
		return id;
	}

	public long getRawContactIdFromVCardId(ContentResolver cr, String vcardId) {
		return firstId(cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
				VCARD_ID_COLUMN + "=?", new String[] { vcardId }, null));
	}

	public static void deleteRawContact(ContentResolver cr, long rawContactId) {
		if (rawContactId >= 0) {
			cr.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId), null, null);
		}
	}

	/** The stored contact as a vCard: name and numbers. */
	public VCard getRawContactVCard(ContentResolver cr, long rawContactId) {
		StringBuilder vcf = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
				ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String mime = cursor.getString(0);
					String value = cursor.getString(1);
					if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
						vcf.append("FN:").append(value).append("\r\n");
					} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
						vcf.append("TEL:").append(value).append("\r\n");
					} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
						vcf.append("EMAIL:").append(value).append("\r\n");
					}
				}
			} finally {
				cursor.close();
			}
		}
		vcf.append("END:VCARD\r\n");
		return VCard.parse(vcf.toString());
	}

	/** Adds the vCard's contact (name, number, e-mail) to the address book. */
	public void createBuddy(VCard vcard) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(VCARD_ID_COLUMN, generateVCardId(vcard)).build());
		addData(ops, vcard, -1);
		apply(ops);
	}

	/** Replaces the stored contact's name, number and e-mail with the new vCard's. */
	public void updateNativeContact(long rawContactId, VCard vcard, VCard existing) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " IN (?,?,?)",
						new String[] { String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }).build());
		addData(ops, vcard, rawContactId);
		apply(ops);
	}

	private static void addData(ArrayList<ContentProviderOperation> ops, VCard vcard, long rawContactId) {
		String[][] fields = {
				{ "FN", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
				{ "TEL", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
				{ "EMAIL", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE } };
		for (String[] f : fields) {
			String value = vcard.getValue(f[0]);
			if (value != null) {
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.MIMETYPE, f[1])
						.withValue(ContactsContract.Data.DATA1, value);
				if (rawContactId < 0) {
					b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
				} else {
					b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				}
				ops.add(b.build());
			}
		}
	}

	private void apply(ArrayList<ContentProviderOperation> ops) {
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.logException(e, "NativeAddressBookHandlerImpl: address book not written");
		}
	}
}
