/*
 * Posted by ImageLoadCallback when an image load fails; hides the call image view of the activity.
 */
package com.meldevo.beam;

import android.view.View;

class HideImageOnFailRunnable implements Runnable {
    final ImageLoadCallback outer;
    HideImageOnFailRunnable(ImageLoadCallback outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        outer.outer.activity.callImageView.setVisibility(View.GONE);
    }
}
