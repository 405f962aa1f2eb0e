package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.OblafenController;

/**
 * "Yes" of the cancel file dialog: cancels the file transfer and closes the dialog.
 */
class ConfirmCancelFileClickListener implements DialogInterface.OnClickListener
{
    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String fileTransferUri;

    ConfirmCancelFileClickListener(DialerNativeOverlayController$InCallDialogActivity activity, String fileTransferUri)
    {
        this.activity = activity;
        this.fileTransferUri = fileTransferUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            OblafenController.getInstance().getFt2Service().cancel(fileTransferUri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, R.string.filetransfer_cancel_failed, Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
        activity.finish();
    }
}
