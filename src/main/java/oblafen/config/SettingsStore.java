package oblafen.config;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Convenience class to wrap common settings where the settings are persisted
 * in a single preference content provider URI.
 *
 */
public class SettingsStore {

	/**
	 * Performs a {@link String#equals(Object) String.equals()} comparison
	 * of the setting's value and the passed in <code>value</code>.
	 * @param cr  The content resolver to access the settings database.
	 * @param name The name of the setting to query.
	 * @param testValue The value to compare the setting's value with.
	 * @return true if the current setting equals the passed in value; false otherwise.
	 */
	public static boolean isSettingEqual(ContentResolver cr, String name, String testValue) {
		// testValue must not be null. A missing setting reads back as null, so it compares
		// unequal.
		return testValue.equals(getSettingValue(cr, name));
	}
	
	/**
	 * Reads a "1"/"0" setting; a missing setting reads as <code>defaultValue</code>.
	 */
	public static boolean getBoolean(ContentResolver cr, String name, String defaultValue) {
		String value = getSettingValue(cr, name);
		return "1".equals(value == null ? defaultValue : value);
	}

	/**
	 * Returns the value field of the specified setting
	 * @param cr The content resolver to access the settings database.
	 * @param name The name of the setting to query.
	 * @return the value field of the setting. May be <code>null</code>.
	 */
	public static String getSettingValue(ContentResolver cr, String name) {
		String ret = null;
		Cursor c = null;
		
		try {
			String[] projection = {"value"};
			String selection = "name=?";
			String[] selectionArgs = {name};
			
			// The name is bound through selectionArgs instead of being joined into the selection,
			// so quotes or other SQL characters in a name cannot change the query.
			c = cr.query(PreferenceContract.CONTENT_URI, projection,
					selection , selectionArgs, null);
			
			if ( c != null ) {
				// Only the first matching row is read. If several rows share a name the rest are
				// ignored, and an empty cursor leaves the result null.
				if ( c.moveToFirst() ) {
					ret = c.getString(0);
				} 
			}			
		}
		finally {

			// The cursor is closed in finally, so it is released even when query or getString
			// throws.
			if ( c != null ) {
				c.close();
			} 
		}
		return ret;
	}

	/**
	 * Sets the value field of the specified setting.
	 * If the setting does not exist, nothing will happen and 0 will be returned.
	 * @param cr The content resolver to access the settings database.
	 * @param name The name of the setting to update.
	 * @param value The value of the setting to update.
	 * @return The number of rows updated.
	 */
	public static int updateSetting(ContentResolver cr, String name, String value) {
		
		String selection = "name=?";		
		String[] selectionArgs = {name};
		
		ContentValues values = new ContentValues();
		values.put("value", value);
		
		// Every row whose name matches is updated, and the returned count reflects all of them.
		return cr.update(PreferenceContract.CONTENT_URI, values, selection, selectionArgs);
	}
	
	/**
	 * Returns true if the setting of the passed in name exists and false otherwise.
	 * @param cr The content resolver to access the settings database.
	 * @param name The name of the setting to query.
	 * @return True if the setting exists, false otherwise.
	 */
	public static boolean hasSetting(ContentResolver cr, String name) {
		boolean hasSetting = false;
		Cursor c = null;
		
		try {
			String selection = "name=?";
			String[] selectionArgs = {name};
			
			// A null projection fetches every column, although only the row count is used.
			c = cr.query(PreferenceContract.CONTENT_URI, null,
					selection , selectionArgs, null);
			
			if ( c != null ) {
				hasSetting = c.getCount() > 0;			
			}			
		}
		finally {

			if ( c != null ) {
				c.close();
			} 
		}
		return hasSetting;
	}
}
