package com.meldevo.beam;

import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishProfileRunnable extends SafeRunnable
{
    final ProfileSocialFragment screen;

    PublishProfileRunnable(ProfileSocialFragment profilevcardsocialscreen)
    {
        super();
        screen = profilevcardsocialscreen;
    }

    public void doRun()
    {
        try
        {
            // A failure to save the timestamp is only logged and does not stop the toast logic.
            MyProfile.getInstance(screen.getActivity()).savePublishTime();
        }
        catch(Exception exception)
        {
            Log.log(new Object[] {
                "ProfileVcardSocialScreen: can't update sharepref for publish profile timestamp"
            });
        }
        // The toast shows only while enabled is false. The flag is then forced to false either
        // way.
        if(!screen.enabled)
        {
            Toast toast = Toast.makeText(screen.activity, screen.getString(R.string.profile_publish_toast), 0);
            // 48 is Gravity.TOP with a 240 px downward offset; duration 0 is Toast.LENGTH_SHORT.
            toast.setGravity(48, 0, 240);
            toast.show();
        }
        screen.enabled = false;
    }
}
