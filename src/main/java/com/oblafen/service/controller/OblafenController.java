/*
 * Holds one process-wide controller around the network client and its services. initialize creates
 * it; init builds the client, or a stub in mock or locked mode, and registers a single
 * EventDispatcher on each service; destroy releases it. Static helpers read the current instance
 * without locking to report connection state and hand the client to other classes. Instance
 * methods mostly delegate to the client's named services, and many of them need init first because
 * the service fields stay null until then. Vendor content providers or a system property tell
 * whether a built-in RCS stack is running.
 */
package com.oblafen.service.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.stub.OblafenClientStub;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarService;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListService;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoDevice;
import oblafen.callsetup.VideoOutput;
import oblafen.call.CallService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.NetworkConfig;
import oblafen.config.VideoPacketLossHelper;
import oblafen.ft2.FileTransferService;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessagingService;
import oblafen.location.LocationService;
import oblafen.mmtel.MMtelSession;
import oblafen.presence.PresenceService;
import oblafen.provisioning.ProvisioningManager;
import oblafen.session.SessionService;
import oblafen.telephony.TelephonyService;
import oblafen.voicemail.VoicemailService;

public class OblafenController {
    /**
     * Volatile so the unlocked static readers see the latest instance; most of them copy it into a
     * local first, so a concurrent destroy cannot null it between the check and the use.
     */
    private static volatile OblafenController instance;
    /**
     * Makes createClient build the stub client; destroy resets it to false.
     */
    public static boolean mockMode = false;
    private BuddyListService buddyListService;
    /**
     * Null until init runs createClient, and set back to null by release.
     */
    OblafenClient client;
    private InstantMessagingService imService;
    private EventDispatcher listener;
    private AvatarService avatarService;
    private String thumbFolder;
    private EnrichedCallPlusServiceImpl callPlusService;
    private FileTransferService ft2Service;
    private LocationService locationService;
    private TelephonyService telephonyService;
    private RcsMessagingService chatService;
    private String domain;

    /**
     * Not synchronized with initialize; it releases the dispatcher and shuts down ThreadManager
     * through release before dropping the instance.
     */
    public static void destroy() {
        mockMode = false;
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * Only connection state 2 counts as connected; isActive accepts that state and two more.
     */
    public static boolean isConnected() {
        OblafenController current = instance;
        OblafenClient currentClient = current == null ? null : current.client;
        return currentClient != null && currentClient.getConnectionState() == 2;
    }

    public static boolean hasClient() {
        return (instance == null || instance.client == null) ? false : true;
    }

    /**
     * The synchronized method and the inner block take the same class lock, which is reentrant;
     * the result is null before initialize and after destroy.
     */
    public static synchronized OblafenController getInstance() {
        OblafenController current;
        synchronized (OblafenController.class) {
            current = instance;
        }
        return current;
    }

    public static boolean isActive() {
        boolean z = false;
        OblafenController current = instance;
        OblafenClient currentClient = current == null ? null : current.client;
        if (currentClient != null) {
            int connectionState = currentClient.getConnectionState();
            // States 2, 6 and 4 count as active, so isActive is true whenever isConnected is, plus
            // in two further states.
            if (connectionState == 2 || connectionState == 6 || connectionState == 4) {
                z = true;
            }
            return z;
        }
        return false;
    }

    /**
     * Replaces any existing instance without calling release on it; the old dispatcher and
     * ThreadManager are released only through destroy.
     */
    public static synchronized void initialize(Context context) {
        synchronized (OblafenController.class) {
            instance = new OblafenController(context);
        }
    }

    /**
     * Creates the dispatcher that init later registers with every service, and starts
     * ThreadManager, which release shuts down.
     */
    private OblafenController(Context context) {

        Log.log("OblafenController: <constructor>");
        this.listener = new EventDispatcher();
        ThreadManager.initialize();
    }

    /**
     * Dropping the client makes the static helpers report not connected; after ThreadManager shuts
     * down, tasks posted by startInitTask or refreshAsync rely on it being initialized again.
     */
    private void release() {
        Log.log("OblafenController: release");
        this.client = null;
        this.buddyListService = null;
        if (this.listener != null) {
            this.listener.release();
        }
        this.listener = null;
        this.imService = null;
        this.avatarService = null;
        ThreadManager.shutdown();
    }

    /**
     * The manufacturer decides the probe: Samsung and LG each query their own provider, and any
     * other device checks whether the rcse.enabled property equals "1", so a missing property
     * gives false.
     */
    public static boolean isNativeRcsRunning(Context context) {
        boolean isnative = false;
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            isnative = isSamsungNativeRunning(context);
        } else if ("lge".equalsIgnoreCase(Build.MANUFACTURER)) {
            isnative = isLgNativeRunning(context);
        } else {
            String rcseEnabled = System.getProperty("rcse.enabled");
            Log.logDebug(new Object[]{"OblafenController: isNativeImplementationRunning: rcse.enabled=", rcseEnabled});
            isnative = "1".equals(rcseEnabled);
        }
        return isnative;
    }

