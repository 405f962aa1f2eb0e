/*
 * Binds a CallSessionPickerCallback to the VoiceCallFragment it is constructed with.
 */
package com.meldevo.beam;

/* package */ class VoiceCallFragmentListener implements CallSessionPickerCallback {
    final VoiceCallFragment fragment;

    VoiceCallFragmentListener(VoiceCallFragment fragment) {
        this.fragment= fragment;
    }
}
