/*
 * Runs with the result of a presence share. On failure it shows an error dialog whose single OK
 * button dismisses it; on success it does nothing.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

class ShareErrorTask2 extends SafeRunnable {
    final VipContactsFragment fragment;
    final boolean success;
    final Activity activity;

    ShareErrorTask2(VipContactsFragment fragment, boolean success, Activity activity) {
        this.fragment = fragment;
        this.success = success;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (!this.success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.fragment.getString(R.string.dialog_error));
            builder.setMessage(this.fragment.getString(R.string.share_presence_popup_share_remove_error));
            // Back presses and outside touches can't close it, so OK is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(this.fragment.getString(R.string.dialog_ok), new DismissClickListener5(this));
            builder.show();
        }
    }
}
