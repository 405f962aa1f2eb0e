/*
 * Facebook callback for the social circles screen. On success it schedules
 * SocialCirclesRefreshTask on the shared timer after 100 ms to redraw install and login state.
 * Errors are ignored, and the content object only goes to the superclass.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.utils.TaskScheduler;

class SocialCirclesFacebookListener extends FaceBookCallback
{

    private final SocialCirclesActivity activity;

    public SocialCirclesFacebookListener(FaceBookContent content,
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
        // A fresh task is created on every success, since a TimerTask instance can be scheduled
        // only once.
        TaskScheduler.getTimer().schedule(new
                        SocialCirclesRefreshTask(activity),
                100);
    }
}
