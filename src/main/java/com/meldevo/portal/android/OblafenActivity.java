/*
 * Ties plain activities to UIController, OblafenController and the application's ActivityRegistry,
 * and keeps a static list of the toString() names of created activities. onCreate themes and
 * styles the window, records the name and registers. onStart withdraws that registration, creates
 * a Handler and makes the activity current, and onResume sets it current again and completes any
 * ActionCallback. onStop clears it only while it is still current, and onDestroy drops the name.
 * The list and map bases record into the same name list through addActivity and removeActivity.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Iterator;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * Android standard {@link Activity} extension which will handle all
 * lifecycle callbacks and forward the relevant ones to the UI Controller.
 *
 */
public class OblafenActivity extends Activity implements ActivityCallbacks
{
	// Array that contains the names of the current activities
	private static ArrayList activityNames = new ArrayList( 10 );
	// -------------------------------------------------------------------------
	/**
	 * Returns the index of the first registered activity whose name contains
	 * the given text, or -1 if there is none.
	 */
	// -------------------------------------------------------------------------
	public static int indexOfActivity(String activityName)
	{
		// Logs the whole list on every lookup. Matching is by substring: with names
		// a.LoginActivity@1f and a.MainActivity@2c, indexOfActivity("Main") returns 1 and
		// indexOfActivity("Chat") returns -1.
		logActivities();
		int i = 0;

		for( Iterator it = activityNames.iterator(); it.hasNext(); )
		{
			String name = ( String )it.next();

			if ( name.indexOf(activityName) > -1 )
				return i;
			else
				i++;
		}
		return -1;
	}
	// -------------------------------------------------------------------------
	static void addActivity(Activity aActivity)
	{
		// System.gc() only requests a collection; instances freed by it log a FINALIZE line from
		// finalize(), which can be read against the list printed next.
		System.gc();
		// Without a toString override this is the class name, '@' and the hash code in hex, so two
		// live instances of one class normally get different entries.
		String activityName = aActivity.toString();
		activityNames.add( activityName );
		logActivities();
	}
	// ---------------------------------------------------------------------
	public static void removeActivity(Activity aActivity)
	{
		System.gc();
		String activityName = aActivity.toString();
		// Removes only the first equal string; a name that was never added leaves the list as is.
		activityNames.remove( activityName );
		logActivities();
	}
	// ---------------------------------------------------------------------
	static void logActivities()
	{
		Log.log( "Activities: ================== count=",
				Integer.valueOf( activityNames.size() ) );
		for( Iterator it = activityNames.iterator(); it.hasNext(); )
		{
			Log.log( "Activities: ", ( String )it.next() );
		}
		Log.log( "Activities: ==================" );
	}

	/**
	 * Taken at the start of onCreate; onStart and onResume log the milliseconds elapsed since
	 * then.
	 */
	private long startTime;
    // set when the activity was closed through finishImmediately()
    protected boolean finishing;
    // true between onResume() and onPause()
    protected boolean resumed;
    public Handler handler;
    // ---------------------------------------------------------------------
    public ActivityRegistry getPortal()
    {
        // Casts the application object, so an application class that does not implement
        // ActivityRegistry makes this throw ClassCastException.
        return ( ActivityRegistry )getApplicationContext();
    }
    // ---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.log( "Activity: onCreate: ", this );
    	startTime = System.currentTimeMillis();
        super.onCreate( savedInstanceState );
        // Runs after super.onCreate; getWindowType() is the override point that picks a theme
        // other than GENERIC.
        ThemeWrapper.applyActivityTheme(this, getWindowType());
        addActivity( this );
        StyleHelper.applyWindowStyle( getWindow() );
        getPortal().register( this );
    }
    // ---------------------------------------------------------------------
    public boolean supportsSwipe()
    {
    	return false;
    }
    // ---------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
    	Log.log( "Activity: onDestroy: ", this );
    	super.onDestroy();
    	removeActivity( this );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStop()
    {
    	super.onStop();
    	// When this activity opens another, Android starts the new one before stopping this one,
    	// so the new one may already be current; the identity check leaves it in place.
    	if( UIController.getCurrentActivity() == this )
    		UIController.setCurrentActivity( null, null );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStart()
    {
    	Log.logDebug("OblafenActivity: onStart: [PERF] delta=", Long.valueOf(System.currentTimeMillis() - startTime));
    	// A fresh Handler each start, bound to the calling thread's looper, goes to UIController
    	// along with this activity.
    	handler = new Handler();
    	UIController.setCurrentActivity( this, handler );
    	OblafenController.getInstance().setIdle( false );
    	getPortal().unregister( this );
        super.onStart();
    }
    // ---------------------------------------------------------------------
    @Override
    public void onResume()
    {
    	Log.logDebug("OblafenActivity: onResume: [PERF] delta=", Long.valueOf(System.currentTimeMillis() - startTime));
    	super.onResume();
    	resumed = true;
    	// Set again because another activity may have become current and then been cleared while
    	// this one was only paused, so onStart did not run.
    	UIController.setCurrentActivity( this, handler );
    	// Subclasses that implement ActionCallback get onComplete() on every resume, not only the
    	// first.
    	if( this instanceof ActionCallback )
    	{
    		( ( ActionCallback )this ).onComplete();
    	}
    	UIController.updateBackToCallWindow( this, false );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onPause()
    {
    	// Cleared before super.onPause, so the resumed flag is already false during the pause handling.
    	resumed = false;
        super.onPause();
        UIController.checkKeyguardRestricted( this );
    }
    // ---------------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable
    {
    	Log.log( "OblafenActivity: ================ FINALIZE ============== ", this );
    	super.finalize();
    }
	// ---------------------------------------------------------------------
	public void onBuddiesUpdated(Buddy[] buddies)
	{
	}
	// ---------------------------------------------------------------------
	public void onContactsChanged()
	{
	}
	// ---------------------------------------------------------------------
	public void onWatcherUpdate( Watcher[] watchers )
	{
	}
	// ---------------------------------------------------------------------
	public void onLayoutChanged()
	{
	}
	// ---------------------------------------------------------------------
	public void onServiceCapsUpdated( boolean isSignedIn, Uri account, int currentCapabilities )
	{
	}
	// ---------------------------------------------------------------------
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Returns true for the search key on both down and up, reporting it handled so the default
		// handling does not receive it.
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
			return super.onKeyDown( keyCode, event );
	}
	// ---------------------------------------------------------------------
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
		{
			// An exception from the framework's key-up handling is printed and reported as not
			// handled (false) instead of reaching the caller.
			try
			{
				return super.onKeyUp( keyCode, event );
			}
			catch( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}
	}
	// ---------------------------------------------------------------------
	public void onNetworkChanged()
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public void onErrorReported( int code, String description )
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public boolean isVisible( HistoryEntry historyEntry )
	{
		// Only entries already read count as visible; a null entry throws NullPointerException.
		return historyEntry.isRead;
	}
	// ---------------------------------------------------------------------
	public void finishImmediately()
	{
		Log.log( "OblafenActivity: finishImmediately: ", getClass().getName() );
		finishing = true;
		finish();
	}
	// --------------------------------------------------------------------
	public Context getContext()
	{
		return this;
	}
	// --------------------------------------------------------------------
	public boolean isLocked()
	{
		return false;
	}
	// --------------------------------------------------------------------
	public int getDefaultMode()
	{
		return 0;
	}

	public WindowType getWindowType() {
		return WindowType.GENERIC;
	}

	@Override
	public void onDisplayReady() {
		// DO NOTHING
	}
}
