/*
 * Reloads the contact card avatar with refreshAvatar(true) and logs the elapsed milliseconds
 * measured around that call.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ReloadAvatarTask extends SafeRunnable {
    final ContactCardFragment fragment;

    ReloadAvatarTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        long t = System.currentTimeMillis();
        this.fragment.refreshAvatar(true);
        Log.logDebug("ContactCardFragment", ": reloadAvatar PERF: ", Long.valueOf(System.currentTimeMillis() - t));
    }
}
