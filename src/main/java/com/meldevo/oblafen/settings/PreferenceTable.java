package com.meldevo.oblafen.settings;

import android.database.sqlite.SQLiteDatabase;

import com.meldevo.utils.Log;

/**
 * The "preferences" table of UserPreferencesProvider: one row per user preference, a name and
 * its value as text.
 */
final class PreferenceTable {

	static final String TABLE_NAME = "preferences";

	private PreferenceTable() {
	}

	static void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT);");
	}

	/** Version 1 is the only one so far; a newer schema starts again from an empty table. */
	static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.logDebug("PreferenceTable: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
