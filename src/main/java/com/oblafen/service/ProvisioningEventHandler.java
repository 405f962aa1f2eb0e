/*
 * Reports provisioning progress as INCOMING_PROVISION broadcasts, told apart by the action extra:
 * "found" for a discovered device, "new_request" for a received request, and "result" for the
 * outcome. The result is "complete" or "failed", and a failure also carries its error code as
 * reason. Cancelled requests and SMS step changes send nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;

class ProvisioningEventHandler implements ProvisioningListener {

    final IntentNotificationHandler bridge;

    ProvisioningEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onDeviceFound() {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
        intent.putExtra("action", "found");
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onProvisioningComplete() {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
        intent.putExtra("action", "result");
        intent.putExtra("result", "complete");
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) {
    }

    @Override
    public void onProvisioningFailed(int errorCode) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
        intent.putExtra("action", "result");
        intent.putExtra("result", "failed");
        intent.putExtra("reason", errorCode);
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) {
        // The device description is only logged; the broadcast itself carries no device details.
        Log.log("IntentNotificationHandler" , " onProvisioningRequestReceived : ", device.getDescription());

        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
        intent.putExtra("action", "new_request");
        bridge.broadcastIntent(intent);
    }

	@Override
	public void onSMSProvisioningStepChanged(int step) {
	}
}
