/*
 * Connects ListActivity subclasses to UIController, OblafenController and the application's
 * ActivityRegistry. onCreate themes and styles the window, adds the name and registers. onStart
 * makes a Handler, sets the activity current and withdraws the registration unless
 * finishImmediately() has run. onResume sets it current again and completes any ActionCallback,
 * onStop clears it if still current, and onDestroy removes the name. It logs no PERF timings, and
 * its resumed flag is private and cleared only after super.onPause.
 */
package com.meldevo.portal.android;

import android.app.ListActivity;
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

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * List base activity. It is recorded in OblafenActivity's shared name list, so
 * OblafenActivity.indexOfActivity can find it.
 */
public class OblafenListActivity extends ListActivity implements ActivityCallbacks
{
    /**
     * Set by finishImmediately(); onStart reads it to decide whether to keep or withdraw the
     * registry entry.
     */
    protected boolean finishing;
    /**
     * Private, so unlike OblafenActivity's flag, subclasses cannot read it.
     */
    private boolean resumed = false;
    public Handler handler;
    // ---------------------------------------------------------------------
    public ActivityRegistry getPortal()
    {
        // Throws ClassCastException if the application object does not implement ActivityRegistry.
        return ( ActivityRegistry )getApplicationContext();
    }
    // ---------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
    	Log.log( "Activity: onCreate: ", this );
        super.onCreate( savedInstanceState );
        // The theme is chosen by getWindowType(), which is GENERIC unless overridden.
        ThemeWrapper.applyActivityTheme(this, getWindowType());
        // Uses OblafenActivity's list rather than a list of its own.
        OblafenActivity.addActivity( this );
        StyleHelper.applyWindowStyle( getWindow() );
        // This registration is undone in onStart, not in onDestroy.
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
    	// Must match the addActivity call on the same shared list, or the stale name would keep
    	// matching in OblafenActivity.indexOfActivity.
    	OblafenActivity.removeActivity( this );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStart()
    {
    	// A new Handler on the calling thread's looper each start, handed to UIController with
    	// this activity.
    	handler = new Handler();
    	UIController.setCurrentActivity( this, handler );
    	OblafenController.getInstance().setIdle( false );
    	// If finishImmediately() has already been called, the registration from onCreate is kept;
    	// otherwise it is withdrawn as in the other bases.
    	if( finishing == false )
    		getPortal().unregister( this );
    	super.onStart();
    }
    // ---------------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable
    {
    	Log.log( "OblafenActivity: ================ FINALIZE ============== ", this );
    	super.finalize();
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStop()
    {
    	super.onStop();
    	// An activity started from this one starts before this one stops and may already be
    	// current; the current activity is cleared only if this one still is.
    	if( UIController.getCurrentActivity() == this )
    		UIController.setCurrentActivity( null, null  );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onResume()
    {
    	super.onResume();
    	resumed = true;
    	// Set again because another activity may have become current, and been cleared, while this
    	// one was only paused.
    	UIController.setCurrentActivity( this, handler );
    	// Runs onComplete() on each resume of an ActionCallback subclass.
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
        super.onPause();
        // Cleared after super.onPause, so the resumed flag is still true while the default pause
        // handling runs.
        resumed = false;
        UIController.checkKeyguardRestricted( this );
    }
	// ---------------------------------------------------------------------
	public void onBuddiesUpdated( Buddy[] buddies )
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public void onContactsChanged()
	{
	}
	// ---------------------------------------------------------------------
	public void onWatchersUpdated( Watcher[] watchers )
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public void onListRefresh()
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public void onServiceCapsUpdated( boolean isSignedIn, Uri account, int currentCapabilities )
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public boolean isVisible( HistoryEntry historyEntry )
	{
		// Only read entries count as visible; a null entry throws.
		return historyEntry.isRead;
	}
	// ---------------------------------------------------------------------
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// The search key is reported handled on down and up, so the default handling does not
		// receive it.
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
			return super.onKeyDown( keyCode, event );
	}
	// ---------------------------------------------------------------------
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		// An exception from super.onKeyUp propagates.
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
	public void finishImmediately()
	{
		// Sets the flag onStart checks before finish() is requested; no log line is written here.
		finishing = true;
		finish();
	}
	// ---------------------------------------------------------------------
	public Context getContext()
	{
		return this;
	}
	// ---------------------------------------------------------------------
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
