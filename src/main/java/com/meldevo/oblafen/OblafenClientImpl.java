/*
 * Connects the app to a native registration stack loaded through JNI and spreads that stack's
 * state to a set of named services and to OblafenClientListener objects. The constructor loads the
 * XML stack config and builds Java-side helpers. init() then creates the native client from a
 * NetworkConfig, registers and initializes the services, and moves connectionState to 4. After
 * that, signIn(), signOut() and terminate() drive the native stack. The private on... callbacks
 * turn native registration, provisioning and message events into connectionState changes and
 * listener calls; the code marks the registration-state and failure callbacks as called from
 * native code. Config reads try the native value first and fall back to the NetworkConfig. init
 * must succeed before signIn or signOut, because verifyState rejects states 0 and 5.
 */
package com.meldevo.oblafen;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.oblafen.service.controller.SettingsController;
import com.meldevo.beam.R;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.oblafen.avatars.AvatarServiceImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl;
import com.meldevo.oblafen.chat.RcsGroupChatServiceImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.oblafen.event.EventsServiceImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.guestaccounts.GuestAccountServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.location.LocationServiceImpl;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.oblafen.provisioning.ProvisioningManagerImpl;
import com.meldevo.oblafen.session.SessionServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.settings.UserPreferencesController;
import com.meldevo.oblafen.snas.SnasServiceImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.oblafen.test.ProbeServiceImpl;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.oblafen.utils.ClientLicensing.ClientLicensingListener;
import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.oblafen.voicemail.VoicemailServiceImpl;
import com.meldevo.oblafen.webgw.WebGatewayServiceImpl;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimerTask;

import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.Uri;
import oblafen.avatar.AvatarService;
import oblafen.buddylist.BuddyListService;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;
import oblafen.core.AbstractOblafenConnector;
import oblafen.utils.ClientVersion;

public class OblafenClientImpl extends AbstractOblafenConnector implements ClientLicensingListener {
	private static final int STACK_EVENT_403_RECEIVED = 1;

	private static final int STACK_EVENT_ADDRESS_CHANGED = 2;

	private static final boolean IS_DEBUG_FORMATTER_ENABLED = false; 

	private static final int STACK_EVENT_INVITE_TIMEOUT = 3;

	private static final int STACK_EVENT_NO_RESPONSE = 4;
	
	/**
	 * Internal failed-sign-in state; getConnectionState reports it to callers as 4, the same value
	 * waitForSignedOut treats as signed out.
	 */
	private static final int STATE_SIGNED_IN_FAILED = 1001;
	
	private static final int NATIVE_STATE_UNDEFINED = -1;

	/** Not connected */
	private static final int NATIVE_STATE_UNREGISTERED = 0;

	/**
	 * onClientStateChange only compares native states with 256 (registered) and 0 (unregistered),
	 * so these unregistering sub-states matter only in that they sort below 256 and count as not
	 * yet registered.
	 */
	private static final int NATIVE_STATE_UNREGISTERING_UNSUBSCRIBE = 2;

	private static final int NATIVE_STATE_UNREGISTERING_UNSUBSCRIBE_NOTIFY = 3;

	private static final int NATIVE_STATE_UNREGISTERING_PUBLISH = 1;

	private static final int NATIVE_STATE_UNREGISTERING = 4;

	/** The endpoint is registered successfully */
	private static final int NATIVE_STATE_REGISTERED = 256;
	
	/** Client state changed to re-registering */
	private static final int NATIVE_STATE_RE_REGISTERING = 512;

	/** Client state changed to re-provisioning */
	private static final int NATIVE_STATE_RE_PROVISIONING = 1024;
	
	/** Client state changed to blocked*/
	private static final int NATIVE_STATE_BLOCKED_TECH = 510;

	/** Start registering */
	private static final int NATIVE_STATE_REGISTERING = 5;

	/**
	 * The registering variants also sort below 256, so a move from any of them to 256 takes the
	 * first-registration path in onClientStateChange. Native states above 256 (510, 512, 1024)
	 * move the client to reconnecting state 6 instead.
	 */
	private static final int NATIVE_STATE_REGISTERING_AUTOCONFIG = 6;

	private static final int NATIVE_STATE_REGISTERING_GLMS = 7;

	/**
	 * Resource path given to NetworkConfigLoader in the constructor. If it cannot be read,
	 * construction fails with IllegalArgumentException.
	 */
	public static final String CONFIG_FILE_PATH = "/com/meldevo/beam/app/config.xml";

	/**
	 * Maximum time to wait for the sign out to complete, in milliseconds.
	 */
	private static final long MAX_SIGNOUT_DELAY = 5 * 1000;
	private static final boolean KEEP_WIFI_LOCK = true;
	/**
	 * Public transport identifiers for callers. init itself takes the transport as a name string,
	 * not as one of these numbers.
	 */
	public static final int SIP_TRANSPORT_UDP = 0;
	public static final int SIP_TRANSPORT_TCP = 1;
	public static final int SIP_TRANSPORT_TLS = 2;
	/**
	 * Package-visible flag passed to NetworkAccessHelper.forceAutoconfigAccess and to
	 * CheckCellAccess. ResumeSignInTask sets it to true before resuming sign-in, and nothing in
	 * this class sets it back to false.
	 */
	boolean ignoreHiPriInterfaceSetup;
	/**
	 * Set by onSignInTimeout for any activity other than 4. Cleared by signIn, onSignInFailed and
	 * on reaching the registered state. isSignInTimingOut reports it.
	 */
	private boolean isTimingOut;
	/**
	 * Makes fireOnProvisionedEvent notify services at most once until signOut or terminate clears
	 * it again.
	 */
	private boolean isProvisionEventSent;

    private static final boolean IS_WHITEBOARD_ENABLED = false;
    private static final boolean IS_GAMING_ENABLED     = false;
    private static final boolean IS_POC_ENABLED        = false;

    private static native void setAppDataDirectory(String directory);
	private static native boolean nativeLoadConfig(String fileName, Object data);

    private static native int nativeCpuCount();
	private static native int nativeCpuFamily();
	private static native void setAppVersion(String version);

	static {
		// The library must be loaded before any native method runs, nativeInit included. Doing it
		// in the static initializer ties both steps to class loading.
		System.loadLibrary("BeamMeTo");
		nativeInit();
	}

	private static native void setIncomingFilesFolder(String incomingDir);
	public static native String getBuildSignature();

	/**
	 * getDatabasePath only builds the path a database named dummy.db3 would have; its parent
	 * directory, the app's database folder, is what the native side receives.
	 */
	public static void configDbDirectory(Context context) {
		File dbFile = context.getDatabasePath("dummy.db3");
		String dir = dbFile.getParent();
		setAppDataDirectory(dir);
	}

	/**
	 * Package-visible so that CheckCellAccess can reach it through parent.context.
	 */
	final Context context;

	private final InternalSettings internalSettings;

	/**
	 * terminate releases this and sets it to null, so getDatabase returns null after terminate.
	 */
	private DatabaseController database;

	// service name mapping
	private final Hashtable<String, InternalService> services;

	/**
	 * add and remove hold this object's monitor. Notifications iterate over the array copy made by
	 * getListeners, so a listener that unregisters during a callback does not disturb the loop.
	 */
	private final ArrayList<OblafenClientListener> connectionListeners;

	private String domain;

	private final UserPreferencesController userPreferencesController;

	/**
	 * Set to true by init when portal_mode is "on" in any case. Nothing here sets it back to
	 * false.
	 */
	private boolean isPortalMode;

	/**
	 * The setting argument of init, passed on to BuddyListServiceImpl when the services are built.
	 */
	private String gameUri;
	private long peer;
	private PowerLockManager powerLockManager;
	/**
	 * True from signIn until the first registration success or failure is reported. The two
	 * registration fire methods only act while it is set and clear it, so each sign-in gives
	 * listeners at most one onSignedIn or onFailure.
	 */
	private boolean isSigningIn;

	/**
	 * Values as this class sets them: 0 before init, 4 after init or when unregistered, 1 during
	 * signIn, 2 when registered, 3 during sign-out, 5 after terminate, 6 while the native stack is
	 * above its registered state.
	 */
	private int connectionState;
	/**
	 * Polling task that ensureRadioAccess schedules when radio access is still in progress. Each
	 * such call replaces the reference.
	 */
	private TimerTask checkCellAccessTask = null;

	/**
	 * Non-null only while a lock created by manageWiFiLock exists. releaseWiFiLock sets it to null
	 * again.
	 */
	private WifiManager.WifiLock wifiLock;

	/**
	 * Set when a trace starts. startPcapTraceIfNecessary starts nothing while it holds a name.
	 */
	private String pcapFilename = null;

	private String unknownContactName = "unknown";

	/**
	 * Created in instantiateServices and also kept in the service map. It stays null until init,
	 * which is why onMsisdnRequired and onOtpRequired check it.
	 */
	private ProvisioningManagerImpl provManager;

	private NativeAddressBookHandlerImpl nativeHandler;


	private final AppSettings stackConfig;

	/**
	 * Only Java-side helpers are built here. The native client object is not created until init
	 * calls nativeNew. connectionState 0 makes signIn and signOut throw until init succeeds.
	 */
	public OblafenClientImpl(Context context) {
		this.connectionState = 0;
		services = new Hashtable<String, InternalService>();
		connectionListeners = new ArrayList<OblafenClientListener>(3);
		isPortalMode = false;
		this.context = context;
		this.database = new DatabaseController(context);
		this.internalSettings = new InternalSettings(context);
		userPreferencesController = new UserPreferencesController(this);

		// An unreadable config file throws IllegalArgumentException here and aborts construction.
		stackConfig = loadStackConfig();
		nativeHandler = new NativeAddressBookHandlerImpl(context, this, true);

		NetworkAccessHelper.setAndroidObjects(context);
		SecurityHelper.init();
	}

	/**
	 * Wraps the IOException from the loader in an IllegalArgumentException that names the path, so
	 * callers of the constructor get an unchecked failure.
	 */
	private AppSettings loadStackConfig() {
		try {
			AppSettings config = NetworkConfigLoader.loadConfig(CONFIG_FILE_PATH);

			return config;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("config file " + CONFIG_FILE_PATH + " can not be loaded");
		}
	}

