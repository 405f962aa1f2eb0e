/*
 * Handles the Retry button of a provisioning error dialog. The Oblafen client and the connector
 * are checked for null separately, so either step can run alone. Only the connector step tells the
 * activity that a retry started. An exception in the first step skips the second, because both
 * share one catch.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.QuickServiceInit;
import com.meldevo.portal.controllers.OblafenController;
import oblafen.OblafenClient;

/**
 * Retry button: it triggers reprovisioning on the Oblafen client when present, then retries
 * provisioning through the connector.
 */
class ProvisioningRetryClickListener implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    ProvisioningRetryClickListener(SignInErrorDialogTask dialog)
    {
        this.dialog = dialog;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            OblafenClient oblafenClient = OblafenController.getOblafenClient();
            if (oblafenClient != null)
            {
                oblafenClient.reProvisioning();
            }

            // A null connector means no provisioning retry, and the activity is not notified.
            final QuickServiceInit connector = BeamApp.getInstance().getConnector();
            if (connector != null)
            {
                connector.getImsSdk().retryProvisioning();
                // onRetryStarted follows only a retryProvisioning call that returned normally.
                this.dialog.activity.onRetryStarted();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
