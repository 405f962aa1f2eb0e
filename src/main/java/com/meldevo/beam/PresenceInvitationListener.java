/*
 * Callback the hosting activity implements to learn that the invitation screen should close.
 */
package com.meldevo.beam;

public interface PresenceInvitationListener
{
    void onInvitationDismissed();
}
