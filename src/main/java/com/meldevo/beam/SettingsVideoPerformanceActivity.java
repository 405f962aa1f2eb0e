/*
 * Lets the user tune video call settings, which are kept in several stores. Resolution goes to
 * PortalPreferences, the display-info and packet-loss options go to local preference controllers,
 * and frame rate, encoding, bit rate and the YUV dump path go to the settings service.
 * onPreferenceChange sends each edit, by key, to its store. onResume and encoding or packet-loss
 * changes call refreshUiSettings, which copies the stored values back into the widgets.
 * Service-backed edits made while remoteService is null are rejected and the widget keeps its old
 * value; encoding is the exception and still reaches OblafenController.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.utils.Log;

import oblafen.config.VideoPacketLossHelper;

/**
 * Tuning screen for video call settings. Most values are read from and written to the settings
 * service, which is bound in onCreate, unbound in onStop and bound again in onStart.
 */
public class SettingsVideoPerformanceActivity extends PreferenceActivity 
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	/**
	 * Keys looked up in R.xml.preferences_video_performance and compared in onPreferenceChange.
	 * Each must match an android:key in that resource.
	 */
	public static String callVoiceTitleKey = "TITLE_PREFERENCE_CALL_VOICE_KEY";
	public static String videoResolutionKey = "SETTING_VIDEO_RESOLUTION_KEY";
	public static String videoFrameRateKey = "SETTING_VIDEO_FRAME_RATE_KEY";
	public static String videoEncodingKey = "SETTING_VIDEO_ENCODING_KEY";
	public static String videoConstantBitRateKey = "SETTING_VIDEO_CONSTANT_BIT_RATE_KEY";
	public static String videoTargetBitRateKey = "SETTING_VIDEO_TARGET_BIT_RATE_KEY";
	public static String videoMaxBitRateKey = "SETTING_VIDEO_MAX_BIT_RATE_KEY";
	public static String videoJitterKey = "SETTING_VIDEO_JITTER_KEY";
	public static String videoConstantJitterKey = "SETTING_VIDEO_CONSTANT_JITTER_KEY";
	public static String videoMaxJitterKey = "SETTING_VIDEO_MAX_JITTER_KEY";
	public static String videoDisplayInfoKey = "SETTING_VIDEOPERF_DISPLAYINFO";

	public static String packetLossActivationKey = "SETTING_VIDEO_PACKET_LOSS_ACTIVATION_KEY";
	public static String packetLossKey = "SETTING_VIDEO_PACKET_LOSS_KEY";
	public static String videoInputToFileKey = "SETTING_VIDEO_INPUT_TO_FILE";
	
	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingsVideoPerformanceActivity.class));
	}

	private ListPreference encodingPref;
	private CheckBoxPreference displayInfoPref;
	private CheckBoxPreference packetLossPref;
	private EditTextPreference packetLossPatternPref;
	private EditTextPreference yuvDumpPref;
	
	// remote service stuff
	RemoteServiceInterface remoteService;	
	/**
	 * Null means not bound. onCreate binds, so the first onStart skips binding. onStop unbinds and
	 * clears this field, and the next onStart binds again.
	 */
	private VideoPerfServiceConnection serviceConnection;
	
	private final String logTag = "SettingsVideoPerformanceActivity";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	addPreferencesFromResource(R.xml.preferences_video_performance);
    	
		// Bind to the service
    	Intent intent = new Intent();
		intent.setAction("com.oblafen.service.settings");    
		serviceConnection = new VideoPerfServiceConnection(this); 
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    	
    	PreferenceCategory videoCategory = ((PreferenceCategory) findPreference(callVoiceTitleKey));
		findPreference(videoResolutionKey).setOnPreferenceClickListener(this);
		findPreference(videoResolutionKey).setOnPreferenceChangeListener(this);
		findPreference(videoFrameRateKey).setOnPreferenceClickListener(this);
		findPreference(videoFrameRateKey).setOnPreferenceChangeListener(this);
		encodingPref = (ListPreference)findPreference(videoEncodingKey);
		encodingPref.setOnPreferenceClickListener(this);
		encodingPref.setOnPreferenceChangeListener(this);
		displayInfoPref = (CheckBoxPreference)findPreference(videoDisplayInfoKey);
		displayInfoPref.setOnPreferenceChangeListener(this);
		findPreference(videoConstantBitRateKey).setOnPreferenceChangeListener(this);
		
    	packetLossPref = (CheckBoxPreference)findPreference(packetLossActivationKey);
    	packetLossPref.setOnPreferenceChangeListener(this);
    	packetLossPatternPref = (EditTextPreference)findPreference(packetLossKey);    	
    	packetLossPatternPref.setOnPreferenceClickListener(this);
    	packetLossPatternPref.setOnPreferenceChangeListener(this);
    	
    	yuvDumpPref = (EditTextPreference)findPreference(videoInputToFileKey);
    	yuvDumpPref.setOnPreferenceClickListener(this);
    	yuvDumpPref.setOnPreferenceChangeListener(this);
    	
    	Log.log(logTag, "onCreate: Video Encoding = " + encodingPref.getValue());
		
		// remove unsupported features
    	videoCategory.removePreference(findPreference(videoTargetBitRateKey));
    	videoCategory.removePreference(findPreference(videoMaxBitRateKey));
    	videoCategory.removePreference(findPreference(videoJitterKey));
    	videoCategory.removePreference(findPreference(videoConstantJitterKey));
    	videoCategory.removePreference(findPreference(videoMaxJitterKey));
    	
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Binding only when the field is null prevents a second bind right after onCreate.
		if (serviceConnection == null) {
			Intent intent = new Intent();
			intent.setAction("com.oblafen.service.settings");
			serviceConnection = new VideoPerfServiceConnection(this);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStop() {
		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
				serviceConnection = null;
				// Clearing remoteService makes the service-backed paths treat the screen as
				// unbound until a new connection supplies one.
				remoteService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Does nothing on a resume that comes before the connection has set remoteService.
		refreshUiSettings();
	}
	
	final void refreshUiSettings() {
        
		try {
			// The local display-info and packet-loss values are also refreshed only while the
			// service is bound, because they sit inside this null check.
			if (remoteService != null) {
	        	String codec_rate = remoteService.getSetting("codec.h264.rc");
	        	if(codec_rate != null) {
	        		encodingPref.setValue(codec_rate.toUpperCase());
	        	}

	        	String bit_rate = remoteService.getSetting("RCS_VIDEOSHARE_BITRATE");
	        	if(bit_rate != null) {
					EditTextPreference videoBitPref = (EditTextPreference)findPreference(videoConstantBitRateKey);
					videoBitPref.setText(bit_rate);
	        	}

				boolean isDebugEnabled = BeamPreferenceController.isVideoCallInfoShown(this);
				Log.logDebug("SettingsVideoPerformance: refreshUISettings: isVideoCallDebugEnabled=", isDebugEnabled);
				displayInfoPref.setChecked(isDebugEnabled);

				boolean packetlossEnabled = PreferencesController.isPacketLossSimulationEnabled(this);                
				packetLossPref.setChecked(packetlossEnabled);
				String pattern = PreferencesController.getPreference(this, "USER_PREF_PACKETLOSS_PATTERN", null);
				packetLossPatternPref.setText(pattern);
				// The pattern field can be edited only while packet-loss simulation is on; a
				// missing pattern sets the text to null.
				packetLossPatternPref.setEnabled(packetlossEnabled);

				String yuvDumpPattern = remoteService.getSetting("Android.VideoIn.YuvDump");
				if (yuvDumpPattern != null) { 
					yuvDumpPref.setText(yuvDumpPattern);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
    	// Returning false lets list and edit preferences open their own dialogs.
    	Log.log(logTag, "onPreferenceChange: Preference clicked");
		return false;
	}

	/**
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		try {
	    	Log.log(logTag, "onPreferenceChange: Preference changed: " + newValue.toString());
			
			if (preference.getKey().equals(videoResolutionKey)) {
				
				String resolution = (String)newValue;
				// An empty resolution is not saved to PortalPreferences, but true is still
				// returned, so the list keeps the empty choice.
				if (resolution != null && resolution.length() > 0) {
					Log.logDebug("BeamSettingsActivity: save res to ", resolution);
					PortalPreferences.getInstance().put("VIDEO_CALL_PREFERRED_RESOLUTION", resolution);
					PortalPreferences.getInstance().savePreferences();				
				}			
			}
			else if (preference.getKey().equals(videoFrameRateKey)) {
				// Returning false while unbound rejects the edit, and the preference keeps its
				// previous value.
				if (remoteService == null) return false;
				remoteService.setSetting("VideoMediaSession.MaxFPS", newValue.toString());
			}
			else if (preference.getKey().equals(videoEncodingKey)) {
				applyEncoding(newValue.toString());
			}
			else if (preference.getKey().equals(videoConstantBitRateKey)) {
				if (remoteService == null) return false;
				remoteService.setSetting("RCS_VIDEOSHARE_BITRATE", newValue.toString());
			}
			else if (preference.getKey().equals(videoDisplayInfoKey)) {

				// A checkbox delivers a Boolean, whose text "true" or "false" is compared here
				// without regard to case.
				BeamPreferenceController.putBoolean(this, "PREF_DISPLAY_VIDEOCALL_INFO", "true".equalsIgnoreCase(newValue.toString()));

			}
			else if (preference.getKey().equals(packetLossActivationKey)) {	
				// The flag is stored before refreshUiSettings, so the pattern field is enabled or
				// disabled to match it, provided the service is bound.
				PreferencesController.setPreference(this, "USER_PREF_PACKETLOSS_ENABLED", "true".equalsIgnoreCase(newValue.toString()));
				refreshUiSettings();
				VideoPacketLossHelper.applyPacketLossSimulation(this, OblafenController.getOblafenClient(), null);
			}
			else if (preference.getKey().equals(packetLossKey)) {
				PreferencesController.setPreference(this, "USER_PREF_PACKETLOSS_PATTERN", newValue.toString());
				VideoPacketLossHelper.applyPacketLossSimulation(this, OblafenController.getOblafenClient(), null);
			}
			else if (preference.getKey().equals(videoInputToFileKey)) {
				if (remoteService == null) return false;
				remoteService.setSetting("Android.VideoIn.YuvDump", newValue.toString());
			}

		} catch (Exception e) {
			// Exceptions are printed and true is still returned, so the widget shows the new value
			// even if the store failed.
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * If remoteService is null, the service write throws and is printed, and the OblafenController
	 * write and refresh still run. refreshUiSettings then reads codec.h264.rc back into the list.
	 */
	public void applyEncoding(String encoding_Method)
	{
		try {
			remoteService.setSetting("codec.h264.rc", encoding_Method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OblafenController.getInstance().setSetting("codec.h264.rc", encoding_Method);
		refreshUiSettings();
	}
}
