/*
 * Wires FragmentActivity subclasses into UIController, OblafenController and the application's
 * ActivityRegistry with the same lifecycle steps as OblafenActivity, but keeps its own static list
 * of activity names. Because that list is separate, OblafenActivity.indexOfActivity never matches
 * a screen built on this class. Subclasses override its empty hooks and fixed defaults as needed.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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
public class OblafenFragmentActivity extends FragmentActivity implements
		ActivityCallbacks {
	// Array that contains the names of the current activities
	private static ArrayList activityNames = new ArrayList( 10 );
	// ---------------------------------------------------------------------
	static void addActivity( Activity aActivity )
	{
		// Requests a collection before the list changes; freed instances then log FINALIZE from
		// finalize().
		System.gc();
		String activityName = aActivity.toString();
		// Entries are toString() values, so telling entries apart relies on the default
		// class-name-and-hash form unless a subclass overrides toString.
		activityNames.add( activityName );
		logActivities();
	}
	// ---------------------------------------------------------------------
	static void removeActivity( Activity aActivity )
	{
		System.gc();
		String activityName = aActivity.toString();
		// Only the first equal entry is removed; a name that is not present is ignored.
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
	 * Creation time in milliseconds, the base of the PERF deltas logged by onStart and onResume.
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
        // Throws ClassCastException if the application object is not an ActivityRegistry.
        return ( ActivityRegistry )getApplicationContext();
    }
    // ---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.log( "Activity: onCreate: ", this );
    	startTime = System.currentTimeMillis();
        super.onCreate( savedInstanceState );
        // getWindowType() decides the theme; it is read here once, after super.onCreate.
        ThemeWrapper.applyActivityTheme(this, getWindowType());
        addActivity( this );
        StyleHelper.applyWindowStyle( getWindow() );
        // Registered only after theme, style and name are in place; onStart unregisters again.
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
    	// Pairs with addActivity in onCreate against this class's own list.
    	removeActivity( this );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStop()
    {
    	super.onStop();
    	// Android starts the next activity before stopping this one, so that one may already be
    	// current; clearing happens only while this activity is still the current one.
    	if( UIController.getCurrentActivity() == this )
    		UIController.setCurrentActivity( null, null );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStart()
    {
    	Log.logDebug("OblafenActivity: onStart: [PERF] delta=", Long.valueOf(System.currentTimeMillis() - startTime));
    	// A new Handler on the calling thread's looper each start, passed to UIController with
    	// this activity.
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
    	// Reset on resume, since another activity may have become current and then been cleared
    	// while this one was only paused.
    	UIController.setCurrentActivity( this, handler );
    	// onComplete() runs on each resume of an ActionCallback subclass.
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
    	// Cleared before super.onPause, so the resumed flag is false throughout the pause.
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
	public void onBuddiesUpdated(Buddy[] buddies) {
	}
	// ---------------------------------------------------------------------
	public void onDataChanged() {
	}
	// ---------------------------------------------------------------------
	public void onWatchersUpdated( Watcher[] watchers ) {
	}
	// ---------------------------------------------------------------------
	public void onSettingsChanged() {
	}
	// ---------------------------------------------------------------------
	public void onServiceCapsUpdated( boolean isSignedIn, Uri account, int currentCapabilities ) {
	}
	// ---------------------------------------------------------------------
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// The search key is reported handled on down and up, so the default handling never
		// receives it.
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
			return super.onKeyDown( keyCode, event );
	}
	// ---------------------------------------------------------------------
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		// Unlike in OblafenActivity, an exception from super.onKeyUp reaches the caller here.
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
			return super.onKeyUp( keyCode, event );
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
		// Visible means read; a null entry throws NullPointerException.
		return historyEntry.isRead;
	}
	// ---------------------------------------------------------------------
	public void finishImmediately()
	{
		Log.log( "OblafenActivity: finishImmediately: ", getClass().getName() );
		// The flag is set first, then finish(), so it is already true for anything checking it
		// afterwards.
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
