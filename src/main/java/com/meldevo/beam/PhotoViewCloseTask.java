/*
 * Finishes the photo view activity when run, so closing can be posted as a task.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class PhotoViewCloseTask extends SafeRunnable {
    
    PhotoViewActivity activity;
    
    PhotoViewCloseTask(PhotoViewActivity activity) {
        this.activity = activity;        
    }

    public void doRun() {
        activity.finish();
    }
}
