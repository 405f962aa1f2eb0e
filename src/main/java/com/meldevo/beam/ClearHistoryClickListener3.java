/*
 * Confirm handler for clearing call history. It deletes the local user's call history through the
 * content resolver, empties the list adapter if there is one, then schedules a refresh and updates
 * the missed-call badge.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.history.HistoryHandler;

class ClearHistoryClickListener3 implements DialogInterface.OnClickListener {

    final KeypadScreenFragment owner;

    ClearHistoryClickListener3(KeypadScreenFragment t) {
        this.owner = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String meUri = OblafenController.getInstance().getLocalUserUri();
            HistoryHandler.deleteCallHistory(owner.getActivity().getContentResolver(), meUri);
            if (owner.recentCallAdapter != null) {
                owner.recentCallAdapter.clear();
            }

            owner.scheduleRefresh();
            owner.refreshMissedBadge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
