/*
 * Stores and reads app settings in one private SharedPreferences file through static helpers, so
 * callers never hold a SharedPreferences object themselves. The public constants are the key
 * strings callers pass in, some paired with the default used when the key is absent. Every getter
 * and setter goes through getPrefs. Setters commit synchronously, so a read after a set returns
 * the new value. Typed accessors such as isWifiCallingEnabled wrap one generic getter with a fixed
 * key and default, and a few convert the stored value, for example into a PostCallAction or a byte
 * count.
 */
package com.meldevo.oblafen.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.beam.PostCallAction;
import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

public class PreferencesController
{
	/**
	 * Name of the preferences file; changing it makes every stored setting look absent, so all
	 * getters fall back to their defaults.
	 */
	private static final String SHARED_PREF_NAME = "NexosPreferences2";
	
	// User Preferences
    public static final String HIDDEN_IS_OUT_THE_BOX_OPEN = "HIDDEN_IS_OUT_THE_BOX_OPEN";
    public static final String HIDDEN_LAST_PUBLISH_TIMESTAMP = "HIDDEN_LAST_PUBLISH_TIMESTAMP";
    public static final String HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP = "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP";
    public static final String HIDDEN_SIM_CARD_IMSI = "HIDDEN_SIM_CARD_IMSI";
    public static final String HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED = "HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED";
    /**
     * Fallback for isPushNotificationEnabled when the key has never been written.
     */
    private static final boolean HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED_DEFAULT = true;
    public static final String HIDDEN_PREF_LAST_KNOWN_LOCAL_URI = "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI";
    public static final String HIDDEN_LAST_USED_PCAP_FILE = "HIDDEN_LAST_USED_PCAP_FILE";
    public static final String HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL = "HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL";
    
    public static final String USER_PREF_DISPLAY_NAME = "USER_PREF_DISPLAY_NAME";
    public static final String USER_PREF_FAVORITE_EMOTICONS = "USER_PREF_FAVORITE_EMOTICONS";
    public static final String USER_PREF_CALL_FEEDBACK_NO_REMIND = "USER_PREF_CALL_FEEDBACK_NO_REMIND";
    
    public static final String USER_PREF_FACEBOOK_USER_ID = "USER_PREF_FACEBOOK_USER_ID";
    public static final String USER_PREF_FEEDBACK_COUNTER = "USER_PREF_FEEDBACK_COUNTER";
    public static final String USER_PREF_FEEDBACK_NO_REMIND = "USER_PREF_FEEDBACK_NO_REMIND";
    
    public static final String USER_PREF_LOCATION_PUBLISHED_PLACE = "USER_PREF_LOCATION_PUBLISHED_PLACE";
    public static final String USER_PREF_LOCATION_PUBLISHED_LAT = "USER_PREF_LOCATION_PUBLISHED_LAT";
    public static final String USER_PREF_LOCATION_PUBLISHED_LONG = "USER_PREF_LOCATION_PUBLISHED_LONG";

    public static final String USER_PREF_AUTO_ACCEPT_FT = "USER_PREF_AUTO_ACCEPT_FT";
    public static final boolean USER_PREF_AUTO_ACCEPT_FT_DEFAULT = true;

    public static final String USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT = "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT";
    public static final boolean USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT = false;

    public static final String USER_PREF_AUTO_ACCEPT_FT_SIZE = "USER_PREF_AUTO_ACCEPT_FT_SIZE";
    /**
     * With this default of 0, getUserPrefFtAutoAcceptMaxSize returns 0 until a size is stored.
     */
    public static final int USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT = 0;

    /**
     * Stored as a string, not a boolean: one of the three values below, read with getPreference;
     * absent means off per USER_PREF_PRIVATE_CALL_DEFAULT.
     */
    public static final String USER_PREF_PRIVATE_CALL = "USER_PREF_PRIVATE_CALL";
    public static final String VALUE_PRIVATE_CALL_ON = "on";
    public static final String VALUE_PRIVATE_CALL_OFF = "off";
    public static final String VALUE_PRIVATE_CALL_NEXT = "next";
    public static final String USER_PREF_PRIVATE_CALL_DEFAULT = VALUE_PRIVATE_CALL_OFF;

    /**
     * Holds one of three resource strings picked in settings; getAutoTurnCallSound maps it to a
     * PostCallAction.
     */
    public static final String USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY = "USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY";

