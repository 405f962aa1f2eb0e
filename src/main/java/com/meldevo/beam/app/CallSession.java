/*
 * Holds what PhoneCallListener tracks for one call: the remote URI, flags for uncertain state,
 * overlay and direction, a start time in milliseconds since the epoch, and the IDs of file
 * transfers tied to the call. Transfers that the file transfer service already reports as running
 * when the session is created count as well.
 */
package com.meldevo.beam.app;

import java.io.Serializable;
import java.util.ArrayList;

import com.meldevo.portal.controllers.OblafenController;
import oblafen.Uri;

public class CallSession
	implements Serializable
{

    public Uri uri;
    public boolean uncertain;
    public boolean overlayActive;
    public boolean outgoing;

    public long startTime;

    private final ArrayList ongoingTransfers = new ArrayList(3);

    public CallSession(boolean outGoing)
    {
        this.outgoing = outGoing;
        this.startTime = System.currentTimeMillis();

        String[] activeTransfers = OblafenController.getInstance().getFt2Service().getOngoingFileTransferList();
        for (String transferId : activeTransfers) {
            this.ongoingTransfers.add(transferId);
        }
    }

    public void addOngoingTransfer(String fileOrSessionId)
    {
        this.ongoingTransfers.add(fileOrSessionId);
    }

    public boolean hasOngoingTransfer(String fileOrSessionId)
    {
        return this.ongoingTransfers.contains(fileOrSessionId);
    }

}
