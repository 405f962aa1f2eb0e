/*
 * Keeps the app's settings as strings in two maps: defaults filled in code and saved values read
 * from the "services_preferences2" shared preferences, with getSetting preferring a saved value
 * over a default. init must run before getInstance returns anything but null. The constructor
 * fills defaults, loads saved values, then compares the stored SETTING_VERSION with the app's
 * version name and runs the upgrade steps in onVersionChanged when they differ. setSetting changes
 * the in-memory map and tells the OblafenController listener, and saveSettings later writes all
 * saved values, while removeSetting and persistSetting write to preferences at once.
 */
package com.oblafen.service.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.beam.R;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingsController {

	private static SettingsController instance;
	
	/**
	 * Index 0, "TCP", is the default transport set in loadDefaults.
	 */
	public static final String TRANSPORT_TYPES[] = { "TCP", "UDP", "SIPoTLS" };
	private static final String[] IMS_CREDENTIAL_KEYS = {"IMS_USERNAME","IMS_PASSWORD"};
	
	/**
	 * Set to true only by onVersionChanged, which runs only during construction, so it reports
	 * whether this instance saw a version change.
	 */
	private boolean versionChanged;	
	/**
	 * Replaced in the constructor by the map from loadSettings; keys and values are Strings, and
	 * it holds only values read from or set since then.
	 */
	private HashMap savedSettings = new HashMap();	
	/**
	 * Filled once by loadDefaults; setDefault can add or replace entries later.
	 */
	private final HashMap defaultSettings = new HashMap(30);
	private final Context context;
	
	/**
	 * The context is assigned first because loadDefaults reads resources, and defaults exist
	 * before saved values are loaded. On a first run no SETTING_VERSION is saved or defaulted, so
	 * oldVersion is null and counts as a change. Any Throwable from the version steps is printed
	 * and the instance is still built.
	 */
	private SettingsController(Context ctx) {
		this.context = ctx;
		loadDefaults();		
		savedSettings = loadSettings(context);
		try {
			String currentVersion = ClientLicensing.getVersionName(context);
			String oldVersion = getSetting("SETTING_VERSION");
			if(!currentVersion.equals(oldVersion)) {
				onVersionChanged(oldVersion,currentVersion);
			}
			// This goes only into the in-memory map and through pushToService; it reaches
			// preferences when saveSettings runs.
			setSetting("SETTING_VERSION",currentVersion);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean isVersionChanged() {
		return versionChanged;
	}
	
	private void onVersionChanged(String oldVersion,String newVersion) {
		
		versionChanged = true;
		Log.logDebug("SettingsController: onVersionChanged: oldVersion=",oldVersion,", newVersion=",newVersion);
		
		if( oldVersion == null ) {		
			
			// disable "OBLAFEN Options" when no previous version was recorded
			setSetting("oblafen_options_enabled", "false");
		}
		
		// Each dot-separated part is compared numerically, so "2.9.5" sorts before "2.9.40".
		if( oldVersion != null && compareVersions(oldVersion, "2.9.40") < 0 ) {
			
			// From 2.9.40, "Show service icon" is OFF by default and persisted
			
			Log.logDebug("SettingsController: onVersionChanged: updating to 2.9.40, set status bar icon OFF by default");
			// With the saved value gone, getSetting falls back to the default chosen in
			// loadDefaults.
			removeSetting("SHOW_SERVICE_NOTIFICATION_STATUS");
		}
		
		// Runs on every version change, including the first run with no recorded version; a
		// failure here is printed and does not stop construction.
		try {
			// disable push notifications
			com.google.android.gcm.GCMRegistrar.setRegisteredOnServer(context, false);
			PreferencesController.removePreference(context, "HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED");			
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Returns a negative, zero or positive number from the first part that differs; a missing part
	 * counts as 0, so "2.9" equals "2.9.0". For "2.9.5" against "2.9.40" the parts 2 and 9 match
	 * and 5 - 40 gives -35.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int diff = versionPart(pa, i) - versionPart(pb, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Only the leading digits of a part count: "40b" gives 40 and "rc1" gives 0. A digit run
		// too large for an int throws NumberFormatException, which the constructor's catch
		// absorbs.
		String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/**
	 * Unlike setSetting, this commits to preferences at once, so the removal holds even if
	 * saveSettings never runs.
	 */
	private void removeSetting(String settingKey) {
		savedSettings.remove(settingKey);
		SharedPreferences settings = context.getSharedPreferences("services_preferences2", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(settingKey);
		editor.commit();
	}

	private void loadDefaults() {						
				
		defaultSettings.put("Wavein.agc",String.valueOf(true));
		defaultSettings.put("oblafen_use_rls",String.valueOf(true));		
		defaultSettings.put("oblafen_use_logs",String.valueOf(true));			
		defaultSettings.put("oblafen_videocall_codec","H264");
		defaultSettings.put("SETTING_NETWORK_CONFIG","0");
		defaultSettings.put("oblafen_options_enabled","true");		
		defaultSettings.put("RCS_SERVICE_ENABLED", "true");
		defaultSettings.put("SETTINGS_TRANSPORT_TYPE", TRANSPORT_TYPES[0]);
		defaultSettings.put("ALLOW_RCS_IN_ROAMING", "false");
		defaultSettings.put("VOLTE_PUBLICATION_SETTING", "HDVLVC");		
		defaultSettings.put("ALLOW_BACKGROUND_REGISTRATION", "false");
		// Read from app resources, so the default can differ between builds without code changes.
		boolean enableFtThumbnails = context.getResources().getBoolean(R.bool.ft_thumb_default_value);
		defaultSettings.put("RCS_SEND_FT_THUMBNAIL", enableFtThumbnails ? "true" : "false");
		defaultSettings.put("RCS_VIDEOSHARE_BITRATE", "0");
		
		String notificationSetting = context.getString(R.string.setting_show_status_icon_default);
		Log.logDebug("SettingsController: loadDefault: notificationSetting=",notificationSetting);
		// The resource value is kept as written, so "TRUE" is stored as is; getBooleanSetting
		// ignores case, so it still reads as true. Any other text falls back to "false".
		if (notificationSetting != null && (notificationSetting.equalsIgnoreCase("true") || notificationSetting.equalsIgnoreCase("false"))) {
			defaultSettings.put("SHOW_SERVICE_NOTIFICATION_STATUS", notificationSetting);
		} else {
			defaultSettings.put("SHOW_SERVICE_NOTIFICATION_STATUS", "false");	
		}
		
		defaultSettings.put("MediaDialog.100rel","0");
		defaultSettings.put("Sip.SigComp", "0");		
		defaultSettings.put("codec.h264.rc","crf");
		defaultSettings.put("oblafen_record_pcap_trace","false");
	}
	
	public static void init(Context ctx) {
		// Each call builds a new instance and rereads preferences, dropping any unsaved values of
		// the previous one.
		instance = new SettingsController(ctx);
	}
	
	public static SettingsController getInstance() {
		// Null until init has run.
		return instance;
	}
	
	/**
	 * Takes effect only for keys with no saved value, since getSetting checks saved values first.
	 */
	public void setDefault(String settingKey,String defaultValue) {
		defaultSettings.put(settingKey, defaultValue);		
	}
	
	public String getSetting(String key) {
		// Returns null when neither map has the key.
		String ret = (String)savedSettings.get(key);
		if( ret == null ) {
			ret = (String)defaultSettings.get(key);
		}		
		
		return ret;
	}
	
	/**
	 * Every setting with its value: the defaults, overridden by the saved values.
	 */
	public HashMap getAllSettings() {
		// A new map is returned, so changes to it do not reach this controller.
		HashMap all = new HashMap(defaultSettings);
		all.putAll(savedSettings);
		return all;
	}

	/**
	 * The given default is returned when the key has no value or the value does not parse; for
	 * "30" it returns 30, for "abc" it prints the error and returns defaultValue.
	 */
	public int getIntSetting(String key,int defaultValue) {
		
		String val = getSetting(key);
		if( val != null ) {
			try {
				defaultValue = Integer.parseInt(val);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	public boolean getBooleanSetting(String key) {
		// A missing value or anything other than "true" in any case gives false.
		return "true".equalsIgnoreCase(getSetting(key));
	}
	
	/**
	 * Returns null for any key not listed here.
	 */
	public static String getDescription(String key) {
		
		String ret = null;		
		if("IMS_USERNAME".equals(key)) { 
			ret = "The IMS username. Only enter the username section of the local user SIP URI (without sip:, without domain).";			
		} else if("IMS_AUTH_USER".equals(key)) {
			ret = "Leave empty to use the default auth user (based on the local user SIP URI), or enter here the complete auth user including the domain.";
		} else if("oblafen_options_enabled".equals(key)) {
			ret = "Enable RCS-e service discovery";
		} else if("SETTINGS_TRANSPORT_TYPE".equals(key)) {
			ret = "SIP Transport";
		} else if("MediaDialog.100rel".equals(key)) {
			ret = "100Rel support";
		} else if("Sip.SigComp".equals(key)) {
			ret = "SIGComp";
		} else if("oblafen_record_pcap_trace".equals(key)) {
			ret = "Record Network Trace";
		} else if("Timer.ReRegister".equals(key)) {
			ret = "REGISTER interval in seconds";
		}		
		return ret;
	}
	
	/**
	 * Does nothing when no OblafenController instance exists; any exception from the listener call
	 * is printed and swallowed so setSetting still completes.
	 */
	private void pushToService(String settingKey,String settingValue) {

		try {
			OblafenController controller = OblafenController.getInstance();			
			if( controller != null ) {
				controller.getListener().onSettingChanged(settingKey, settingValue);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}			
	}	

	/**
	 * A null value is stored as "". A '|' in key or value is rejected before anything changes.
	 */
	public void setSetting(String settingKey, String settingValue) {
		
		if(settingValue == null) {
			settingValue = "";
		}
		
		if(settingValue.indexOf('|') > -1 || settingKey.indexOf('|') > -1) {
			throw new IllegalArgumentException("Inavlid character '|'");
		}
		
		savedSettings.put(settingKey, settingValue);
		pushToService(settingKey, settingValue);
	}

	public static HashMap loadSettings(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences("services_preferences2", android.content.Context.MODE_PRIVATE);
		// Every stored entry is read with getString, which throws ClassCastException for a
		// non-string value.
		Set<String> existingKeys = settings.getAll().keySet();
		
		HashMap ret = new HashMap();
		for(String key: existingKeys) {			
			ret.put(key, settings.getString(key,""));
		}
		
		return ret;
	}
	
	/**
	 * Writes every saved key but removes none, so keys disappear from preferences only through
	 * removeSetting. commit writes synchronously before returning.
	 */
	public synchronized void saveSettings() {
							
		SharedPreferences settings = context.getSharedPreferences("services_preferences2", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
				
		for (String key: (Set<String>)savedSettings.keySet()) {			
			String currentVal = (String) savedSettings.get(key);			
			editor.putString(key, currentVal);
		}
				
		editor.commit();
	}
	
	/**
	 * Save a setting immediately to permanent storage
	 * 
	 * @param settingKey
	 * @param settingValue
	 */
	public static void persistSetting(Context context, String settingKey, String settingValue) {

		// Writes straight to preferences without touching any instance's map, so a live
		// SettingsController sees the value only after init reloads.
		SharedPreferences settings = context.getSharedPreferences("services_preferences2", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(settingKey, settingValue);
		editor.commit();
	}

	/**
	 * Lists saved values only, not defaults, one "key: value" per CRLF-terminated line.
	 */
	@Override
	public String toString() {
		
		StringBuilder ret = new StringBuilder();
		
		for(Map.Entry e :  (Set<Map.Entry>) savedSettings.entrySet()) {
			
			ret.append((String) e.getKey());
			ret.append(": ");
			ret.append((String) e.getValue());
			ret.append("\r\n");
		}
		
		return ret.toString();
	}
	
	
}
