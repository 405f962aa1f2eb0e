package com.meldevo.portal.android;

import android.content.Context;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * Callbacks implemented by the application's activity base classes.
 * The activities register themselves with the {@link ActivityRegistry}.
 */
public interface ActivityCallbacks
{
	// --------------------------------------------------------------------
	void onNetworkChanged();
	// --------------------------------------------------------------------
	void onErrorReported( int aErrorID, String aErrorText );
	// --------------------------------------------------------------------
	boolean isLocked();
	// --------------------------------------------------------------------
	boolean supportsSwipe();
	// --------------------------------------------------------------------
	Context getContext();
	// --------------------------------------------------------------------
	void finishImmediately();
	// --------------------------------------------------------------------
	int getDefaultMode();
	// --------------------------------------------------------------------
	boolean isResumed();
	// --------------------------------------------------------------------
	void onDisplayReady();
	// --------------------------------------------------------------------
	/**
	 * Capabilities of the user (isMyself) or of a contact changed: uri holds the new ones,
	 * serviceCaps the previous ones. The listener manager hands it to the screen in front; the
	 * activity base classes do nothing with it.
	 */
	default void onServiceCapsUpdated( boolean isMyself, Uri uri, int serviceCaps ) {}
	// --------------------------------------------------------------------
	/**
	 * The presence of buddies changed. The listener manager hands it to the screen in front; the
	 * activity base classes do nothing with it.
	 */
	default void onBuddiesUpdated( Buddy[] buddies ) {}
}
