/*
 * Connects MapActivity subclasses to UIController, OblafenController and the application's
 * ActivityRegistry, with the same create, start, resume, stop and destroy steps as the list base,
 * except that onStart always withdraws the registration. ActivityCallbacks gives onDisplayReady no
 * body and this class supplies none, so each concrete subclass must implement it. It keeps no
 * start time and logs no PERF timings.
 */
package com.meldevo.portal.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.google.android.maps.MapActivity;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

/**
 * Map base activity. It is abstract, so subclasses supply MapActivity's abstract members. It
 * shares OblafenActivity's name list.
 */
public abstract class OblafenMapActivity extends MapActivity implements ActivityCallbacks
{
    /**
     * Set by finishImmediately(); onStart here does not consult it.
     */
    protected boolean finishing;
    /**
     * Private; true between onResume and onPause.
     */
    private boolean resumed = false;
    public Handler handler;
    // ---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.log( "Activity: onCreate: ", this );
        super.onCreate( savedInstanceState );
        // The theme comes from getWindowType(), which is GENERIC unless overridden.
        ThemeWrapper.applyActivityTheme(this, getWindowType());
        OblafenActivity.addActivity( this );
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
    public void onPause()
    {
        super.onPause();
        // Cleared after super.onPause, so the resumed flag is still true while the default pause
        // handling runs.
        resumed = false;
        UIController.checkKeyguardRestricted( this );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
    	Log.log( "Activity: onDestroy: ", this );
    	super.onDestroy();
    	// Pairs with the addActivity call in onCreate; without this removal the name would stay
    	// matchable by OblafenActivity.indexOfActivity.
    	OblafenActivity.removeActivity( this );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStop()
    {
    	super.onStop();
    	// A newer activity may already be current when this one stops, so the current activity is
    	// cleared only while it is still this one.
    	if( UIController.getCurrentActivity() == this )
    		UIController.setCurrentActivity( null, null  );
    }
    // ---------------------------------------------------------------------
    @Override
    public void onStart()
    {
    	// A fresh Handler on the calling thread's looper each start, handed to UIController.
    	handler = new Handler();
    	UIController.setCurrentActivity( this, handler );
    	OblafenController.getInstance().setIdle( false );
    	// Unlike the list base, this unregisters even after finishImmediately().
    	getPortal().unregister( this );
        super.onStart();
    }
    // ---------------------------------------------------------------------
    @Override
    public void onResume()
    {
    	super.onResume();
    	resumed = true;
    	// Set again, since another activity may have become current and been cleared while this
    	// one was only paused.
    	UIController.setCurrentActivity( this, handler );
    	// onComplete() runs on each resume for ActionCallback subclasses.
    	if( this instanceof ActionCallback )
    		( ( ActionCallback )this ).onComplete();
    	UIController.updateBackToCallWindow( this, false );
    }
    // ---------------------------------------------------------------------
    @Override
    protected void finalize()
    {
    	try
		{
			// Logged so the collection of this instance shows up next to the name list that
			// addActivity and removeActivity print.
			Log.log( "OblafenActivity: ================ FINALIZE ============== ", this );
			super.finalize();
		}
    	catch (Throwable e)
		{
			// rethrow unchanged although finalize() here declares no checked exceptions
			throw OblafenMapActivity.<RuntimeException>sneakyThrow( e );
		}
    }
    // ---------------------------------------------------------------------
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
    	// The cast to T is unchecked and erased, so no check is performed and the original
    	// Throwable, checked or not, is thrown unchanged. The RuntimeException return type only
    	// lets callers write throw sneakyThrow(e); no value is ever returned.
    	throw ( T )thrown;
    }
	// ---------------------------------------------------------------------
	public void onBuddiesUpdated( Buddy[] buddies )
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public void onRefresh()
	{
	}
	// ---------------------------------------------------------------------
	public void onWatchersUpdated( Watcher[] watchers )
	{
		// Default implementation does nothing.
	}
	// ---------------------------------------------------------------------
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		// The search key is reported handled on down and up, so the default handling does not
		// receive it.
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
			return super.onKeyDown( keyCode, event );
	}
	// ---------------------------------------------------------------------
	public boolean onKeyUp( int keyCode , KeyEvent event )
	{
		// Other keys go to MapActivity; exceptions propagate.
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
		finishing = true;
		finish();
	}
	// ---------------------------------------------------------------------
	public Context getContext()
	{
		return this;
	}
	// ---------------------------------------------------------------------
	public ActivityRegistry getPortal()
	{
		// Throws ClassCastException if the application object does not implement ActivityRegistry.
		return ( ActivityRegistry )getApplicationContext();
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

	/**
	 * Read once in onCreate to choose the theme.
	 */
	public WindowType getWindowType() {
		return WindowType.GENERIC;
	}
}
