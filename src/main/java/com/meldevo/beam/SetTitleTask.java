/*
 * Sets the loaded snippet as the row's message text; ChatTitleUpdater posts it so it runs on the
 * view's thread.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SetTitleTask extends SafeRunnable {
    final ChatTitleUpdater owner;
    final Object title;

    SetTitleTask(ChatTitleUpdater owner, Object title) {
        this.owner = owner;
        this.title = title;
    }

    @Override
    public void doRun() {
        owner.rowHolderRef.messageView.setText((String) title);
    }
}
