/*
 * Manages call and video settings and exposes static getters and setters through which other code
 * reads and writes the same values. Most values live in the private shared-preferences file
 * "SettingsCallVideoActivity2". The break-out flag also goes to PortalPreferences as
 * USE_DISCOVERY_FOR_CALLS, the preferred video resolution goes only there, and two settings are
 * mirrored through PreferencesController. onCreate loads the screen, wires the listeners and
 * removes entries that the AppSettings config does not enable. onResume syncs the break-out
 * checkbox from PortalPreferences, and onPreferenceChange records each changed value and returns
 * true so the widget updates.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.utils.Log;

import oblafen.config.AppSettings;

public class SettingsCallVideoActivity extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  public static String TITLE_PREFERENCE_CALL_VOICE_KEY = "TITLE_PREFERENCE_CALL_VOICE_KEY";
  public static String SETTING_VOICE_CALL_BREAK_OUT_KEY = "SETTING_VOICE_CALL_BREAK_OUT_KEY";
  public static String SETTING_VIDEO_RESOLUTION_KEY = "SETTING_VIDEO_RESOLUTION_KEY";
  public static String SETTING_MERGE_HISTORY_KEY = "SETTING_MERGE_HISTORY_KEY";
  public static String SETTING_CS_CALL_INTERCEPTION_KEY = "SETTING_CS_CALL_INTERCEPTION_KEY";
  public static String SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY = "SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY";
  /**
   * Flags for warning popups. They are read with a default of true, so each warning shows until
   * its setter stores false.
   */
  public static String POPUP_CS_CALL_WARNING = "POPUP_CS_CALL_WARNING";
  public static String POPUP_SMS_WARNING = "POPUP_SMS_WARNING";
  public static String POPUP_EMAIL_WARNING = "POPUP_EMAIL_WARNING";
  public static String SETTING_INCALL_SERVICES_IN_VOIP_KEY = "SETTING_INCALL_SERVICES_IN_VOIP_KEY";
  public static String SETTING_RESEND_MSG_AS_SMS_WARNING = "SETTING_RESEND_MSG_AS_SMS_WARNING";
  public static String SETTING_VIDEOCALL_FLOATING = "SETTING_VIDEOCALL_FLOATING";
  /**
   * Fields hold preferences that are used after onCreate or that may be removed from the category.
   */
  private CheckBoxPreference breakOutPreference;
  private CheckBoxPreference csCallInterceptionPreference;
  private CheckBoxPreference inCallServicesPreference;
  private CheckBoxPreference videoCallFloatingPreference;

  public static void start(Context context)
  {
    context.startActivity(new Intent(context, SettingsCallVideoActivity.class));
  }

  /**
   * Maps the stored meeting option, which is the chosen list string, back to a PostCallAction by
   * comparing it with the three option strings. If nothing is stored, or the string matches none
   * of them, the result is turn_silent_mode.
   */
  public static PostCallAction getMeetingCallAction(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE);
    String meetingOption = preferences.getString(SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY, null);
    if (meetingOption != null)
    {
      if (meetingOption.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt1)))
        return PostCallAction.do_nothing;
      if (meetingOption.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt2)))
        return PostCallAction.turn_silent_mode;
      if (meetingOption.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt3)))
        return PostCallAction.send_voicemail;
    }
    return PostCallAction.turn_silent_mode;
  }

  /**
   * Returns false when the key has never been written; onPreferenceChange writes it when the
   * floating checkbox changes.
   */
  public static Boolean isVideoCallFloatingEnabled(Context context)
  {
    return Boolean.valueOf(context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).getBoolean(SETTING_VIDEOCALL_FLOATING, false));
  }

  /**
   * Returns false until onPreferenceChange stores a value for the interception checkbox.
   */
  public static Boolean isCsCallInterceptionEnabled(Context context)
  {
    return Boolean.valueOf(context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).getBoolean(SETTING_CS_CALL_INTERCEPTION_KEY, false));
  }

  /**
   * apply writes to disk asynchronously, but a read in the same process sees the new value at once
   * from memory.
   */
  public static void setShowCsCallWarning(Context context, boolean show)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).edit();
    editor.putBoolean(POPUP_CS_CALL_WARNING, show);
    editor.apply();
  }

  public static boolean shouldShowCsCallWarning(Context context)
  {
    return context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).getBoolean(POPUP_CS_CALL_WARNING, true);
  }

  public static void setShowSmsWarning(Context context, boolean show)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).edit();
    editor.putBoolean(POPUP_SMS_WARNING, show);
    editor.apply();
  }

  public static boolean shouldShowSmsWarning(Context context)
  {
    return context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).getBoolean(POPUP_SMS_WARNING, true);
  }

  public static void setShowResendAsSmsWarning(Context context, boolean show)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).edit();
    editor.putBoolean(SETTING_RESEND_MSG_AS_SMS_WARNING, show);
    editor.apply();
  }

  public static boolean shouldShowResendAsSmsWarning(Context context)
  {
    return context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).getBoolean(SETTING_RESEND_MSG_AS_SMS_WARNING, true);
  }

  public static void setShowEmailWarning(Context context, boolean show)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).edit();
    editor.putBoolean(POPUP_EMAIL_WARNING, show);
    editor.apply();
  }

  public static boolean shouldShowEmailWarning(Context context)
  {
    return context.getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).getBoolean(POPUP_EMAIL_WARNING, true);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    addPreferencesFromResource(R.xml.preferences_call_video);
    // config may be null. In that case the meeting, in-call services and floating entries are
    // removed, while the CS entries stay and get their listeners.
    AppSettings config = BeamApp.getConfig();
    PreferenceCategory category = (PreferenceCategory)findPreference(TITLE_PREFERENCE_CALL_VOICE_KEY);
    this.breakOutPreference = ((CheckBoxPreference)findPreference(SETTING_VOICE_CALL_BREAK_OUT_KEY));
    this.breakOutPreference.setOnPreferenceClickListener(this);
    this.breakOutPreference.setOnPreferenceChangeListener(this);
    findPreference(SETTING_VIDEO_RESOLUTION_KEY).setOnPreferenceClickListener(this);
    findPreference(SETTING_VIDEO_RESOLUTION_KEY).setOnPreferenceChangeListener(this);
    findPreference(SETTING_MERGE_HISTORY_KEY).setOnPreferenceClickListener(this);
    findPreference(SETTING_MERGE_HISTORY_KEY).setOnPreferenceChangeListener(this);
    this.csCallInterceptionPreference = ((CheckBoxPreference)findPreference(SETTING_CS_CALL_INTERCEPTION_KEY));
    this.inCallServicesPreference = ((CheckBoxPreference)findPreference(SETTING_INCALL_SERVICES_IN_VOIP_KEY));
    this.inCallServicesPreference.setOnPreferenceChangeListener(this);
    this.videoCallFloatingPreference = ((CheckBoxPreference)findPreference(SETTING_VIDEOCALL_FLOATING));
    this.videoCallFloatingPreference.setOnPreferenceChangeListener(this);
    Preference meetingPreference;
    if ((config != null) && ((config.meetingModeEnabled) && (BeamApp.getConfig().autoTurnCallSoundInMeetingEnabled)))
    {
      meetingPreference = findPreference(SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY);
      meetingPreference.setOnPreferenceChangeListener(this);
      meetingPreference.setOnPreferenceClickListener(this);
    }
    else
    {
      // removePreference searches only the direct children of the category found under
      // TITLE_PREFERENCE_CALL_VOICE_KEY.
      category.removePreference(findPreference(SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY));
    }
    if ((config != null) && (config.hideCsCallOptions))
    {
      category.removePreference(this.csCallInterceptionPreference);
      category.removePreference(this.breakOutPreference);
    }
    else
    {
      this.csCallInterceptionPreference.setOnPreferenceClickListener(this);
      this.csCallInterceptionPreference.setOnPreferenceChangeListener(this);
      // The summary template receives two term names as its format arguments.
      this.csCallInterceptionPreference.setSummary(String.format(getString(R.string.settings_call_video_cs_call_interception_desc), new Object[] { getString(R.string.hd_call_term_full_name), getString(R.string.hd_video_call_term_full_name) }));
    }
    if ((config != null) && (config.inCallServicesInVoipEnabled))
    {
      // When the feature is enabled, the checkbox is set from the value stored by
      // PreferencesController, not from the private file.
      boolean enabled = PreferencesController.isInCallServicesInVoipCallEnabled(this);
      this.inCallServicesPreference.setChecked(enabled);
    }
    else
    {
      category.removePreference(findPreference(SETTING_INCALL_SERVICES_IN_VOIP_KEY));
    }
    // Returning early keeps the floating entry; otherwise it is removed. Code added below this
    // point would not run when floating is enabled.
    if ((config != null) && (config.videoCallFloatingEnabled))
      return;
    category.removePreference(findPreference(SETTING_VIDEOCALL_FLOATING));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    try
    {
      // Exceptions are only logged, so a failed refresh leaves the screen open with the checkbox
      // unchanged.
      refreshDiscoveryState();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void refreshDiscoveryState()
  {
    // Without PortalPreferences, the checkbox keeps whatever state the framework last gave it.
    if (PortalPreferences.getInstance() != null)
    {
      boolean useDiscovery = PortalPreferences.getInstance().getBoolean("USE_DISCOVERY_FOR_CALLS");
      this.breakOutPreference.setChecked(useDiscovery);
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // The framework toggles a checkbox and calls onPreferenceChange before this click listener
    // runs, so isChecked already reports the new state.
    if (!preference.getKey().equals(SETTING_VOICE_CALL_BREAK_OUT_KEY))
    {
      if (preference.getKey().equals(SETTING_VIDEO_RESOLUTION_KEY))
        return true;
      if (preference.getKey().equals(SETTING_INCALL_SERVICES_IN_VOIP_KEY))
        PreferencesController.setPreference(this, "SETTING_INCALL_SERVICES_IN_VOIP_KEY", this.inCallServicesPreference.isChecked());
      return false;
    }
    String useDiscovery;
    if (this.breakOutPreference.isChecked())
      useDiscovery = "true";
    else
      useDiscovery = "false";
    // The discovery flag is stored as the text "true" or "false" and saved at once, separately
    // from the private file written in onPreferenceChange.
    PortalPreferences.getInstance().put("USE_DISCOVERY_FOR_CALLS", useDiscovery);
    PortalPreferences.getInstance().savePreferences();
    return false;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // One editor collects the write for whichever key matched and is applied once at the end; an
    // unmatched key applies an empty edit.
    SharedPreferences.Editor editor = getSharedPreferences("SettingsCallVideoActivity2", Context.MODE_PRIVATE).edit();
    if (preference.getKey().equals(SETTING_VOICE_CALL_BREAK_OUT_KEY))
    {
      editor.putBoolean(SETTING_VOICE_CALL_BREAK_OUT_KEY, ((Boolean)newValue).booleanValue());
    }
    else if (preference.getKey().equals(SETTING_VIDEOCALL_FLOATING))
    {
      editor.putBoolean(SETTING_VIDEOCALL_FLOATING, ((Boolean)newValue).booleanValue());
    }
    else if (preference.getKey().equals(SETTING_VIDEO_RESOLUTION_KEY))
    {
      String resolution = (String)newValue;
      // A null or empty resolution is ignored, leaving the previous PortalPreferences value in
      // place.
      if ((resolution != null) && (resolution.length() > 0))
      {
        Log.logDebug("BeamSettingsActivity: save res to ", resolution);
        PortalPreferences.getInstance().put("VIDEO_CALL_PREFERRED_RESOLUTION", resolution);
        PortalPreferences.getInstance().savePreferences();
      }
    }
    else if (preference.getKey().equals(SETTING_MERGE_HISTORY_KEY))
    {
      editor.putBoolean(SETTING_MERGE_HISTORY_KEY, ((Boolean)newValue).booleanValue());
    }
    else if (preference.getKey().equals(SETTING_CS_CALL_INTERCEPTION_KEY))
    {
      Log.logDebug("SettingsCallVideo: onPreferenceChange:  ", newValue);
      editor.putBoolean(SETTING_CS_CALL_INTERCEPTION_KEY, ((Boolean)newValue).booleanValue());
    }
    else if (preference.getKey().equals(SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY))
    {
      // Stored as its display string, the form that getMeetingCallAction compares against, and
      // also mirrored to PreferencesController under a different key.
      editor.putString(SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY, (String)newValue);
      PreferencesController.setPreference(this, "USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY", (String)newValue);
    }
    else if (preference.getKey().equals(SETTING_INCALL_SERVICES_IN_VOIP_KEY))
    {
      boolean enabled = ((Boolean)newValue).booleanValue();
      editor.putBoolean(SETTING_INCALL_SERVICES_IN_VOIP_KEY, enabled);
      PreferencesController.setPreference(this, "SETTING_INCALL_SERVICES_IN_VOIP_KEY", enabled);
    }
    editor.apply();
    // Returning true lets the framework accept and show the new value.
    return true;
  }
}
