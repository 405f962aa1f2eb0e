package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.EnrichedCallDetailActivity;

/**
 * Opens enriched call details for the entry captured when the row was bound, not the row's current
 * item.
 */
class RecentCallAdapter$1
        implements android.view.View.OnClickListener {

    @Override
    public void onClick(View v) {
        adapter.context.startActivity(EnrichedCallDetailActivity.createIntent(adapter.context, clickedEntry));
    }

    final RecentCallAdapter adapter;
    final CallLogHistoryEntry entry;
    private final CallLogHistoryEntry clickedEntry;

    RecentCallAdapter$1(RecentCallAdapter adapter, CallLogHistoryEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
        clickedEntry = entry;
    }
}
