/*
 * Runs on the main looper after AvatarUploadTask2's upload succeeds. It records the publish time
 * again and shows a short toast near the top of the screen, 240px down.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishSuccessTask extends SafeRunnable {
    private final OutTheBoxProfilePicFragment fragment;
    
    PublishSuccessTask(final OutTheBoxProfilePicFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void doRun() {
        // Any failure while writing the timestamp is only logged, so the toast still shows.
        try {                         
            MyProfile.getInstance(fragment.getActivity()).savePublishTime();
        }
        catch (Exception ex) {              
              Log.log(new Object[] {"OutTheBoxActivity: can't update sharepref for publish profile timestamp"});
        }              
        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();          
    }
}
