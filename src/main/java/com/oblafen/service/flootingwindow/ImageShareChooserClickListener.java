package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

import com.meldevo.beam.FileTransferActivity;

import java.util.ArrayList;

import oblafen.Uri;

/**
 * The image source picked in the chooser: item 0 takes a picture with the camera, item 1 picks
 * one from the gallery; the transfer to the remote party starts from there.
 */
class ImageShareChooserClickListener implements DialogInterface.OnClickListener
{
    final DialerNativeOverlayController$ShowSendImageShareActiviy activity;
    final String remoteUri;

    ImageShareChooserClickListener(DialerNativeOverlayController$ShowSendImageShareActiviy activity,
            String remoteUri)
    {
        this.activity = activity;
        this.remoteUri = remoteUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Same source codes as the chat image share picker: 4 camera, 1 gallery.
        int imageSource = (which == 0) ? 4 : 1;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(new Uri(remoteUri));
        FileTransferActivity.startTransferDefault(activity, uris, imageSource);
        dialog.dismiss();
        activity.finish();
    }
}
