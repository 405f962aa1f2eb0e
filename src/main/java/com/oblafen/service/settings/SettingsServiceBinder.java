package com.oblafen.service.settings;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.oblafen.service.OblafenApiController;
import com.oblafen.service.OblafenService;
import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsController;
import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.config.NetworkConfigLoader;

/**
 * The binder OblafenService hands out for "com.oblafen.service.settings": reads and writes the
 * service settings, reports the service state and its faults, lists the network configurations
 * (accounts), answers end user messages and signs the service in or out.
 */
public class SettingsServiceBinder extends RemoteServiceInterface.Stub {

    /** Service states of OblafenApiController. */
    static final int STATE_SIGNING_IN = 3;

    private final OblafenService service;
    private final String configFile;
    private final Context context;

    public SettingsServiceBinder(OblafenService service, String configFile, Context context) {
        this.service = service;
        this.configFile = configFile;
        this.context = context;
        if (SettingsController.getInstance() == null) {
            SettingsController.init(context);
        }
    }

    private static SettingsController settings() {
        return SettingsController.getInstance();
    }

    @Override
    public String getSetting(String key) throws RemoteException {
        return settings().getSetting(key);
    }

    @Override
    public void setSetting(String key, String value) throws RemoteException {
        Log.logDebug("SettingsServiceBinder: setSetting: key=", key, ", value=", value);
        settings().setSetting(key, value);
        settings().saveSettings();
    }

    /** Takes over the value another process stored for key. */
    @Override
    public void refreshSetting(String key) throws RemoteException {
        Object stored = SettingsController.loadSettings(context).get(key);
        if (stored != null) {
            settings().setSetting(key, (String) stored);
        }
    }

    @Override
    public Map getSettingsMap() throws RemoteException {
        return settings().getAllSettings();
    }

    @Override
    public Map getAllSettings() throws RemoteException {
        return settings().getAllSettings();
    }

    @Override
    public String getDescription(String key) throws RemoteException {
        return SettingsController.getDescription(key);
    }

    @Override
    public String getConfigValue(String key) throws RemoteException {
        OblafenClientImpl client = OblafenController.getClientImpl();
        return client == null ? settings().getSetting(key) : client.getConfig(key);
    }

    /**
     * Stores whether RCS may run while roaming on Wi-Fi (allowed) and in any network (always). A
     * registered client in a roaming network it may no longer use is taken down; an allowed one is
     * registered again if roaming had stopped it.
     */
    @Override
    public void setRoamingAllowed(boolean allowed, boolean always) throws RemoteException {
        settings().setSetting("ALLOW_RCS_IN_ROAMING", String.valueOf(allowed));
        settings().setSetting("ALLOW_RCS_IN_ROAMING_ALWAYS", String.valueOf(always));
        settings().saveSettings();
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean roaming = tm != null && tm.isNetworkRoaming();
        if (roaming && !always) {
            controller.onRoamingWhenNotAllowed();
        }
        else {
            controller.registerIfRequired();
        }
    }

    @Override
    public void setRcsEnabled(boolean enabled, String reason) throws RemoteException {
        Log.log("SettingsServiceBinder: setRcsEnabled: enabled=", enabled, ", reason=", reason);
        settings().setSetting("RCS_SERVICE_ENABLED", String.valueOf(enabled));
        settings().saveSettings();
        connect(enabled, enabled);
    }

    /** Signs the running service in; true when a sign-in was started. */
    @Override
    public boolean enableRcs() throws RemoteException {
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            service.startSession(true);
            return true;
        }
        return controller.triggerRegistration();
    }

    /** Signs the running service out; true when it was signed in. */
    @Override
    public boolean disableRcs() throws RemoteException {
        OblafenApiController controller = OblafenApiController.getInstance();
        return controller != null && controller.triggerUnregistration();
    }

    @Override
    public int getServiceState() throws RemoteException {
        OblafenApiController controller = OblafenApiController.getInstance();
        return controller == null ? 0 : controller.getServiceState();
    }

    /** The fault of the step that failed last: sign-in, else provisioning, else startup. */
    @Override
    public int getErrorCode() throws RemoteException {
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            return 0;
        }
        if (controller.getRegistrationFaultId() != 0) {
            return controller.getRegistrationFaultId();
        }
        if (controller.getProvisioningFaultId() != 0) {
            return controller.getProvisioningFaultId();
        }
        return controller.getStartupFaultId();
    }

    @Override
    public String getErrorMessage() throws RemoteException {
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            return null;
        }
        if (controller.getRegistrationFaultId() != 0) {
            return controller.getRegistrationFaultInfo();
        }
        if (controller.getProvisioningFaultId() != 0) {
            return controller.getProvisioningFaultInfo();
        }
        return controller.getStartupFaultInfo();
    }

    @Override
    public boolean isRegistering() throws RemoteException {
        return getServiceState() == STATE_SIGNING_IN;
    }

    @Override
    public Map getServiceInfo() throws RemoteException {
        HashMap info = new HashMap();
        info.put("state", String.valueOf(getServiceState()));
        info.put("account", getCurrentAccount());
        info.put("RCS_SERVICE_ENABLED", settings().getSetting("RCS_SERVICE_ENABLED"));
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client != null) {
            info.put("uri", client.getLocalUserUri());
            info.put("connection", String.valueOf(client.getConnectionState()));
        }
        String error = getErrorMessage();
        if (error != null) {
            info.put("error", getErrorCode() + ": " + error);
        }
        return info;
    }

    @Override
    public List getAccounts() throws RemoteException {
        return getAccountNames();
    }

    @Override
    public String getCurrentAccount() throws RemoteException {
        List names = getAccountNames();
        int index = getSelectedAccountIndex();
        return index >= 0 && index < names.size() ? (String) names.get(index) : null;
    }

    /** The names of the network configurations in the service's config file. */
    @Override
    public List getAccountNames() throws RemoteException {
        try {
            return new ArrayList(Arrays.asList(NetworkConfigLoader.getConfigNames(configFile)));
        }
        catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    @Override
    public int getSelectedAccountIndex() throws RemoteException {
        return settings().getIntSetting("SETTING_NETWORK_CONFIG", 0);
    }

    @Override
    public void acceptEndUserMessage(String id, String extra) throws RemoteException {
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client != null) {
            client.acceptEndUserMessage(id, extra);
        }
    }

    @Override
    public void declineEndUserMessage(String id) throws RemoteException {
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client != null) {
            client.rejectEndUserMessage(id);
        }
    }

    @Override
    public void respondToEndUserConfirmation(String id, int response, String extra) throws RemoteException {
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client != null) {
            client.responseEndUserConfirmation(id, response, extra);
        }
    }

    /** Signs the service in (fully when force is set) or out. */
    @Override
    public void connect(boolean signIn, boolean force) throws RemoteException {
        if (signIn) {
            service.startSession(force);
        }
        else {
            service.signOut();
        }
    }

    @Override
    public void restartServices() throws RemoteException {
        service.signOut();
        service.startSession(true);
    }

    @Override
    public void shutdown() throws RemoteException {
        service.shutdown();
    }
}
