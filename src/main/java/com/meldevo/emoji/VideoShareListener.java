/*
 * Callback to which the handler reports the phase (0 to 3), the share states and error messages.
 */
package com.meldevo.emoji;

public interface VideoShareListener {

    void onStateChanged(int phase, int stateInvite, int stateOutgoing);

    void showError(String string);

}
