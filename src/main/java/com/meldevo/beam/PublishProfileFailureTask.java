/*
 * Shows a short profile_publish_failed toast at the top of the screen, offset 240 pixels down,
 * using the pager's application context.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class PublishProfileFailureTask extends SafeRunnable {
    final HomeActivityPager pager;

    PublishProfileFailureTask(HomeActivityPager pager) {
        this.pager = pager;
    }

    public void doRun() {
        Toast toast = Toast.makeText(pager.getApplicationContext(), pager.getString(R.string.profile_publish_failed),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
