// Stand-in for libBeamMeTo's client part behind com.meldevo.oblafen.OblafenClientImpl's native
// methods (see ImsEngine): configuration, identity, provisioning and registration with the IMS
// network. Registration succeeds for a well-formed identity with a password; the state changes
// reach onClientStateChange from the engine thread.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.OblafenClientImpl", isInAndroidSdk = false)
public class ShadowOblafenClientImpl {

    static final int UNREGISTERED = 0;
    static final int UNREGISTERING = 4;
    static final int REGISTERING = 5;
    static final int REGISTERED = 256;

    @RealObject
    Object real;

    private static String appDataDirectory;
    private static String incomingFilesFolder;
    private static String appVersion;

    @Resetter
    public static void reset() {
        ImsEngine.reset();
        appDataDirectory = null;
        incomingFilesFolder = null;
        appVersion = null;
    }

    static Local local() {
        return ImsEngine.network().local;
    }

    // ------------------------------------------------------------------ static natives

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void setAppDataDirectory(String directory) {
        appDataDirectory = directory;
    }

    @Implementation
    protected static void setIncomingFilesFolder(String incomingDir) {
        incomingFilesFolder = incomingDir;
    }

    static String appDataDirectory() {
        return appDataDirectory;
    }

    static String incomingFilesFolder() {
        return incomingFilesFolder;
    }

    @Implementation
    protected static void setAppVersion(String version) {
        appVersion = version;
    }

    @Implementation
    protected static String getBuildSignature() {
        return "ims-engine-standin " + (appVersion == null ? "" : appVersion);
    }

    @Implementation
    protected static boolean nativeLoadConfig(String fileName, Object data) {
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                ImsEngine.get().setConfig(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return true;
        }
        return false;
    }

    @Implementation
    protected static int nativeCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Implementation
    protected static int nativeCpuFamily() {
        String arch = System.getProperty("os.arch", "");
        // 1 ARM, 2 x86, 0 other
        return arch.startsWith("arm") || arch.startsWith("aarch") ? 1 : arch.contains("86") || arch.contains("amd64") ? 2 : 0;
    }

    @Implementation
    protected static String nativeGetConfig(String name) {
        return ImsEngine.get().getConfig(name);
    }

    @Implementation
    protected static void nativeSetConfig(String name, String value) {
        ImsEngine.get().setConfig(name, value);
    }

    @Implementation
    protected static void nativeStartPcapTrace(String filename, boolean onlyApp) {
        local().pcapFile = filename;
    }

    @Implementation
    protected static void nativeStopPcapTrace() {
        local().pcapFile = null;
    }

    // ------------------------------------------------------------------ instance natives

    @Implementation
    protected void nativeNew(Map<String, String> userParameters) {
        ImsEngine engine = ImsEngine.get();
        if (userParameters != null) {
            for (Map.Entry<String, String> e : userParameters.entrySet()) {
                engine.setConfig(e.getKey(), e.getValue());
            }
        }
        engine.attach("client", real);
    }

    @Implementation
    protected void nativeDelete() {
        ImsEngine.get().detach("client", real);
    }

    @Implementation
    protected Map<String, String> nativeGetAllSettings() {
        return new HashMap<String, String>(ImsEngine.get().config);
    }

    @Implementation
    protected String nativeGetSetting(String key) {
        return ImsEngine.get().getConfig(key);
    }

    @Implementation
    protected void initClient(String domain, String port, String transportName, boolean triggerStackReload) {
        Local l = local();
        // no domain given keeps the one the stack holds, e.g. what provisioning issued
        if (domain != null && domain.length() > 0) {
            l.domain = domain;
        }
        l.port = port;
        l.transport = transportName;
    }

    @Implementation
    protected void nativeAddProxy(String address, int port) {
        local().proxies.add(address + ";type=" + port);
    }

    @Implementation
    protected void nativeSetUserIdentity(String publicId, String username, String pwd) {
        Local l = local();
        // once provisioned, a part not given (null or empty) keeps what provisioning issued
        if (!l.provisioned || (publicId != null && publicId.length() > 0)) {
            l.publicId = publicId;
        }
        if (!l.provisioned || (username != null && username.length() > 0)) {
            l.username = username;
        }
        if (!l.provisioned || (pwd != null && pwd.length() > 0)) {
            l.password = pwd;
        }
    }

    @Implementation
    protected String nativeGetLocalIdentity() {
        return local().uri();
    }

