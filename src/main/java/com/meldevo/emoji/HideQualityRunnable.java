/*
 * Posted 3000 ms after good health is shown. It hides the quality icon only if the health still
 * reads 1 at that moment, so a drop in quality meanwhile keeps the icon visible.
 */
package com.meldevo.emoji;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class HideQualityRunnable extends SafeRunnable {
    final VideoShareHandler videoShare;

    HideQualityRunnable(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void doRun() {
        try {
            // hide the quality icon if quality is still good
            if (videoShare.call.getCallHealth() == 1 && videoShare.qualityIcon != null) {
                videoShare.qualityIcon.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
