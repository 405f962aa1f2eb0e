/*
 * Applies a snapshot taken by SocialCirclesRefreshTask to the social circles screen on the UI
 * thread. The Facebook button shows logout when logged in and sign in otherwise. For each of
 * Facebook, Twitter and Yahoo, an install view shows when the app is missing and an installed view
 * shows when it is present.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.Button;

import com.meldevo.utils.Log;

class SocialCirclesRefreshUiTask implements Runnable
{
    /**
     * Kept only to reach its activity for findViewById.
     */
    final SocialCirclesRefreshTask refreshTask;
    /**
     * Captured on the timer thread at construction, so the UI reflects state at that moment, not
     * at run time.
     */
    final boolean fbLoggedIn;
    final Button fbButton;
    final boolean fbInstalled;
    final boolean twitterInstalled;
    final boolean yahooInstalled;

    SocialCirclesRefreshUiTask(
            SocialCirclesRefreshTask socialCirclesRefreshTask,
            boolean fbLoggedIn, Button fbButton, boolean fbInstalled,
            boolean twitterInstalled, boolean yahooInstalled)
    {
        refreshTask = socialCirclesRefreshTask;
        this.fbLoggedIn = fbLoggedIn;
        this.fbButton = fbButton;
        this.fbInstalled = fbInstalled;
        this.twitterInstalled = twitterInstalled;
        this.yahooInstalled = yahooInstalled;
    }

    @Override
    public void run()
    {
        // The button text describes the next action: logged in offers logout, logged out offers
        // sign in.
        if (fbLoggedIn)
        {
            Log.log("SocialCirclesActivity: RefreshUI: 1");
            fbButton
                    .setText(R.string.social_circles_fb_status_logout);
        }
        else
        {
            Log.log("SocialCirclesActivity: RefreshUI: 2");
            fbButton
                    .setText(R.string.social_circles_fb_status_signin);
        }

        // Each pair gets opposite visibilities, so exactly one of the two views shows. With
        // fbInstalled true, fb_install becomes GONE and fb_installed VISIBLE. GONE also frees the
        // layout space, unlike INVISIBLE.
        refreshTask.activity.findViewById(R.id.fb_install)
                .setVisibility(fbInstalled ? View.GONE : View.VISIBLE);
        refreshTask.activity.findViewById(R.id.fb_installed)
                .setVisibility(fbInstalled ? View.VISIBLE : View.GONE);

        // Same pairing for Twitter, driven by twitterInstalled.
        refreshTask.activity.findViewById(R.id.twitter_install)
                .setVisibility(twitterInstalled ? View.GONE : View.VISIBLE);
        refreshTask.activity.findViewById(R.id.twitter_installed)
                .setVisibility(twitterInstalled ? View.VISIBLE : View.GONE);

        // Same pairing for Yahoo, driven by yahooInstalled.
        refreshTask.activity.findViewById(R.id.yahoo_install)
                .setVisibility(yahooInstalled ? View.GONE : View.VISIBLE);
        refreshTask.activity.findViewById(R.id.yahoo_installed)
                .setVisibility(yahooInstalled ? View.VISIBLE : View.GONE);
    }
}
