/*
 * UI-thread step that shows the loading message in the keypad screen's empty-list text while
 * history loads. Any failure, such as the screen having no view yet, is printed and ignored.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

class LoadingTextRunnable implements Runnable {
    final CallHistoryLoadTask owner;

    LoadingTextRunnable(CallHistoryLoadTask t) {
        this.owner = t;
    }

    @Override
    public void run() {
        try {
            View rootView = owner.owner.getView();
            TextView emptyText = (TextView) rootView.findViewById(R.id.keypad_empty_list_text);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.dialog_loading);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
