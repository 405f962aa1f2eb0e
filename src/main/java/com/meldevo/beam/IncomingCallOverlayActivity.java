package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

public class IncomingCallOverlayActivity extends OblafenActivity implements OnClickListener, TelephonyServiceListener {

  private String phoneNumber;

  /**
   * Launches the overlay for the given number. NEW_TASK is required because ctx may not be an
   * Activity.
   */
  public static void start (Context ctx, String phoneNumber) {
    Intent i = new Intent(ctx, IncomingCallOverlayActivity.class);
    i.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(i);
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    LayoutParams params = getWindow().getAttributes();
	    
    // Lets the overlay appear over the lock screen and ignore cheek presses during a call.
    params.flags |= LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
	    
    // Pins the dialog-style window to the top centre instead of the middle of the screen.
    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	    
    getWindow().setAttributes(params);
	    
    // Touches outside the window pass through to the windows behind it.
    getWindow().addFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL);
    getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
    getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    // Leaves what is behind the overlay undimmed.
    getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
    
    setContentView(R.layout.incoming_call_overlay);
    
    Intent i = getIntent();
    phoneNumber = i.getStringExtra("EXTRA_PHONE_NUMBER");
    
    durationText = (TextView) findViewById(R.id.incoming_call_overlay_duration_txt);
    remoteNameText = (TextView) findViewById(R.id.incoming_call_overlay_remote_name);
    endCurrentText = (TextView) findViewById(R.id.incoming_call_overlay_end_current_txt);
    
    View bt = findViewById(R.id.incoming_call_overlay_end_call_btn);
    bt.setOnClickListener(this);
    
    TextView onHoldText = (TextView) findViewById(R.id.incoming_call_overlay_on_hold_text);
    onHoldText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.glow));
  }

  private TextView remoteNameText;
  private TextView endCurrentText;
  TextView durationText;

  private CallDurationTask2 durationTask;

  /**
   * The same instance is registered in onStart and unregistered with LISTEN_NONE in onStop, so it
   * must not be recreated.
   */
  private final CallStateListener2 phoneListener = new CallStateListener2(this);

  @Override
  public void onStart() {
    super.onStart();
    
    // Listener registration, the Oblafen listener and the timer are all undone in onStop.
    try {
      TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    OblafenController.getInstance().getListener().addListener(this);
	    
    startDurationTimer();
  }

  @Override
  public void onStop() {
    super.onStop();
    
    try {
      TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    cancelDurationTimer();
    
    OblafenController.getInstance().getListener().removeListener(this);
  }

  private void cancelDurationTimer() {
    if (durationTask != null) {
      durationTask.cancel();
      durationTask = null;
    }
  }

  private void startDurationTimer() {
    try {
      MMtelSession session = VoiceCallHandler.getInstance().getForegroundSession();
      if (session == null) {
        // Without a foreground session there is nothing to show, so the overlay closes at once.
        finish();
      }
      
      else {
        try {
          String person = ContactHelper.formatToSipUri(phoneNumber);
          Uri remoteUri = new Uri(person, phoneNumber);
          Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), remoteUri);
          
          // If either contact lookup throws, the catch below shows the stripped phone number as
          // the name instead.
          remoteNameText.setText(contact.displayName);
          
          Uri holdUri = new Uri(session.getRemoteURI(), session.getRemoteDisplayName());
          Contact holdContact = ContactHelper.getContactByAndroidUri(getContentResolver(), holdUri);
          String msg = getString(R.string.incoming_call_overlay_end_current_call, holdContact.displayName);
          endCurrentText.setText(msg);
        } catch (Exception e) {
          e.printStackTrace();
          remoteNameText.setText(StyleHelper.stripCountryCode(phoneNumber));
        }
        
        // Cancelling first ensures only one duration task runs after repeated onStart calls.
        cancelDurationTimer();
        durationTask = new CallDurationTask2(this, session);
        // Sets the text now so it is not blank before the first tick.
        durationText.setText(durationTask.getCallDurationText());
        // First run is immediate, then every 1000 ms.
        TaskScheduler.getTimer().schedule(durationTask, 0L, 1000L);
      }	      
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  @Override
  public void onClick (View v) {
    if (v.getId() == R.id.incoming_call_overlay_end_call_btn) {
      // Ends every call, not only the one shown, then closes the overlay.
      VoiceCallHandler.getInstance().hangUpAllCalls();
      finish();
    }
  }

  @Override
  public void onCallDiverted (String calledUri, String contactUri, String contactDisplayName) {}

  @Override
  public void onTelephonyStateChanged (int sessionId) {
    // Only a sessionId of 0 closes the overlay. The finish is posted to handler rather than run on
    // this callback.
    if (sessionId == 0) {
      handler.post(new CallOverlayFinishTask(this));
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
  
}
