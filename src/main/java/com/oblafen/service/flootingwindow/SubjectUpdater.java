/*
 * Shows the call subject in the incoming window and sets initialized. A null or empty subject
 * hides the subject area and leaves initialized as it was, so on its own it doesn't keep the
 * window open.
 */
package com.oblafen.service.flootingwindow;

import android.text.TextUtils;
import android.view.View;

class SubjectUpdater implements Runnable
{
    final String subject;
    final EnrichedCallInfoRefresher refresher;

    SubjectUpdater(EnrichedCallInfoRefresher refresher, String subject)
    {
        this.refresher = refresher;
        this.subject = subject;
    }

    public void run()
    {
        if (!TextUtils.isEmpty(this.subject))
        {
            this.refresher.window.subjectText.setText(this.subject);
            this.refresher.window.subjectArea.setVisibility(View.VISIBLE);
            this.refresher.window.initialized = true;
        }
        else
        {
            this.refresher.window.subjectArea.setVisibility(View.GONE);
        }
    }
}
