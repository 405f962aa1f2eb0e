/*
 * Handles capability-discovery broadcasts. For the discover action it collects SIP URIs, either
 * from a semicolon-separated number list or from a contact's stored URIs, then asks ContactHelper
 * to refresh service capabilities for each one. Other actions are only logged. Errors are caught
 * and printed, and each run logs how long it took.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class NativeJoynReceiver extends BroadcastReceiver {
    
	@Override
    public void onReceive(Context context, Intent intent) {
    	try {
			// Start time for the duration logged at the end.
			long st = System.currentTimeMillis();
			
			String action = intent.getAction();
			Log.log("NativeJoynReceiver: onReceive: action =", action);
			
			Log.logDebug("NativeJoynReceiver: handleDiscoveringService: intent below");
	    	Log.logIntent(intent);

			if ("com.oblafen.service.DISCOVER_CAPABILITIES".equals(action)) {
				discoverCapabilities(context, intent);
			} 
			
			Log.logDebug("NativeJoynReceiver: onReceive: PERF: duration=", System.currentTimeMillis() - st);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Handles a capability discovery intent.
     * If the intent contains a ';' separated list of *phone numbers*, discover capabilities is called on each of them,
     * otherwise if it contains a *contact id*, it is called on all the URIs of that contact.
     */
    private void discoverCapabilities(Context context, Intent intent) {
    	ContentResolver contentResolver = context.getContentResolver();
		String listNumber = intent.getStringExtra("phone_number");
		long contactId = intent.getLongExtra("contact_id", -1);
		Uri contactUri = intent.getParcelableExtra("contactUri");
		// A contact URI overrides the contact_id extra with its last path segment. A non-numeric
		// segment makes Long.valueOf throw, which onReceive catches.
		if (contactUri != null) {
			String strId = contactUri.getLastPathSegment();
			if (!TextUtils.isEmpty(strId)) {
				contactId = Long.valueOf(strId);
			}
		}
		ArrayList<oblafen.Uri> uris = new ArrayList<oblafen.Uri>(); 
		
		Log.log("NativeJoynReceiver: onReceive: listNumber =", listNumber, " contactId =", contactId, " contactUri = ", contactUri);
		
		try {
			// The number list wins over any contact id; with neither, no URIs are refreshed.
			if (!TextUtils.isEmpty(listNumber)) {
				// we need to split to create a list of separate phone numbers. 
				for (String number : listNumber.split(";")) {
					// Entries containing @ are taken as SIP addresses as they are; the others are
					// formatted. split drops trailing empty entries, so "a;b;" yields two URIs.
					if (!number.contains("@")) {
						 number = ContactHelper.formatToSipUri(number);
					}
					uris.add(new oblafen.Uri(number));
				}
				Log.log("NativeJoynReceiver: onReceive: listNumber: uris.size = ", uris.size());
			} else if (contactId != -1) {
				Contact contact = ContactHelper.getContactById(contentResolver, contactId);
				uris = ContactHelper.getUrisForContact(contentResolver, contact);
				Log.log("NativeJoynReceiver: onReceive: contactId: uris.size = ", uris.size(), " contact = ", contact);
			} 

			// Treats a null list from the contact lookup as empty.
			int size = uris == null ? 0 : uris.size();
			for (int i = 0; i < size; i++) {
				Log.log("NativeJoynReceiver: onReceive: discover uris.get(i) =", uris.get(i));
				ContactHelper.refreshServiceCaps(uris.get(i));
			}
			
			Log.log("NativeJoynReceiver: onReceive: done count = ", size);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
}
