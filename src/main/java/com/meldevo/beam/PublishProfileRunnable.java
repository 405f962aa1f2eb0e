/*
 * Runs after a profile publish. It saves the publish time in MyProfile, shows a top-of-screen
 * toast when the fragment's enabled flag is false, and then clears the flag. If saving the time
 * fails, the failure is only logged, and the toast logic still runs.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishProfileRunnable extends SafeRunnable
{
    final ProfileSocialFragment screen;

    PublishProfileRunnable(ProfileSocialFragment screen)
    {
        super();
        this.screen = screen;
    }

    public void doRun()
    {
        try
        {
            MyProfile.getInstance(screen.getActivity()).savePublishTime();
        }
        catch(Exception exception)
        {
            Log.log(new Object[] {
                "ProfileVcardSocialScreen: can't update sharepref for publish profile timestamp"
            });
        }
        if(!screen.enabled)
        {
            Toast toast = Toast.makeText(screen.activity, screen.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
            // Gravity.TOP with a 240 px downward offset.
            toast.setGravity(Gravity.TOP, 0, 240);
            toast.show();
        }
        // The flag is left false after every run, so a later run shows the toast unless something
        // sets it back to true in between.
        screen.enabled = false;
    }
}
