/*
 * Headless activity that turns a VIDEO_CALL intent carrying a phone_number extra into a video call
 * and then closes. The number is formatted as a SIP URI. If the stack config forces video calls,
 * the call starts at once. Otherwise the URI's service capabilities are loaded first, and the call
 * starts only when capability 0x6000 is present.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.config.StackConfig;

public class StartVideoCallActivity extends OblafenActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      Intent intent = getIntent();
      String action = intent.getAction();
      String addr = intent.getStringExtra("phone_number");

      if (!"com.meldevo.beam.VIDEO_CALL".equals(action) || TextUtils.isEmpty(addr)) {
        // Returning here still runs the finally block, so the activity closes without placing any
        // call.
        return;
      }

      String to = ContactHelper.formatToSipUri(addr);
      Uri uri = new Uri(to);

      StackConfig stackConfig = BeamApp.getConfig();
      Log.logDebug("StartVideoCallActivity: onCreate: stackConfig=", stackConfig);
      if (stackConfig != null && stackConfig.forceVideoCall) {
        TimeFormatter.startVideoCall((Context) this, uri.getUri(), 1);
      } else {
        ContactHelper.loadServiceCaps(uri);
        // This check relies on loadServiceCaps having just filled the capabilities of this uri.
        if (uri.hasServiceCap(0x6000)) {
          TimeFormatter.startVideoCall((Context) this, uri.getUri(), 1);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      // Because finish sits in finally, it runs on every path, including the early return and any
      // thrown error.
      finish();
    }
  }
}
