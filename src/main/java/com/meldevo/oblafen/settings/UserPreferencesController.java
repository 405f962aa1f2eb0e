/*
 * Pushes user settings held in the PreferenceContract provider into the client's core
 * configuration and keeps them in sync. init must run first: it inserts the IMDN_ENABLED row if
 * missing, registers this observer on the content URI and its descendants, then applies every
 * stored row once. Later provider changes reach onChange on the main thread, which re-reads all
 * rows. terminate unregisters the observer.
 */
package com.meldevo.oblafen.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.config.PreferenceContract;
import oblafen.config.SettingsStore;

/* Controller to apply changes in the settings on the core */
public class UserPreferencesController extends ContentObserver
{
    /**
     * Stored default for IMDN_ENABLED; getIntBoolean also treats this string as the value that
     * means enabled.
     */
    private static final String PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE = "1";

	private final OblafenClientImpl oblafenClient;
	
    public UserPreferencesController(final OblafenClientImpl oblafenClient)
    {
    	// Handler on the main looper, so onChange and the config updates it triggers run on the
    	// main thread.
    	super(new Handler(Looper.getMainLooper()));
    	this.oblafenClient = oblafenClient;
    }
    
    public void init()
    {
    	createDefaults();
    	// Passing true makes changes to item URIs below CONTENT_URI, such as the row URI the
    	// provider notifies after an insert, reach this observer.
    	oblafenClient.getContext().getContentResolver().registerContentObserver(PreferenceContract.CONTENT_URI, true, this);
    	applyPreferences();
    }
    
    public void terminate()
    {
    	oblafenClient.getContext().getContentResolver().unregisterContentObserver(this);
    }
    
    private Cursor getCursor()
    {
        final String[] PROJECTION = new String[] 
        {   
        	"name", 
        	"value"
        };
	
    	return oblafenClient.getContext().getContentResolver().query(PreferenceContract.CONTENT_URI, PROJECTION, null, null, null);
    }

    private void createDefaults()
    {
    	final ContentResolver contentResolver = oblafenClient.getContext().getContentResolver();
    	insertSettingIfNeeded(contentResolver, "IMDN_ENABLED", PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE);
    }
    
    public void applyPreferences()
    {
    	// Query returns null when the provider cannot be resolved, and then nothing is applied.
    	Cursor cursor = getCursor();
    	if (cursor != null)
    	{
    		try
    		{
		        if (cursor.moveToFirst())
		        {
		            do 
		            {
		                String name = cursor.getString(0);
		                String value = cursor.getString(1);
		                Log.logDebug("UserPreferencesController: ", name, "=", value);
		                applyPreference(name, value);
		            }
		            while (cursor.moveToNext());
		        }
    		}
	        finally
	        {
	        	// Closed even if applyPreference throws partway through the rows.
	        	cursor.close();
	        }
    	}
    }

    private void applyPreference(final String name, final String value)
    {
    	// Only IMDN_ENABLED is mapped; other names are read and logged but have no effect.
    	if ("IMDN_ENABLED".equals(name))
    		oblafenClient.setConfig("RCS.Chat.NotifyDisplayed", getIntBoolean(value));
    }

    private void insertSettingIfNeeded(final ContentResolver contentResolver, final String name, final String defaultValue)
    {
    	// Only a missing name is inserted, so a value already stored is never reset to the
    	// default.
    	boolean exists = SettingsStore.hasSetting(contentResolver, name);
    	if (!exists)
    	{
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", defaultValue);        	
            contentResolver.insert(PreferenceContract.CONTENT_URI, values);
    	}
    }
    
    /* Get 0 or 1 from boolean value */
    private String getIntBoolean(final String value)
    {
    	// Only the exact string 1 maps to 1; 0, true, null or anything else map to 0.
    	return PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE.equals(value) ? "1" : "0";
    }
    
    /* Observer on changes - apply preferences */
    @Override
    public void onChange(boolean self)
    {
    	Log.logDebug("UserPreferencesController: onChange");
        // Self-notifications are skipped; any other change re-reads and re-applies every row, not
        // just the one that changed.
        if (!self)
        	applyPreferences();
    }

}
