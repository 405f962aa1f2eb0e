/*
 * Records the profile publish time through MyProfile, then shows the publish toast near the top of
 * the screen. A failure to save the time is only logged and does not stop the toast.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishProfileToastTask extends SafeRunnable {
    final LocationPublishV2Activity activity;

    PublishProfileToastTask(LocationPublishV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            MyProfile.getInstance(this.activity.getApplicationContext()).savePublishTime();
        } catch (Exception e) {
            Log.log("LocationPublishV2Activity: can't update sharepref for publish profile timestamp");
        }
        Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
        // Anchored to the top edge and moved 240 pixels down.
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
