/*
 * Runnable that the keypad's onComplete posts to the UI handler; when it runs, it logs and then
 * refreshes the back-to-call bar for the fragment's activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class KeypadRefreshTask extends SafeRunnable {
    final PlaceholderFragment keypadFragment;

    KeypadRefreshTask(PlaceholderFragment keypad) {
        keypadFragment = keypad;
    }

    @Override
    public void doRun() {
        Log.debug("KeypadScreen: onCallRefreshEvent: ");
        com.meldevo.beam.TimeFormatter.refreshBackToCallBar(keypadFragment.getActivity(), keypadFragment);
    }
}