	public AppSettings getStackConfig() {
		return stackConfig;
	}

	public InternalSettings getInternalSettings() {
		return internalSettings;
	}

	/**
	 * Called by terminate and again from finalize when the object is collected.
	 */
	private synchronized native void nativeDelete();

	private native void nativeNew(Map<String, String> userParameters);

	private static native String nativeGetConfig(String name);

	private static native void nativeSetConfig(String name, String value);

	private native Map<String, String> nativeGetAllSettings();

	private native void nativeSetUserIdentity(String publicId, String username,	String pwd);

	private native void signInNative();

	private native void signOutNative();

	private native EmergencyAddress[] nativeGetEmergencyAddresses();

	/**
	 * init passes false for triggerStackReload; the other arguments are init's domain, its port as
	 * a decimal string and its transport name.
	 */
	private native void initClient(String domain, String port, String transportName,
	                               boolean triggerStackReload);

	private native int nativeGetNextTimerEvent();

	private native void nativeExpireProvData();

	private native void nativeJoltTimerThread();

	/**
	 * Frees the native peer when the garbage collector finalizes this object; the hash code in the
	 * log line identifies which instance it was.
	 */
	@Override
	protected void finalize() throws Throwable {
		System.out.println("[D] OblafenClientImpl " + Integer.toHexString(hashCode()));
		nativeDelete();

		super.finalize();
	}

	private native void nativeProvisioning();

	private native void nativeReinitProvisioning();

	private native int nativeGetProvisioningState();

	private native void nativeProvisionWithPhoneNumber(String countryCode, String phoneNumber);

	private native void nativeProvisionWithSMSCode(String smsOtp);

	private native String nativeGetSetting(String key);

	private native void nativeOnReprovisionCode(String impi);

	private native boolean nativeIsLocalIdentity(String uri);

	private native String[] nativeGetLocalIdentities();

	private native void nativeFireOmaReconfigured();

	private native String nativeFormatNumberForLocal(String phoneNumber);

	private native String nativeGetCoolVoiceDialString(String number);

	private native boolean nativeIsCoolVoiceEnabled();

	private native boolean nativeIsWifiCallingActive();

	private native void nativeConfigureVoice(boolean enableWifiCalling);

	private native String[] nativeGetCountryNames();

	private native String[] nativeGetCountryCodes();

	private native void nativeRejectEndUserMessage(String msgId);

	private native void nativeAcceptEndUserMessage(String msgId, String responseUrl);

	private native String nativeFormatUriFromPhoneNumber(String phoneNumber);

	private native String nativeGetDisplayName();

	private native void nativeSetDisplayName(String displayName);

	private native void nativeOnUserAction(int responseCode);

	private native void nativeRespondEndUserConfirmation(String id, int responseType, String pin);

	private native void nativeStartCap(String versionName, String name);

	private static native void nativeStartPcapTrace(String filename, boolean onlyApp);

	private static native void nativeStopPcapTrace();

	private native void nativeDisposeSystemMessage(String msgId);

	private native void onConnectivityChange();

	private native void nativeAddProxy(String address, int port);

	private native void nativeRefreshRegistration();

	private native boolean nativeValidateAddress(EmergencyAddress addr);

	private native void nativeSetEmergencyAddress(String namespace, boolean isApplyToAllLines);

	private native void nativeResetDisabled();

	private native void nativeDisableClient(int reason);

	private native void nativeEnableWifiCalling();

	private native void nativeDisableWifiCalling();

	private native boolean isGaming();

	private native void nativeOnWebPageRedirected(String url);

	private native void nativeResumeSignIn(int mode);

	private native void nativeRefreshNetworkAccess();

	private native void nativeSubscribeToMwi(String eventPackage);

	private native void nativeDeregisterStaleRegs();

	private native void nativeSetTelusServices(boolean is_enable_audio, boolean is_enable_video);

	/**
	 * Keeps only identities whose text contains "sip:" anywhere and logs each input and output.
	 * For example, native identities "sip:a@x" and "tel:+1" give a one-element result, "sip:a@x".
	 */
	@Override
	public String[] getLocalUserUris() {
		String[] tempUris = nativeGetLocalIdentities();
		LinkedList<String> uris = new LinkedList<String>();
		for (String uri : tempUris) {
			Log.logDebug("OblafenClientImpl: getLocalUserUris: input: uri=", uri);
			if (uri.contains("sip:")) {
				uris.add(uri);
			}
		}
		String[] result = uris.toArray(new String[uris.size()]);
		for (String uri : result) {
			Log.logDebug("OblafenClientImpl: getLocalUserUris: output: uri=", uri);
		}
		return result;
	}

	public NativeAddressBookHandlerImpl getNativeAddressBookHandler() {
		return nativeHandler;
	}

	/**
	 * No feature tag is supplied; callers always get null.
	 */
	@Override
	public String getConnectionFeatureTag() {
		return null;
	}

	/**
	 * Hides the internal failed-sign-in code. For example, internal 1001 is returned as 4, and
	 * every other value is returned as stored.
	 */
	@Override
	public int getConnectionState() {
		int result;
		if (connectionState == STATE_SIGNED_IN_FAILED) {
			result = 4;
		} else {
			result = connectionState;
		}
		return result;
	}

	@Override
	public String getLocalUserUri() {
		return nativeGetLocalIdentity();
	}

	private native String nativeGetLocalIdentity();

	/**
	 * Set by init, so it is null before init runs.
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Returns null for any name not in the map. That includes "cab", "groupchat", "webgw" and
	 * "probe" when their switches were off, and every name after terminate clears the map.
	 */
	@Override
	public OblafenSession getService(String serviceName) {
		return (OblafenSession) services.get(serviceName);
	}

