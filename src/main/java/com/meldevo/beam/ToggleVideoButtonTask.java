/*
 * Sets the video button icon and the visibility of video_layout together, on the UI thread. True
 * gives the add-video icon with the layout hidden; false gives the remove-video icon with the
 * layout shown.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;

import com.meldevo.utils.SafeRunnable;

class ToggleVideoButtonTask extends SafeRunnable {

    final HDVideoCallHandler handler;
    final boolean visible;
    final ImageView button;

    ToggleVideoButtonTask(final HDVideoCallHandler handler, final boolean visible, final ImageView button) {
        this.handler = handler;
        this.visible = visible;
        this.button = button;
    }

    @Override
    public void doRun() {
        if (visible) {
            button.setImageResource(R.drawable.wb_add_video);
            handler.rootView.findViewById(R.id.video_layout)
                    .setVisibility(View.INVISIBLE);
        } else {
            button.setImageResource(R.drawable.wb_remove_video);
            handler.rootView.findViewById(R.id.video_layout)
                    .setVisibility(View.VISIBLE);
        }
    }
}
