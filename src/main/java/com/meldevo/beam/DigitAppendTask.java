/*
 * UI-thread step that appends one typed digit to the keypad number display, redraws the display
 * and enables the erase button now that there is text.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DigitAppendTask extends SafeRunnable {
    final KeypadScreenFragment owner;
    final char digit;

    DigitAppendTask(KeypadScreenFragment screen, char c) {
        this.owner = screen;
        this.digit = c;
    }

    @Override
    public void doRun() {
        owner.numberDisplay.append("" + digit);
        owner.numberDisplay.invalidate();
        owner.eraseButton.setEnabled(true);
    }
}
