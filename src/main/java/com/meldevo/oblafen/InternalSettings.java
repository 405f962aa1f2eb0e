/*
 * Keeps string settings in an in-memory map that is filled from a private SharedPreferences file
 * when the object is constructed. set() and get() touch only the map; nothing reaches storage
 * until save() writes every entry back and commits. All accessors lock on the instance.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Set;

public class InternalSettings {
	private final HashMap settings;
	private final Context context;
	
	public synchronized void save() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		Set keys = settings.keySet();
		for (Object key : keys) {
			String value = (String) settings.get(key);
			editor.putString((String) key, value);
		}
		// commit() writes synchronously, so save() blocks until the preferences are stored.
		editor.commit();
	}

	public static final String SETTING_PRESENCE_STATE = "PRESENCE_STATE";	
	
	private static final String PREFERENCE_NAME = "oblafen_internal_settings2";

	public synchronized void set(String name, String value) {
		settings.put(name, value);
	}

	public synchronized String get(String name) {
		return (String) settings.get(name);
	}

	public synchronized int getInteger(String name, int defaultVal)
	{
		String value = get(name);
		int res = defaultVal;
		if (value != null) {
			try {
				// "42" yields 42, while "abc" or a missing key yields defaultVal.
				res = Integer.parseInt(value);
			} catch (Exception e) {
				// Stay with default value
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	public InternalSettings(Context context) {
		settings = new HashMap();
		this.context = context;
		load();
	}

	private synchronized void load() {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Set keys = pref.getAll().keySet();
		for (Object key : keys) {
			String value = pref.getString((String) key, "");
			settings.put(key, value);
		}
	}
}
