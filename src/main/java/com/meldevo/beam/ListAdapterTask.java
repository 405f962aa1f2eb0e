/*
 * Attaches ContactPickerFragment2's current adapter to its list. ContactListLoadTask2 posts it
 * when no delayed reveal is needed.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ListAdapterTask extends SafeRunnable {

    final ContactListLoadTask2 task;

    ListAdapterTask(ContactListLoadTask2 task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.fragment.setListAdapter(task.fragment.adapter);
    }

}
