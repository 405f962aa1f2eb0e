package oblafen.provisioning;

/**
 * Provisioning of this client: SMS provisioning (the stack asks for the one-time code sent by
 * SMS) and requests of other devices to be provisioned with this account. Events go to
 * ProvisioningListener.
 */
public interface ProvisioningManager
{
    void addListener(ProvisioningListener listener);

    void removeListener(ProvisioningListener listener);

    /**
     * The SMS provisioning step the stack is in.
     */
    int getSMSProvisioningStep();

    /**
     * Names of the countries the user picks from when entering the phone number.
     */
    String[] getCountyNames();

    /**
     * Calling codes of those countries, in the same order.
     */
    String[] getCountryCodes();

    /**
     * Hands the phone number the stack asked for to it; the code SMS is sent to it.
     */
    void supplySMSProvisioningNumber(String countryCode, String number);

    /**
     * Hands the code read from the provisioning SMS to the stack.
     */
    void supplySMSProvisioningOTP(String otp);

    /**
     * The pending request of another device, or null.
     */
    ProvisioningDevice getProvisioningRequest();

    void acceptProvisioningRequest(ProvisioningDevice device);

    void rejectProvisioningRequest(ProvisioningDevice device);
}
