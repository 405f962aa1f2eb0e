/*
 * Connects PreferenceActivity subclasses to UIController, OblafenController and the application's
 * ActivityRegistry. onCreate styles the window, adds the name and registers. onStart makes a
 * Handler, sets the activity current and withdraws the registration, and onResume sets it current
 * again and completes any ActionCallback. onStop clears it if still current, and onDestroy drops
 * the name. onBuddiesUpdated and onServiceCapsUpdated are not declared here, so the interface's
 * empty defaults apply.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Preference base activity. It has no theme step and keeps a name list separate from
 * OblafenActivity's.
 */
public class OblafenPreferenceActivity extends PreferenceActivity implements ActivityCallbacks
{

	// Array that contains the names of the current activities
	private static ArrayList activityNames = new ArrayList(10);
	// ---------------------------------------------------------------------
	static void addActivity(Activity aActivity)
	{
		// Requests a collection before each change; freed instances log FINALIZE from finalize().
		System.gc();
		// The toString() value, which is the class name and hex hash code unless overridden.
		String activityName = aActivity.toString();
		activityNames.add( activityName );
		logActivities();
	}
	// ---------------------------------------------------------------------
	static void removeActivity(Activity aActivity)
	{
		System.gc();
		String activityName = aActivity.toString();
		// Drops only the first equal entry; an unknown name is ignored.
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

    // set when the activity was closed through finishImmediately()
    protected boolean finishing;
    // true between onResume() and onPause()
    protected boolean resumed;
    // handler to be used when posting messages
    protected Handler handler;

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
        // Because this list is its own, OblafenActivity.indexOfActivity never matches a preference
        // screen.
        addActivity( this );
        StyleHelper.applyWindowStyle( getWindow() );
        // This registration is withdrawn in onStart.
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
    	// Pairs with addActivity in onCreate on this class's list.
    	removeActivity( this );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStop()
    {
    	super.onStop();
    	// A newer activity may already be current; the current activity is cleared only while it
    	// is still this one.
    	if( UIController.getCurrentActivity() == this )
    		UIController.setCurrentActivity( null, null );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStart()
    {
    	// A new Handler on the calling thread's looper each start; the field is protected here
    	// rather than public.
    	handler = new Handler();
    	UIController.setCurrentActivity( this, handler );
    	OblafenController.getInstance().setIdle( false );
    	// Withdraws the onCreate registration without checking finishing.
    	getPortal().unregister( this );
        super.onStart();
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
    	// onComplete() runs on each resume for ActionCallback subclasses.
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
    	// Cleared before super.onPause, so the resumed flag is false during the pause handling.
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
		// Other keys go to PreferenceActivity; exceptions propagate.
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
		Log.log( "OblafenActivity: finishImmediately: ", getClass().getName() );
		// The flag is set before finish(), so checks made afterwards see the activity as closing.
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

	/**
	 * ActivityCallbacks gives onDisplayReady no default, so this empty body is required.
	 */
	@Override
	public void onDisplayReady() {
		// DO NOTHING
	}
}
