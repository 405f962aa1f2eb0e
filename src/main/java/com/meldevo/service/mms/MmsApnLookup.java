package com.meldevo.service.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

/**
 * Finds the access point to send MMS through in the device's carrier settings.
 */
public class MmsApnLookup {
    private static final Uri CURRENT_APNS = Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current");

    /**
     * The first current access point whose types include "mms" (or that lists no types), or null
     * when there is none or the carrier settings cannot be read.
     */
    public static ApnSettings getDefaultApn(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CURRENT_APNS,
                    new String[]{"apn", "mmsc", "mmsproxy", "mmsport", "type"}, null, null, null);
            while (c != null && c.moveToNext()) {
                String types = c.getString(4);
                if (!TextUtils.isEmpty(types) && !types.contains("mms") && !types.contains("*")) {
                    continue;
                }
                String mmsc = c.getString(1);
                if (TextUtils.isEmpty(mmsc)) {
                    continue;
                }
                ApnSettings apn = new ApnSettings();
                apn.apnName = c.getString(0);
                apn.mmsCenterUrl = mmsc.trim();
                apn.mmsProxy = c.getString(2);
                apn.mmsPort = TextUtils.isEmpty(c.getString(3)) ? "80" : c.getString(3).trim();
                apn.enabled = !TextUtils.isEmpty(apn.mmsProxy);
                return apn;
            }
        } catch (RuntimeException e) {
            // carrier settings are not readable by this app
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
