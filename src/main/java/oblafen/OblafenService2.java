/*
 * Declares the operations for binding to and unbinding from a service with a listener, stopping
 * it, triggering and retrying registration and provisioning, and checking readiness and
 * provisioning. It also obtains the client and reads fault ids, fault info, error texts and debug
 * codes for provisioning, registration and startup, plus the client version.
 */
package oblafen;

import android.content.Context;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

/**
 * Binding facade for the service. getServiceState and getOblafenClient can throw RemoteException
 * because they are remote calls.
 */
public interface OblafenService2
{
    void bindToService(Context context, OblafenServiceListener listener);

    void stopService(Context context);
    void unbind(Context context);

    boolean triggerRegistration();

    boolean triggerUnregistration();
    
    void retryRegistration();
    
    void retryProvisioning();

    int getServiceState() throws RemoteException;

    boolean isServiceReady();
    
    OblafenClient getOblafenClient() throws RemoteException;
    
    boolean isProvisioned();
    
    String getProvisioningErrorTitle();

    String getProvisioningErrorMessage();
    
    String getProvisioningFaultInfo();

    int getProvisioningFaultId();

    int getRegistrationDebugErrorCode();

    int getProvisioningDebugErrorCode();

    int getRegistrationFaultId();

    String getRegistrationFaultInfo();
    
    int getStartupFaultId();

    String getStartupFaultInfo();
    
    ClientVersion getClientVersion();
}
