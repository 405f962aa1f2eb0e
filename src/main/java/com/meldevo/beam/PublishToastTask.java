/*
 * Shows the short profile-publish toast for LocationPublishActivity, anchored to the top edge and
 * moved 240 pixels down. Unlike the V2 toast task, it saves no publish time.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class PublishToastTask extends SafeRunnable {
    final LocationPublishActivity activity;

    PublishToastTask(LocationPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
