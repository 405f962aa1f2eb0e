/*
 * Shows the extra settings screen loaded from R.xml.preferences_more. It hides entries the app
 * config does not enable, always removes two more, and makes this activity the click and change
 * listener for the rest. Roaming and status-icon values live in a remote settings service that is
 * bound in onStart and unbound in onStop. Binding is asynchronous, so every use of remoteService
 * either checks it for null or catches the failure. Contact display and display-name choices go to
 * PreferencesController, and the display name is also pushed to the buddy list and client when
 * online. Roaming changes go through confirmation dialogs whose buttons are handled by separate
 * listener classes that are given this activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import oblafen.config.AppSettings;

public class SettingsMoreActivity extends PreferenceActivity 
			implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
			{

	/**
	 * Opens this screen with an explicit intent and no extras; everything it shows is loaded in
	 * onCreate.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingsMoreActivity.class));
	}
	
	/**
	 * Keys that onCreate looks up with findPreference and that both listener methods compare
	 * against. Each must match an android:key in R.xml.preferences_more; otherwise findPreference
	 * returns null and the first call on it in onCreate throws.
	 */
	public static String moreTitleKey = "TITLE_PREFERENCE_MORE_KEY";
	public static String connectWhileRoamingKey = "SETTING_CONNECT_WHILE_ROAMING_KEY";
	public static String showStatusIconKey = "SETTING_SHOW_STATUS_ICON_KEY";
	public static String checkUpdateKey = "SETTING_CHECK_UPDATE_KEY";
	public static String sendFeedbackKey = "SETTING_SEND_FEEDBACK_KEY";
	public static String aboutKey = "SETTING_ABOUT_KEY";
	public static String licenseKey = "SETTING_LICENSE_KEY";

	public static String displayNameKey = "SETTING_DISPLAY_NAME";
	public static String morePresenceStatusKey = "SETTING_MORE_PRESENCE_STATUS_KEY";
	public static String moreDisplayPhoneNumberKey = "SETTING_MORE_DISPLAY_PHONE_NUMBER_KEY";
	public static String moreDisplayResetBuddyKey = "SETTING_MORE_DISPLAY_RESET_BUDDY_KEY";	
	public static String moreNfcKey = "SETTING_MORE_NFC";
	
   /*****
    *  Manage call contacts
    */
	public static String showAllContactKey = "SETTING_SHOW_ALL_CONTACT_KEY";
	public static String showAllContactWithNumberKey = "SETTING_SHOW_ALL_CONTACT_WITH_NUMBER_KEY";
    	
	// remote service stuff
	RemoteServiceInterface remoteService;	
	/**
	 * Non-null only between bindSettingsService and unbindMonitoringService. A new connection
	 * object is created on every onStart.
	 */
	private ServiceConnection serviceConnection;
	
	// this is the connect while roaming setting so we can watch for changes
	CheckBoxPreference connectRoamingPref;
	
	/**
	 * In this class only dismissProgressDialog reads and clears it, and it dismisses the dialog
	 * only while it is showing.
	 */
	ProgressDialog progressDialog;
	
	private CheckBoxPreference showStatusIconPref;
	private CheckBoxPreference showAllContactsPref ;
	private CheckBoxPreference showAllContactsWithNumberPref ;
    private EditTextPreference displayNamePref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	addPreferencesFromResource(R.xml.preferences_more);
    	
    	PreferenceCategory titleCategory = ((PreferenceCategory) findPreference(moreTitleKey));
    	
       	// The casts require these keys to be checkbox entries in the XML; any other preference
       	// type throws ClassCastException here.
       	showStatusIconPref = (CheckBoxPreference) findPreference(showStatusIconKey);
    	showStatusIconPref.setOnPreferenceClickListener(this);
    	
       	connectRoamingPref = (CheckBoxPreference) findPreference(connectWhileRoamingKey);
    	connectRoamingPref.setOnPreferenceClickListener(this);

    	/*****
    	 *  Manage Call contacts 
    	 */
    	showAllContactsPref = (CheckBoxPreference) findPreference(showAllContactKey);
    	showAllContactsPref.setOnPreferenceClickListener(this);
    	// The stored values are applied first, so each box starts from the last saved choice.
    	boolean isShowAllContacts = PreferencesController.isShowAllContacts(this);
    	showAllContactsPref.setChecked(isShowAllContacts);
    	
    	showAllContactsWithNumberPref = (CheckBoxPreference) findPreference(showAllContactWithNumberKey);
    	showAllContactsWithNumberPref.setOnPreferenceClickListener(this);
    	boolean isShowAllContactsWithNumber = PreferencesController.isShowAllContactsWithNumber(this);
    	showAllContactsWithNumberPref.setChecked(isShowAllContactsWithNumber);
    	// contact display mode is fixed at build time
    	switch (2) {
    	case 1:
    		showAllContactsPref.setChecked(true);
    		break;
    	case 2:
    		showAllContactsWithNumberPref.setChecked(true);
    		break;
    	default:
    		showAllContactsPref.setChecked(true);
    		break;
    	}
    	// The with-number option is greyed out while all contacts are shown. onPreferenceClick
    	// keeps this link in step when showAllContactsPref is toggled later.
    	showAllContactsWithNumberPref.setEnabled(!showAllContactsPref.isChecked());
    	
    	final AppSettings config = BeamApp.getConfig();
    	
    	displayNamePref = (EditTextPreference) findPreference(displayNameKey);
    	// The stored display name, or "" if none is stored, fills both the edit field and the
    	// summary line.
    	displayNamePref.setText(PreferencesController.getPreference(this, "USER_PREF_DISPLAY_NAME", ""));
    	displayNamePref.setSummary(PreferencesController.getPreference(this, "USER_PREF_DISPLAY_NAME", ""));
    	// The listeners are attached only when the entry is kept. As a result,
    	// onPreferenceChange's display-name branch runs only when this check found a non-null,
    	// unlocked config.
    	if (config == null || !config.displayNameSettingEnabled || config.displayNameLocked)
    		titleCategory.removePreference(displayNamePref);
    	else {
	    	displayNamePref.setOnPreferenceClickListener(this);
	    	displayNamePref.setOnPreferenceChangeListener(this);
    	}
    	
    	// These listeners are set before the removals below, so findPreference still finds the
    	// update and feedback entries at this point.
    	findPreference(checkUpdateKey).setOnPreferenceClickListener(this);
    	findPreference(sendFeedbackKey).setOnPreferenceClickListener(this);
    	findPreference(aboutKey).setOnPreferenceClickListener(this);
    	findPreference(licenseKey).setOnPreferenceClickListener(this);
    	findPreference(moreDisplayPhoneNumberKey).setOnPreferenceClickListener(this);
    	findPreference(moreDisplayResetBuddyKey).setOnPreferenceClickListener(this);
    	findPreference(moreNfcKey).setOnPreferenceClickListener(this);
    	
    	findPreference(checkUpdateKey).setOnPreferenceChangeListener(this);
    	findPreference(sendFeedbackKey).setOnPreferenceChangeListener(this);
    	findPreference(aboutKey).setOnPreferenceChangeListener(this);
    	findPreference(moreDisplayPhoneNumberKey).setOnPreferenceChangeListener(this);
    	
    	// remove unsupported feature
    	titleCategory.removePreference(findPreference(checkUpdateKey));
    	titleCategory.removePreference(findPreference(sendFeedbackKey));

    	//hide presence status for not supported target
	    if (config == null || !config.presenceEnabled || !config.presenceStatusSettingEnabled)
	    	titleCategory.removePreference(findPreference(morePresenceStatusKey));
	    else
        	findPreference(morePresenceStatusKey).setOnPreferenceChangeListener(this);
	    
	    
        // The summary shows the user's own numbers. If building it throws, the exception is
        // printed and the summary from the XML stays.
        Preference myPhoneNumberPreference = findPreference(moreDisplayPhoneNumberKey);
        try {
	        myPhoneNumberPreference.setSummary(getMyPhoneNumbers());
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        // Disabled so the entry is display-only and never fires its click listener.
        myPhoneNumberPreference.setEnabled(false);
        
    	//hide reset button for not supported target
	    if (config == null || !config.presenceEnabled || !AppSettings.isBuddyResetSupported(config))
	    	titleCategory.removePreference(findPreference(moreDisplayResetBuddyKey));
    	

	    //hide nfc for not supported target
	    if (config == null || !config.nfcEnabled)
	    	titleCategory.removePreference(findPreference(moreNfcKey));
	    
	    //hide roaming setting for not supported target
	    if (config == null || !config.roamingSettingEnabled)
	    	titleCategory.removePreference(connectRoamingPref);
	    
	}
	
	/**
	 * Builds the summary text from the client's local user URIs. A null or empty array gives "".
	 */
	private String getMyPhoneNumbers() {

		final String[] userUris = OblafenController.getOblafenClient().getLocalUserUris();

		StringBuilder builder = new StringBuilder();

		if (userUris != null && userUris.length > 0) {
	    	final AppSettings config = BeamApp.getConfig();
	
			// In multi-identity mode every URI is formatted and joined with ", ". For example, two
			// URIs give "A, B", with no separator before the first.
			if (CustomerVariations.isMultiIdentity(config)) {
				Log.log("SettingMoreActivity : getMyPhoneNumbers : isMultiIdentity = true");
				for (String uri : userUris) {
					String phoneNumber = StyleHelper.formatDisplayNumber(uri, getString(R.string.contact_unknown));
					if (builder.length() > 0)
						builder.append(", ");
					builder.append(phoneNumber);
				}
			} else {
				
				Log.log("SettingMoreActivity : getMyPhoneNumbers : isMultiIdentity = false");
				
	        	// In single-identity mode only the first URI is shown, even if more exist.
	        	String phoneNumber = StyleHelper.formatDisplayNumber(userUris[0], getString(R.string.contact_unknown));
				
				builder.append(phoneNumber);
			}
		}
		return builder.toString();
	} 
	
	@Override
	public void onStart() {
    	Log.logDebug("BeamSettingsActivity: onStart");
		super.onStart();
    	// Binding starts here, but the service is not usable until the connection completes, so
    	// onResume may still find remoteService null.
    	bindSettingsService();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Does nothing until remoteService is set. A RemoteException from the service is
			// printed and the box keeps its current state.
			refreshRoamingSetting();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.logDebug("ServiceControllActivity:onStop");
		super.onStop();
		
		// Unbind from the service if we're bound
		unbindMonitoringService();
	}
	
	/**
	 * The connection is nulled after unbinding, so a second call does nothing. If unbindService
	 * throws, the field stays set.
	 */
	final void unbindMonitoringService() {
		if (serviceConnection != null) {
			try {
				Log.logDebug("ServiceControlActivity: unbindMonitoringService");
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * The intent names only the action "com.oblafen.service.settings". BIND_AUTO_CREATE starts the
     * service if it is not already running.
     */
    private void bindSettingsService() {
		final Intent intent = new Intent();    	
		intent.setAction("com.oblafen.service.settings");    
		serviceConnection = new MoreServiceConnection(this); 
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

	final Handler uiHandler = new Handler();

	/**
	 * While true, onPreferenceClick skips roaming handling. This keeps programmatic setChecked
	 * calls separate from user clicks.
	 */
	private boolean updatingRoamingSetting = false;
	
	/**
	 * The box is checked if either service flag is exactly "true". For example, wifi "false" with
	 * all "true" gives checked, while null and "TRUE" both count as not set.
	 */
	final void refreshRoamingSetting() throws RemoteException {
		if (remoteService != null) {
			
			String wifiRoaming = remoteService.getSetting("ALLOW_RCS_IN_ROAMING");
			String allRoaming = remoteService.getSetting("ALLOW_RCS_IN_ROAMING_ALWAYS");

			updatingRoamingSetting = true;
			
			if ("true".equals(wifiRoaming) || "true".equals(allRoaming))
				connectRoamingPref.setChecked(true);
			else
				connectRoamingPref.setChecked(false);

			updatingRoamingSetting = false;
		}
	}
	
	/**
	 * The service stores the flag as the strings "true" or "false". Does nothing until
	 * remoteService is bound.
	 */
	private void updateStatusNotification() {
		if (remoteService == null)
			return;
		try {
			// A checkbox toggles before its click listener runs, so isChecked() here is already
			// the value the user just chose.
			remoteService.setSetting("SHOW_SERVICE_NOTIFICATION_STATUS",	showStatusIconPref.isChecked() ? "true" : "false");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	boolean roamingSettingSuppressed = false;
	
	private void showRoamingSignInWarning() {
		
		String appName = getString(R.string.app_name);
		// The app name is formatted into the warning text resource.
		String messageStr = String.format(getString(R.string.settings_roaming_signin_warning), appName);
		
	    // warn and confirm 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(messageStr);
	    builder.setPositiveButton(getString(R.string.dialog_allow), new MoreServiceRetryClickListener(this));
	    builder.setNegativeButton(getString(R.string.dialog_no), new MoreUncheckClickListener(this));
	    builder.show();
	}

	private void showRoamingSignOutWarning() {
		// The sign-out prompt appears only while NetworkAccessHelper reports the device as
		// roaming; otherwise nothing is shown.
		if (NetworkAccessHelper.readRoaming(getApplicationContext())) {				
		    // sign out / back 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String appName = getString(R.string.app_name);		
		    builder.setMessage(String.format(getString(R.string.settings_roaming_signout_warning), appName));
		    builder.setPositiveButton(getString(R.string.signout_btn), new MoreShutdownClickListener(this));
		    builder.setNegativeButton(getString(R.string.bottom_bar_back), new MoreNoopClickListener(this));
		    builder.show();
		}
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(connectWhileRoamingKey)) {

			if (!updatingRoamingSetting) {
				// Checking the box makes no service call here; it only opens the confirmation
				// dialog.
				if (connectRoamingPref.isChecked()) {
					showRoamingSignInWarning();
				}
				else {
					try {
						// Unchecking disallows roaming in the service right away. The sign-out
						// prompt follows only when the service state equals 4.
						remoteService.setRoamingAllowed(false, false);
						
						int state = remoteService.getServiceState(); 
						if (state == 4)
							showRoamingSignOutWarning();
					} 
					catch (Exception e) {
						e.printStackTrace();
						// Any failure posts this error, including a call made while remoteService
						// is still null.
						UIController.postMessage(this, getString(R.string.dialog_error), "Failed to connect to service", true);
					}
				}
			}
		}
		else if (preference.getKey().equals(showStatusIconKey)) {
			updateStatusNotification();
		}
	  	else if (preference.getKey().equals(showAllContactKey)) {
	  		// Turning on "all contacts" disables the with-number option, and turning it off
	  		// re-enables it.
	  		boolean checked = showAllContactsPref.isChecked();
	  		PreferencesController.setPreference(this, "USER_PREF_SHOW_CALL_CONTACTS" , checked);
	  		showAllContactsWithNumberPref.setEnabled(!checked);
	  	}
	  	else if (preference.getKey().equals(showAllContactWithNumberKey)) {
	  		boolean checked = showAllContactsWithNumberPref.isChecked();
	  		PreferencesController.setPreference(this, "USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER" , checked);
	  	}

		else if (preference.getKey().equals(displayNameKey)) {

		}
		else if (preference.getKey().equals(checkUpdateKey)) {

		}
		else if (preference.getKey().equals(sendFeedbackKey)) {

		}
		else if (preference.getKey().equals(checkUpdateKey)) {

		}
		else if (preference.getKey().equals(sendFeedbackKey)) {
		}
		else if (preference.getKey().equals(aboutKey)) {
			AboutActivity.start(this);
		}
		else if (preference.getKey().equals(moreDisplayResetBuddyKey)) {
			// Clicks run on the UI thread, so runOnUiThread runs the progress runnable
			// immediately, before the reset. The dialog is dismissed as soon as resetBuddies
			// returns.
			showProgressDialog(R.string.dialog_reseting);
			
			OblafenController.getInstance().getBuddyListService().resetBuddies();
			
			dismissProgressDialog();			
		}
		else if (preference.getKey().equals(licenseKey)) {
			LicenseActivity.launch(this);
		}

		// Returning false leaves the click unconsumed, so the preference's own handling still
		// runs.
		return false;
	}

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        
    	// A private preferences file specific to this screen. Only the presence-status branch puts
    	// a value into it.
    	final SharedPreferences preferences = getSharedPreferences("SettingsMoreActivity2", Activity.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = preferences.edit();
    	
	    if (preference.getKey().equals(connectWhileRoamingKey)) {				
	    }
	    else if (preference.getKey().equals(showStatusIconKey)) {
	    }
	    else if (preference.getKey().equals(checkUpdateKey)) {
		}
	    else if (preference.getKey().equals(sendFeedbackKey)) {
		}
	    else if (preference.getKey().equals(displayNameKey)) {
			final AppSettings config = BeamApp.getConfig(); 
			// Locked names are ignored here. The method still returns true, so the preference
			// keeps the typed value.
			if (!config.displayNameLocked) {
				displayNamePref.setText(newValue.toString());	  	
				displayNamePref.setSummary(newValue.toString());
				saveDisplayName(this, (String) newValue);
			}
		}
	    else if (preference.getKey().equals(morePresenceStatusKey)) {
			// The new value must be a Boolean, as a checkbox supplies. It is written both to this
			// file and to PreferencesController.
			editor.putBoolean(morePresenceStatusKey, (Boolean) newValue);
			PreferencesController.setPreference(getApplication(), "USER_PREF_PRESENCE_STATUS_KEY", ((Boolean)newValue).booleanValue());
		}

		// apply() writes asynchronously. Returning true lets the preference store the new value
		// itself.
		editor.apply();
		return true;
	}
    
  	/**
  	 * Always stores the name locally first, then pushes it to presence and the client only when
  	 * online. Any exception is printed and swallowed, so a local save can succeed while the push
  	 * fails.
  	 */
  	public static void saveDisplayName(Activity activity, String displayName) {
			try {
				PreferencesController.setPreference(activity, "USER_PREF_DISPLAY_NAME", displayName);
	  			
	  			if (OblafenController.isOnline()) {
	  				
	  				OblafenController.getInstance().getBuddyListService().setPresenceDisplayName(displayName);
	  				
	  				OblafenController.getOblafenClient().setDisplayName(displayName);
	  			}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	
  	}
  	
  	void killRunningProcess(String processName) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 500 running services and kills each one whose process name matches
		// exactly. Process.killProcess only succeeds for processes this app is allowed to kill.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(500)) {
			Log.logDebug("Running service: pid=", service.pid, ", name=", service.process);			
			if (service.process.equals(processName))
				android.os.Process.killProcess(service.pid);
		}
  	}
	
	protected void showProgressDialog(int messageId) {
        // Creating and showing the dialog is left to MoreProgressRunnable on the UI thread.
        runOnUiThread(new MoreProgressRunnable(this, messageId));
	}

	protected void dismissProgressDialog() {
		// Safe to call when no dialog exists; the field is cleared so a later call does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
