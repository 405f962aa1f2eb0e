/*
 * Records the profile publish time in MyProfile and then shows a short profile_publish_toast at
 * the top of the screen, 240 pixels down.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishProfileSuccessTask extends SafeRunnable {
    final HomeActivityPager pager;

    PublishProfileSuccessTask(HomeActivityPager pager) {
        this.pager = pager;
    }

    public void doRun() {
        // remember timestamp
        try {
            MyProfile profile = MyProfile.getInstance(pager.getApplicationContext());
            profile.savePublishTime();
        } catch (Exception e1) {
            Log.log("HomeActivityPager: can't update sharepref for publish profile timestamp");
        }

        Toast toast = Toast.makeText(pager.getApplicationContext(), pager.getString(R.string.profile_publish_toast),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
