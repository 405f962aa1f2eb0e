package com.meldevo.beam;

/**
 * The screen that hosts an incoming-call fragment: the fragment asks it to close once the call
 * is answered, declined or gone.
 */
public interface IncomingCallListener {
    void closeScreen();
}
