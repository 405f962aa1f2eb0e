/*
 * Posted task that passes a new avatar bitmap to the pager and to the first ProfileSocialFragment
 * among the adapter's pages, which publishes it.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.meldevo.utils.SafeRunnable;

import java.util.LinkedList;

class HomeFragmentBitmapTask extends SafeRunnable {
    final HomeActivityPager pager;
    final Bitmap bitmap;

    HomeFragmentBitmapTask(HomeActivityPager pager, Bitmap bitmap) {
        this.pager = pager;
        this.bitmap = bitmap;
    }

    public void doRun() {
        // Only the first match is used; with no ProfileSocialFragment page, even the pager's
        // avatar stays unchanged.
        for (Fragment f : pager.adapter.pages) {
            if (f instanceof ProfileSocialFragment) {
                pager.updateAvatar(bitmap);
                ((ProfileSocialFragment)f).publishAvatar(bitmap);
                break;
            }
        }
    }
}
