package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.TaskScheduler;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

public class IncomingCallWhileOnCSActivity extends OblafenActivity implements TelephonyServiceListener {

  /**
   * Delay before DelayedFinishTask runs after the wait dialog is shown.
   */
  private static int delayMs = 1000;

  private MMtelSession ringingCall;
  private Contact remoteContact;
  private Uri remoteUri;
  boolean isVideo;
  /**
   * Stays true until the call is accepted or the wait dialog replaces the prompt.
   */
  boolean ringing = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    try {
      ringingCall = OblafenController.getInstance().getTelephonyService().getRingingCall();
      if (ringingCall == null) {
        finish();
        return;
      } else {
        remoteUri = new Uri(ringingCall.getRemoteURI(), ringingCall.getRemoteDisplayName());
        remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), remoteUri);
      }
    
      UIController.vibrate(500);
      showDialog(1);
    } catch (Exception e) {
     e.printStackTrace();
     finish();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    try {
      // Dialog 1 is the incoming-call prompt and 2 is the wait dialog. Any other id yields null.
      if (id == 1) {
        return buildIncomingDialog();
      } else if (id == 2) {
        return createWaitDialog();
      }
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
    return null;
  }

  private Dialog createWaitDialog() {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage(getString(R.string.dialog_wait));
    return dialog;
  }
  
  
  /**
   * A failure in endCsCall is ignored so the call is still accepted. finish() runs even if
   * accepting throws.
   */
  final void enterInCall() {
    try {
      try {
        BeamApp.getSessionManager().endCsCall();
      } catch (Exception e) {
        e.printStackTrace();
      }
      
      ringing = false;
      VoiceCallHandler.getInstance().acceptInvitation(false);
      DialerInCallActivity.show(this, remoteUri.getUri(), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    finish();
  }
  
  /**
   * Replaces the prompt with the wait dialog and closes the activity delayMs later.
   */
  final void showWaitDialog() {
    try {
      try {
        BeamApp.getSessionManager().endCsCall();
      } catch (Exception e) {
        e.printStackTrace();
      }
      
      ringing = false;
      dismissDialog(1);
      showDialog(2);
      TaskScheduler.getTimer().schedule(new DelayedFinishTask(this), delayMs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  final void answerCall() {
    TimeFormatter.openVideoCallInNewTask(this, remoteUri.getUri(), true);
  }
  
  /**
   * Declines the ringing invitation and closes the activity.
   */
  final void rejectCall() {
    VoiceCallHandler.getInstance().declineInvitation();
    finish();
  }

  private AlertDialog buildIncomingDialog() {
    final AlertDialog.Builder builder;
    // The two-argument Builder constructor exists only from API 11.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    } else {
      builder = new AlertDialog.Builder(this);
    }

    isVideo = ringingCall.getVideoMediaType() == 3;
    String term = isVideo ? getString(R.string.hd_video_call_term_full_name) : getString(R.string.hd_call_term_full_name);
    
    builder.setTitle(String.format(getString(R.string.incoming_voice_call_title), term));

    // The format takes the call term first, then the caller's display name.
    String msg = String.format(getString(R.string.incoming_call_incs_message), term, remoteContact.displayName);
    // Keep only the first line of the message when configured so
    if (BeamApp.getConfig().singleLineIncomingMessage) {
      msg = msg.substring(0, msg.indexOf('\n'));
    }
    
    builder.setMessage(msg);

    Button button = new Button(this);
    button.setOnClickListener(new CallToggleClickListener(this));
    button.setText(getString(R.string.incoming_voice_call_accept));

    Button button2 = new Button(this);
    button2.setText(getString(R.string.incoming_voice_call_decline));
    button2.setOnClickListener(new CallActionClickListener(this));

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(button2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    builder.setView(layout);
    // The back key cannot dismiss the prompt. The user must choose a button.
    builder.setCancelable(false);

    builder.setOnCancelListener(new CallCancelListener(this));
    return builder.create();
  }

  @Override
  public void onCallDiverted (String calledUri, String contactUri, String contactDisplayName) {}

  @Override
  public void onTelephonyStateChanged (int sessionId) {
    // Any sessionId other than 2 closes the prompt through handler.
    if (sessionId != 2) {
      handler.post(new CallWhileOnCsFinishTask(this));
    }
  }

  @Override
  public void onRemoteCallStateChanged () {}

  @Override
  public void onCallReplaced () {}
  
  @Override
  public WindowType getWindowType () {
    return WindowType.DIALOG;
  }
  
  public static void start (Context ctx, boolean delayed) {
    Intent i = new Intent(ctx, IncomingCallWhileOnCSActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    
    if (delayed) {
      // The alarm launches outside any activity, so NEW_TASK is needed.
      i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      
      // FLAG_ONE_SHOT lets the alarm fire this intent once only.
      PendingIntent pi = PendingIntent.getActivity(ctx, -1, i, PendingIntent.FLAG_ONE_SHOT);
      AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
      // RTC_WAKEUP wakes the device to launch 200 ms from now.
      am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+200, pi);
    }
    else {
      ctx.startActivity(i);
    }
    
    // Runs for both the immediate and the delayed launch, with 15000 ms.
    TimeFormatter.acquireWakeLock(ctx, 15000);
  }

  
}
