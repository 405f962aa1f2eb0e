/*
 * Owns the app's SQLite database, which holds one contacts table created by the nested open
 * helper. The constructor opens the database at once. getDatabase() reopens it when it is closed
 * and schedules a timer task to close it again, and both lock on the controller so a close never
 * overlaps a reopen. release() closes the database and drops the helper. The static logCursor
 * overloads dump any cursor to the debug log, column by column.
 */
package com.meldevo.oblafen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.TimerTask;

public class DatabaseController {
	private final static String DATABASE_NAME = "oblafen.db";
	private final static int DATABASE_VERSION = 12;
	private final static int DATABASE_OPEN_PERIOD = 3 * 60 * 1000; // Keep database open only for 3 minutes
	
	private OpenHelper openHelper;
	/**
	 * Package-visible and may be closed by the timer while still non-null, so callers go through
	 * getDatabase(), which checks isOpen().
	 */
	SQLiteDatabase db;
	
	/**
	 * Close task from the latest reopen; each reopen cancels and replaces it so only one timer can
	 * close the database.
	 */
	private AutoCloseDbTask autoCloseTask; 
	
	DatabaseController(Context context) {
		openHelper = new OpenHelper(context);
		
		// Open db on creation
		db = openHelper.getWritableDatabase();
	}
	
	synchronized void release() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		
		openHelper.close();
		openHelper = null;
	}
	
	public synchronized SQLiteDatabase getDatabase() {
		// Reopen a closed database and set expiry to close it again
		if (db == null || !db.isOpen()) {
			db = openHelper.getWritableDatabase();
			
			// Cancel any preexisting close task, we don't want db to be closed
			if (autoCloseTask != null) {
				autoCloseTask.cancel();
			}
			
			// The timer counts from this reopen, not from the last call, so the database is closed
			// 180000 ms (3 × 60 × 1000) after reopening even if it is used in between.
			autoCloseTask = new AutoCloseDbTask();
			TaskScheduler.getInstance().schedule(autoCloseTask, DATABASE_OPEN_PERIOD);
		}
		
		return db;
	}

    /**
     * Timed task for closing the database
     */
    private class AutoCloseDbTask extends TimerTask {
    	/**
    	 * Checked in run() so that a task which fired just before a reopen cancelled it won't
    	 * close the fresh connection.
    	 */
    	private boolean cancelled;
    	
        @Override
        public void run() {
            synchronized (DatabaseController.this) {
	        	// Closes without nulling db; the next getDatabase() call sees !isOpen() and
	        	// reopens.
	        	if (!cancelled && db != null && db.isOpen()) {
	        		Log.logDebug("DatabaseController: timer expired, closing db");
	        		db.close();
	        	}
            }
        }
        
        // No need for separate synchronisation as we use the same synchronisation block as in run()
        @Override
        public boolean cancel() {
        	cancelled = true;
        	return super.cancel();
        }
    }

	static class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	Log.logDebug("DataHelper: creating database....");
	    	createContactsTable(db);
	    }
	    
	    private void createContactsTable(SQLiteDatabase db) {
			StringBuilder str = new StringBuilder();
			str.append("CREATE TABLE contacts (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
	    	str.append("owner TEXT,");
	    	str.append("buddy_uri TEXT,");
	    	str.append("vcard TEXT,");
	    	str.append("vard_etag TEXT,");
	    	str.append("favorite INTEGER,");
	    	str.append("privacy INTEGER);");
	    	
	    	db.execSQL(str.toString());
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// Drop the contacts table and create an empty one when either version is above the current one
	    	Log.logDebug("DatabaseController: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
	    	
	    	// With DATABASE_VERSION 12, an upgrade from 11 to 12 matches neither test, so the
	    	// contacts table is kept; only a version above 12 drops and recreates it empty, losing
	    	// its rows.
	    	if (oldVersion > DATABASE_VERSION || newVersion > DATABASE_VERSION) {
		    	db.execSQL("DROP TABLE IF EXISTS contacts");
		    	createContactsTable(db);
	    	}
	    }
	}
	
    /**
     * Logging whole cursor on log-cat
     * @param resolver
     * @param strUri - e.g. "content://com.android.contacts/contacts"
     */
	public static void logCursor(ContentResolver resolver, String strUri) {
		// The queried cursor is closed after logging, through the one-argument overload.
		logCursor(resolver.query(Uri.parse(strUri), null, null, null, null));
	}
	
	public static void logCursor(Cursor c) {
		logCursor(c,true);
	}
		
	// c - cursor
	public static void logCursor(Cursor c, boolean closeWhenFinished) {
		// A null cursor logs only this line, without the footer's separator line.
		if (c == null) {
			Log.logDebug("DatabaseController: logCursor: c==null");
		} else {
			int numOfRowsTitan = c.getCount();
			Log.logDebug("================================");
			
            // log title data
            Log.logDebug("== row count: ", numOfRowsTitan);
			
			// start from row 0
			if (c.moveToFirst()) {
	    		do {
	    			Log.logDebug("-----------------");
	    			// print row
	    			int numOfCN = c.getColumnCount();
	    			for (int i=0; i < numOfCN; i++) {
	    				String colName = null;
	    				// Each column is read in its own try, so an unreadable column logs a
	    				// placeholder and the rest of the row still prints.
	    				try {
	    					colName = c.getColumnName(i);
	    					
	    					String value = null;
	    					int type = c.getType(i);
	    					if (type == Cursor.FIELD_TYPE_FLOAT) {
	    						value = String.valueOf(c.getFloat(i));
	    					} else if (type == Cursor.FIELD_TYPE_INTEGER) {
	    						value = String.valueOf(c.getLong(i));
	    					} else if (type == Cursor.FIELD_TYPE_BLOB) {
	    						value = String.valueOf(c.getBlob(i));
	    					} else {//string,null
	    						value = c.getString(i);
	    					}
	    					Log.logDebug(" ## ", colName, "=", value);
	    				} catch(Exception e) {
	    					Log.logDebug(" ## ", colName, "= <<exception>>");
	    				}
	    			}
	    			
	    		} while (c.moveToNext());	
	    		
			} else {
				Log.logDebug("DatabaseController: logCursor: curser is empty");
			}
			
			printFooterLog(c,closeWhenFinished);
		}
	}
	
	private static void printFooterLog(Cursor cont, boolean closeWhenFinished) {
		if (closeWhenFinished && !cont.isClosed()) {
			cont.close();
		}
		Log.logDebug("================================");		
	}	
}
