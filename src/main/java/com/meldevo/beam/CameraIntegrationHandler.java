/*
 * Handler bound to the looper of the thread that creates it; every message it receives dismisses
 * the activity's progress dialog if one exists, whatever the message holds.
 */
package com.meldevo.beam;

import android.os.Handler;
import android.os.Message;

class CameraIntegrationHandler extends Handler
{
    final CameraIntegrationActivity activity;

    CameraIntegrationHandler(CameraIntegrationActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
