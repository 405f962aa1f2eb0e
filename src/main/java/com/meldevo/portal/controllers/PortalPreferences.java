/*
 * Holds app settings as strings in a main map seeded with built-in defaults and then overlaid with
 * every value stored in the "portal_user_preferences2" shared preferences, so stored values win
 * over defaults. init must run before getInstance, which otherwise returns null. put changes only
 * memory until savePreferences writes the whole main map back. Transient values form a second map
 * that get consults only when the main map lacks the key, and they are never saved.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.beam.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PortalPreferences
{
	private static PortalPreferences instance = null;
	private final Context context;

	/**
	 * Main settings map: defaults, then loaded values, then puts; it is the only map
	 * savePreferences writes.
	 */
	private HashMap values;
	private final HashMap transientValues = new HashMap();
	private final HashMap pendingValues = new HashMap();

	private PortalPreferences(Context context)
	{
		this.context = context;
		initDefaults();
		loadPreferences();
	}

	private void initDefaults()
	{

		values = new HashMap();

		values.put("CONTACT_FILTER",  String.valueOf(0));

		values.put("oblafen_domain",  "ims-core.example");
		values.put("oblafen_domain_port",  "0");
		values.put("oblafen_proxy",  "sip:203.0.113.140:6051");
		values.put("oblafen_avatar_repository_url",  "http://203.0.113.251/avatars/");
		values.put("oblafen_snas_base_url",  "http://cgp.example:8888/");

	    values.put("IMS_AUTO_SIGNIN",   String.valueOf(false));

		values.put("Wavein.agc", String.valueOf(true));

		values.put("oblafen_use_rls", String.valueOf(true));
		values.put("oblafen_use_logs", String.valueOf(true));

		values.put("oblafen_videocall_codec", "H264");
		values.put("oblafen_videomail_codec", "H263");
		values.put("oblafen_videomail_native_encoding", String.valueOf(true));
		values.put("oblafen_videomail_max_resolution", "720x480");

		values.put("OBLAFEN_NAB_PRIVACY", "public");

		long timeStamp = System.currentTimeMillis();
		// Computed at construction, so each init sets a new timestamp unless a stored value
		// overrides it.
		values.put("LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP",  String.valueOf(timeStamp));

		values.put("IM_SOUND_SETTINGS",  "SETTINGS_SOUND_IM_MESSAGES");

		values.put("IS_INTRODUCTION_MESSAGE_DISPLAYED",  "false");
		values.put("IMDN_SETTINGS",  "ON");
		values.put("IM_MESSAGE_STATUS",  "false");

		values.put("RINGTONE_SELECTED_KEY",  "RINGTONE_SELECTED_KEY_DEFAULT" );

 		// This default comes from a boolean app resource instead of a literal.
 		boolean defaultFTThumbEnabled= context.getResources().getBoolean(com.meldevo.beam.R.bool.ft_thumb_default_value);
		values.put("RCS_SEND_FT_THUMBNAIL", ((defaultFTThumbEnabled == true) ? "true" : "false"));

		values.put("SHOW_USER_NA_NOTIFICATION_IN_CHAT", "false");
		values.put("SEND_HD_VIDEO_REZ", "true");
		values.put("USE_DISCOVERY_FOR_CALLS", "true");
	}

	/**
	 * Each call replaces the singleton and reloads from storage, so unsaved puts on the old
	 * instance are lost.
	 */
	public static void init(Context context)
	{
		instance = new PortalPreferences(context);
	}

	public static PortalPreferences getInstance()
	{
		return instance;
	}

	public void putTransientValue(String key, String value)
	{
		transientValues.put(key, value);
	}

	/**
	 * Because put stores "" for null, a main-map key set to empty still hides any transient value
	 * with that key.
	 */
	public String get(String key)
	{
		String value = (String) values.get(key);
		if(value == null)
		{
			value = (String) transientValues.get(key);
		}
		return value;
	}

	/**
	 * Reads storage directly, bypassing the in-memory map and any unsaved puts.
	 */
	public static String getPreference(Context context, String key, String defaultValue)
	{
		return context.getSharedPreferences("portal_user_preferences2", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/**
	 * Throws NumberFormatException for a missing key (null) or a non-numeric value.
	 */
	public int getInt(String key)
	{
		return Integer.parseInt(get(key));
	}

	public boolean getBoolean(String key)
	{
		// Case-insensitive, so "TRUE" counts; a missing key gives false.
		return "true".equalsIgnoreCase(get(key));
	}

	/**
	 * A null value is stored as "", and a '|' in the key or the value is rejected before anything
	 * is stored.
	 */
	public void put(String key, String value)
	{
		if(value == null)
		{
			value = "";
		}

		if((value.indexOf('|') > -1) || (key.indexOf('|') > -1))
		{
			throw new IllegalArgumentException("Inavlid character '|'");
		}



		values.put(key, value);
	}

	private synchronized void loadPreferences()
	{
		SharedPreferences prefs = context.getSharedPreferences("portal_user_preferences2", Context.MODE_PRIVATE);
		Iterator it = prefs.getAll().keySet().iterator();

		while(it.hasNext())
		{
			String key = (String) it.next();
			values.put(key, prefs.getString(key, ""));
		}
	}

	/**
	 * Writes defaults too, so after the first save the stored copies override later default values
	 * on load. commit writes synchronously.
	 */
	public synchronized void savePreferences()
	{
		SharedPreferences.Editor e = context.getSharedPreferences("portal_user_preferences2", Context.MODE_PRIVATE).edit();

		Iterator i = values.keySet().iterator();

		String key;
		while(i.hasNext())
		{
			key = (String) i.next();

			e.putString(key, (String)values.get(key));
		}

		e.commit();
	}

	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		Iterator it = values.entrySet().iterator();

		while(it.hasNext())
		{
			Map.Entry pairs = (Map.Entry)it.next();
			buffer.append(pairs.getKey());
			buffer.append(": ");
			// Values of keys in sensitiveKeys are printed as "****".
			buffer.append(Arrays.asList(sensitiveKeys).contains(pairs.getKey()) ? "****" : pairs.getValue());
			buffer.append("\r\n");
		}

		return buffer.toString();
	}

	private static final String[] sensitiveKeys = new String[]
	{
		"IMS_USERNAME",
		"IMS_PASSWORD",
		"oblafen_domain", "oblafen_domain_port",
		"oblafen_proxy",
		"oblafen_avatar_repository_url",
		"oblafen_snas_base_url"
	};
}
