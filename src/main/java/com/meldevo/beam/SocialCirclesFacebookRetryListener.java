/*
 * Retry-flow Facebook callback whose behaviour matches SocialCirclesFacebookListener. Success
 * schedules a SocialCirclesRefreshTask on the shared timer after 100 ms, and errors are dropped.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.utils.TaskScheduler;

class SocialCirclesFacebookRetryListener extends FaceBookCallback
{
    private final SocialCirclesActivity activity;

    public SocialCirclesFacebookRetryListener(FaceBookContent content,
                                              SocialCirclesActivity activity)
    {
        super(content);
        this.activity = activity;
    }

    @Override
    public void onError(String error)
    {

    }

    @Override
    public void onSuccess(Bundle values)
    {
        // A new TimerTask each time, because java.util.Timer rejects rescheduling the same task
        // instance.
        TaskScheduler.getTimer().schedule(new
                        SocialCirclesRefreshTask(activity),
                100);
    }
}
