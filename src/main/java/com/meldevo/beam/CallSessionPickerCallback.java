/*
 * Type for objects registered as the session picker's listener.
 */
package com.meldevo.beam;

public interface CallSessionPickerCallback {
}
