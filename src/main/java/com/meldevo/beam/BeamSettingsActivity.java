/*
 * Builds the main settings screen from R.xml.preferences, drops entries that the AppSettings
 * config turns off, and sends clicks on the remaining entries to their own screens or actions.
 * onStart binds to a settings service found by action name and onStop unbinds it; the binder kept
 * in service is used to read RCS_SERVICE_ENABLED into the joyn check box and to toggle RCS on a
 * worker thread. The worker's result returns through the main-thread handler. onResume re-reads
 * the sign-in state and adds or removes the SMS and MMS entries to match. Pressing back after the
 * customise screen reported a change ends the process and schedules the home screen to start
 * again.
 */
package com.meldevo.beam;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.mms.ui.MessagingPreferenceActivity;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.utils.Log;

import java.util.List;
import java.util.Map;

import oblafen.config.AppSettings;

/**
 * Main settings screen. Binds to the Oblafen settings service to read and
 * toggle the RCS service state.
 */
public class BeamSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	private CheckBoxPreference wifiCallOutgoingPref;
	private CheckBoxPreference joynServicePref;
	private CheckBoxPreference contactAvailabilityPref;
	private Preference smsDisabledPref, smsEnabledPref;
	private Preference mmsPref;

	/**
	 * Last sign-in state seen in onResume; it decides which SMS entries updateSmsPreferences
	 * shows.
	 */
	private boolean smsEnabled;
	
	/**
	 * Null until the service connects and again after it disconnects; refreshRcsSettings and
	 * toggleRcsAsync skip the remote calls while it is null.
	 */
	RemoteServiceInterface service;
	/**
	 * Set by bindSettingsService and cleared after a successful unbind, so a second unbind does
	 * nothing.
	 */
	private ServiceConnection serviceConnection;

	// Rcs variables
	final Handler handler = new Handler();
	private String rcsEnabledValue = null;
	private final boolean enabledFlag = false;
	boolean sessionFlag = false;

	/**
	 * With clearTop the intent gets NEW_TASK and CLEAR_TOP, so activities above an existing
	 * instance in its task are removed.
	 */
	public static void launch(Context context, boolean clearTop) {
		Intent intent = new Intent(context, BeamSettingsActivity.class);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		
		// Resets the flag that onKeyDown checks, so only changes made after this screen opens lead
		// to a restart.
		SettingsCustomiseJoynAppActivity.clearChanged();
		smsDisabledPref = findPreference("pref_key_sms_disabled");
		smsEnabledPref = findPreference("pref_key_sms_enabled");
		smsEnabledPref.setOnPreferenceClickListener(this);

		final PreferenceCategory root = (PreferenceCategory) findPreference("TITLE_PREFERENCE_KEY");
		joynServicePref = (CheckBoxPreference) findPreference("SETTING_JOYN_SERVICE_KEY");
		joynServicePref.setOnPreferenceClickListener(this);

		contactAvailabilityPref = (CheckBoxPreference) findPreference("SETTING_CONTACT_AVAILABILITY_KEY");
		contactAvailabilityPref.setOnPreferenceClickListener(this);

		findPreference("SETTING_CUSTOMISE_JOYN_KEY").setOnPreferenceClickListener(this);

		findPreference("SETTING_CHAT_FILE_TRANSFER_KEY").setOnPreferenceClickListener(this);

		findPreference("SETTING_MORE_KEY").setOnPreferenceClickListener(this);

		findPreference("SETTING_CALL_SET_KEY").setOnPreferenceClickListener(this);
		findPreference("SETTING_DEBUG_KEY").setOnPreferenceClickListener(this);
		findPreference("SETTING_VIDEO_PERFORMANCE_KEY").setOnPreferenceClickListener(this);
		findPreference("SETTING_WIFI_WHITE_LIST_KEY").setOnPreferenceClickListener(this);

		mmsPref = findPreference("SETTING_MMS");
		mmsPref.setOnPreferenceClickListener(this);
		// Removed from the category here; updateSmsPreferences adds it to the pref_key_root screen
		// when SMS is signed in.
		root.removePreference(mmsPref);
		
		Preference videoImagePref = findPreference("SETTING_CALL_VIDEO_KEY");
		videoImagePref.setOnPreferenceClickListener(this);

		Preference feedbackPref = findPreference("SETTING_FEEDBACK");
		feedbackPref.setOnPreferenceClickListener(this);
		AppSettings appSettings = BeamApp.getConfig();
		// Each optional entry below is removed when the config is missing or its flag is false.
		if (appSettings == null || !appSettings.feedbackEnabled)
		{
			root.removePreference(feedbackPref);
		}
		
		boolean needWifiCall = PreferencesController.isWifiCallingEnabled(this);
		
		wifiCallOutgoingPref= (CheckBoxPreference) findPreference("SETTING_WIFI_CALL_OUTGOING_KEY");
		wifiCallOutgoingPref.setOnPreferenceChangeListener(this);
		wifiCallOutgoingPref.setOnPreferenceClickListener(this);
		wifiCallOutgoingPref.setSummary(String.format(getString(R.string.settings_call_video_wifi_call_outgoing_desc), getString(R.string.hd_call_term_full_name), getString(R.string.hd_video_call_term_full_name)));
		// The check box starts from the stored Wi-Fi calling setting; onPreferenceChange sends
		// later changes on.
		wifiCallOutgoingPref.setChecked(needWifiCall);
		if (appSettings == null || !appSettings.wifiCallingEnabled)
		{
			root.removePreference(wifiCallOutgoingPref);
			root.removePreference(findPreference("SETTING_WIFI_WHITE_LIST_KEY"));
		}

		// The call and video entry stays only when the config exists and both TimeFormatter checks
		// return true.
		if (appSettings == null
			|| !TimeFormatter.isHDVoiceCallEnabled()
			|| !TimeFormatter.isVideoCallEnabled())
		{
			root.removePreference(videoImagePref);
		}
		
		if (appSettings != null && appSettings.wifiCallingEnabled && !TimeFormatter.isHDVoiceCallEnabled()){
		}
		
		// Video performance needs both debugEnabled and videoPerformanceEnabled.
		if(appSettings == null || !appSettings.debugEnabled||!appSettings.videoPerformanceEnabled){
			root.removePreference(findPreference("SETTING_VIDEO_PERFORMANCE_KEY"));
		}

		if (appSettings == null || !appSettings.callSetEnabled)
		{
			root.removePreference(findPreference("SETTING_CALL_SET_KEY"));
		}

		// With a null config these two entries stay on screen, while the entries above are
		// removed.
		if (appSettings != null)
		{
			if (appSettings.hideContactAvailability)
			{
				// The removal runs inside the log message, so its boolean result is what gets
				// logged.
				Log.log("BeamSettingsActivity onCreate SETTING_CONTACT_AVAILABILITY_KEY has been removed = "
					+ root.removePreference(findPreference("SETTING_CONTACT_AVAILABILITY_KEY")));
			}
			
			if (!appSettings.debugEnabled)
			{
				Log.log("BeamSettingsActivity onCreate SETTING_DEBUG_KEY has been removed = "
					+ root.removePreference(findPreference("SETTING_DEBUG_KEY")));
			}
		}
	}

	@Override
	public void onStart() {
		Log.logDebug("BeamSettingsActivity: onStart");
		super.onStart();

		// Instantiate and bind the Settings Service
		bindSettingsService();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean state = com.meldevo.mms.SignInChecker.isSignedIn(this);
		// The options menu is rebuilt only when the sign-in state has changed since the last
		// resume.
		if (state != smsEnabled) {
			smsEnabled = state;
			invalidateOptionsMenu();
		}
		// A failure while refreshing is printed, so updateSmsPreferences still runs.
		try {
			refreshRcsSettings();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateSmsPreferences();
	}

	/**
	 * Three cases: when the default SMS app check fails, all three SMS entries are hidden; when it
	 * passes and the user is signed out, only the disabled entry shows; when signed in, the
	 * enabled entry and MMS show and USER_PREF_SHOW_ENABLE_SMS is stored as true.
	 */
	private void updateSmsPreferences() {
		PreferenceScreen screen = (PreferenceScreen) findPreference("pref_key_root");

		boolean enabled = AddressbookUtil
				.isDefaultSmsAppEnabled(BeamSettingsActivity.this);

		if (enabled) {
			if(!smsEnabled){
				screen.addPreference(smsDisabledPref);
				screen.removePreference(smsEnabledPref);
				
				screen.removePreference(mmsPref);
				
			}else{
				screen.removePreference(smsDisabledPref);
				screen.addPreference(smsEnabledPref);
				screen.addPreference(mmsPref);
				PreferencesController.setPreference(this, "USER_PREF_SHOW_ENABLE_SMS", true);				
			}
			
		}else{
			screen.removePreference(mmsPref);
			screen.removePreference(smsDisabledPref);
			screen.removePreference(smsEnabledPref);
		}
	}

	@Override
	public void onPause() {
		Log.logDebug("ServiceControllActivity: onPause:");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.logDebug("ServiceControllActivity:onStop");
		super.onStop();

		// Unbind from the Monitoring Service
		unbindMonitoringService();
	}

	/**
	 * Undoes the binding made by bindSettingsService; if unbindService throws, the error is
	 * printed and the connection field stays set.
	 */
	final void unbindMonitoringService() {
		if (serviceConnection != null) {
			try {
				Log.logDebug("ServiceControlActivity: unbindMonitoringService");
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The service is found by its action string alone, and BIND_AUTO_CREATE creates it if it is
	 * not running.
	 */
	private void bindSettingsService() {

		// Bind the RemoteService to the UI
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.oblafen.service.settings");

		serviceConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				BeamSettingsActivity.this.service = RemoteServiceInterface.Stub.asInterface(service);
				// onResume ran before the service was bound: the check box shows its setting now.
				try {
					refreshRcsSettings();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}

			
			// Clearing the field makes later refreshes skip the remote part until the service
			// connects again.
			public void onServiceDisconnected(ComponentName name) {
				BeamSettingsActivity.this.service = null;
				Toast toast = Toast.makeText(BeamSettingsActivity.this, "Service Disconnected", Toast.LENGTH_SHORT);
				toast.show();
			}
		};

		this.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Checks up to 500 running services and kills the process of each one whose process name
	 * equals servicePath exactly.
	 */
	void killServiceProcess(String servicePath) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(500);

		for (ActivityManager.RunningServiceInfo si : l) {
			Log.logDebug("Running service: pid=", si.pid, ", name=",
					si.process);
			if (si.process.equals(servicePath)) {
				// Process Found - kill it!!
				android.os.Process.killProcess(si.pid);
			}
		}
	}

	/**
	 * Runs from onResume, from onServiceConnected and after a toggle. The contact availability box
	 * follows PortalPreferences when an instance exists, and the joyn box is checked only if the
	 * stored value equals "true" exactly, so "TRUE" leaves it unchecked. The service is then asked
	 * to refresh its two roaming settings.
	 */
	final void refreshRcsSettings() throws RemoteException {
		// Contact availability notification setting
		PortalPreferences instance = PortalPreferences
				.getInstance();
		if (instance != null)
		{
			boolean enabledProfile = instance
					.getBoolean("SHOW_USER_NA_NOTIFICATION_IN_CHAT");
			contactAvailabilityPref.setChecked(enabledProfile);
		}
		// get rcs setting in oblafen
		if (service != null) {
			Map<String, String> settingsMap = service.getSettingsMap();
			rcsEnabledValue = settingsMap.get("RCS_SERVICE_ENABLED");
			boolean rcsEnabled = rcsEnabledValue.equals("true");
			joynServicePref.setChecked(rcsEnabled);
			service.refreshSetting("ALLOW_RCS_IN_ROAMING");
			service.refreshSetting("ALLOW_RCS_IN_ROAMING_ALWAYS");
		}
	}

	/**
	 * The preference is disabled so it cannot be clicked again while the remote call runs off the
	 * main thread. The field is copied to a local so a disconnect that clears it during the run
	 * does not affect this call. Whether the call succeeds, throws RemoteException or is skipped
	 * for lack of a service, the refresh and the re-enable are posted back to the main thread.
	 */
	void toggleRcsAsync(final Preference preference, final boolean enabled) {
		// toggle rcs in thread
		preference.setEnabled(false);
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				try {
					RemoteServiceInterface remote = service;
					if (remote != null) {
						remote.setRcsEnabled(enabled, null);
					}
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
				handler.post(new Runnable() {
					
					public void run() {
						try {
							refreshRcsSettings();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						preference.setEnabled(true);
					}
				});
			}
		});

		thread.start();
	}

	private void confirmRcsToggle(final Preference preference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// isChecked already holds the value the click produced, so true means the user just turned
		// RCS on.
		final boolean enabledFlag = joynServicePref.isChecked();

		if (enabledFlag) {
			// Enable RCS in thread
			toggleRcsAsync(preference, enabledFlag);
		} else {
			// Display a dialog to confirm
			builder.setTitle(getString(R.string.dialog_info));
			builder.setMessage(getString(R.string.settings_disable_rcs_warning));
			builder.setIcon(R.drawable.dialog_icon);

			builder.setPositiveButton(getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					toggleRcsAsync(preference, enabledFlag);
				}
			});

			builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// Nothing to do
				}
			});

			builder.show();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		try {

			Log.log(" BeamSettingsActivity: onPreferenceClick ");
			
			// This check sits outside the else-if chain below and runs for every click before it.
			if (preference.getKey().equals("pref_key_sms_enabled")) {
				showSmsEnabledWarning();
			}
			if (preference.getKey().equals("SETTING_JOYN_SERVICE_KEY")) {
				confirmRcsToggle(preference);
			} else if (preference.getKey().equals("SETTING_CONTACT_AVAILABILITY_KEY")) {
				boolean checked = ((CheckBoxPreference) findPreference("SETTING_CONTACT_AVAILABILITY_KEY")).isChecked();
				String booleanStr = (checked ? "true" : "false");
				PortalPreferences instance = PortalPreferences
						.getInstance();
				// Without PortalPreferences the value cannot be stored, so the check box is
				// flipped back to match.
				if (instance == null) {
					contactAvailabilityPref.setChecked(!checked);
				} else {
					instance.put("SHOW_USER_NA_NOTIFICATION_IN_CHAT", booleanStr);
					instance.savePreferences();
				}
			} else if (preference.getKey().equalsIgnoreCase("SETTING_CUSTOMISE_JOYN_KEY")) {
				SettingsCustomiseJoynAppActivity.start(this);
			} else if (preference.getKey().equals("SETTING_CHAT_FILE_TRANSFER_KEY")) {
				SettingsChatFileShareActivity.launch(this);			
			}else if (preference.getKey().equals("SETTING_CALL_VIDEO_KEY")) {
				SettingsCallVideoActivity.start(this);
			}else if (preference.getKey().equals("SETTING_VIDEO_PERFORMANCE_KEY")) {
				SettingsVideoPerformanceActivity.start(this);
			}else if (preference.getKey().equals("SETTING_MORE_KEY")) {
				SettingsMoreActivity.start(this);
			} else if (preference.getKey().equals("SETTING_DEBUG_KEY")) {
				SettingsDebugActivity.start(this);
			} else if (preference.getKey().equals("SETTING_CALL_SET_KEY")) {
				SettingsCallSetActivity.start(this);
			} else if (preference.getKey().equals("SETTING_FEEDBACK")) {
				FeedBackActivity.start(this);
			} else if (preference.getKey().equals("SETTING_MMS")) {
				MessagingPreferenceActivity.start(this); // goto messaging setting
			}else if (preference.getKey().equalsIgnoreCase("SETTING_WIFI_WHITE_LIST_KEY")) {
				SettingsWifiWhiteListActivity.start(this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns false for every key, so the framework's default click handling also runs.
		return false;
	}
	
	private void showSmsEnabledWarning(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_info));
		builder.setMessage(getString(R.string.beam_sms_enabled_warning));
		builder.setIcon(R.drawable.dialog_icon);

		builder.setPositiveButton(getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The warning is acknowledged before the wireless settings screen opens.
				BeamApp.ackSmsEnabledWarning(BeamSettingsActivity.this);
				  Intent smsActivityIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				  startActivity(smsActivityIntent);				
			}
		});

		builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing to do
			}
		});

		builder.show();
	}

	@Override
	public boolean onPreferenceChange(Preference preference,Object newValue) {
		try {
			if(preference.getKey().equals("SETTING_WIFI_CALL_OUTGOING_KEY"))
			{
				Log.logDebug("BeamSettingsActivity: onPreferenceChange:  ", newValue);
				// Offline, the new value is not sent to OblafenController, yet returning true lets
				// the check box keep it.
				if(OblafenController.isOnline()){
					OblafenController.getInstance().setWiFiCallingEnabled((Boolean)newValue);
				}
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b_result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// After a customise change, the app exits and an RTC alarm is set to open
			// HomeActivityPager about one second later. System.exit then ends the process, so the
			// home screen starts in a fresh process; because RTC does not wake the device, a
			// sleeping device starts it only when it next wakes.
			if (SettingsCustomiseJoynAppActivity.isChanged())
			{
				BeamApp.exitApp(this);
				Intent intent = new Intent(BeamApp.getInstance(), HomeActivityPager.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1 SECONDS
																								// LATER
				System.exit(0);
				b_result = true;
			}
			else
			{
				b_result = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			b_result = super.onKeyDown(keyCode, event);
		}

		return b_result;
	}
}
