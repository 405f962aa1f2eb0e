/*
 * Opens a chat for an SMS thread and then closes itself. The last path segment of the intent's
 * data Uri is taken as the thread id, which SmsAddressCache resolves to an address. That address
 * is formatted as a SIP URI and passed to ChatActivity.startChat. Any failure is only printed, and
 * finish runs in every case.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meldevo.core.SmsAddressCache;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

public class NativeSmsNotificationActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.logDebug("NativeSmsNotification: onCreate");
        try {
            final Intent intent = getIntent();
            Log.logIntent(intent);
            final Uri dataUri = intent.getData();
            // Without a data Uri nothing is opened, and the activity just finishes.
            if (dataUri != null) {
                final String threadStr = dataUri.getLastPathSegment();
                final String barename = SmsAddressCache.getInstance()
                        .getThreadAddress(OblafenController.getOblafenClient(), getContentResolver(), threadStr)
                        .getAddress();
                final String formatted = ContactHelper.formatToSipUri(barename);
                final oblafen.Uri otherRecipient = new oblafen.Uri(formatted);
                ChatActivity.startChat(this, otherRecipient);
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        // Finishing here leaves no visible screen behind, whether or not the chat was started.
        finish();
    }

}
