/*
 * Callbacks for a change of dialer slot and for tab selection and deselection.
 */
package com.meldevo.beam;

public interface TabSelectionListener {
    void onSlotChanged(int slot);
    void onTabSelected(DialerTabFragment.CompatTab tab);
    void onTabDeselected(DialerTabFragment.CompatTab tab);
}