    @Implementation
    protected String[] nativeGetLocalIdentities() {
        String uri = local().uri();
        if (uri == null) {
            return new String[0];
        }
        String tel = local().telUri();
        return tel == null ? new String[] { uri } : new String[] { uri, tel };
    }

    @Implementation
    protected boolean nativeIsLocalIdentity(String uri) {
        return uri != null && Uris.sameUser(uri, local().uri());
    }

    @Implementation
    protected String nativeGetDisplayName() {
        return local().displayName;
    }

    @Implementation
    protected void nativeSetDisplayName(String displayName) {
        local().displayName = displayName;
    }

    @Implementation
    protected void signInNative() {
        final Local l = local();
        ImsEngine engine = ImsEngine.get();
        final int old = l.state;
        l.state = REGISTERING;
        engine.callback("client", "onClientStateChange", old, REGISTERING);
        engine.post(() -> {
            String refusal = l.registrationRefusal();
            if (refusal == null) {
                l.state = REGISTERED;
                ImsEngine.invoke(real, "onClientStateChange", REGISTERING, REGISTERED);
            } else {
                l.state = UNREGISTERED;
                ImsEngine.invoke(real, "onClientStateChange", REGISTERING, UNREGISTERED);
                ImsEngine.invoke(real, "onSignInFailed", 403, refusal, 403);
            }
        });
    }

    @Implementation
    protected void signOutNative() {
        final Local l = local();
        final int old = l.state;
        ImsEngine.get().post(() -> {
            l.state = UNREGISTERING;
            ImsEngine.invoke(real, "onClientStateChange", old, UNREGISTERING);
            l.state = UNREGISTERED;
            ImsEngine.invoke(real, "onClientStateChange", UNREGISTERING, UNREGISTERED);
        });
    }

    static final int RE_REGISTERING = 512;

    /** The type of the network the stack last registered over; null while it had none. */
    private Integer registeredOver;

    /**
     * The device's connectivity changed: a registered stack whose network is gone or another one
     * registers again, over the network the device has now; without one it stays re-registering
     * until connectivity comes back.
     */
    @Implementation
    protected void onConnectivityChange() {
        final Local l = local();
        ImsEngine.get().post(() -> {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                    .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = cm.getActiveNetworkInfo();
            Integer now = active != null && active.isConnected() ? Integer.valueOf(active.getType()) : null;
            if (l.state == REGISTERED && (now == null || !now.equals(registeredOver))) {
                l.state = RE_REGISTERING;
                ImsEngine.invoke(real, "onClientStateChange", REGISTERED, RE_REGISTERING);
            }
            if (l.state == RE_REGISTERING && now != null) {
                l.state = REGISTERED;
                ImsEngine.invoke(real, "onClientStateChange", RE_REGISTERING, REGISTERED);
                ImsEngine.invoke(real, "onRegistrationRefreshed");
            }
            registeredOver = now;
        });
    }

    @Implementation
    protected void nativeResumeSignIn(int mode) {
        if (local().state != REGISTERED) {
            signInNative();
        }
    }

    @Implementation
    protected void nativeRefreshRegistration() {
        if (local().state == REGISTERED) {
            ImsEngine.get().callback("client", "onRegistrationRefreshed");
        }
    }

    @Implementation
    protected void nativeProvisioning() {
        final Local l = local();
        ImsEngine.get().post(() -> {
            if (l.msisdn == null && (l.publicId == null || l.publicId.length() == 0)) {
                // the autoconfiguration server needs the phone number first
                l.provisioningStep = 1;
                ImsEngine.invoke(real, "onMsisdnRequired", 0);
            } else {
                l.provisioned = true;
                l.provisioningStep = 0;
                ImsEngine.network().provisionOma();
                ImsEngine.invoke(real, "onProvisioningSucceeded");
            }
        });
    }

    @Implementation
    protected void nativeReinitProvisioning() {
        local().provisioned = false;
        nativeProvisioning();
    }

    @Implementation
    protected void nativeExpireProvData() {
        local().provisioned = false;
    }

    @Implementation
    protected boolean nativeIsProvisioned() {
        return local().provisioned;
    }

    @Implementation
    protected int nativeGetProvisioningState() {
        return local().provisioningStep;
    }

