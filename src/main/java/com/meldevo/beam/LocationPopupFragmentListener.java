/*
 * Callback a host activity implements so LocationPopupFragment can ask it to close the popup.
 */
package com.meldevo.beam;

public interface LocationPopupFragmentListener {
    void dismiss();
}
