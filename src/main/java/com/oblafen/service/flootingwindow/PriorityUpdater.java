/*
 * Shows the caller priority label from the call object. A null priority hides it; 1 and -1 show a
 * coloured label and set initialized. A 0 sets the text but then hides it, without setting
 * initialized.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

import com.meldevo.beam.R;

import oblafen.history.EnrichedCallTable;

class PriorityUpdater implements java.lang.Runnable
{
    final EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject callObject;
    final EnrichedCallInfoRefresher refresher;


    PriorityUpdater(EnrichedCallInfoRefresher refresher, EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject callObject)
    {
        this.refresher = refresher;
        this.callObject = callObject;
    }

    public void run()
    {
        Integer priorityValue = this.callObject.priority;
        if (priorityValue != null)
        {
            // Priority ranges from -1 to 1; the array starts at index 0
            String priorityText = this.refresher.window.getResources().getStringArray(R.array.caller_priority)[(priorityValue + 1)];
            this.refresher.window.priorityText.setText(priorityText);
            this.refresher.window.priorityText.setVisibility(View.VISIBLE);
            if (priorityValue == 1)
            {
                this.refresher.window.priorityText.setBackgroundColor(this.refresher.window.getResources().getColor(R.color.enriched_call_incoming_importance_important_color));
                this.refresher.window.initialized = true;
            }
            else if (priorityValue == -1)
            {
                this.refresher.window.priorityText.setBackgroundColor(this.refresher.window.getResources().getColor(R.color.enriched_call_incoming_importance_low_color));
                this.refresher.window.initialized = true;
            }
            else
            {
                // Neutral priority counts as nothing shown, so on its own it lets the fallback
                // close the window.
                this.refresher.window.priorityText.setVisibility(View.GONE);
            }
        }
        else
        {
            this.refresher.window.priorityText.setVisibility(View.GONE);
        }
    }
}