    @Implementation
    protected void nativeProvisionWithPhoneNumber(String countryCode, String phoneNumber) {
        final Local l = local();
        // the country is a region code (the list nativeGetCountryCodes gives): a national number
        // becomes international, as the provisioning server reads it
        String e164 = countryCode == null ? null : android.telephony.PhoneNumberUtils.formatNumberToE164(phoneNumber, countryCode);
        l.msisdn = Uris.digits(e164 != null ? e164 : (countryCode == null ? "" : countryCode) + phoneNumber);
        // the server sends the code by SMS: it is derived from the number it was sent to
        l.expectedOtp = Local.otpFor(l.msisdn);
        l.provisioningStep = 2;
        ImsEngine.get().callback("client", "onOtpRequired", 0);
    }

    @Implementation
    protected void nativeProvisionWithSMSCode(String smsOtp) {
        final Local l = local();
        ImsEngine.get().post(() -> {
            if (l.expectedOtp != null && l.expectedOtp.equals(smsOtp) && l.terms != null) {
                // the server shows its terms first; the configuration follows their acceptance
                ImsEngine.invoke(real, "onEndUserMessage", TERMS_ID, 2, l.terms[0], l.terms[1], 0);
            } else if (l.expectedOtp != null && l.expectedOtp.equals(smsOtp)) {
                l.provisioned = true;
                l.provisioningStep = 0;
                ImsEngine.network().provisionOma();
                l.publicId = "+" + l.msisdn;
                l.issueCredentials();
                ImsEngine.invoke(real, "onProvisioningSucceeded");
            } else {
                ImsEngine.invoke(real, "onProvisioningFailed", -1, (String) null, "wrong SMS code");
            }
        });
    }

    @Implementation
    protected void nativeAcceptEndUserMessage(String msgId, String responseUrl) {
        Local l = local();
        if (TERMS_ID.equals(msgId) && l.terms != null) {
            l.terms = null;
            nativeProvisionWithSMSCode(l.expectedOtp);
        }
    }

    @Implementation
    protected void nativeRejectEndUserMessage(String msgId) {
        Local l = local();
        if (TERMS_ID.equals(msgId) && l.terms != null) {
            l.terms = null;
            ImsEngine.get().post(() -> ImsEngine.invoke(real, "onProvisioningFailed", -1, (String) null, "terms declined"));
        }
    }

    /** The id of the end-user message that carries the autoconfiguration server's terms. */
    static final String TERMS_ID = "terms";

    @Implementation
    protected void nativeOnReprovisionCode(String impi) {
        local().username = impi;
    }

    @Implementation
    protected void nativeFireOmaReconfigured() {
        ImsEngine.get().callback("client", "onConfigChanged");
    }

    @Implementation
    protected String nativeFormatNumberForLocal(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        return Uris.user(phoneNumber);
    }

    @Implementation
    protected String nativeFormatUriFromPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return null;
        }
        return Uris.toSip(Uris.international(phoneNumber, local().publicId), local().domain);
    }

    @Implementation
    protected String nativeGetCoolVoiceDialString(String number) {
        return Uris.user(number);
    }

    @Implementation
    protected boolean nativeIsCoolVoiceEnabled() {
        return "1".equals(ImsEngine.get().getConfig("CoolVoice.Enabled"));
    }

    @Implementation
    protected boolean nativeIsWifiCallingActive() {
        return local().wifiCalling;
    }

    @Implementation
    protected void nativeConfigureVoice(boolean enableWifiCalling) {
        local().wifiCalling = enableWifiCalling;
    }

    @Implementation
    protected void nativeEnableWifiCalling() {
        setWifiCalling(true);
    }

    @Implementation
    protected void nativeDisableWifiCalling() {
        setWifiCalling(false);
    }

    private void setWifiCalling(boolean on) {
        if (local().wifiCalling != on) {
            local().wifiCalling = on;
            ImsEngine.get().callback("client", "onWifiCallingStateChange", on);
        }
    }

    @Implementation
    protected String[] nativeGetCountryNames() {
        List<String> names = new ArrayList<String>();
        for (String iso : Locale.getISOCountries()) {
            names.add(new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
        }
        return names.toArray(new String[0]);
    }

    @Implementation
    protected String[] nativeGetCountryCodes() {
        return Locale.getISOCountries();
    }

    @Implementation
    protected Object nativeGetEmergencyAddresses() {
        try {
            return java.lang.reflect.Array.newInstance(Class.forName("oblafen.EmergencyAddress", false, getClass().getClassLoader()), 0);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Implementation
    protected int nativeGetNextTimerEvent() {
        return -1;
    }

    @Implementation
    protected void nativeOnUserAction(int responseCode) {
        local().lastUserAction = responseCode;
    }
}
