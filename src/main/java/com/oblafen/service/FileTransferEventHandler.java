/*
 * Turns oblafen file-transfer callbacks into broadcasts through bridge. An incoming transfer is
 * announced by its session id. A successful completion is classed as outgoing or incoming by
 * asking the ft2 FileTransferService for the transfer's info, and the matching COMPLETED action is
 * broadcast. Failed completions and the other callbacks send nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;

class FileTransferEventHandler implements FileTransferListener {

    final IntentNotificationHandler bridge;

    FileTransferEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onFileTransferStateChanged(String ftId) {

    }

    @Override
    public void onFileTransferProgress(String ftId, double progress) {

    }

    @Override
    public void onIncomingFileTransfer(String sessionId){
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.im.INCOMING_FT_SESSION");
        intent.putExtra("session_id", sessionId);
        bridge.broadcastIntent(intent);
    }
    
    @Override
    public void onFileTransferComplete(String ftId, boolean isSucessful, int errorCode)
    {
        try
        {
            Log.log("IntentNotificationHandler : onFileTransferComplete ftId=", ftId, ", isSucessful=", isSucessful, ", errorCode=", errorCode);
            // Unsuccessful completions are only logged, and errorCode is never broadcast.
            if(isSucessful)
            {
                OblafenClient client = OblafenController.getClientImpl();
                // Without a client the completion is dropped silently.
                if(null != client)
                {
                    FileTransferService ftService=(FileTransferService) client.getService("ft2");
                    // Any exception here, such as a missing ft2 service or a null info for this
                    // ftId, is caught below and printed, and no broadcast goes out.
                    if(ftService.getFileTransferInfo(ftId).isOutgoing)
                    {
                        Intent intent = new Intent();
                        intent.setAction("com.oblafen.service.im.OUTGOING_FT_COMPLETED");
                        // The ftId travels under the session_id key, the same key the
                        // incoming-transfer intent uses.
                        intent.putExtra("session_id", ftId);
                        bridge.broadcastIntent(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.oblafen.service.im.INCOMING_FT_COMPLETED");
                        intent.putExtra("session_id", ftId);
                        bridge.broadcastIntent(intent);  
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }        
    }

    @Override
    public void onFileTransferFailed(String ftId) {

    }
    
    @Override
    public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
    	
    }

    @Override
    public void onLocationPullReceived(String fileTransferSessionId, String pullRequestId) {

    }
}
