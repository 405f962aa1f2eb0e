package com.meldevo.beam;

/**
 * The dialer's tabs; each ordinal is the tab's position in the pager and each name its tag.
 */
public enum DialerTab {
    PERSONAL,
    BUSINESS0,
    BUSINESS1
}
