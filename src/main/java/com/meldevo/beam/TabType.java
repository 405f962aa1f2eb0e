/*
 * Three tab kinds: the phone keypad, recent calls and settings.
 */
package com.meldevo.beam;

public enum TabType {

    TAB_PHONE,
    TAB_RECENT_CALL,
    TAB_SETTINGS
}
