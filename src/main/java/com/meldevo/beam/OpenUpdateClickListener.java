/*
 * Dialog button handler for an available client update. A URL that does not end in .apk is opened
 * through an ACTION_VIEW intent. An .apk URL, or no URL, goes to UpgradeActivity instead. The
 * alert activity finishes afterward in either case.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.meldevo.utils.Log;

import oblafen.utils.ClientVersion;

class OpenUpdateClickListener
implements DialogInterface.OnClickListener {
    final AlertActivity activity;
    final ClientVersion version;

    OpenUpdateClickListener(AlertActivity activity, ClientVersion version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Log.log("UpdateVersionActivity: opening browser to ", this.version.url);
        if (this.version.url != null && !this.version.url.endsWith(".apk")) {
            // If no app can handle the intent, startActivity throws. The exception is printed and
            // the activity still finishes.
            try {
                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");
                i.setData(Uri.parse(this.version.url));
                this.activity.startActivity(i);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UpgradeActivity.start(this.activity, this.version);
        }
        this.activity.finish();
    }
}
