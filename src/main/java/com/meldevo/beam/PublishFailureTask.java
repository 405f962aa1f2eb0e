package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

/**
 * Toast shown near the top, 240px down, when the avatar upload threw OblafenException. Nothing is
 * retried.
 */
class PublishFailureTask extends SafeRunnable {
    private final OutTheBoxProfilePicFragment fragment;
    
    PublishFailureTask(final OutTheBoxProfilePicFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void doRun() {
        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getString(R.string.profile_publish_failed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();          
    }
}
