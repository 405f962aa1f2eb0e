package com.oblafen.service;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * This class is used to check the connection status of our service after a delay, and notify UI if
 * service is still reconnecting.
 * 
 */
class ConnectionCheckTask extends TimerTask {
    final StatusBarHelper owner;
    ConnectionCheckTask(StatusBarHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            int connectionState = OblafenController.getClientImpl().getConnectionState();
            Log.logDebug("StatusBarHandler: timerTask connectionState=", connectionState,
                         ", currentShowServiceNotificationStatusValue=", owner.showServiceNotification);

            // 6: reconnecting
            if(connectionState == 6) {

                owner.disconnectedMode = true; //this will update the status text to reconnecting

                if (owner.showServiceNotification) {
                    // Replace status bar notification
                    owner.refreshNotification();
                } 
                else {
                    // Show separate reconnecting notification if service notification is not visible
                    owner.notifyReconnectingIssue();
                }
            } else {
                // Any other state means the connection recovered, so later refreshes use the short
                // text again.
                owner.disconnectedMode = false;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
