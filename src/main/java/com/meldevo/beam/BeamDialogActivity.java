/*
 * Shows one dialog inside a transparent activity that reports the DIALOG window type, choosing the
 * dialog from an integer action code carried in the launching intent with an info string and an
 * optional additional string. createIntent builds that intent: launch starts it at once with the
 * additional string, and scheduleDialog delivers it through an alarm without one. onCreate reads
 * the extras and onStart builds and shows the dialog for codes 2 to 5. Code 1 registers this
 * activity as a session listener from onStart to onStop and finishes once the matching group chat
 * session is gone or reaches state 10. Cancelling the dialog, or pausing while one exists, ends
 * the activity.
 */
package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberFormatter;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.im.IMParticipant;
import oblafen.im.InstantMessageSession;
import oblafen.im.InstantMessagingService;
import oblafen.im.SessionListener;
import oblafen.provisioning.ProvisioningDevice;

public class BeamDialogActivity extends OblafenActivity implements DialogInterface.OnCancelListener, 
DialogInterface.OnClickListener,SessionListener {
	AlertDialog dialog;
	public static final String TAG = BeamDialogActivity.class.getSimpleName();

	/**
	 * Read from EXTRA_ACTION, with -1 when absent, which onCreate rejects; onStart acts only on 1
	 * to 5.
	 */
	private int action;
	/**
	 * Group chat session id for action 1, contact URI string for action 4, and the value handed to
	 * the contact dialog for action 5.
	 */
	private String info;
	/**
	 * Only launch supplies this; action 4 passes it to the SMS dialog and action 5 parses it as a
	 * long.
	 */
	private String additionalInfo;
	/**
	 * Stays null until onStart shows a dialog; onPause and onResume use it to tell whether a
	 * dialog is in play.
	 */
	private AlertDialog activeDialog;
	
	/**
	 * The alarm fires about 200 ms from now with RTC_WAKEUP, so it is delivered even while the
	 * device sleeps; FLAG_ONE_SHOT lets the pending intent be sent only once.
	 */
	public static void scheduleDialog(Context context, boolean isNewTask, int action,String info) {
		PendingIntent pending = PendingIntent.getActivity(context, -1, createIntent(context, isNewTask, action, info),
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, pending);
	}
	
	/**
	 * isNewTask is false here, so no FLAG_ACTIVITY_NEW_TASK is added; Android needs that flag to
	 * start an activity from a non-Activity context, so the context should be an Activity.
	 */
	public static void launch(Context context, int action, String info,String additional) {
		Intent intent = createIntent(context, false, action, info);
		intent.putExtra("EXTRA_STR_INFO_ADDITINAL", additional);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context, boolean isNewTask, int action,String info) {
		Intent intent = new Intent(context, BeamDialogActivity.class);
		intent.putExtra("EXTRA_ACTION", action);
		intent.putExtra("EXTRA_STR_INFO", info);
		
		// A separate task that is kept out of recents lets the dialog appear even when the caller
		// is not an activity, as with the alarm in scheduleDialog.
		if (isNewTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		// NO_HISTORY drops the activity from the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("BeamDialogActivity: onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transprant_activity);

		Intent intent = getIntent();
		action = intent.getIntExtra("EXTRA_ACTION", -1);
		info = intent.getStringExtra("EXTRA_STR_INFO");
		additionalInfo = intent.getStringExtra("EXTRA_STR_INFO_ADDITINAL");
		
		Log.log("BeamDialogActivity : oncreate action : ",action);
		Log.log("BeamDialogActivity : oncreate intentSessionId : ",info);
		Log.log("BeamDialogActivity : oncreate additionalInfo : ",additionalInfo);

		// An intent without an action fails at once instead of showing an empty transparent
		// screen.
		if (action == -1) {
			throw new IllegalArgumentException("Action unspecifed");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 1: group chat invitation
		if (action == 1) {
			Log.log("BeamDialogActivity: onStart lisener added : ");
			// Registered here and removed in onStop under the same action check, so the listener
			// is held only while the activity is started.
			OblafenController.getInstance().getListener().addListener(this);
			
			Log.log("BeamDialogActivity: ACTION_GROUP_CHAT_INVITAION");
			handleGroupChatInvitation();
			
		}else if (action == 2) {
			
			activeDialog = BeamDialog.buildProvisioningDialog(this, OblafenController.getInstance().getProvisioningService().getProvisioningRequest());
			activeDialog.setOnCancelListener(this);
			activeDialog.show();
		} else if (action == 3) {
			ProvisioningDevice device = OblafenController.getInstance().getProvisioningService().getProvisioningRequest();
			if(device == null)
			{
				finish();
			}
			else
			{
				// Action 3 builds the dialog on the activity UIController reports as current
				// rather than on this one, and finishes when no provisioning request is pending.
				activeDialog = BeamDialog.buildProvisioningDialog(UIController.getCurrentActivity(), device);
				activeDialog.setOnCancelListener(this);
				activeDialog.show();
			}
		} 
		else if (action == 4) {
			String userid = OblafenController.getInstance().getLocalUserUri();
			Uri localUri = new Uri(userid);
			Uri contactUri = new Uri(info);
            String name = PreferencesController.getPreference(this, "USER_PREF_DISPLAY_NAME", "");
            String displayName = null;
            // The stored display name wins; when it is empty the local user's URI username goes
            // through NumberFormatter instead.
            if(TextUtils.isEmpty(name)){
                displayName =  NumberFormatter.format(localUri.getUsername());
            }else{
                displayName= name;
            }
			activeDialog = BeamDialog.buildSmsInvitationDialog(this, displayName , contactUri.getUsername(),additionalInfo);
			activeDialog.setOnCancelListener(this);
			activeDialog.show();
		} else if (5 == action) {
			try {
				// A null additional string, as from scheduleDialog, makes parseLong throw
				// NumberFormatException, which the catch below handles.
				long addtionalInfoLong = Long.parseLong(additionalInfo);
				// The contact dialog is shown only when the parsed value is zero or above. Any other
				// value, or any exception, ends the activity.
				if ( addtionalInfoLong >= 0) {
					// The raw string, not the parsed long, is the uid looked up, so "42" is passed
					// on as "42".
					activeDialog = BeamDialog.showContactDialog(this, ContactHelper.getContactByUid(getContentResolver(), additionalInfo), info);
					activeDialog.setOnCancelListener(this);
					activeDialog.show();
				} else {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// With no dialog shown, as for action 1, pausing leaves the activity alive.
		if (activeDialog != null) {
			activeDialog.dismiss();
			finish();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (action == 1) {
			Log.log("BeamDialogActivity: onStart lisener removed : ");
			OblafenController.getInstance().getListener().removeListener(this);
		}
	}
	private void  handleGroupChatInvitation(){
		// Reads the same extra that onCreate stored in info; without a session id there is nothing
		// to wait for, so the activity ends.
		String intentSessionId = getIntent().getStringExtra("EXTRA_STR_INFO");
		Log.log("BeamDialogActivity: session: ",intentSessionId);
		if(intentSessionId ==null){
			finish();
			return;
		}
		
		UIController.getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				
				
			}
		});
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.log("BeamDialogActivity : onResume isfinishing : ",isFinishing());
		// The isFinishing check keeps the dialog from being shown again once finish has been
		// requested.
		if (activeDialog != null && !isFinishing()) {
			activeDialog.show();
		} 
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.log("BeamDialogActivity : onCancel called ");
		// The guard avoids a second finish call when the activity is already finishing.
		if(!isFinishing()){
			finish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}

	@Override
	public void onSessionStateChanged(String sessionId, boolean isGroupChat,int newState) {
		Log.log("BeamDialogActivity: onSessionStateChanged session id : ",sessionId, " isgroupChat ",isGroupChat," newstate: ",newState);
		// Only group chat events for the session this activity was opened for are handled.
		if(isGroupChat && action == 1 && sessionId!= null && sessionId.equals(info)){
			try {
				InstantMessagingService service = (InstantMessagingService) OblafenController.getInstance().getService("im");
				InstantMessageSession session = service.getSessionWithId(sessionId);
				// The finish is posted to the UI handler so it runs on that handler's thread
				// rather than on the listener callback's thread.
				if(session == null || session.getState() == 10){
					UIController.getUiHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.log("BeamDialogActivity: onSessionStateChanged session id : ","sessionId", " isgroupChat ",BeamDialogActivity.this.isFinishing());
        					if(!BeamDialogActivity.this.isFinishing()){
        						BeamDialogActivity.this.finish();
        					}
        					
                        }
                    });

					
				}
			} catch (OblafenException e) {
				// If the session lookup fails the activity stays open.
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onInstantMessageSuccessful(String sessionId, String msgId) {
			
	}

	@Override
	public void onInstantMessageFailed(String sessionId, String msgId,int oldStatus, String reason) {
		
	}

	@Override
	public void onInstantMessageReceived(String sessionId, boolean isFromSelf,
			String senderName, String msgId, byte[] content, String contentType) {
		
		
	}

	@Override
	public void onParticipantsUpdate(String sessionId,
			IMParticipant[] participants) {
		
		
	}

	@Override
	public void onIncomingChatSession(String sessionId, boolean isGroupChat) {
		
		
	}
}
