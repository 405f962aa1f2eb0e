/*
 * Callback that a host activity implements so the keypad fragment can request calls.
 */
package com.meldevo.beam;

public interface CallEventListener {
    public void requestCall(PlaceholderFragment instance, String phoneNumber, String activeUri, int callType);
}
