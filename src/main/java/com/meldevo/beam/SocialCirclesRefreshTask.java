/*
 * Timer task that collects the social circles state away from the UI thread. It checks by package
 * name whether three messaging apps are installed, asks the Facebook connector for its login state
 * and finds the Facebook button. It then posts everything to the UI thread as a
 * SocialCirclesRefreshUiTask, which changes the views.
 */
package com.meldevo.beam;

import android.widget.Button;

import com.meldevo.facebook.tool.FaceBookConnector;

import java.util.TimerTask;

class SocialCirclesRefreshTask extends TimerTask
{
    final SocialCirclesActivity activity;

    public SocialCirclesRefreshTask(SocialCirclesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        boolean fbInstalled = TimeFormatter
                .isAppInstalled(activity, "com.facebook.orca");
        boolean twitterInstalled = TimeFormatter
                .isAppInstalled(activity, "com.twitter.android");
        boolean yahooInstalled = TimeFormatter
                .isAppInstalled(activity,
                        "com.yahoo.mobile.client.android.im");
        // The view is only looked up here. Its text is set in the UI task, because views may be
        // changed only on the UI thread.
        Button fbButton = (Button) activity.findViewById(R.id.fb_profile_log_in);

        // Login state is read once, so the UI shows this snapshot even if it changes before the
        // post runs.
        boolean fbLoggedIn = FaceBookConnector.getInstance(activity).isLoggedIn();
        activity.runOnUiThread(new SocialCirclesRefreshUiTask(this,
                fbLoggedIn, fbButton, fbInstalled,
                twitterInstalled, yahooInstalled));
    }
}