	@Override
	public void init(String p_domain, int port, String transport, String setting, NetworkConfig config) throws OblafenException {
		// validate runs first, so if it throws, nothing has been stored yet.
		config.validate();

		this.networkConfig = config;
		this.domain = p_domain;

		powerLockManager = new PowerLockManager(this);
		powerLockManager.init();

		// Any state other than 0 rejects a repeated init with code 5. terminate leaves state 5, so
		// a terminated client cannot be initialized again.
		if (connectionState != 0) {
			throw new OblafenException(5);
		}

		SecurityHelper.readPreloadedCertsFromResFolder(this, context);

		// Creates the native client from every NetworkConfig setting. The native config, version
		// and initClient calls below act on it, which is why it comes first.
		nativeNew(config.getAllSettings());

		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		PackageInfo pi;
		// Some profile names get a fixed version suffix. Any other profile reports the package
		// versionName; for example, profile "p" with versionName "3.4" sends "p 3.4". Any
		// exception only skips the version; init goes on.
		try {
			if("beammeto_tf_com_de_vowifi_rel".equals(stackConfig.profileName) || "beammeto_tf_com_de_vowifi_test".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 2.1");
			}
			else if("beammeto_movistar_com_de_test".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 1.5");
			}
			else if("beammeto_tf_com_de_ft_http".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 2.0");
			}
			else if("beammeto_amx_prod_acs_joyn".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 1.2");
			}
			else if("beammeto_movistar_multi_acs".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 0.1");
			}
			else if("beammeto_amx_prod_acs_oem".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 0.0");
			}
			else if("beammeto_movistar_com_de_test_vt".equals(stackConfig.profileName))
			{
				setAppVersion(stackConfig.profileName + " 0.2");
			}
			else{
				pi = pm.getPackageInfo(pkg, 0);
				setAppVersion(stackConfig.profileName + " " + pi.versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The database and incoming-file folders are given to the native side before initClient
		// starts the client with the domain, port and transport.
		configDbDirectory(context);
		setIncomingFilesFolder(Environment.getExternalStorageDirectory().getAbsolutePath());

		initClient(p_domain, String.valueOf(port), transport, false);
		userPreferencesController.init();

		gameUri = setting;

		// Matched case-insensitively, so "ON" also enables portal mode. An absent key or any other
		// value leaves the flag as it was.
		String portal = config.getValue("portal_mode");
		if (portal != null && portal.equalsIgnoreCase("on")) {
			isPortalMode = true;
		}
	
		// Set up before the services are built and before resumeSigninWithoutWifi can schedule
		// work through ThreadManager.
		ThreadManager.initialize();

		// If a service fails to initialize, the exception leaves init here. setConnectionState(4)
		// is never reached, so connectionState stays 0 and signIn keeps rejecting calls.
		instantiateServices();

		// State 4 means ready to sign in. setConnectionState passes it to every service just
		// initialized and to any listener already added.
		setConnectionState(4);

		// This client is the licensing listener, so onLicenseResult receives the results.
		clientLicensing = new ClientLicensing();
		clientLicensing.setListener(this);
		// When CameraSwitcher returns 2 for the video-out check, the native video output format is
		// set to I420.
		if(CameraSwitcher.isUseOpenGLVideOut(false) == 2){
			setConfig("VideoMediaSession.OutputFormat", "I420");
		}

		initVoipConfigs(false);
	}

	/**
	 * Copies the user's stored voice/video bearer preference into both the voice and the video OMA
	 * overrides; with no stored value nothing is overridden. Only a true triggerStackReload makes
	 * the stack re-read its OMA configuration. init passes false.
	 */
	private void initVoipConfigs(boolean triggerStackReload) {
		String bearer = PreferencesController.getPreference(context, "USER_PREF_VOICE_VIDEO_BEARER", null);
		if (bearer != null) {
			setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", bearer);
			setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", bearer);
		}

		Log.logDebug("OblafenClientImpl: initVoipConfigs: value=", bearer, ", triggerStackReload=", triggerStackReload);
		if (triggerStackReload) {
			fireOmaReconfigured();
		}
	}

	@Override
	public void fireOmaReconfigured() {
		Log.logDebug("OblafenClientImpl: fireOmaReconfigured");
		nativeFireOmaReconfigured();
	}

	public void addProxy(String address, int port) {
		Log.logDebug("OblafenClientImpl: addProxy " + "addr=" + address);
		nativeAddProxy(address, port);
	}

	public String getPcapFilename() {
		return pcapFilename;
	}

	public String getUnknownContactName() {
		return unknownContactName;
	}

	public void setUnknownContactName(String unknownContactName) {
		this.unknownContactName = unknownContactName;
	}

	/**
	 * Runs only when oblafen_record_pcap_trace is "true" (any case), and at most once while
	 * pcapFilename is set. The name uses the current millis, e.g. "/sdcard/beam-123456789.pcap".
	 */
	public void startPcapTraceIfNecessary() {
		// Any exception is printed and swallowed, including one from a null networkConfig before
		// init. Tracing therefore never stops sign-in or provisioning.
		try {
			Log.logDebug("OblafenClientImpl: startPcapTraceIfNecessary");
			if ("true".equalsIgnoreCase(networkConfig.getValue("oblafen_record_pcap_trace"))) {
				if (pcapFilename == null) {
					// The native or network config value "sdump" equal to "1" picks the .sdump
					// extension; anything else gives .pcap. For example, a start at millis 1700
					// writes /sdcard/beam-1700.pcap.
					String ext = useSdump() ? ".sdump" : ".pcap";
					pcapFilename = "/sdcard/beam-" + System.currentTimeMillis() + ext;
					Log.logDebug("OblafenClientImpl: init: startPcapTrace: filename=", pcapFilename);
					nativeStartPcapTrace(pcapFilename, true);
					// The file name is also kept in a hidden preference, so the last trace file
					// can be found after the client is gone.
					PreferencesController.setPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", pcapFilename);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean useSdump() {
		return "1".equals(getConfig("sdump"));
	}

	/**
	 * Unlike startPcapTraceIfNecessary, this starts whatever oblafen_record_pcap_trace says and
	 * even if pcapFilename is already set. It replaces the stored name with a new timestamped one.
	 */
	@Override
	public void startPcapTrace() {
		try {
			Log.logDebug("OblafenClientImpl: startPcapTrace");
				String ext = useSdump() ? ".sdump" : ".pcap";
				pcapFilename = "/sdcard/beam-" + System.currentTimeMillis() + ext;
				Log.logDebug("OblafenClientImpl: init: startPcapTrace: filename=", pcapFilename);
				nativeStartPcapTrace(pcapFilename, true);
				PreferencesController.setPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", pcapFilename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the native trace only when oblafen_record_pcap_trace is "true" in any case.
	 * pcapFilename stays set, so startPcapTraceIfNecessary will not start another trace
	 * afterwards.
	 */
	@Override
	public void stopPcapTrace() {
		try {
			Log.logDebug("OblafenClientImpl: stopPcapTrace");
			if ("true".equalsIgnoreCase(networkConfig.getValue("oblafen_record_pcap_trace"))) {
				nativeStopPcapTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * signIn, provisioning and the first registration pass -1 as the hint. notifyConnectionChanged
	 * passes the network type it received.
	 */
	private void updateNetworkAccess(int  netType) {
		NetworkAccessHelper.setNetHint(netType);
		nativeRefreshNetworkAccess();
	}

	/**
	 * Returns 0 when the helper throws IllegalArgumentException; any other exception propagates.
	 */
	private int getMobileTechnology() {
		int result = 0;

		try {
			result = NetworkAccessHelper.readNetTechnology(context);
		} catch (IllegalArgumentException e) {
			Log.logException(e, "OblafenClientImpl: Could not read network technology");
		}

		return result;
	}

	/**
	 * Returns false when the helper throws IllegalArgumentException; any other exception
	 * propagates.
	 */
	private boolean getIsRoaming() {
		boolean result = false;

		try {
			result = NetworkAccessHelper.readRoaming(context);
		} catch (IllegalArgumentException e) {
			Log.logException(e, "OblafenClientImpl: Could not read roaming");
		}

		return result;
	}

	/**
	 * A SecurityException from the helper, the platform's error for a missing permission, gives
	 * null instead of an exception.
	 */
	private String getNetworkAccessString() {
		String result;
		try {
			result = NetworkAccessHelper.readAccessInfo(context);
		} catch (SecurityException e){
			Log.logDebug("OblafenClientImpl: updateNetworkAccess: getNetworkAccessString cannot return value due to SecurityException");
			result = null;
		}

		return result;
	}
	
	/**
	 * Instantiate all services.
	 * 
	 * @throws OblafenException
	 */
	private void instantiateServices()
			throws OblafenException {
		// Each service gets this client and is stored under a fixed name that getService and this
		// class look up. A later put under the same name replaces the earlier entry.
		InstantMessagingServiceImpl im = new InstantMessagingServiceImpl(this);
		services.put("im", im);

		// The other methods of this class that use "buddylist" (caps, Wi-Fi calling and
		// configuration events, getLocalAvatar) cast it back to BuddyListServiceImpl or
		// BuddyListService.
		BuddyListServiceImpl buddyList = new BuddyListServiceImpl(this, gameUri);
		services.put("buddylist", buddyList);

		AvatarServiceImpl avatar = new AvatarServiceImpl(this);
		services.put("avatar", avatar);

		HistoryServiceImpl history = new HistoryServiceImpl(this);
		services.put("history", history);

		VoicemailServiceImpl voicemail = new VoicemailServiceImpl(this);
		services.put("voicemail", voicemail);

		SnasServiceImpl snas = new SnasServiceImpl(this);
		services.put("snas", snas);

		MediaServiceImpl media = new MediaServiceImpl(this);
		services.put("media", media);

		SnasServiceImpl snasService = new SnasServiceImpl(this);
		services.put("snas", snasService);

		ContactManagementServiceImpl contactManagement = new ContactManagementServiceImpl(this);
		services.put("ContactManagementService", contactManagement);

		EventsServiceImpl events = new EventsServiceImpl(this);
		services.put("events", events);

		GuestAccountServiceImpl guestAccountService = new GuestAccountServiceImpl(this);
		services.put("guestaccounts", guestAccountService);

        // The web gateway service is only registered when the stack config enables it.
        if (stackConfig.webGatewayEnabled) {
            WebGatewayServiceImpl webGatewayService = new WebGatewayServiceImpl(this);
            services.put("webgw", webGatewayService);
        }
        if (stackConfig.webGatewayEnabled) {
            WebGatewayServiceImpl webGatewayService = new WebGatewayServiceImpl(this);
            services.put("webgw", webGatewayService);
        }
		RcsMessagingServiceImpl chat = new RcsMessagingServiceImpl(this);
		services.put("chat", chat);

		VideoShareServiceImpl videoShare = new VideoShareServiceImpl(this);
		services.put("videoshare", videoShare);

		TelephonyServiceImpl mTelephonyService = new TelephonyServiceImpl(this);
		services.put("telephony", mTelephonyService);

		// The probe service exists only when probeEnabled is set in the stack config.
		if(stackConfig.probeEnabled) {
			ProbeServiceImpl probeService = new ProbeServiceImpl(this);
			services.put("probe", probeService);
		}

		LocationServiceImpl location = new LocationServiceImpl(this);
		services.put("location", location);

		FileTransferSerializedServiceImpl ft = new FileTransferSerializedServiceImpl(this);
		services.put("ft2", ft);

		// Also kept in a field, so provisioning callbacks reach it without a map lookup.
		provManager = new ProvisioningManagerImpl(this);
		services.put("ProvisioningManager", provManager);

		SessionServiceImpl sessionService = new SessionServiceImpl(this);
		services.put("sessionService", sessionService);

		EnrichedCallPlusServiceImpl callPlusService = new EnrichedCallPlusServiceImpl(this);
		services.put("callplus", callPlusService);

		// getConfig returns the native value and asks the NetworkConfig only when native has none.
		// "1" in either source, in any case, turns on the CAB service.
		if("1".equalsIgnoreCase(getConfig("client.cab"))) {
			CabServiceImpl cabService = new CabServiceImpl(this);
			services.put("cab", cabService);
			Log.log("OblafenClientImpl : CabService enabled");
		}

		// Same rule as above: "1" under RcsGroupChatNew registers the group chat service under
		// "groupchat".
		if("1".equalsIgnoreCase(getConfig("RcsGroupChatNew"))) {
			RcsGroupChatServiceImpl groupChatService = new RcsGroupChatServiceImpl(this);
			services.put("groupchat", groupChatService);
			Log.log("OblafenClientImpl : RcsGroupChatService enabled");
		}

		// Services are initialized only after every one is in the map, so onInit may look up
		// another service by name. Hashtable iteration order is unspecified, so no service can
		// rely on another's onInit having run. The first failure stops the loop. A OblafenException
		// keeps its code, anything else is wrapped as code 8, and services already initialized
		// stay in the map.
		for (InternalService service : services.values()) {
			try {
				service.onInit(this);
			} catch (OblafenException e) {
				Log.logException(e, "OblafenClientImpl: failed to init service: ", service.getName());
				throw e; // OblafenExceptions are propagated as they are
			}
			catch (Exception e) {
				Log.logException(e, "OblafenClientImpl: failed to init service: ", service.getName());
				throw new OblafenException(8, e);
			}
		}
	}

	/**
	 * Uses the list's equals-based contains, so adding the same listener twice keeps a single
	 * entry.
	 */
	@Override
	public synchronized void addConnectionStateListener(OblafenClientListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionStateListener(OblafenClientListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * Passes its three arguments in order to the native identity setter, whose parameters are
	 * named publicId, username and pwd.
	 */
	@Override
	public void setUserIdentity(String username, String displayName, String password) {
		nativeSetUserIdentity(username, displayName, password);
	}

	@Override
	public void signIn() throws OblafenException {
		// Throws code 5 before init or after terminate. Any other state passes, including a
		// sign-in already in progress.
		verifyState();
		// State 1 and isSigningIn are set before the native sign-in starts. The registration
		// callbacks check isSigningIn, so setting it later could drop the onSignedIn or onFailure
		// report.
		setConnectionState(1);

		isSigningIn = true;
		// Cleared so that onSignInFailed may send one generic end-user message for this attempt.
		isEndUserMessageInvoked = false;
		isTimingOut = false;
		manageWiFiLock();

		// Network access is refreshed before signInNative and again after Wi-Fi calling is
		// configured, so the stack sees the access state both at start and after voice setup.
		updateNetworkAccess(-1);
		
		startPcapTraceIfNecessary();
		
		setLocalDisplayName();

		initCap();
		
		// go
		signInNative();

		configureWiFiCallingService();

		updateNetworkAccess(-1);
	}

	/**
	 * Does nothing unless capEnabled is set. It passes the package versionName and the profile
	 * name to the native side. Failures such as a missing package are printed, and sign-in
	 * continues.
	 */
	private void initCap() {
		if(stackConfig.capEnabled)
		{
			try {
				PackageInfo pi;
				PackageManager pm = context.getPackageManager();
				String pkg = context.getPackageName();
				pi = pm.getPackageInfo(pkg, 0);
				Log.logDebug("OblafenClientImpl: initCap");
				nativeStartCap(pi.versionName, stackConfig.profileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only when Wi-Fi calling is supported, MTS mode is off and VoIP is allowed. Then Wi-Fi
	 * calling is on only if the user preference is on, the SSID is whitelisted and Wi-Fi is
	 * connected. For example, preference on and whitelisted but on mobile data gives false.
	 */
	private void configureWiFiCallingService() {
		boolean enableWifiCalling;
		if (stackConfig.wifiCallingSupported && !stackConfig.mtsMode && isVoIPAllowed()) {
			boolean isWifiCallingEnabled = PreferencesController.isWifiCallingEnabled(context);
			boolean isConnectedToWifi = NetworkAccessHelper.isConnectedToWiFi(context);
			boolean isWifiSSIDWhitelisted = isWifiSSIDWhiteListed();

			enableWifiCalling = isWifiCallingEnabled && isWifiSSIDWhitelisted && isConnectedToWifi;
			Log.logDebug("OblafenClientImpl: configureWiFiCallingService: isWiFiCallingEnabled=",
					isWifiCallingEnabled,
					" isWiFiWhiteListed=", isWifiSSIDWhitelisted,
					", isConnectedToWiFi=", isConnectedToWifi);
			configureVoiceService(enableWifiCalling);
		}
	}

	/**
	 * The native voice setup is updated on every call. The call activity alias and
	 * onEnabledChanged only fire when the value differs from wifiCallingLastState, which starts
	 * false, so a first call with false notifies no one.
	 */
	private void configureVoiceService(boolean enableWifiCalling) {
		Log.logDebug("OblafenClientImpl: configureVoiceService: isEnabled=", enableWifiCalling);
		nativeConfigureVoice(enableWifiCalling);

		if (wifiCallingLastState != enableWifiCalling) {
			wifiCallingLastState = enableWifiCalling;
			enableCallActivity(enableWifiCalling);
			fireOnWiFiCallStateChanged(enableWifiCalling);
		}
	}

	/**
	 * Last value pushed by configureVoiceService; it decides whether a change is reported.
	 */
	private boolean wifiCallingLastState;
	/**
	 * Used instead of the real checks only when wifiCallingSimulation is on; setWiFiCallingEnabled
	 * writes it.
	 */
	private boolean wifiCallingSimulatedState;

	/**
	 * Turns the call activity alias component on or off through UIController. Failures are
	 * printed, so Wi-Fi calling setup goes on without it.
	 */
	private void enableCallActivity(boolean enable) {
		try {
			ComponentName actName = new ComponentName(context.getPackageName(), "com.meldevo.beam.CallActivityAlias");
			UIController.setComponentEnabled(context, actName, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends nothing when displayNameEnabled is off. With profiles enabled, MyProfile is reset and
	 * its non-empty full name is sent. Otherwise the stored USER_PREF_DISPLAY_NAME is sent if
	 * present. setDisplayName also skips the default localized name.
	 */
	private void setLocalDisplayName() {
		try {
			if (stackConfig.displayNameEnabled)
			{
				if (stackConfig.myProfileEnabled)
				{
					MyProfile.reset();

					MyProfile profile = MyProfile.getInstance(context);

					String alias = profile.getProfile().getFullName();
					if (!TextUtils.isEmpty(alias)) {
						setDisplayName(alias);
					}
				}
				else
				{
					String displayName = PreferencesController.getPreference(getContext(), "USER_PREF_DISPLAY_NAME", null);
					if (displayName != null) {
						setDisplayName(displayName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls every 500 ms on the calling thread until onClientStateChange sets state 4. After more
	 * than 5000 ms it writes 4 directly, with no service or listener notification. If native never
	 * reports unregistered, the caller blocks about 5 to 5.5 seconds.
	 */
	private void waitForSignedOut() {
		final long TIMEOUT = 5000;
		long start = System.currentTimeMillis();
		while (connectionState != 4) {
			try {
				Log.logDebug("OblafenClientImpl: waitForSignedOut");
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// can not sleep
			}

			if (System.currentTimeMillis() - start > TIMEOUT) {
				Log.logDebug("OblafenClientImpl: signOut: maximum delay elapsed");
				connectionState = 4;
				break;
			}
		}
	}

	@Override
	public void signOut() throws OblafenException {
		Log.logDebug("OblafenClientImpl: signOut");
		// Throws code 5 before init or after terminate.
		verifyState();

		setConnectionState(3);

		// The Wi-Fi lock is released and services get onSignOut before the native sign-out starts.
		// The call then blocks until the unregistered callback arrives or the timeout ends.
		releaseWiFiLock();
		fireOnSignOutEvent();

		isSigningIn = false;
		isProvisionEventSent = false;

		Log.logDebug("OblafenClientImpl: signOut: native...");
		signOutNative();
		Log.logDebug("OblafenClientImpl: signOut: native done");

		waitForSignedOut();
	}

	/**
	 * Writes straight to the native config store, which getConfig and getIntConfig read first.
	 */
	@Override
	public void setConfig(String name, String value) {
		Log.logDebug("OblafenClientImpl: setConfig: ", name, "=", value);
		nativeSetConfig(name, value);
	}

	/**
	 * The native value wins. The NetworkConfig is read only when native returns null.
	 */
	@Override
	public String getConfig(String name) {
		String value = nativeGetConfig(name);
		if (value == null) {
			value = networkConfig.getValue(name);
		}
		Log.logDebug("OblafenClientImpl: getConfig: ", name, "=", value);
		return value;
	}

	/**
	 * Reads only the native store, unlike getConfig. A missing or unparsable value such as "12a"
	 * returns def; the parse error is printed.
	 */
	public int getIntConfig(String name, int def) {
		String value = nativeGetConfig(name);
		Log.logDebug("OblafenClientImpl: getConfig: ", name, "=", value);
		int result = def;
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Signs out natively only when registered, terminates and clears the services, reports state
	 * 5, then releases helpers and deletes the native client last, since the earlier steps still
	 * call native code.
	 */
	@Override
	public void terminate() {
		Log.log("OblafenClientImpl: terminate");

		isSigningIn = false;
		isProvisionEventSent = false;

		final int state = connectionState;
		// Only state 2 triggers a native sign-out. In states 1 or 6 the native client is deleted
		// without one.
		if (2 == state) {
			Log.log("OblafenClientImpl: terminate: need to sign out");
			setConnectionState(3);
			fireOnSignOutEvent();
			Log.log("OblafenClientImpl: terminate: signing out native");
			signOutNative();
			Log.log("OblafenClientImpl: terminate: signing out native done");
			waitForSignedOut();
		}

		Log.log("OblafenClientImpl: terminate: terminating all services");
		releaseWiFiLock();
		// Services are terminated in Hashtable order, so none may rely on another still being
		// active.
		for (InternalService service : services.values()) {
			Log.log("OblafenClientImpl: terminate: terminate service: ", service.getName());
			service.terminate();
		}
		services.clear();

		Log.log("OblafenClientImpl: terminate: set connection state");
		// The service map was just cleared, so only listeners, not services, receive state 5.
		setConnectionState(5);

		Log.log("OblafenClientImpl: terminate: release database");
		if (database != null) {
			database.release();
			database = null;
		}

		if (powerLockManager != null) {
			powerLockManager.release();
			powerLockManager = null;
		}

		if (nativeHandler != null) {
			nativeHandler.terminate();
			nativeHandler = null;
		}

		if (clientLicensing != null) {
			clientLicensing.setListener(null);
			clientLicensing = null;
		}

		try {
			Log.log("OblafenClientImpl: terminate: nativeStopPcapTrace");
			// Stops any trace whatever the record setting says; a failure is printed so the rest
			// of the shutdown still runs.
			nativeStopPcapTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.log("OblafenClientImpl: terminate: terminate preferences");
		userPreferencesController.terminate();

		Log.log("OblafenClientImpl: terminate: nativeDelete");
		// The native client is deleted last because the steps above still use it.
		nativeDelete();

		Log.log("OblafenClientImpl: terminate: done");
	}

	@Override
	public String getLocalIp() {
	    return null;
	}

	/**
	 * Each service's failure is swallowed, so one failing onSignIn does not keep later services
	 * from being told.
	 */
	private void fireOnSignInEvent() {
		for (InternalService service : services.values()) {
			try {
				service.onSignIn();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	private void fireOnSignOutEvent() {
		for (InternalService service : services.values()) {
			try {
				service.onSignOut();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/**
	 * Services are told once per sign-in cycle; signOut and terminate reset the guard.
	 */
	private void fireOnProvisionedEvent() {
		if (!isProvisionEventSent) {
			isProvisionEventSent = true;

			Log.logDebug("OblafenClientImpl: fireOnProvisionedEvent");
			for (InternalService service : services.values()) {
				try {
					service.onProvisioned();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a copy of the listener list. setConnectionState takes it inside its synchronized
	 * block; the other fire methods here call it without taking the lock themselves.
	 */
	private OblafenClientListener[] getListeners() {
		return connectionListeners.toArray(
				new OblafenClientListener[connectionListeners.size()]);
	}

	/**
	 * Reports onSignedIn only if a sign-in is pending and clears the flag first, so a later
	 * re-registration does not report again.
	 */
	private synchronized void fireOnRegistrationSuccessful() {
		if (isSigningIn) {
			isSigningIn = false;

			for (OblafenClientListener listener : getListeners()) {
				try {
					listener.onSignedIn();
				} catch (Throwable ex) {
					Log.logException(ex, "OblafenClientImpl: exception in listener");
				}
			}
		}
	}

	/**
	 * Reports onFailure only if a sign-in is pending; clearing the flag keeps onSignedIn from
	 * following for the same attempt.
	 */
	private void fireOnRegistrationFailure(int errorCode, String message) {
		if (isSigningIn) {
			isSigningIn = false;

			for (OblafenClientListener listener : getListeners()) {
				try {
					listener.onFailure(errorCode, message);
				} catch (Throwable ex) {
					Log.logException(ex, "OblafenClientImpl: exception in listener");
				}
			}
		}
	}
	
	/**
	 * Goes to every listener on each provisioning success, whatever the sign-in state.
	 */
	private void fireOnProvisioningSucceeded() {
		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onProvisioningSucceeded();
			} catch (Throwable ex) {
				Log.logException(ex, "OblafenClientImpl: exception in listener");
			}
		}
	}

	/**
	 * Passes the native error code, SOAP body and error text on unchanged. Each listener's
	 * exception is logged and the rest are still called.
	 */
	private void fireOnProvisioningFailed(int errorCode, String xmlSoapBody, String errorText) {
		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onFailureDetails(errorCode, xmlSoapBody, errorText);
			} catch (Throwable ex) {
				Log.logException(ex, "OblafenClientImpl: exception in listener");
			}
		}
	}
	
	/**
	 * Returns true if we are in the portal mode.
	 * 
	 * @return true if in portal mode.
	 */
	public boolean isInPortal() {
		return isPortalMode;
	}

	/**
	 * Returns null before init, when no NetworkConfig exists yet. Unlike getConfig, it never reads
	 * the native store.
	 */
	public String getSettings(String key){
		String result;
		if (networkConfig == null) {
			Log.logDebug("OblafenClientImpl: getSettings: no settings available");
			result = null;
		} else {
			result = networkConfig.getValue(key);
		}

		return result;
	}

	/**
	 * Reads only the NetworkConfig. For example, "abc" or an absent key returns defaultValue; a
	 * parse error is printed.
	 */
	@Deprecated
	public int getIntSetting(String key, int defaultValue){
		int result = defaultValue;
		String strValue = getSettings(key);
		if (strValue != null) {
			try {
				result = Integer.parseInt(strValue);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Expires the provisioning data in the native stack.
	 */
	@Override
	public void clearProvisioningData() {
		Log.logDebug("OblafenClientImpl: clearProvisioningData");
		nativeExpireProvData();
	}

	/**
	 * getOmaConfig builds a new OmaConfigTreeImpl on each call, so the value is read fresh every
	 * time.
	 */
	@Override
	public String getOmaAcsConfig(String name, String defaultValue) {
		String value = getOmaConfig().get(name, defaultValue);
		Log.logDebug("OblafenClientImpl: getOmaAcsConfig: ", name, "=", value);
		return value;
	}
	
	/**
	 * Refreshes network access, adjusts the Wi-Fi lock and Wi-Fi calling, then tells the native
	 * stack. An exception stops the remaining steps but is only printed.
	 */
	@Override
	public void notifyConnectionChanged(int netType) {
		Log.logDebug("OblafenClientImpl: notifyConnectionChanged netType=", netType);
		try {
			updateNetworkAccess(netType);
			manageWiFiLock();
			configureWiFiCallingService();
			onConnectivityChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The whitelist check is on by default. Entries are bracketed SSIDs in one string; for
	 * example, list "[home][office]" with SSID "office" matches, since "[office]" is a substring.
	 * An empty list allows any network. A non-empty list with no known SSID denies.
	 */
	private boolean isWifiSSIDWhiteListed() {
		boolean result = true;
		if (PreferencesController.getBooleanPreference(
				context,
				"USER_PREF_WIFI_WHITE_LIST_ENABLE",
				true)) {
			String whiteList = PreferencesController.getPreference(
					context,
					"USER_PREF_WIFI_WHITE_LIST",
					null);
			String ssid = NetworkAccessHelper.getCurrentWiFiSSID(context);
			if (TextUtils.isEmpty(whiteList)) {
				result = true;
			} else if (!TextUtils.isEmpty(ssid)) {
				result = whiteList.contains("[" + ssid + "]");
			} else {
				result = false;
			}
			Log.logDebug("OblafenClientImpl: isWifiSSIDWhiteListed: whiteList=", whiteList, ", currentSSID=", ssid, ", isWhiteListed=", result);
		}
		return result;
	}
	
	/**
	 * Takes a full Wi-Fi lock only when Wi-Fi is connected, no lock exists and the state is not 3,
	 * 4 or 5. A failed sign-in reports 4, so it is skipped too. Without Wi-Fi the lock is
	 * released.
	 */
	private void manageWiFiLock() {
		try {
			boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
			Log.logDebug("OblafenClientImpl: manageWiFiLock: isConnectedToWiFi=", isConnectedToWiFi);
			if (isConnectedToWiFi) {
				if (wifiLock == null) {
					int state = getConnectionState();

					if ((state != 3) && (state != 4)
							&& (state != 5)) {
						final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
						wifiLock.acquire();
						Log.logDebug("OblafenClientImpl: manageWiFiLock: WIFI_LOCK acquired: isHeld=", wifiLock.isHeld());
					}
				}
			} else {
				releaseWiFiLock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void disposeSystemMessage(String msgId) {
		Log.logDebug("OblafenClientImpl: disposeSystemMessage: msgId=", msgId);
		nativeDisposeSystemMessage(msgId);
	}
	
	private synchronized void onAutoconfigMessage(String service, String message, int level) {
	}

	/**
	 * Releases only if the lock is held, but always drops the reference, so the next
	 * manageWiFiLock creates a new lock.
	 */
	private void releaseWiFiLock() {
		if (wifiLock != null) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
				Log.logDebug("OblafenClientImpl: manageWiFiLock: WIFI_LOCK released");
			}
			wifiLock = null;
		}
	}

	public int getCpuCount() {
		return nativeCpuCount();
	}

	public int getCpuFamily() {
		return nativeCpuFamily();
	}

	/**
	 * Set whenever the native side delivers an end-user message, and cleared by signIn and
	 * resumeSignin. onSignInFailed sends its generic message only while it is false.
	 */
	private boolean isEndUserMessageInvoked;
	private boolean isHuaweiUriFormattingEnabled;
	/**
	 * Stored by init. getSettings checks it for null.
	 */
	private NetworkConfig networkConfig;
	private boolean isUriPostProcessInitialized;
	/**
	 * Created by init and cleared in terminate; getClientVersion checks it for null.
	 */
	private ClientLicensing clientLicensing;

	// Called from native code when the registration fails.
	private void onSignInFailed(int errorCode, String reason, int sipStatusCode) {
		// The state is set to 4 before listeners get onFailure, so a listener calling
		// getConnectionState sees 4. Then at most one generic message per attempt is sent (type 4,
		// purpose 3, the error code), unless an end-user message already arrived.
		Log.logDebug("OblafenClientImpl: onSignInFailed: sipStatusCode=", sipStatusCode);
		isTimingOut = false;
		setConnectionState(4);
		fireOnRegistrationFailure(errorCode, reason);
		if (!isEndUserMessageInvoked) {
			isEndUserMessageInvoked = true;
			EndUserMessage message = new EndUserMessage();
			message.id = null;
			message.type = 4;
			message.purpose = 3;
			message.subject = null;
			message.text = null;
			message.errorCode = errorCode;
			fireEndUserMessage(message);
		}
	}

	private void onSignInTimeout(int activity) {
		// Activity 4 is ignored. Any other activity marks the sign-in as timing out and sends
		// onUserAction(2) to listeners.
		Log.logDebug("OblafenClientImpl: onSignInTimeout: activity=", activity);
		if (activity != 4) {
			isTimingOut = true;
			fireOnAsyncError(2);
		}
	}

	// Called from native code when the registration state changes.
	private void onClientStateChange(int oldState, int newState) {
		Log.logDebug("OblafenClientImpl: onClientStateChange: newState=", newState, " (oldState=", oldState,
				")");
		// From any native state below 256 this is a first registration: refresh access, run the
		// registration tasks, tell services, set state 2, then report onSignedIn once. From a
		// higher state it is recovery, with only state 2 and a caps refresh.
		if (newState == NATIVE_STATE_REGISTERED) {
			isTimingOut = false;
			if (oldState < NATIVE_STATE_REGISTERED) {
				updateNetworkAccess(-1);
				performOnRegistrationTasks();
				fireOnSignInEvent();
				setConnectionState(2);
				fireOnRegistrationSuccessful();
			} else {
				setConnectionState(2);
				fireMyselfCapsChangedEvent();
			}
		} else if ((connectionState == 1 || connectionState == 3) && newState == NATIVE_STATE_UNREGISTERED) {
			setConnectionState(4);
		}
		// Any native state above 256, for example 510, 512 or 1024, moves the client to 6 and
		// fires onReconnecting once. Further high states while already at 6 do nothing.
		if (newState > NATIVE_STATE_REGISTERED && connectionState != 6) {
			setConnectionState(6);
			fireOnReconnectingEvent();
			fireMyselfCapsChangedEvent();
		}
	}

	/**
	 * When STACK_PERSISTENT_SIPINSTANCE is "1", a non-empty Stack.SipInstance.UUID is saved
	 * through SettingsController. Any exception is printed so the registration path still
	 * finishes.
	 */
	private void performOnRegistrationTasks() {
		try {
			setLocalDisplayName();
			if ("1".equals(getConfig("STACK_PERSISTENT_SIPINSTANCE"))) {
				String sipInstanceUuid = getConfig("Stack.SipInstance.UUID");
				Log.logDebug("OblafenClientImpl: performOnRegistrationTasks: sipInstanceUUID=", sipInstanceUuid);
				if (!TextUtils.isEmpty(sipInstanceUuid)) {
					SettingsController.persistSetting(context, "Stack.SipInstance.UUID", sipInstanceUuid);
					Log.logDebug("OblafenClientImpl: performOnRegistrationTasks: saved");
				}
			}
			setShowAllContactsPrefIfNeeded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a per-device key with spaces removed. For example, manufacturer "Maker A" and device
	 * "x 1" give Android.ShowAllContacts.MakerA.x1. The preference is set to true only if the user
	 * has none yet and the config says "1"; an existing preference is never overwritten.
	 */
	private void setShowAllContactsPrefIfNeeded() {
		String configName = "Android.ShowAllContacts." + Build.MANUFACTURER.replace(" ", "") + "."
				+ Build.DEVICE.replace(" ", "");
		boolean hasPreference = PreferencesController.hasPreference(context, "USER_PREF_SHOW_CALL_CONTACTS");
		Log.logDebug("OblafenClientImpl: setShowAllContactsPrefIfNeeded: isPreferenceExisting=", hasPreference,
				", configName=", configName);
		if (!hasPreference) {
			String forceShowAllContacts = getConfig(configName);
			Log.logDebug("OblafenClientImpl: setShowAllContactsPrefIfNeeded: forceShowAllContacts=", forceShowAllContacts,
					", configName=", configName);
			if ("1".equals(forceShowAllContacts)) {
				PreferencesController.setPreference(context, "USER_PREF_SHOW_CALL_CONTACTS", true);
			}
		}
	}

	/**
	 * A missing "buddylist" entry or any exception is only printed.
	 */
	private void fireMyselfCapsChangedEvent() {
		try {
			((BuddyListServiceImpl) services.get("buddylist")).fireOnMyselfCapsChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fireOnReconnectingEvent() {
		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onReconnecting();
			} catch (Throwable ex) {
				Log.logException(ex, "OblafenClientImpl: exception in listener");
			}
		}
	}

	/**
	 * The state write and the listener copy happen under the lock; the notifications run outside
	 * it. Services are told before listeners, and a throwing service or listener is skipped so the
	 * rest are still told.
	 */
	private void setConnectionState(final int connectionState) {
		final OblafenClientListener[] listeners;
		synchronized (this) {
			this.connectionState = connectionState;
			listeners = getListeners();
		}

		Log.logDebug("OblafenClientImpl: setConnectionState: connectionState=", this.connectionState);
		for (InternalService service : services.values()) {
			try {
				service.onConnectionStateChanged(this.connectionState);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		for (final OblafenClientListener listener : listeners) {
			try {
				listener.onStateChanged(connectionState);
			} catch (Throwable ex) {
				Log.logException(ex, "OblafenClientImpl: exception in listener");
			}
		}
	}

	/**
	 * The title becomes the message id and stateCode its purpose. Setting the flag keeps
	 * onSignInFailed from adding its own generic message.
	 */
	private synchronized void onEndUserMessage(String title, int type, String subject, String text, int stateCode) {
		isEndUserMessageInvoked = true;
		
		EndUserMessage message = new EndUserMessage();
		message.id = title;
		message.type = type;
		message.purpose = stateCode;
		message.subject = subject;
		message.text = text;

		fireEndUserMessage(message);
	}

	private boolean onOpenWebPage(String url, String title, int type) {
		boolean result = false;

		return result;
	}

	private void onMwiNotify(String accountUri, String identityUri, int messagesCount, boolean hasMessagesWaiting) {
		Log.logDebug("OblafenClientImpl:onMwiNotify: accountUri=", accountUri,
				", identityUri=", identityUri, "messagesCount=", messagesCount,
				", hasMessagesWaiting=", hasMessagesWaiting);
	}

	/**
	 * The confirmation goes to every listener. The user's answer comes back through
	 * responseEndUserConfirmation.
	 */
	private synchronized void onEndUserConfirmation(EndUserConfirmation confirm) {
			Log.logDebug("OblafenClientImpl: onEndUserConfirmation ", confirm.toString());
			for (OblafenClientListener listener : getListeners()) {
				try {
					listener.onConfirmationRequest(confirm);
				} catch (Throwable ex) {
					Log.logException(ex, "OblafenClientImpl: exception in listener");
				}
			}
	}

	private synchronized void onContactKickedOut(String contactUri, String info) {
	}

	/**
	 * A refreshed registration is reported to every listener as onReconnected; it does not change
	 * connectionState.
	 */
	private synchronized void onRegistrationRefreshed() {
		Log.logDebug("OblafenClientImpl: onRegistrationSuccessful");

		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onReconnected();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void fireEndUserMessage(EndUserMessage message) {
		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onMessageReceived(message);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Services get onProvisioned at most once per cycle, while listeners get
	 * onProvisioningSucceeded every time.
	 */
	private synchronized void onProvisioningSucceeded() {
		Log.logDebug("OblafenClientImpl: onProvisioningSucceeded");
		fireOnProvisionedEvent();
		fireOnProvisioningSucceeded();
	}

	private synchronized void onReprovisioningSucceeded() {
		Log.logDebug("OblafenClientImpl: onReprovisioningSucceeded");
	}

	private synchronized void onProvisioningFailed(int errorCode, String xmlSoapBody, String errorText) {
		Log.logDebug("OblafenClientImpl: onProvisioningFailed");

		// Only code -51 also notifies the provisioning manager. Code -50 from
		// onProvsioningSmsTimeout goes only to listeners.
		if (errorCode == -51) {
			try {
				provManager.onSmsProvTimeout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		fireOnProvisioningFailed(errorCode, xmlSoapBody, errorText);
	}

	/**
	 * Tells listeners the new state, then asks the buddy list service to fire a configuration
	 * change. A missing service is only printed.
	 */
	private synchronized void onWifiCallingStateChange(boolean active) {
		Log.logDebug("OblafenClientImpl: onWifiCallingStateChange isActive=" + active);
		try {
			fireOnWiFiCallStateChanged(active);
			BuddyListServiceImpl service = (BuddyListServiceImpl) getService("buddylist");
			service.fireOnConfigurationChangedEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fireOnWiFiCallStateChanged(boolean active) {
		try {
			for (OblafenClientListener listener: getListeners()) {
				try {
					listener.onEnabledChanged(active);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes a native config change on as a buddy list configuration event; failures are printed.
	 */
	private void onConfigChanged() {
		Log.logDebug("OblafenClientImpl: onConfigChanged");

		try {
			BuddyListServiceImpl service = (BuddyListServiceImpl) getService("buddylist");
			service.fireOnConfigurationChangedEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An in-progress result starts a CheckCellAccess poll that first runs after 1 s and then every
	 * 1 s. OK and failed results are only returned, with no poll.
	 */
	private synchronized int ensureRadioAccess(String fromUrl) {

		int result = NetworkAccessHelper.forceAutoconfigAccess(context, fromUrl, ignoreHiPriInterfaceSetup);
		Log.logDebug("OblafenClientImpl: ensureRadioAccess: radioAccess=", result);
		switch (result) {
		case NetworkAccessHelper.RADIO_ACCESS_IN_PROGRESS:
			// start polling 
			checkCellAccessTask = new CheckCellAccess(fromUrl, this, ignoreHiPriInterfaceSetup);
			TaskScheduler.getInstance().scheduleAtFixedRate(checkCellAccessTask, 1 * 1000, 1 * 1000);
			break;
		case NetworkAccessHelper.RADIO_ACCESS_OK:
			break;
		case NetworkAccessHelper.RADIO_ACCESS_FAILED:
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Polls hi-pri access. On OK it stops and resumes sign-in with mode 0. On failure it stops and
	 * sends async error 1. Still in progress, it gives up at maxRetryAttempts runs: 10 for the
	 * manufacturer matched below when hi-pri setup is not ignored, otherwise 30, about 10 or 30
	 * seconds at the 1 s period.
	 */
	private static class CheckCellAccess extends TimerTask {
		private final OblafenClientImpl parent;
		private final String url;
		private int count;
		private final int maxRetryAttempts;
		private static final int MAX_RETRY_HTC = 10;
		private static final int MAX_RETRY_DEFAULT = 30;

		CheckCellAccess(String url, OblafenClientImpl parent, boolean ignoreHiPri) {
			count = 0;
			this.url = url;
			this.parent = parent;
			if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)) {
				if (ignoreHiPri) {
					maxRetryAttempts = MAX_RETRY_DEFAULT;
				} else {
					maxRetryAttempts = MAX_RETRY_HTC;
				}
			} else {
				maxRetryAttempts = MAX_RETRY_DEFAULT;
			}
		}

		@Override
		public void run() {
			count ++;
			int result = NetworkAccessHelper.enableHiPriPart2(parent.context, url);
			Log.logDebug("OblafenClientImpl: CheckCellAccess: enableHiPriPart2=" + result);
			switch (result) {
			case NetworkAccessHelper.RADIO_ACCESS_OK:
				cancel();
				parent.resumeSignin(0);
				break;
			case NetworkAccessHelper.RADIO_ACCESS_FAILED:
				cancel();
				parent.fireOnAsyncError(1);
				break;
			case NetworkAccessHelper.RADIO_ACCESS_IN_PROGRESS:
				// count grows by one per run from 1, so the equality check is reached exactly on
				// the last allowed run.
				if (count == maxRetryAttempts) {
					Log.logDebug("OblafenClientImpl: CheckCellAccess: reached count=" + count + ", aborting");
					cancel();
					parent.fireOnAsyncError(1);
				}
				break;
			}
		}
	}

	/**
	 * Sends the code to listeners through onUserAction. This class uses 1 for radio access
	 * failure, 2 for a sign-in timeout and 3 for a client version status other than "ok".
	 */
	final void fireOnAsyncError(int type) {

		Log.logDebug("OblafenClientImpl: fireOnAsyncError: errorCode=", type);
		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onUserAction(type);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Verifies if the method can be executed in the current state of the
	 * connector. Throws OblafenException if not.
	 * 
	 * @throws OblafenException
	 */
	private void verifyState() throws OblafenException {
		// Only 0 (before init) and 5 (after terminate) are rejected, with code 5.
		if (connectionState == 5
				|| connectionState == 0) {
			throw new OblafenException(5);
		}
	}
	
	public DatabaseController getDatabase() {
		return database;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns the content resolver for the interface.
	 */
	public ContentResolver getContentResolver() {
		return context.getContentResolver();
	}

	@Override
	public void resumeSignin(int mode) {
		Log.logDebug("OblafenClientImp: resumeSignin: ", mode);
		// Cleared so that a failure after the resume can send its generic end-user message again.
		isEndUserMessageInvoked = false;
		nativeResumeSignIn(mode);
		Log.logDebug("OblafenClientImp: resumeSignin done");
	}

	@Override
	public boolean isProvisioned() {
		boolean result = nativeIsProvisioned();
		Log.logDebug("OblafenClientImpl: isProvisioned=", result);
		return result;
	}

	private native boolean nativeIsProvisioned();

	/**
	 * The trace and network access are set up before native provisioning starts, matching the
	 * order signIn uses.
	 */
	@Override
	public void provisioning() {
		startPcapTraceIfNecessary();
		updateNetworkAccess(-1);
		nativeProvisioning();
	}

	public int getNextTimerEvent() {
		int timerEvent = nativeGetNextTimerEvent();
		Log.logDebug("OblafenClientImpl: nextTimerEvent=", timerEvent);
		return timerEvent;
	}

	public void joltTimerThread() {
		nativeJoltTimerThread();
	}

	/**
	 * Reads the field into a local once, so a terminate that clears it cannot disturb this call.
	 * After terminate the alarm is skipped.
	 */
	private synchronized void scheduleWakeUp(long when) {
		final PowerLockManager pwr = powerLockManager;
		if (pwr != null) {
			pwr.setAlarm(when);
		}
	}

	@Override
	public void acceptEndUserMessage(String id, String path) {
		Log.logDebug("OblafenClientImpl: acceptEndUserMessage: msgId=", id);
		nativeAcceptEndUserMessage(id, path);
	}

	@Override
	public void rejectEndUserMessage(String id) {
		Log.logDebug("OblafenClientImpl: rejectEndUserMessage: msgId=", id);
		nativeRejectEndUserMessage(id);
	}

	@Override
	public void responseEndUserConfirmation(String id, int responseCode,
	                                        String pin) {
		Log.logDebug("OblafenClientImpl: responseEndUserConfirmation id =", id
				, " responseType: ", responseCode, " pin ", "***");
		nativeRespondEndUserConfirmation(id, responseCode, pin);
	}

	@Override
	public boolean isSignInTimingOut() {
		Log.logDebug("OblafenClientImpl: isSignInTimingOut: ", isTimingOut);
		return isTimingOut;
	}

	public ClientLicensing getClientLicensing() {
		return clientLicensing;
	}

	/**
	 * Returns a version only when licensing exists and its result is 0; otherwise null.
	 */
	@Override
	public ClientVersion getClientVersion() {
		if (clientLicensing != null) {
			int licenseResult = clientLicensing.licenseResult();
			if (licenseResult == 0) {
				return clientLicensing.getClientVersion();
			}
		}
		return null;
	}

	/**
	 * Nonzero license results are only logged. With result 0, a version status other than "ok" in
	 * any case sends async error 3.
	 */
	@Override
	public void onLicenseResult(ClientLicensing licensing) {
		int licenseResult = licensing.licenseResult();
		Log.logDebug("OblafenClientImpl: onLicenseResult: licenseResult=", licenseResult);
		if (licenseResult == 0){
            ClientVersion clientVersion = licensing.getClientVersion();
            Log.logDebug("OblafenClientImpl: onLicenseResult: version=", clientVersion.status);
            if (!"ok".equalsIgnoreCase(clientVersion.status)){
                fireOnAsyncError(3);
            }
        }
	}


	/**
	 * Turns WIFI ON/OFF
	 */
	private void toggleWifiOnOff(boolean isOn) {
		// Any Throwable from the WifiManager call is printed, so callers go on whether or not
		// Wi-Fi changed.
		try {
			Log.logDebug("OblafenClientImpl: toggleWifiOnOff: isWifiOn=", isOn);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(isOn);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	/**
	 * Passed to the provisioning manager only after init has created it; earlier calls are only
	 * logged.
	 */
	private void onMsisdnRequired(int flags) {
		Log.logDebug("OblafenClientImpl: onMsisdnRequired: isSecondary=", flags);
		if (provManager != null) {
			provManager.onMsisdnRequired(flags);
		}
	}

	private void onOtpRequired(int flags) {
		Log.logDebug("OblafenClientImpl: onOtpRequired: isSecondary=", flags);
		if (provManager != null) {
			provManager.onOtpRequired(flags);
		}
	}

	public String[] getCountryNames() {
		return nativeGetCountryNames();
	}

	public String[] getCountryCodes() {
		return nativeGetCountryCodes();
	}

	public int getProvisioningStep() {
		int state = nativeGetProvisioningState();
		Log.logDebug("OblafenClientImpl: getProvisioningStep: step=", state);
		return state;
	}

	public void provisionWithPhoneNumber(String code, String phoneNumber) {
		Log.logDebug("OblafenClientImpl: provisionWithPhoneNumber: countryCode=",
				code, ", phoneNumber=", phoneNumber);
		nativeProvisionWithPhoneNumber(code, phoneNumber);
	}

	public void provisionWithSMSCode(String code) {
		Log.logDebug("OblafenClientImpl: provisionWithSMSCode: smsOtp=", "***");
		nativeProvisionWithSMSCode(code);
	}

	/**
	 * Turns an SMS wait timeout into a provisioning failure with code -50 and no details.
	 */
	public void onProvsioningSmsTimeout() {
		Log.logDebug("OblafenClientImpl: onProvsioningSmsTimeout");
		this.onProvisioningFailed(-50, null, null);
	}

	public void onReprovisionCode(String privateUri) {
		Log.logDebug("OblafenClientImpl: onReprovisionCode: IMPI=" + privateUri);
		nativeOnReprovisionCode(privateUri);
	}

	public boolean isLocalUserUri(String uri) {
		boolean result = nativeIsLocalIdentity(uri);
		Log.logDebug("OblafenClientImpl: isLocalUserUri: uri=", uri, ", result=", result);
		return result;
	}

	/**
	 * This function returns a object that can be used to construct the OMA
	 * ACS configuration tree of the application.
	 * 
	 * @return The ACS configuration object of the application.
	 */
	public OmaConfigTreeImpl getOmaConfig() {
		return new OmaConfigTreeImpl(this);
	}
	
	/**
	 * Vibrates for 500 ms when the vibrator service is available; errors are printed.
	 */
	public void vibrate() {
		try {
			if (context!=null) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (v!=null) {
					v.vibrate(500);
				}	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order: simulation state, then MTS mode (VoIP allowed and own buddy URI has the
	 * 36864 service capability, returning early), then native state when config
	 * Android.MetroPCSWiFiCall is "1", else VoIP allowed, preference on, Wi-Fi connected and SSID
	 * whitelisted. Unsupported gives false.
	 */
	@Override
	public boolean isWiFiCallingEnabled() {
		boolean isEnabled;

		if (stackConfig != null && stackConfig.wifiCallingSupported) {
			if (stackConfig.wifiCallingSimulation) {
				isEnabled = wifiCallingSimulatedState;
			} else if (stackConfig.mtsMode) {
				try {
					boolean voipAllowed = isVoIPAllowed();
					boolean hasVoiceCap = ((BuddyListService) getService("buddylist")).getMyselfUri().hasServiceCap(36864);
					Log.logDebug("OblafenClientImpl: isWiFiCallingEnabled: MTS mode: isVoipAllowed=", voipAllowed, ", hasVoiceCap=", hasVoiceCap);
					return voipAllowed && hasVoiceCap;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else if ("1".equals(getConfig("Android.MetroPCSWiFiCall"))) {
				isEnabled = nativeIsWifiCallingActive();
			} else {
				boolean isVoipAllowed = isVoIPAllowed();
				boolean isWiFiCallingEnabled = PreferencesController.isWifiCallingEnabled(context);
				boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
				boolean isWiFiWhiteListed = isWifiSSIDWhiteListed();

				Log.logDebug("OblafenClientImpl: isWiFiCallingEnabled: isVoipAllowed=", isVoipAllowed, ", isWiFiCallingEnabled=", isWiFiCallingEnabled, ", isConnectedToWiFi=", isConnectedToWiFi, ", isWiFiWhiteListed=", isWiFiWhiteListed);
				isEnabled = isVoipAllowed && isWiFiCallingEnabled && isConnectedToWiFi && isWiFiWhiteListed;
			}
		} else {
			isEnabled = false;
		}

		Log.logDebug("OblafenClientImpl: isWiFiCallingEnabled: isSimulation=", stackConfig.wifiCallingSimulation, ", isEnabled=", isEnabled);
		return isEnabled;
	}

	@Override
	public boolean isCoolVoiceEnabled() {
		boolean result = nativeIsCoolVoiceEnabled();
		Log.logDebug("OblafenClientImpl: isCoolVoiceEnabled: isEnabled=", result);
		return result;
	}

	@Override
	public String getCoolVoiceDialString(String uri) {
		return nativeGetCoolVoiceDialString(uri);
	}

	@Override
	public void setWiFiCallingEnabled(boolean isEnabled) {
		// Ignored when VoIP is not allowed. In simulation the value is stored and reported.
		// Otherwise the preference is saved, the service is reconfigured, and the recomputed state
		// is reported, which can be false even for true, for example when not on Wi-Fi.
		Log.logDebug("OblafenClientImpl: setWiFiCallingEnabled: isEnabled=", isEnabled);
		boolean isVoipEnabled = isVoIPAllowed();
		Log.logDebug("OblafenClientImpl: setWiFiCallingEnabled: isEnabled=", isEnabled, ", isVoipAllowed=", isVoipEnabled);

		if (isVoipEnabled) {
			if (stackConfig.wifiCallingSimulation) {
				wifiCallingSimulatedState = isEnabled;
				onWifiCallingStateChange(wifiCallingSimulatedState);
			} else {
				PreferencesController.setPreference(context, "USER_PREF_WIFI_CALLING_ENABLED", isEnabled);
				configureWiFiCallingService();
				onWifiCallingStateChange(isWiFiCallingEnabled());
			}
		} else {
			Log.logDebug("OblafenClientImpl: setWiFiCallingEnabled: ignored!, voip is not enabled");
		}
	}

	/**
	 * VoIP counts as allowed unless all three sources say off: ACS "0" (also the default when
	 * absent), and each config null or "0". For example, ACS "0", beIPVoiceCallAuth null and
	 * TotalComms.enableVoIP "1" still allow VoIP.
	 */
	private boolean isVoIPAllowed() {
		String acsVoipCheck = getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0");
		String voiceCallAuthConfig = getConfig("beIPVoiceCallAuth");
		String enableVoipConfig = getConfig("TotalComms.enableVoIP");
		boolean show = !("0".equals(acsVoipCheck)
				&& (voiceCallAuthConfig == null || "0".equals(voiceCallAuthConfig))
				&& (enableVoipConfig == null || "0".equals(enableVoipConfig)));
		Log.logDebug("OblafenClientImpl: isVoIPEnabled: ", show);
		return show;
	}

	/**
	 * Formats the user part of a URI as a phone number. A null result or any parse exception
	 * returns the original string.
	 */
	public String getFormattedUri(String originalUri) {
		String result = originalUri;
		try {
			Uri uri = new Uri(originalUri);
			String username = uri.getUsername();
			String formattedUri = formatUriFromPhoneNumber(username);
			if (formattedUri != null) {
				result = formattedUri;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String formatToLocalPhoneNumber(String phoneNumber) {
		return nativeFormatNumberForLocal(phoneNumber);
	}

	@Override
	public String formatUriFromPhoneNumber(String phoneNumber) {
		// With MCC "730", a number that is 8 digits after stripping separators gets a leading 9;
		// for example "1234-5678" becomes "912345678". Other numbers, including null or empty
		// ones, go to native unchanged, separators and all.
		if (phoneNumber != null && phoneNumber.length() > 0) {
			try {
				String mcc = NetworkAccessHelper.getMCC(context);
				if ("730".equals(mcc)) {
					String stripped = PhoneNumberUtils.stripSeparators(phoneNumber);
					if (stripped != null && stripped.length() == 8) {
						phoneNumber = "9" + stripped;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nativeFormatUriFromPhoneNumber(phoneNumber);
	}

	@Override
	public void refreshRegistration() {
		Log.logDebug("OblafenClientImpl: refreshRegistration");
		nativeRefreshRegistration();
	}

	private void onStackEvent(int eventType) {
		Log.logDebug("OblafenClientImpl: onStackEvent: event=", eventType);
	}

	private void onRegInfoEvent(int type, String aorUri) {
		Log.logDebug("OblafenClientImpl: onRegInfoEvent: event=", type, ", uri=", aorUri);
	}

    /**
     * Options are on unless the config is exactly "false". A missing value or "FALSE" leaves them
     * on.
     */
    public boolean isOptionsEnabled() {
        return !"false".equals(getConfig("oblafen_options_enabled"));
    }

	/**
	 * A new binding's contact URI goes to every listener through onMessage.
	 */
	private synchronized void onBindingAdded(String contactUri) {
		for (OblafenClientListener listener : getListeners()) {
			try {
				listener.onMessage(contactUri);
			} catch (Throwable ex) {
				Log.logException(ex, "OblafenClientImpl: exception in listener");
			}
		}		
	}	

	@Override
	public void setDisplayName(String displayName) {
		Log.logDebug("OblafenClientImpl: setDisplayName: isDisplayNameEnabled=",stackConfig.displayNameEnabled,", displayName=", displayName);
		// With displayNameEnabled off nothing is sent. A name equal to the localized default self
		// label is also skipped, so the native stack keeps its own value.
		if (stackConfig.displayNameEnabled) {
			// don't set the default display name
			String defaultDisplayName = context.getString(R.string.contact_picker_your_self);

			if (defaultDisplayName == null || !defaultDisplayName.equals(displayName)) {
				nativeSetDisplayName(displayName);
			}
		}
	}	

	@Override
	public String getDisplayName() {
		String res = nativeGetDisplayName();
		Log.logDebug("OblafenClientImpl: getDisplayName: displayName=", res);
		return res;
	}
	
	/**
	 * Acts only when ANDROID_FORCE_REFORMAT_URI is "1". If formatting gives nothing, the text
	 * inside the first angle brackets is used; for example "Bob <sip:b@x>" becomes "sip:b@x".
	 * Parse errors return the input unchanged.
	 */
	public String reformatUriIfNeeded(String remoteUris) {
		try {
			if (remoteUris != null && isForceReformatUri()) {
				Uri m_Uri = new Uri(remoteUris);
				String username = m_Uri.getUsername();
				String formattedUri = formatUriFromPhoneNumber(username);
				if (formattedUri != null && formattedUri.length()>0) {
					remoteUris = formattedUri;
				} else {
					int indexOfLR = remoteUris.indexOf('<');
					int indexOfRR = remoteUris.indexOf('>');
					if(indexOfLR != -1 && indexOfRR != -1 && indexOfLR < indexOfRR){
						remoteUris = remoteUris.substring(indexOfLR+1, indexOfRR);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remoteUris;
	}
	
	public boolean isForceReformatUri() {
		return "1".equals(getConfig("ANDROID_FORCE_REFORMAT_URI"));
	}

	/**
	 * Loads the given configuration into the native stack.
	 */
	public static boolean loadNativeConfig(NetworkConfig config) {
		// Returns whatever the native loader reports for the config's name and data.
		Log.logDebug("OblafenClientImpl: loadNativeConfig: name=", config.name);
		return nativeLoadConfig(config.name, config.data);
	}

	/*
	 * -------------------------- NATIVE METHODS ----------------------------
	 */

	private static native boolean nativeInit();

	@Override
	public void onUserAction(int actionCode) {
		Log.logDebug("OblafenClientImpl: onUserAction: action=", actionCode);
		try {
			nativeOnUserAction(actionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the charset from ";charset=" up to the next ";". For example
	 * "text/plain;charset=ISO-8859-1;x=y" gives ISO-8859-1. A missing or empty charset means
	 * UTF-8, an unknown one falls back to the platform default, and null data gives null. The
	 * match is exact, so "; charset=" is not found.
	 */
	public static String readTextFromBytes(String contentType, byte[] data) {
		String result = null;

		if (data != null) {
			String charset = null;
			final int startIndex = contentType.indexOf(";charset=");
			if (startIndex != -1) {
				final int endIndex = contentType.indexOf(';', startIndex + 1);
				if (endIndex == -1) {
					charset = contentType.substring(startIndex + ";charset=".length());
				} else {
					charset = contentType.substring(startIndex + ";charset=".length(), endIndex);
				}
			}

			if (TextUtils.isEmpty(charset)) {
				charset = "UTF-8";
			}

			try {
				result = new String(data, charset);
			} catch (Exception e) {
				e.printStackTrace();
				result = new String(data);
			}
		}

		return result;
	}

	/**
	 * getIdentifier returns 0 when no raw resource of that name exists in the package, and then
	 * the given raw_res_id is kept as the fallback.
	 */
	public int getRawResForName(Context context, String defFile, int raw_res_id) {
		if (defFile != null)
		{
			int resTest = context.getResources().getIdentifier(defFile, "raw", "com.meldevo.beam");
			if (resTest == 0) {
				Log.logDebug("OblafenClientImpl: getRawResForName: resource not found: ", defFile);
			}
			else{
				raw_res_id = resTest;
			}
		}
		return raw_res_id;
	}

	/**
	 * Prefers the profile's full name when profiles are enabled. A null name falls back to the
	 * stored display name preference. The result is trimmed, and null stays null.
	 */
	public String getLocalDisplayName() {
		String displayName = null;
		if (stackConfig.myProfileEnabled) {
			MyProfile.reset();

			MyProfile profile = MyProfile.getInstance(context);

			displayName = profile.getProfile().getFullName();
		}
		if (displayName == null) {
			displayName = PreferencesController.getPreference(getContext(), "USER_PREF_DISPLAY_NAME", null);
		}
		return displayName != null ? displayName.trim() : displayName;
	}

	/**
	 * Uses the profile avatar when profiles are enabled. If that is null and fallback is enabled,
	 * the avatar service is asked for the buddy list's own entry; failures are printed and give
	 * null.
	 */
	public Bitmap getLocalAvatar() {
		Bitmap res = null;
		if (stackConfig.myProfileEnabled) {
			MyProfile.reset();
			MyProfile profile = MyProfile.getInstance(context);
			res = profile.getProfile().getAvatar();
		}
		if (stackConfig.avatarFallbackEnabled && res == null) {
			try {
				BuddyListService buddyListService = (BuddyListService) getService("buddylist");
				AvatarService avatarService = (AvatarService) getService("avatar");
				res = avatarService.getAvatar(buddyListService.getMyself());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Sets ignoreHiPriInterfaceSetup before resuming, so later radio access checks use that mode
	 * and CheckCellAccess uses the longer retry limit.
	 */
	private class ResumeSignInTask extends SafeRunnable {

		private final int mode;
		final OblafenClientImpl client;

		ResumeSignInTask(OblafenClientImpl client, int mode) {
			this.client = client;
			this.mode = mode;
		}
		@Override
		public void doRun() {
			client.ignoreHiPriInterfaceSetup = true;
			client.resumeSignin(mode);
		}
	}

	@Override
	public void resumeSigninWithoutWifi(int mode) {
		Log.logDebug("OblafenClientImpl: resumeSigninWithoutWifi");
		// Wi-Fi is turned off first. The resume then runs later through ThreadManager.schedule2,
		// not during this call.
		this.toggleWifiOnOff(false);
		ThreadManager.schedule2(new ResumeSignInTask(this, mode), 0, 700);
	}

	/**
	 * Restarts the native provisioning flow. The outcome comes back through the provisioning
	 * success or failure callbacks.
	 */
	@Override
	public void reProvisioning() {
		Log.logDebug("OblafenClientImpl: reProvisioning");
		nativeReinitProvisioning();
	}

}
