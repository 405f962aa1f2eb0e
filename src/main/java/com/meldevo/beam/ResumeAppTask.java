/*
 * Reconnects the app to its service by calling BeamApp.connectToService with true.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.SafeRunnable;

class ResumeAppTask extends SafeRunnable
{
    @Override
    public void doRun()
    {
        BeamApp.getInstance().connectToService(true);
    }
}
