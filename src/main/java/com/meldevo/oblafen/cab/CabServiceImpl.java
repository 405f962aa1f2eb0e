/*
 * Links a native address-book sync service to the Android contacts store. The static block loads
 * the native IDs once. The constructor then passes the client to native code through create, and
 * finalize releases the native peer through free. notifyAddressBookChanged forwards local
 * address-book changes to native code. The private methods supply phone contacts and single
 * contacts as vCard text, and they apply sync results: added vCards are mapped and created,
 * removed native IDs are deleted, and updated vCards are remapped when needed and written over
 * their existing raw contacts. The sign-in, sign-out, termination and provisioning hooks do
 * nothing.
 */
package com.meldevo.oblafen.cab;

import android.content.ContentResolver;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.service.Bubble;
import oblafen.vcard.VCard;

public class CabServiceImpl extends InternalService implements Bubble {

    // handle to the native peer object, managed by native code
    private long peer;
	private final NativeAddressBookHandlerImpl nativeHandler;

    static {
    	// Runs once when the class loads, before any instance calls create.
    	initIDs();
    }

    public CabServiceImpl(OblafenClientImpl oblafenClient) {
    	super(oblafenClient);
    	nativeHandler = oblafenClient.getNativeAddressBookHandler();
        create(oblafenClient);
    }

    @Override
    protected void finalize() {
    	free();
    }

	@Override
	public String getName()
	{
		return "cab";
	}

	@Override
	public void onSignIn()
	{
	}

	@Override
	public void onSignOut()
	{
	}

	@Override
	public void terminate()
	{
	}

    private native void create(Object javasrv);

    private native void free();

    private static native void initIDs();

	@Override
	public void onProvisioned()
	{
		// does nothing
	}

	public void notifyAddressBookChanged()
	{
		Log.logDebug("CabServiceImpl: notifyAddressBookChanged");
		nativeOnNativeAddressBookUpdated();
		Log.logDebug("CabServiceImpl: notifyAddressBookChanged: done");
	}

    /**
     * Returns the strings from getAllPhoneContacts as an array; an empty list gives an empty
     * array.
     */
    private String[] getAllSyncedContacts()
    {
		Log.logDebug("CabServiceImpl: getAllSyncedContacts");

		ArrayList<String> allPhoneContacts = NativeAddressBookHandlerImpl.getAllPhoneContacts(getContentResolver());

		return allPhoneContacts.toArray(new String[allPhoneContacts.size()]);	
    }

    /**
     * Resolves a vCard ID to a raw contact ID and returns that contact's vCard text, or null if
     * the raw ID is zero or negative.
     */
    private String getNativeContact(String nativeContactId)
    {
		long rawContactId = nativeHandler.getRawContactIdFromVCardId(getContentResolver(), nativeContactId);

    	String nativeVCard = null;

    	if(rawContactId > 0)
    	{
    		nativeVCard = nativeHandler.getRawContactVCard(oblafenClient.getContext().getContentResolver(), rawContactId).toString();
    	}

		Log.logDebug("CabServiceImpl: getNativeContact: nativeContactId=", nativeContactId, ", rawContactId=", rawContactId, ", found=", nativeVCard != null);

        return nativeVCard;
    }

    private ContentResolver getContentResolver()
    {
    	return oblafenClient.getContext().getContentResolver();
    }

    private native void nativeOnNativeAddressBookUpdated();
    private native void nativeMapContactToNative(String cabId, String nativeId, int flags);


    /**
     * Each loop catches exceptions per entry, so one bad vCard or failed lookup prints a stack
     * trace and the other entries still run.
     */
    private void onSyncEvent(String[] added, String[] removed, String[] updated, String[] removedNativeContactIds)
    {
		Log.logDebug("CabServiceImpl: onSyncEvent");


		for (String vcf : added) {
		    try {
		    	VCard vcard = VCard.parse(vcf);
		    	String cabId = vcard.getValue("X-CAB-ID");
				String newNativeId = NativeAddressBookHandlerImpl.generateVCardId(vcard);

		    	// The cab-to-native mapping is recorded before the local contact is created.
		    	nativeMapContactToNative(cabId, newNativeId, 0);

				Log.logDebug("CabServiceImpl: onSyncEvent: added: cabId=", cabId, ", vcardId=", newNativeId);

		    	nativeHandler.createBuddy(vcard);
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    }
		}

		for (String removedNativeId : removedNativeContactIds) {
		    try {
		    	long rawContactId = nativeHandler.getRawContactIdFromVCardId(getContentResolver(), removedNativeId);
		    	NativeAddressBookHandlerImpl.deleteRawContact(getContentResolver(), rawContactId);
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    }
		}

		for (String vcf : updated) {
		    try {
		    	VCard vcard = VCard.parse(vcf);
				String vcardId = vcard.getValue("X-NATIVE-ID");
		    	String cabId = vcard.getValue("X-CAB-ID");

		    	// The stored vCard is read before the update so that updateNativeContact receives
		    	// both the new and the existing versions.
		    	long rawContactId = nativeHandler.getRawContactIdFromVCardId(getContentResolver(), vcardId);
		    	VCard existingVCard = nativeHandler.getRawContactVCard(getContentResolver(), rawContactId);

				String nativeId = NativeAddressBookHandlerImpl.generateVCardId(vcard);

				// Remaps only when the generated ID is present and differs from X-NATIVE-ID.
				if(nativeId != null && !nativeId.equals(vcardId))
				{
					Log.logDebug("CabServiceImpl: onSyncEvent: remapped native ID ", vcardId, " to ", nativeId);
				    nativeMapContactToNative(cabId, nativeId, 0);
				}

		    	nativeHandler.updateNativeContact(rawContactId, vcard, existingVCard);
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    }
		}

		return;
    }

    /**
     * Only logs the cause code; nothing is retried or changed.
     */
    private void onSyncFailed(int causeCode)
    {
		Log.logDebug("CabServiceImpl: onSyncFailed: causeCode=", causeCode);
    }

}
