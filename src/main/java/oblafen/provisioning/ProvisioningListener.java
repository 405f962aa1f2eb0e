package oblafen.provisioning;

/**
 * Events of device provisioning and SMS (OTP) provisioning.
 */
public interface ProvisioningListener
{
    void onDeviceFound();

    void onProvisioningRequestReceived(ProvisioningDevice device);

    void onProvisioningRequestCanceled(ProvisioningDevice device);

    void onProvisioningComplete();

    void onProvisioningFailed(int reason);

    void onSMSProvisioningStepChanged(int step);
}
