package android.aidl.nexos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldevo.utils.Log;
import com.oblafen.service.OblafenService;

import oblafen.OblafenClient;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;
import oblafen.utils.ClientVersion;

/**
 * The app's side of the service: starts and binds OblafenService with the "com.oblafen.service"
 * action, and once connected answers every query through the service's INexosServiceBinder.
 * Before the connection, or after it is lost, queries give the idle answers (state 0, nothing
 * provisioned, no client).
 */
public class NexosImsSDKImpl implements OblafenService2, ServiceConnection {

    static final String ACTION_SERVICE = "com.oblafen.service";

    private OblafenServiceListener listener;
    private INexosServiceBinder binder;
    private boolean bound;

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent(context, OblafenService.class);
        intent.setAction(ACTION_SERVICE);
        return intent;
    }

    @Override
    public void bindToService(Context context, OblafenServiceListener listener) {
        Log.log("NexosImsSDKImpl: bindToService");
        this.listener = listener;
        Intent intent = serviceIntent(context);
        // Started as well as bound, so the service outlives the binding until stopService.
        context.startService(intent);
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        Log.log("NexosImsSDKImpl: bindToService: bound=", bound);
    }

    @Override
    public void unbind(Context context) {
        Log.log("NexosImsSDKImpl: unbind");
        INexosServiceBinder b = binder;
        if (b != null) {
            b.removeListener(listener);
        }
        binder = null;
        if (bound) {
            bound = false;
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopService(Context context) {
        Log.log("NexosImsSDKImpl: stopService");
        context.stopService(serviceIntent(context));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.log("NexosImsSDKImpl: onServiceConnected: service=", service);
        if (!(service instanceof INexosServiceBinder)) {
            return;
        }
        binder = (INexosServiceBinder) service;
        binder.addListener(listener);
        if (listener != null) {
            listener.onOblafenImsSDKConnected(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.log("NexosImsSDKImpl: onServiceDisconnected");
        binder = null;
        if (listener != null) {
            listener.onOblafenImsSDKDisconnected();
        }
    }

    @Override
    public boolean triggerRegistration() {
        INexosServiceBinder b = binder;
        return b != null && b.triggerRegistration();
    }

    @Override
    public boolean triggerUnregistration() {
        INexosServiceBinder b = binder;
        return b != null && b.triggerUnregistration();
    }

    @Override
    public void retryRegistration() {
        INexosServiceBinder b = binder;
        if (b != null) b.retryRegistration();
    }

    @Override
    public void retryProvisioning() {
        INexosServiceBinder b = binder;
        if (b != null) b.retryProvisioning();
    }

    @Override
    public int getServiceState() {
        INexosServiceBinder b = binder;
        return b == null ? 0 : b.getServiceState();
    }

    @Override
    public boolean isServiceReady() {
        INexosServiceBinder b = binder;
        return b != null && b.isServiceReady();
    }

    @Override
    public OblafenClient getOblafenClient() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getOblafenClient();
    }

    @Override
    public boolean isProvisioned() {
        INexosServiceBinder b = binder;
        return b != null && b.isProvisioned();
    }

    @Override
    public String getProvisioningErrorTitle() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getProvisioningErrorTitle();
    }

    @Override
    public String getProvisioningErrorMessage() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getProvisioningErrorMessage();
    }

    @Override
    public String getProvisioningFaultInfo() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getProvisioningFaultInfo();
    }

    @Override
    public int getProvisioningFaultId() {
        INexosServiceBinder b = binder;
        return b == null ? 0 : b.getProvisioningFaultId();
    }

    @Override
    public int getRegistrationDebugErrorCode() {
        INexosServiceBinder b = binder;
        return b == null ? 0 : b.getRegistrationDebugErrorCode();
    }

    @Override
    public int getProvisioningDebugErrorCode() {
        INexosServiceBinder b = binder;
        return b == null ? 0 : b.getProvisioningDebugErrorCode();
    }

    @Override
    public int getRegistrationFaultId() {
        INexosServiceBinder b = binder;
        return b == null ? 0 : b.getRegistrationFaultId();
    }

    @Override
    public String getRegistrationFaultInfo() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getRegistrationFaultInfo();
    }

    @Override
    public int getStartupFaultId() {
        INexosServiceBinder b = binder;
        return b == null ? 0 : b.getStartupFaultId();
    }

    @Override
    public String getStartupFaultInfo() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getStartupFaultInfo();
    }

    @Override
    public ClientVersion getClientVersion() {
        INexosServiceBinder b = binder;
        return b == null ? null : b.getClientVersion();
    }
}
