package com.meldevo.portal.android;

import android.content.Context;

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
}