    public static final String USER_PREF_TOGGLE_LOGGING_KEY = "USER_PREF_TOGGLE_LOGGING_KEY";
    public static final String USER_PREF_TOGGLE_PCAP_KEY = "USER_PREF_TOGGLE_PCAP_KEY";
    public static final String USER_PREF_PACKETLOSS_ENABLED = "USER_PREF_PACKETLOSS_ENABLED";
    public static final String USER_PREF_PACKETLOSS_PATTERN = "USER_PREF_PACKETLOSS_PATTERN";
    private static final boolean USER_PREF_PACKETLOSS_ENABLED_DEFAULT = false;

    /**
     * The key written to the file is SETTING_INCALL_SERVICES_IN_VOIP_KEY, not the constant's name;
     * changing that text makes existing values unreachable.
     */
    public static final String USER_PREF_INCALL_SERVICES_IN_VOIP = "SETTING_INCALL_SERVICES_IN_VOIP_KEY";
    public static final boolean USER_PREF_INCALL_SERVICES_IN_VOIP_DEFAULT_VALUE = false;

    public static final String USER_PREF_VOICE_VIDEO_BEARER = "USER_PREF_VOICE_VIDEO_BEARER";

    public static final String USER_PREF_PRESENCE_STATUS_KEY = "USER_PREF_PRESENCE_STATUS_KEY";

    // Show Messages Compression Accreditation Dialog
    public static final String USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION = "USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION";

    public static final String USER_PREF_WIFI_CALLING_ENABLED = "USER_PREF_WIFI_CALLING_ENABLED";
    public static final boolean USER_PREF_WIFI_CALLING_ENABLED_DEFAULT = true;
    public static final String USER_PREF_WIFI_WHITE_LIST_ENABLE = "USER_PREF_WIFI_WHITE_LIST_ENABLE";
    public static final String USER_PREF_WIFI_WHITE_LIST = "USER_PREF_WIFI_WHITE_LIST";

    public static final String USER_PREF_SHOW_ENABLE_SMS = "USER_PREF_SHOW_ENABLE_SMS";
    public static final boolean USER_PREF_SHOW_ENABLE_SMS_DEFAULT = true;
    
    public static final String USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG = "USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG";
    public static final boolean USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG_DEFAULT = true;

    /**
     * Same number as the fallback in getChatMessagesLimit, which uses its own literal 100 rather
     * than this constant.
     */
    public static final int MAX_MESSAGE_PER_CONVERSTATION = 100;

    public static final String USER_PREF_SEND_MMS_KEY = "USER_PREF_SEND_MMS_KEY";
    public static String USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY = "USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY";
    public static String USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY = "USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY";
    public static final String USER_PREF_SEND_SMS_DELIVERY_REPORT = "USER_PREF_SEND_SMS_DELIVERY_REPORT";
      
    // Audio: force WaveIn as default microphone input
    public static final String USER_PREF_AUDIO_FORCE_WAVEIN_MIC_INPUT = "USER_PREF_AUDIO_FORCE_WAVEIN_MIC_INPUT";

    public static final String USER_PREF_VIBRATION = "USER_PREF_VIBRATION";
    public static final boolean USER_PREF_VIBRATION_DEFAULT = true;
    
    /**
     * Despite its suffix this is the key; the fallback value is
     * USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT_VALUE.
     */
    public static final String USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT = "USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT";
    public static final boolean USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT_VALUE = false;
    
    /**
     * Also a key, read by isPictureCompressEnabled with
     * USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE as fallback.
     */
    public static final String USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT = "USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT";
    public static final boolean USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE = true;
    
    /**
     * Written to the file as USER_PREF_SHOW_CALL_CONTACTS, not the constant's name; read by
     * isShowAllContacts with a resource-based default.
     */
    public static final String USER_PREF_SHOW_ALL_CONTACTS = "USER_PREF_SHOW_CALL_CONTACTS";
    /**
     * Int value read by getCurrentStateShowAllContacts, which returns 2 when it is absent.
     */
    public static final String USER_PREF_SHOW_CONTACTS_CURRENT_STATE = "USER_PREF_SHOW_CONTACTS_CURRENT_STATE";
    
    public static final String USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER = "USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER";
    public static final boolean USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER_DEFAULT_VALUE = true;
    
