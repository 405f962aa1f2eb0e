/*
 * The delayed step of ContactListLoadTask2 that ends loading: it clears the loading flag, reveals
 * the list, hides the progress bar, attaches the adapter and hides the list's empty view.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ListView;

import com.meldevo.utils.SafeRunnable;

class ListShowTask extends SafeRunnable {

    final ContactListLoadTask2 task;

    ListShowTask(ContactListLoadTask2 task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.fragment.loading = false;
        final ListView list = task.fragment.getListView();
        list.setVisibility(View.VISIBLE);
        task.fragment.progressBar.setVisibility(View.GONE);
        task.fragment.setListAdapter(task.fragment.adapter);
        list.getEmptyView().setVisibility(View.GONE);
    }

}
