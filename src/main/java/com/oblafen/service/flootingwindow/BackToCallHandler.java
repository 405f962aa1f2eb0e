/*
 * Holds the given BackToCallWindow and implements FloatingWindowMarker; it has no behaviour of its
 * own.
 */
package com.oblafen.service.flootingwindow;

class BackToCallHandler implements FloatingWindowMarker
{
    final BackToCallWindow backToCallWindow;

    BackToCallHandler(BackToCallWindow backToCallWindow)
    {
        this.backToCallWindow = backToCallWindow;
    }
}
