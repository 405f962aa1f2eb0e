package android.aidl.nexos;

import android.os.Binder;

import com.oblafen.service.OblafenApiController;
import com.oblafen.service.OblafenService;
import com.oblafen.service.controller.OblafenController;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;
import oblafen.utils.ClientVersion;

/**
 * The binder OblafenService hands to clients of the same process. Queries go to the current
 * OblafenApiController (which the service replaces on every start), and the controller's service
 * callbacks are handed on to every client listener added here. The controller gets this binder
 * through setServiceBinder, and a client listener added here registers the binder with the
 * controller of the moment as well.
 */
public class INexosServiceBinder extends Binder implements OblafenServiceListener,
        com.oblafen.service.OblafenServiceListener {

    private final OblafenService service;

    /**
     * Client listeners, guarded by this object's monitor; each is held once.
     */
    private final ArrayList listeners = new ArrayList(2);

    public INexosServiceBinder(OblafenService service) {
        this.service = service;
    }

    public OblafenService getService() {
        return service;
    }

    private static OblafenApiController controller() {
        return OblafenApiController.getInstance();
    }

    public synchronized void addListener(OblafenServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        OblafenApiController controller = controller();
        if (controller != null) {
            controller.addListener(this);
        }
    }

    public synchronized void removeListener(OblafenServiceListener listener) {
        listeners.remove(listener);
    }

    private synchronized OblafenServiceListener[] getListeners() {
        return (OblafenServiceListener[]) listeners.toArray(new OblafenServiceListener[listeners.size()]);
    }

    /**
     * The client of the running service, or null before it has signed in.
     */
    public OblafenClient getOblafenClient() {
        return OblafenController.getClientImpl();
    }

    public int getServiceState() {
        OblafenApiController controller = controller();
        return controller == null ? 0 : controller.getServiceState();
    }

    public boolean isServiceReady() {
        OblafenApiController controller = controller();
        return controller != null && controller.isServiceReady();
    }

    public boolean isProvisioned() {
        OblafenApiController controller = controller();
        return controller != null && controller.isProvisioned();
    }

    public boolean triggerRegistration() {
        OblafenApiController controller = controller();
        return controller != null && controller.triggerRegistration();
    }

    public boolean triggerUnregistration() {
        OblafenApiController controller = controller();
        return controller != null && controller.triggerUnregistration();
    }

    public void retryRegistration() {
        OblafenApiController controller = controller();
        if (controller != null) controller.retryRegistration();
    }

    public void retryProvisioning() {
        OblafenApiController controller = controller();
        if (controller != null) controller.retryProvisioning();
    }

    public String getProvisioningErrorTitle() {
        OblafenApiController controller = controller();
        return controller == null ? null : controller.getProvisioningErrorTitle();
    }

    public String getProvisioningErrorMessage() {
        OblafenApiController controller = controller();
        return controller == null ? null : controller.getProvisioningErrorMessage();
    }

    public String getProvisioningFaultInfo() {
        OblafenApiController controller = controller();
        return controller == null ? null : controller.getProvisioningFaultInfo();
    }

    public int getProvisioningFaultId() {
        OblafenApiController controller = controller();
        return controller == null ? 0 : controller.getProvisioningFaultId();
    }

    public int getRegistrationDebugErrorCode() {
        OblafenApiController controller = controller();
        return controller == null ? 0 : controller.getRegistrationDebugErrorCode();
    }

    public int getProvisioningDebugErrorCode() {
        OblafenApiController controller = controller();
        return controller == null ? 0 : controller.getProvisioningDebugErrorCode();
    }

    public int getRegistrationFaultId() {
        OblafenApiController controller = controller();
        return controller == null ? 0 : controller.getRegistrationFaultId();
    }

    public String getRegistrationFaultInfo() {
        OblafenApiController controller = controller();
        return controller == null ? null : controller.getRegistrationFaultInfo();
    }

    public int getStartupFaultId() {
        OblafenApiController controller = controller();
        return controller == null ? 0 : controller.getStartupFaultId();
    }

    public String getStartupFaultInfo() {
        OblafenApiController controller = controller();
        return controller == null ? null : controller.getStartupFaultInfo();
    }

    public ClientVersion getClientVersion() {
        OblafenApiController controller = controller();
        return controller == null ? null : controller.getClientVersion();
    }

    // Controller callbacks, handed on to the client listeners

    @Override
    public void onOblafenImsSDKConnected(OblafenService2 sdk) {
        // Sent by the client side itself once it holds this binder.
    }

    @Override
    public void onOblafenImsSDKDisconnected() {
        for (OblafenServiceListener l : getListeners()) {
            try {
                l.onOblafenImsSDKDisconnected();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onOblafenServiceFailure(int category, int code, String info) {
        for (OblafenServiceListener l : getListeners()) {
            try {
                l.onOblafenServiceFailure(category, code, info);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onOblafenShutdown() {
        for (OblafenServiceListener l : getListeners()) {
            try {
                l.onOblafenShutdown();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onOblafenServiceStateChanged(int state) {
        for (OblafenServiceListener l : getListeners()) {
            try {
                l.onOblafenServiceStateChanged(state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
