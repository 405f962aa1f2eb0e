/*
 * Shows the caller's importance as a colored label, and hides the label when importance is null or
 * 0.
 */
package com.meldevo.beam;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import oblafen.history.EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject;

class ShowImportanceRunnable implements Runnable {
    final EnrichedCallRefresher outer;
    final EnrichedCallObject callObject;
    
    ShowImportanceRunnable(EnrichedCallRefresher outer, EnrichedCallObject callObject) {
        this.outer = outer;
        this.callObject = callObject;
    }
    
    @Override
    public void run() {
        final Integer importance = callObject.importance;
        if (importance != null) {
            // Show importance
            String[] importanceTexts = outer.activity.getResources().getStringArray(R.array.caller_priority);
            // The string array is indexed by importance plus one, so -1, 0 and 1 read entries 0, 1
            // and 2.
            String text = importanceTexts[importance.intValue() + 1];
            outer.activity.priorityView.setText(text);
            outer.activity.priorityView.setVisibility(View.VISIBLE);
            // For 1 and -1, the current layer of the label background is cast to GradientDrawable
            // and recolored. For 0 the text is set but the label is hidden again.
            if (importance.intValue() == 1) {
                ((GradientDrawable) outer.activity.priorityView.getBackground().getCurrent()).setColor(outer.activity.getResources().getColor(R.color.enriched_call_incoming_importance_important_color));
            } else if (importance.intValue() == -1) {
                ((GradientDrawable) outer.activity.priorityView.getBackground().getCurrent()).setColor(outer.activity.getResources().getColor(R.color.enriched_call_incoming_importance_low_color));
            } else if (importance.intValue() == 0) {
                outer.activity.priorityView.setVisibility(View.GONE);
            }
        } else {
            outer.activity.priorityView.setVisibility(View.GONE);
        }        
    }
}
