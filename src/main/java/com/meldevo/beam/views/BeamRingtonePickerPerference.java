package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.meldevo.utils.Log;

import java.util.ArrayList;

/**
 * A list preference of the device's notification sounds: the entries are the sound titles, the
 * values their content uris, and the chosen uri is kept under the preference's key.
 */
public class BeamRingtonePickerPerference extends ListPreference
{
	public BeamRingtonePickerPerference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BeamRingtonePickerPerference(Context context)
	{
		super(context);
	}

	/**
	 * Fills the list with the notification sounds the device has now.
	 */
	public void prepareRingtones(Context context)
	{
		ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
		ArrayList<CharSequence> uris = new ArrayList<CharSequence>();
		try
		{
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			if (cursor != null)
			{
				try
				{
					while (cursor.moveToNext())
					{
						titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
						uris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
					}
				}
				finally
				{
					if (!(context instanceof Activity))
					{
						cursor.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.logStackTrace(e, "BeamRingtonePickerPerference: prepareRingtones");
		}
		Log.log("BeamRingtonePickerPerference: prepareRingtones: count=", titles.size());
		setEntries(titles.toArray(new CharSequence[titles.size()]));
		setEntryValues(uris.toArray(new CharSequence[uris.size()]));
	}
}
