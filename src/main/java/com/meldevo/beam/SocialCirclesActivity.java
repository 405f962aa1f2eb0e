/*
 * Screen that toggles Facebook sign-in and opens store listings for three other apps. onCreate
 * wires the close button, the sign-in button and the three install buttons to onClick, which
 * dispatches on view id. The sign-in button checks the connector's login state, signing out when
 * logged in and starting a login otherwise. Every onResume schedules SocialCirclesRefreshTask with
 * no delay. All activity results are forwarded to the Facebook connector.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldevo.facebook.tool.FaceBookConnector;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

public class SocialCirclesActivity extends OblafenActivity implements View.OnClickListener {

  /**
   * These preference key names are public for other classes to use; nothing in this file reads
   * them.
   */
  public static String TAGLINE_PREF_KEY = "PREFERENCE_PUBLISH_TAGLINE_KEY";
  public static String AVATAR_PREF_KEY = "PREFERENCE_PUBLISH_AVATAR_KEY";

  public static void start(Context context) {
    context.startActivity(new Intent(context, SocialCirclesActivity.class));
  }

  @Override
  public void onCreate(Bundle intent) {
    super.onCreate(intent);
    setContentView(R.layout.social_circles);
    findViewById(R.id.social_circles_close_btn).setOnClickListener(this);
    findViewById(R.id.fb_profile_log_in).setOnClickListener(this);
    findViewById(R.id.fb_install).setOnClickListener(this);
    findViewById(R.id.twitter_install).setOnClickListener(this);
    findViewById(R.id.yahoo_install).setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    SocialCirclesRefreshTask action = new SocialCirclesRefreshTask(this);
    // The task is scheduled on every resume, not once, so returning from login or a store page
    // triggers it again.
    TaskScheduler.getInstance().schedule(action, 0L);
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.social_circles_close_btn) {
      finish();
    }
    else if (id == R.id.fb_profile_log_in) {
      boolean signedIn = FaceBookConnector.getInstance(this).isLoggedIn();
      Log.log("SocialCirclesActivity: onClick: isSignIn fb = ", signedIn);
      if (signedIn) {
        FaceBookConnector.getInstance(this).signOut(new SocialCirclesFacebookListener(null, this));
      } else {
        // The login call receives this activity both inside the retry listener and as its own
        // second argument.
        FaceBookConnector.getInstance(this).login(new SocialCirclesFacebookRetryListener(null, this), this);
      }
    }
    else if (id == R.id.fb_install) {
      // The three install buttons differ only in the package name they pass to openStoreListing.
      TimeFormatter.openStoreListing(this, "com.facebook.orca");
    }
    else if (id == R.id.twitter_install) {
      TimeFormatter.openStoreListing(this, "com.twitter.android");
    }
    else if (id == R.id.yahoo_install) {
      TimeFormatter.openStoreListing(this, "com.yahoo.mobile.client.android.im");
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is forwarded whatever its request code, and none is passed to super.
    FaceBookConnector.getInstance(this).onActivityResult(requestCode, resultCode, data);
  }

}