    private static boolean isLgNativeRunning(Context context) {
        boolean isEnabled = false;
        try {
            // The URI ends with the subscriber ID; if reading it throws, the outer catch returns
            // false, and a null ID simply becomes part of the path.
            Uri uri = Uri.parse("content://com.lge.ims.provisioning/settings/" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c == null) {
                return false;
            }
            try {
                // The result of moveToFirst is not checked; on an empty cursor getInt throws, and
                // the outer catch turns that into false.
                c.moveToFirst();
                // Enabled only when the rcs_e_service column equals 1.
                isEnabled = c.getInt(c.getColumnIndex("rcs_e_service")) == 1;
                Log.logDebug("OblafenController: isLgNativeClientRunning: isEnabled=" + isEnabled);
                return isEnabled;
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isSamsungNativeRunning(Context context) {
        boolean z = false;
        try {
            Uri uri = Uri.parse("content://com.samsung.rcs.settings");
            String[] projection = new String[]{"rcse_enabled"};
            // The array is passed as the selection arguments, not as a projection, so the query
            // asks for all columns of the row whose name is rcse_enabled, and column 0 is read
            // below.
            Cursor c = context.getContentResolver().query(uri, null, "name=?", projection, null);
            if (c == null) {
                return false;
            }
            try {
                c.moveToFirst();
                z = c.getInt(0) == 1;
                Log.logDebug("OblafenController: isSamsungNativeClientRunning: isEnabled=" + z);
                return z;
            } finally {
                // Runs before the return value leaves, so the cursor is closed on every path once
                // it exists.
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setThumbFolder(String thumbFolder2) {
        this.thumbFolder = thumbFolder2;
    }

    public EventDispatcher getListener() {
        return this.listener;
    }

    public void setUseMock(boolean value) {
        NetworkAccessHelper.setUseMock(value);
    }

    /**
     * createClient runs first and uses thumbFolder, so setThumbFolder must be called before this.
     * Each service is then looked up by name and given the same dispatcher. Only sessionService is
     * checked for null, so any other missing service throws out of init partway through.
     */
    public void init(NetworkConfig rcsConfig, Context context) throws OblafenException {
        createClient(rcsConfig, context);
        this.client.addConnectionStateListener(this.listener);
        this.buddyListService = (BuddyListService) this.client.getService("buddylist");
        this.buddyListService.addBuddyListListener(this.listener);
        this.imService = (InstantMessagingService) this.client.getService("im");
        this.imService.addInstantMessageListener(this.listener);
        this.imService.addSessionListener(this.listener);
        this.avatarService = (AvatarService) this.client.getService("avatar");
        ((HistoryService) this.client.getService("history")).addListener(this.listener);
        this.ft2Service = (FileTransferService) this.client.getService("ft2");
        this.ft2Service.addListener(this.listener);
        ((ProvisioningManager) this.client.getService("ProvisioningManager")).addListener(this.listener);
        ((CallService) this.client.getService("videoshare")).addVideoShareListener(this.listener);
        ((VoicemailService) this.client.getService("voicemail")).addListener(this.listener);
        ((RcsGroupChatService) this.client.getService("groupchat")).addGroupChatListener(this.listener);
        this.telephonyService = (TelephonyService) this.client.getService("telephony");
        this.telephonyService.addTelephonyServiceListener(this.listener);
        ((PresenceService) this.client.getService("ContactManagementService")).addListener(this.listener);
        this.chatService = (RcsMessagingService) this.client.getService("chat");
        this.chatService.addInstantMessageListener(this.listener);
        SessionService sessionService = (SessionService) this.client.getService("sessionService");
        if (sessionService != null) {
            sessionService.addSessionServiceListener(this.listener);
        }
        this.locationService = (LocationService) this.client.getService("location");
        this.callPlusService = (EnrichedCallPlusServiceImpl) this.client.getService("callplus");
        this.callPlusService.addListener(this.listener);
        Log.log("OblafenController: init: done");
    }

    public TelephonyService getTelephonyService() {
        return this.telephonyService;
    }

    public RcsMessagingService getChatService() {
        return this.chatService;
    }

    public FileTransferService getFt2Service() {
        return this.ft2Service;
    }

    public LocationService getLocationService() {
        return this.locationService;
    }

    private void createClient(NetworkConfig rcsConfig, Context context) throws OblafenException {
        OblafenClientImpl client2;
        // In mock or locked mode the stub is used, and none of the settings below are written,
        // domain included.
        if (mockMode || rcsConfig.locked) {
            this.client = new OblafenClientStub();
            return;
        }
        // Writes into the caller's config object, so these two entries stay in it after the call.
        rcsConfig.put("portal_mode", "on");
        rcsConfig.put("Avatar.ThumbFolder", this.thumbFolder);
        Hashtable config = rcsConfig.asMap();
        this.domain = rcsConfig.getString("oblafen_domain");
        int port = rcsConfig.getInt("oblafen_domain_port", 0);
        String proxy = rcsConfig.getString("oblafen_proxy");
        String transport_type = SettingsController.getInstance().getSetting("SETTINGS_TRANSPORT_TYPE");
        Log.log("OblafenController: transport_type=", transport_type);
        // A transport-specific proxy overrides oblafen_proxy only when the setting is non-null and
        // the config has a matching key; for example, transport TCP with Proxy.Transport.TCP
        // present uses that URI.
        if (!(transport_type == null || rcsConfig.getString("Proxy.Transport." + transport_type) == null)) {
            proxy = rcsConfig.getString("Proxy.Transport." + transport_type);
        }
        Log.log("OblafenController: proxy=", proxy);
        Log.log("OblafenController: svc: init: -----------------------");
        Log.log("OblafenController: svc: init: domain=", this.domain);
        Log.log("OblafenController: svc: init: domainPort=", Integer.valueOf(port));
        Log.log("OblafenController: svc: init: proxy=", proxy);
        for (Map.Entry entry : (Set<Map.Entry>) config.entrySet()) {
            Log.log("OblafenController:  svc: init: ", entry.getKey(), "=", entry.getValue());
        }
        Log.log("OblafenController: svc: init: -----------------------");
        client2 = new OblafenClientImpl(context);
        client2.init(this.domain, port, proxy, null, rcsConfig);
        this.client = client2;
        // The array index is passed as the transport index: UDP 0, TCP 1, SIPoTLS 2. Only
        // configured entries are added, and only after init.
        String[] proxyTypes = new String[]{"Proxy.Transport.UDP", "Proxy.Transport.TCP", "Proxy.Transport.SIPoTLS"};
        for (int pt = 0; pt < 3; pt++) {
            String proxyUri = rcsConfig.getString(proxyTypes[pt]);
            if (proxyUri != null) {
                client2.addProxy(proxyUri, pt);
            }
        }
    }

    /**
     * The identity is replaced only for a non-empty URI, but provisioning always starts; the
     * method needs a client, so init must have run.
     */
    public void setIdentityAndProvision(NetworkConfig rcsConfig, String uri, String userId, String password) {
        if (uri != null && uri.length() > 0) {
            this.client.setUserIdentity(uri, userId, password);
        }
        this.client.provisioning();
    }

    public void startInitTask() {
        // Runs the initial publish and subscribe on ThreadManager with no delay, so ThreadManager
        // must still be running.
        ThreadManager.post(new InitialPubAndSubTask(), 0);
    }

    /**
     * Acts only for the VoLTE2012 scheme, matched case-insensitively, and publishes only when the
     * publication setting exists.
     */
    final void setVolteCapabilityMode() throws OblafenException {
        String serviceScheme = this.client.getConfig("ServiceScheme");
        Log.log("OblafenController: setVolteCapabilityMode: serviceScheme=", serviceScheme);
        if ("VoLTE2012".equalsIgnoreCase(serviceScheme)) {
            String value = this.client.getConfig("VOLTE_PUBLICATION_SETTING");
            Log.log("OblafenController: setVolteCapabilityMode: publicationSetting=", value);
            if (value != null) {
                this.buddyListService.publishVolteSetting(value);
            }
        }
    }

    /**
     * The cast requires the client to be an OblafenClientImpl; with the stub from mock or locked
     * mode it throws ClassCastException. The result is null when there is no instance or no
     * client.
     */
    public static OblafenClientImpl getClientImpl() {
        OblafenClientImpl client2 = null;
        OblafenController current = instance;
        if (current != null) {
            client2 = (OblafenClientImpl) current.client;
        }
        return client2;
    }

    /**
     * The release task is scheduled one second later in the finally block, so it runs even when
     * terminate throws, but only when a client exists.
     */
    public void terminate() {
        if (this.client != null) {
            try {
                Log.log("OblafenController: signOut ...");
                long t = System.currentTimeMillis();
                this.client.terminate();
                Log.log("OblafenController: signOut done: ", Long.valueOf(System.currentTimeMillis() - t), "ms");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TaskScheduler.getInstance().schedule(new InstanceReleaseTask(this), 1000L);
            }
        }
    }

    /**
     * Does nothing before init; unregister performs the same call.
     */
    public void signOut() throws OblafenException {
        if (this.client != null) {
            this.client.signOut();
        }
    }

    public int getConnectionState() {
        // 5 is returned when no client exists yet.
        return this.client == null ? 5 : this.client.getConnectionState();
    }

    public void publishPresence() {
        Log.log("OblafenController: publishMyPresenceAsIs");
        this.buddyListService.publishMyPresence();
    }

    public void publishInitialPresence() {
        Buddy myself = this.buddyListService.getMyself();
        // Status 0 is published as 2 and a null tag as an empty string; for example, a fresh
        // profile with status 0 and no tag publishes (2, "", 0). Failures are only logged.
        int status = myself.presenceStatus == 0 ? 2 : myself.presenceStatus;
        String tag = myself.tagLine;
        if (tag == null) {
            tag = "";
        }
        try {
            this.buddyListService.publishMyPresence(status, tag, 0);
        } catch (Exception e) {
            Log.logStackTrace(e, "OblafenException: publishInitialPresence");
        }
    }

    /**
     * Signs the client out of the network but keeps it, so that it can sign in again.
     */
    public void unregister() throws OblafenException {
        if (this.client != null) {
            this.client.signOut();
        }
    }

    public String getLocalUserUri() {
        return this.client == null ? null : this.client.getLocalUserUri();
    }

    public Buddy getMyself() {
        // Null before init, since buddyListService is set there.
        return this.buddyListService != null ? this.buddyListService.getMyself() : null;
    }

    /**
     * Static and lock-free; false when there is no instance or client.
     */
    public static boolean isWiFiCallingEnabled() {
        boolean enabled = false;
        OblafenClient client2 = getClientImpl();
        if (client2 != null) {
            enabled = client2.isWiFiCallingEnabled();
        }
        return enabled;
    }

    public void setSetting(String name, String value) {
        Log.log("OblafenController: setSetting: name=", name, ", value=", value);
        this.client.setConfig(name, value);
    }

    public OrientationListener getVideoInCamera() {
        // Always requests the camera with false; throws if the media service lookup returned null.
        return getMediaService().createVideoInCamera(false);
    }

    public VideoOutput getVideoOutCamera(boolean front) {
        VideoDevice mediaService = getMediaService();
        return mediaService.createVideoOutCamera(front);
    }

    public VideoDevice getMediaService() {
        VideoDevice service = null;
        try {
            return (VideoDevice) this.client.getService("media");
        } catch (Exception e) {
            e.printStackTrace();
            return service;
        }
    }

    /**
     * CameraSwitcher picks the implementation: 1 for GL, 0 for the plain camera, 2 for GL 2.0, and
     * any other value throws. When the chosen class has no current instance, the media service
     * creates a new output camera instead.
     */
    public VideoOutput getVideoOutCameraByType(boolean front) {
        VideoOutput out = null;
        int type = CameraSwitcher.isUseOpenGLVideOut(front);
        if (type == 1) {
            out = VideoOutCameraGLImpl.getCurrentInstance();
        } else if (type == 0) {
            out = VideoOutCameraImpl.getCurrentInstance();
        } else if (type == 2) {
            out = VideoOutCameraGL20Impl.getCurrentInstance();
        } else {
            throw new IllegalArgumentException("unexpected video out type" + type);
        }
        if (out == null) {
            return getVideoOutCamera(front);
        }
        return out;
    }

    public boolean isInActiveCall() {
        // Checks the connection first, so the telephony service is only asked while connected;
        // call state 1 means in a call.
        return isConnected() && 1 == getTelephonyService().getCallState();
    }

    public void setSpeakerMode(boolean on) {
        try {
            TelephonyService ts = getTelephonyService();
            if (ts != null) {
                ts.setSpeakerMode(on);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The foreground call is checked before the background one, so if both match, the foreground
     * call is returned. Null when not connected or neither matches.
     */
    public MMtelSession findCallByRemoteUri(String remoteUri) {
        if (isConnected()) {
            MMtelSession session = getTelephonyService().getForegroundCall();
            if (session != null && session.getRemoteURI().equals(remoteUri)) {
                return session;
            }
            session = getTelephonyService().getBackgroundCall();
            if (session != null && session.getRemoteURI().equals(remoteUri)) {
                return session;
            }
        }
        return null;
    }

    public MMtelSession getBackgroundCall() {
        return getTelephonyService() == null ? null : getTelephonyService().getBackgroundCall();
    }

    public MMtelSession getRingingCall() {
        return getTelephonyService() == null ? null : getTelephonyService().getRingingCall();
    }

    public boolean hasBackgroundCall() {
        return getTelephonyService() == null ? false : getTelephonyService().hasBackgroundCall();
    }

    public void refreshAsync() {
        // Runs a ControllerTask on ThreadManager instead of on the caller's thread.
        ThreadManager.post(new ControllerTask(this), 0);
    }

    public void hangUp(MMtelSession session) {
        if (session != null) {
            getTelephonyService().hangUpCallWithId(session.getSessionId());
        }
    }

    public boolean isCallOnHold(MMtelSession session) {
        // Returns false when not connected, without asking the telephony service.
        return isConnected() ? getTelephonyService().isCallOnHold(session.getSessionId()) : false;
    }

    public MMtelSession getForegroundCall() {
        return getTelephonyService() == null ? null : getTelephonyService().getForegroundCall();
    }

    public void offerVideo(OrientationListener videoIn, VideoOutput videoOut) throws OblafenException {
        Log.log("VoiceCallHandler: offerVideo");
        // Only the foreground call can receive video; without one, the method throws
        // IllegalStateException instead of returning.
        MMtelSession session = getForegroundCall();
        if (session != null) {
            session.offerVideo(videoIn, videoOut);
            return;
        }
        throw new IllegalStateException("No active session");
    }

    public MMtelSession createVideoSession(String sessionId, boolean twoWay, boolean sendVideo, Object videoSurface, String confparticipants) throws OblafenException {
        Log.log("VoiceCallHandler: createVideoSession: to=", sessionId, ", twoWay=", Boolean.valueOf(twoWay), ", videoOnly=", Boolean.valueOf(sendVideo));
        // Only sessionId, logged as the destination, and confparticipants reach makeVideoCall; the
        // other parameters only appear in the log line or are not read.
        return getTelephonyService().makeVideoCall(sessionId, confparticipants);
    }

    public void declineInvitation() {
        Log.log("VoiceCallHandler: declineInvitation");
        getTelephonyService().rejectCall();
    }

    public boolean isSameSession(MMtelSession session1, MMtelSession session2) {
        // False if either session is null; otherwise the session IDs are compared as strings.
        return session1 != null && session2 != null && session1.getSessionId().equals(session2.getSessionId());
    }

    public boolean resumeCall(MMtelSession session) {
        String sessionId = session.getSessionId();
        // Audio hold is checked first. When not connected, isCallOnHold returns false, and the
        // video-hold check still runs.
        if (isCallOnHold(session)) {
            return getTelephonyService().unholdCallWithId(sessionId);
        }
        // Video hold is checked only when audio hold was not found; with neither, the result is
        // false.
        if (getTelephonyService().isVideoOnHold(sessionId, false)) {
            return getTelephonyService().unholdVideoCallWithId(sessionId);
        }
        return false;
    }

    public boolean isVideoCall(MMtelSession session) {
        boolean z = false;
        if (session != null) {
            try {
                // Any non-zero video media type counts as video; a failure while reading it gives
                // false.
                if (session.getVideoMediaType() != 0) {
                    z = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    public static int[] getPreferredVideoResolution() {
        int[] ires = null;
        try {
            // The stored value has the form WIDTHxHEIGHT. If there is no client impl, the
            // resulting exception is caught and the default resolution is returned.
            String res = PreferencesController.getPreference(getClientImpl().getContext(), "VIDEO_CALL_PREFERRED_RESOLUTION", null);
            Log.logDebug("OblafenController: getPreferredVideoResolution: res=", res);
            if (res != null) {
                // 120 is 'x', separating width and height
                int posX = res.indexOf(120);
                // posX must be above 0, so a value such as "x480" falls back to the default.
                // "640x480" has posX 3 and yields {640, 480]; a non-numeric part throws
                // NumberFormatException and also falls back.
                if (posX > 0) {
                    String widthText = res.substring(0, posX);
                    String heightText = res.substring(posX + 1);
                    ires = new int[]{Integer.parseInt(widthText), Integer.parseInt(heightText)};
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ires = null;
        }
        return ires == null ? VideoPacketLossHelper.DEFAULT_RESOLUTION : ires;
    }

    public static boolean isConnectivityShown() {
        boolean z = false;
        OblafenClient client2 = getClientImpl();
        if (client2 != null) {
            try {
                // Connectivity is shown unless the setting is exactly "1"; with no client, or on
                // an exception, the result is false.
                z = !"1".equals(client2.getConfig("Android.HideConnectivity"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    public int getIntegerConfig(String key, int defaultValue) {
        int ivalue = defaultValue;
        try {
            // A missing key keeps the default; an unparsable value, such as "abc", throws, is
            // logged, and also leaves the default. Either way the final value is logged.
            String value = this.client.getConfig(key);
            if (value != null) {
                ivalue = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("OblafenController: getIntegerConfig: " + key + "=" + ivalue);
        return ivalue;
    }
}
