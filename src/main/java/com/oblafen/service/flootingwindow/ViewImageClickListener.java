package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * "View" of the received image dialog: opens the image in the gallery and closes the dialog.
 */
class ViewImageClickListener implements DialogInterface.OnClickListener
{
    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String filepath;
    final String fileTransferUri;

    ViewImageClickListener(DialerNativeOverlayController$InCallDialogActivity activity, String filepath, String fileTransferUri)
    {
        this.activity = activity;
        this.filepath = filepath;
        this.fileTransferUri = fileTransferUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filepath)), "image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        dialog.dismiss();
        activity.finish();
    }
}