    /**
     * Every read and write goes through here, so each access shares the platform's single instance
     * and asks it to reload the file if it changed on disk. This makes reads reflect the file even
     * if another process wrote it.
     */
    private static SharedPreferences getPrefs(Context context)
    {
    	return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
    
    /**
     * Returns defaultValue, which may be null, when the key is absent; a key stored with another
     * type makes SharedPreferences throw ClassCastException.
     */
    public static String getPreference(Context context,String name, String defaultValue)
    {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(name, defaultValue);
    }
    
    private static void clearPrefCache() 
    {
        try 
        {
            Class<?> clazz = Class.forName("android.app.ContextImpl");
            Field field = clazz.getDeclaredField("sSharedPrefs");
            AccessibleObject.setAccessible(new Field[]{field}, true);
            @SuppressWarnings("unchecked")
			Map<String, ?> cache = (Map<String, ?>) field.get(null);
            cache.clear();
            
            Log.logDebug("RcsPreferences: pref cache cleared");
        } 
        catch (Throwable throwable) 
        {
            throwable.printStackTrace();
        }
    }
    
    /**
     * Same missing-key and wrong-type rules as getPreference; the value must have been written
     * with the int overload of setPreference.
     */
    public static int getIntPreference(Context context, String name, int defaultValue) 
    {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(name, defaultValue);
    }
    
    /**
     * Reads only values written by the long overload; an int stored under the same key is not
     * widened and throws ClassCastException.
     */
    public static long getLongPreference(Context context, String name, long defaultValue) 
    {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(name, defaultValue);
    }

    public static boolean getBooleanPreference(Context context,String name, boolean defaultValue)
    {
        // Goes through the application context rather than the one passed in; the file name and
        // mode are the same, so it reaches the same data as the other accessors.
        SharedPreferences prefs = getPrefs(context.getApplicationContext());
        boolean value = prefs.getBoolean(name, defaultValue);
        // Read only for the log line: contains=false means the logged value is defaultValue, not
        // stored data.
        boolean contains = prefs.contains(name);
        Log.logDebug("PreferencesController: getBooleanPreference: name=", name, ", value=", value, ", contains=", contains);
        return value;
    }
    
    /**
     * commit() writes to disk before returning. The next read uses the same shared instance, so
     * it sees this value.
     */
    public static void setPreference(Context context, String name, String value)
    {
        Log.logDebug("PreferencesController: setPreference: name=", name, ", value=", value);
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(name, value);
        editor.commit();        
    }
    
    /**
     * True whenever the key was written with any type, even one a given typed getter would reject.
     */
    public static boolean hasPreference(Context context, String name)
    {
        return getPrefs(context).contains(name);
    }
    
    /**
     * After removal every getter returns its caller's default for this key; removing an absent key
     * still commits and changes nothing.
     */
    public static void removePreference(Context context, String name)
    {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(name);
        editor.commit();
    }

    /**
     * Each overload writes one type; a later read through a getter of a different type throws
     * ClassCastException instead of converting.
     */
    public static void setPreference(Context context, String name, int value) 
    {    
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(name, value);
        editor.commit();        
    }

    public static void setPreference(Context context, String name, long value) 
    {    
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(name, value);
        editor.commit();        
    }

    /**
     * The value written here is what getBooleanPreference and every boolean helper below read
     * back.
     */
    public static void setPreference(Context context, String name, boolean value)
    {
        Log.logDebug("PreferencesController: setPreference: name=", name, ", value=", value);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * An absent key yields true, so presence status counts as updatable until it is explicitly set
     * false.
     */
    public static boolean isPresenceStatusUpdatable(Context context) {
        return getBooleanPreference(context, USER_PREF_PRESENCE_STATUS_KEY, true);
    }

    /**
     * Starts from turn_silent_mode and keeps it when nothing is stored or the stored text matches
     * none of the three option strings.
     */
    public static PostCallAction getAutoTurnCallSound(Context context)
    {
        PostCallAction ret = PostCallAction.turn_silent_mode;
        String checkBoxString = getPreference(context, USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY, null);

        if ( checkBoxString!=null )
        {
            // Compared with the option strings as resolved from current resources: text equal to
            // opt1 gives do_nothing, opt2 turn_silent_mode, opt3 send_voicemail.
            if(checkBoxString.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt1))) ret = PostCallAction.do_nothing;
            else if(checkBoxString.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt2))) ret = PostCallAction.turn_silent_mode;
            else if(checkBoxString.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt3))) ret = PostCallAction.send_voicemail;
        }

        return  ret;
    }

    public static boolean getUserPrefFtAutoAcceptOnRoaming(Context context)
    {
        return getBooleanPreference(context, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT);
    }

    public static boolean getUserPrefFtAutoAccept(Context context) 
    {
        return getBooleanPreference(context, USER_PREF_AUTO_ACCEPT_FT, USER_PREF_AUTO_ACCEPT_FT_DEFAULT);
    }

    /**
     * Multiplies the stored int by 1024: a stored 500 gives 512000, and the default 0 gives 0.
     */
    public static long getUserPrefFtAutoAcceptMaxSize(Context context) 
    {
        return 1024 * getIntPreference(context, USER_PREF_AUTO_ACCEPT_FT_SIZE, USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT);
    }
    

    /**
     * Each boolean helper below reads one fixed key; when the key is absent it returns the default
     * constant passed beside it.
     */
    public static boolean isWifiCallingEnabled(Context context) 
    {
        return getBooleanPreference(context, USER_PREF_WIFI_CALLING_ENABLED, USER_PREF_WIFI_CALLING_ENABLED_DEFAULT);
    }
    
    public static boolean isShowSMSEnableBar(Context context) 
    {
        return getBooleanPreference(context, USER_PREF_SHOW_ENABLE_SMS, USER_PREF_SHOW_ENABLE_SMS_DEFAULT);
    }
    
    public static boolean isActivateWiFiCallingDialogEnabled(Context context) 
    {
        return getBooleanPreference(context, USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG, USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG_DEFAULT);
    }
    
    public static boolean isPushNotificationEnabled(Context context) 
    {
        return getBooleanPreference(context, HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED, HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED_DEFAULT);
    }


    /**
     * Falls back to 100 when nothing is stored.
     */
    public static int getChatMessagesLimit(Context context) 
    {
    	return getIntPreference(context, USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY, 100);
    }

    /**
     * An absent key yields true.
     */
    public static boolean isDeleteOldMessage(Context context) 
    {
        return getBooleanPreference(context, USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY, true);
    }

    public static boolean isPacketLossSimulationEnabled(Context context) 
    {
        return getBooleanPreference(context, USER_PREF_PACKETLOSS_ENABLED, PreferencesController.USER_PREF_PACKETLOSS_ENABLED_DEFAULT);
    }

    public static boolean isInCallServicesInVoipCallEnabled(Context context)
    {
        return getBooleanPreference(context, USER_PREF_INCALL_SERVICES_IN_VOIP, PreferencesController.USER_PREF_INCALL_SERVICES_IN_VOIP_DEFAULT_VALUE);
    }
    
    /**
     * Reads the key whose name ends in _DEFAULT; the real fallback is the _DEFAULT_VALUE constant,
     * true here and false for video below.
     */
    public static boolean isPictureCompressEnabled(Context context)
    {
        return getBooleanPreference(context, USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT, PreferencesController.USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE);    
    }
    
    public static boolean isVideoCompressEnabled(Context context)
    {
        return getBooleanPreference(context, USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT, PreferencesController.USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT_VALUE);        
    }
    
    /**
     * The fallback comes from a boolean resource, so it can differ by resource configuration and
     * is looked up on every call.
     */
    public static boolean isSendSmsDeliveryReportEnabled(Context context)
    {
        return getBooleanPreference(context, USER_PREF_SEND_SMS_DELIVERY_REPORT, context.getResources().getBoolean(R.bool.send_sms_delivery_report_default_value));        
    }
    
    /**
     * Resource value used by isShowAllContacts when its key is absent.
     */
    public static final boolean getShowAllContactsDefault(Context context) {
        return context.getResources().getBoolean(R.bool.show_all_contacts_default);
    }
    
    /**
     * Logs both the resource default and the result, so equal values in the log may mean the key
     * is unset.
     */
    public static boolean isShowAllContacts(Context context) 
    {
        final boolean defaultValue = getShowAllContactsDefault(context);
        final String name = USER_PREF_SHOW_ALL_CONTACTS;
        boolean returnValue = getBooleanPreference(context, name, defaultValue);
        
        Log.logDebug("PreferencesController: isShowAllContacts: defaultValue=", defaultValue, ", returnValue=", returnValue);
        
        return returnValue;
    }
    
    /**
     * An absent key yields true.
     */
    public static boolean isShowAllContactsWithNumber(Context context)
    {
        return getBooleanPreference(context, USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER, USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER_DEFAULT_VALUE);
    }
    
    /**
     * Returns 2 when the key is unset.
     */
    public static int getCurrentStateShowAllContacts(Context context)
    {
        return getIntPreference(context, USER_PREF_SHOW_CONTACTS_CURRENT_STATE, 2);        
    }
    
    /**
     * An absent key yields true, so the flag reads as on until it is written false.
     */
    public static boolean isShowOfferCompressionAccreditation(Context context)
    {
        return getBooleanPreference(context, USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION, true);        
    }
    
}
