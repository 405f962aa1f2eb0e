/*
 * Positive-button handler for the clear-history confirmation dialog: it deletes the call history
 * stored for the controller's local user URI, using the fragment's activity content resolver.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.history.HistoryHandler;

class ClearHistoryClickListener2 implements android.content.DialogInterface.OnClickListener {
    final PlaceholderFragment keypadFragment;

    ClearHistoryClickListener2(PlaceholderFragment keypadFragment) {
        this.keypadFragment = keypadFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String uri = com.meldevo.portal.controllers.OblafenController.getInstance().getLocalUserUri();
            HistoryHandler.deleteCallHistory(keypadFragment.getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
