/*
 * Passes each video button click to the handler, which starts or ends the call depending on
 * whether it holds a session.
 */
package com.meldevo.beam;

import android.view.View;

class VideoButtonClickListener implements View.OnClickListener {

    final HDVideoCallHandler handler;

    VideoButtonClickListener(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final View v) {
        handler.onButtonClick();
    }
}
