/*
 * Touch handler for ContactPickerFragment2's side index. It stores each event's Y position as
 * scrollOffset, asks the fragment to scroll to match, and consumes every touch event.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

class ContactTouchListener implements View.OnTouchListener {

    final ContactPickerFragment2 fragment;

    ContactTouchListener(ContactPickerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        fragment.scrollOffset = motionEvent.getY();
        fragment.updateSideIndexScroll();
        return true;
    }

}
