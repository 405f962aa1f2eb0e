/*
 * Connects the platform call-control API to a native call engine. Public methods pass call ids,
 * flags and option maps to native functions. Sessions returned by the native side are cast to
 * MMtelSessionImpl and get initSession before the caller receives them. Private on* handlers take
 * per-call events by id, look up the session and forward the event to it, and also drive the
 * device side: audio focus, wake and Wi-Fi locks, Bluetooth, the outgoing ringback tone, the call
 * log and the in-call capabilities. The constructor attaches the native side and terminate
 * detaches it. onInit must run before most other methods, because config and the sibling services
 * stay null until it does.
 */
package com.meldevo.oblafen.telephony;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldevo.beam.R;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.media.WaveAudio;
import com.meldevo.media.WaveOut;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.mmtel.TasXdmsImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.call.CallService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.history.EnrichedCallTable;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.mmtel.MMtelSupplementaryServices;
import oblafen.telephony.BroadworksScaManager;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class TelephonyServiceImpl extends InternalService implements TelephonyService {

    /**
     * These fields are public static and not final, so any class can reassign them. rejectCall
     * always sends the current value of RESPONSE_CODE_DEFAULT, which is -1 unless reassigned. The
     * 408 value is only declared here.
     */
    public static int RESPONSE_CODE_REQUEST_TIME_OUT = 408;
    public static int RESPONSE_CODE_DEFAULT = -1;

    /**
     * The native methods below run in a native library through JNI. The Java side passes call ids,
     * flags and maps, and mostly treats the boolean results as success flags that it logs or
     * returns.
     */
    private native boolean nativeRejectCall(int errorCode);

    private native boolean nativeDivertToCs(String callId);

    private native boolean nativeDivert(String callId, String destUri);

    private native String[] nativeGetConfParticipants(String callId);

    private native boolean nativeIsConferenceCall(String callId);

    private native boolean nativeCanMakeCall(String uri);

    private native boolean nativeCanUnholdCallById(String callId);

    private native boolean nativeAcceptVideo(String callId);

    private native boolean nativeRemoveVideo(String callId);

    /**
     * answerCall passes 1 here for a full-media answer and 0 when the call is to be answered as
     * voice only.
     */
    private native boolean nativeAnswerCall(boolean terminateExisting, int acceptedMediaFlags);

    private native boolean nativeHangupCallById(String callId);

    private native boolean nativeHoldCallById(String callId);

    private native boolean nativeUnholdCallById(String callId);

    private native boolean nativeIsRemoteVideoOnHold(String callId);

    private native boolean nativeIsLocalVideoOnHold(String callId);

    private native boolean nativeHoldVideoCallById(String callId);

    private native boolean nativeUnholdVideoCallById(String callId);

    /**
     * makeCallInternal builds the options map with the keys Privacy, Subject, Identity,
     * Preconditions and ScaIndex. makeCall passes callType 0 and makeVideoCall passes 3.
     */
    private native MMtelSessionImpl nativeMakeCall(String uri, int callType, Map options);

    private native void nativeSetVideoOut(String callId, Object videoOut, Class videoOutClass);

    private native int nativeGetState();

    private native int nativeGetCallStateById(String callId);

    /**
     * offerVideo passes its videoDirection argument through unchanged.
     */
    private native boolean nativeOfferVideoById(String callId, int direction);

    private native int nativeGetVideoDirectionById(String callId);

    private native String nativeGetStatsFile(String name);

    private native boolean nativeAcceptVideoById(String callId);

    private native boolean nativeRemoveVideoById(String callId);

    private native void nativeRejectUpgrade(String callId);

    private native void nativeCancelOutgoingOffer(String callId);

    private native boolean nativeRejectCallById(String callId);

    private native boolean nativeAnswerCallById(String callId, boolean leaveExistingCallOnHold);

    private native boolean nativeCanMergeCall(String callIdOne, String callIdTwo);

    private native MMtelSession nativeMergeCall(String callIdOne, String callIdTwo);

    private native MMtelSessionImpl nativePullCall(String callId);

    private native String[] nativeGetBackgroundCalls();

    /**
     * @return null when there is not ongoing call.
     */
    private native MMtelSession nativeGetBackgroundCall();

    private native MMtelSession nativeGetRingingCall();

    private native MMtelSession nativeGetForegroundCall();

    private native MMtelSession nativeGetSessionWithId(String sessionId);

    private native String[] nativeGetAllIds();

    /**
     * The argument is a bitmask built in onProvisioned from the ALLOW_* flags.
     */
    private native void nativeSetAllowedServices(int services);

    /**
     * Called once from the static initializer when the class loads, so it runs before any
     * constructor calls nativeAttach. The boolean result is ignored.
     */
    private static native boolean nativeInit();

    /**
     * The constructor binds this object and the client to the native side. terminate undoes the
     * binding with nativeDetach as its last step.
     */
    private static native void nativeAttach(Object mmtelServiceImpl, Object oblafenClientImpl);

    private static native void nativeDetach(Object mmtelServiceImpl);

    /**
     * The same instance goes to requestAudioFocus and abandonAudioFocus, so the abandon call
     * matches the earlier request. A new listener object would not match.
     */
    private final OnAudioFocusChangeListenerImpl musicStreamAudioFocusListener = new OnAudioFocusChangeListenerImpl();

    /**
     * Raw lists used only inside synchronized methods. The add methods skip an entry that is
     * already in the list (compared with equals). Readers get an array copy, so a listener that
     * removes itself during a callback does not disturb the loop that is calling it.
     */
    private final ArrayList mmtelSessionListeners = new ArrayList(3);
    private final ArrayList telephonyListeners = new ArrayList(3);
    /**
     * Holds RemoteCall entries for calls reported by onIdentityCallStateChanged. It has at most
     * one entry per sessionId, because an entry is added only when getRemoteCall finds none.
     */
    private final ArrayList activeCallsOnRemoteDevices = new ArrayList(3);
    private BluetoothManager btManager;
    /**
     * Starts true on ICS or newer and is forced to false if the BluetoothManager constructor or
     * init throws. onTelephonyStateChanged checks it before each use of btManager.
     */
    private boolean isBluetoothSupported;
    private TasXdmsImpl tasXdms;
    /**
     * Set to true after the first initTasXdms attempt, even when that attempt threw or config
     * disabled the feature. Later reconnects therefore never create or init TasXdms again.
     */
    private boolean isTaskXdmsInitialized;
    /**
     * Non-null only while the wake lock is held. acquireLock and releaseLock use null as the "not
     * held" marker, so repeated acquires create only one lock.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Privacy mode for the next call only, set by setCallPrivacy. getPrivacyMode uses it and
     * resets it to 0, but only when no stored private-call preference exists.
     */
    private int privacyModeNextCall;
    private boolean isSignedIn;
    /**
     * Written by onMediaTimeout. onCallEnded reads it for the matching call id, replaces that
     * call's end status with REASON_ENDED_MEDIA_TIMEOUT and clears it.
     */
    private String mediaTimeoutCallId;
    BuddyListServiceImpl buddyListService;
    private HistoryServiceImpl historyService;
    private CallService videoShareService; //videoshare service.
    private FileTransferService ftService;
    private AppSettings config;
    /**
     * One player for the looping outgoing tone. ringOutgoing and stopRingtone both work on this
     * same instance, so only one tone can play at a time.
     */
    private final AsyncPlayer outgoingCallPlayer = new AsyncPlayer("TelephonyService_outgoing_call");
    /**
     * Registered in onSignIn and unregistered in terminate. It reads the integer "state" extra. If
     * the extra is missing, getInt returns 0, which is handled like an unplugged headset and sets
     * the speaker default to true. If the intent has no extras at all, getExtras returns null and
     * the catch block absorbs the NullPointerException.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.logDebug("TelephonyServiceImpl: headsetReceiver: got intent=", intent);
                Bundle extras = intent.getExtras();
                int state = extras.getInt("state");
                Log.logDebug("TelephonyServiceImpl: headsetReceiver: state=", state);
                if (state == 1) {
                    // headset is plugged in
                    WaveOut.setSpeakerDefaultValue(false);
                } else {
                    WaveOut.setSpeakerDefaultValue(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    private long peer;
    /**
     * Ids of non-video calls that have moved past the no-call and incoming states.
     * onTelephonyCallStateChanged uses it to clear the in-call caps only for calls whose caps it
     * set earlier.
     */
    private final ArrayList activeVoiceCalls = new ArrayList(3);
    /**
     * Bit flags that are OR'ed into one mask. For example, voice plus one-way video gives 1 | 4 =
     * 5, and all three give 7.
     */
    private static final int ALLOW_VOICE_MEDIA = 1;
    private static final int ALLOW_VIDEO_MEDIA = 2;
    private static final int ALLOW_VIDEO_ONEWAY = 4;
    /**
     * Call-state values compared against nativeGetCallStateById results and against the
     * newCallState passed to onTelephonyCallStateChanged. isCallOnHold tests for 6, and the
     * ringback tone plays only for 7.
     */
    private static final int NATIVE_SESSION_STATE_NO_CALL = 0;
    private static final int NATIVE_SESSION_STATE_INCOMING = 1;
    private static final int NATIVE_SESSION_STATE_OUTGOING = 2;
    private static final int NATIVE_SESSION_OUTGOING_EARLY_MEDIA = 3;
    private static final int NATIVE_SESSION_ESTABLISHING = 4;
    private static final int NATIVE_SESSION_STATE_ACTIVE = 5;
    private static final int NATIVE_SESSION_STATE_ON_HOLD = 6;
    private static final int NATIVE_SESSION_STATE_OUTGOING_RINGING = 7;
    private static final boolean AUTO_REJECT_SECONDARY_CALL_WHILE_ON_VIDEO = false;
    private BroadworksScaImpl broadworksSca;
    private boolean isAutoRejectCallIfCsCallActive;

    static {
        // The native engine is set up once per class load, before any instance exists.
        nativeInit();
    }

    /**
     * Only attaches the native side. Services, config and Bluetooth stay unset until onInit runs.
     */
    public TelephonyServiceImpl(OblafenClientImpl client) {
        super(client);
        nativeAttach(this, client);
    }

    @Override
    public String getName() {
        return "telephony";
    }

    @Override
    public void onInit(OblafenClientImpl client) throws OblafenException {
        super.onInit(client);
        // Sibling services are looked up by key and cast. If the registered object has a different
        // type, the cast throws and onInit fails.
        this.buddyListService = (BuddyListServiceImpl) client.getService("buddylist");
        this.videoShareService = (CallService) client.getService("videoshare");
        this.ftService = (FileTransferService) client.getService("ft2");
        this.historyService = (HistoryServiceImpl) client.getService("history");
        // Later checks read this config: the enabled services, TasXdms, multi-call, call blocking
        // and more. Methods that use it before onInit has run throw a NullPointerException.
        this.config = client.getStackConfig();
        this.broadworksSca = new BroadworksScaImpl(client);

        // If init throws after the constructor has succeeded, btManager stays assigned while the
        // flag goes false, so terminate still calls release on it.
        this.isBluetoothSupported = DeviceQuirks.isIcsOrNewer();
        if (this.isBluetoothSupported) {
            try {
                this.btManager = new com.meldevo.oblafen.telephony.BluetoothManager();
                this.btManager.init(client.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                // bluetooth not supported.
                this.isBluetoothSupported = false;
            }
        }
        Log.logDebug("TelephonyServiceImpl: onInit: isBluetoothSupported=", isBluetoothSupported);
    }

    /**
     * Falls back to the default only when the key is missing (null). An empty value is returned as
     * it is, unlike the OMA ACS checks below, which turn an empty value into "0".
     */
    private String getConfigDef(String key, String defaultValue) {
        String obj = this.oblafenClient.getConfig(key);
        return obj != null ? obj : defaultValue;
    }

    @Override
    public BroadworksScaManager getBroadworksSca() {
        return this.broadworksSca;
    }

    /**
     * Requires config.voiceCallSupported. After that, any one of three sources that is not "0"
     * enables voice. For example, ACS returns "" (treated as "0") and TotalComms.enableVoIP is
     * "1": the result is true. An empty config value from getConfigDef also counts as not "0".
     */
    private boolean isVoiceCallEnabled() {
        if (config.voiceCallSupported) {
            String omaAcsConfig = oblafenClient.getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0");
            boolean enableVoiceCall = !"0".equals(omaAcsConfig == null || omaAcsConfig.length() == 0 ? "0" : omaAcsConfig);
            return enableVoiceCall || !"0".equals(getConfigDef("TotalComms.enableVoIP", "0"))
                    || !"0".equals(getConfigDef("beIPVoiceCallAuth", "0"));
        }
        return false;
    }

    /**
     * Same decision as isVoiceCallEnabled, but with the video flag in config and the
     * video-specific ACS and config keys.
     */
    private boolean isVideoCallEnabled() {
        if (config.videoCallSupported) {
            String omaAcsConfig = oblafenClient.getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVideoCallAuth", "0");
            boolean enableVideoCall = !"0".equals(omaAcsConfig == null || omaAcsConfig.length() == 0 ? "0" : omaAcsConfig);
            return enableVideoCall || !"0".equals(getConfigDef("TotalComms.enableVCoIP", "0"))
                    || !"0".equals(getConfigDef("beIPVideoCallAuth", "0"));
        }
        return false;
    }

    @Override
    public void onProvisioned() {
        // Example: voice enabled, video disabled and one-way video allowed give a mask of 1 | 4 =
        // 5. The native side is told only when the customer variation does not already allow every
        // service.
        int allowedServices = 0;
        if (isVoiceCallEnabled()) {
            allowedServices |= ALLOW_VOICE_MEDIA;
        }
        if (isVideoCallEnabled()) {
            allowedServices |= ALLOW_VIDEO_MEDIA;
        }
        if (config.oneWayVideoAllowed) {
            allowedServices |= ALLOW_VIDEO_ONEWAY;
        }
        boolean isAllowAnyService = isAllowAnyService();
        Log.log("TelephonyServiceImpl: allowed services=", allowedServices, ", isAllowAnyService=", isAllowAnyService);
        if (!isAllowAnyService) {
            // the allowed services are only set when not every service is allowed
            nativeSetAllowedServices(allowedServices);
        }
    }

    private boolean isAllowAnyService() {
        return CustomerVariations.allowsAnyService(this.oblafenClient.getStackConfig());
    }

    @Override
    public void onSignIn() {
        // Each sign-in registers the same receiver object again. The system delivers the sticky
        // headset intent on registration, so the speaker default is set right away.
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        this.oblafenClient.getContext().registerReceiver(this.headsetReceiver, filter);
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // State 2 marks the client as signed in and starts the one-time TasXdms setup. Any other
        // state ends calls only when the client was signed in, so several non-2 states in a row
        // hang up at most once.
        if (state == 2) {
            isSignedIn = true;
            initTasXdms();
        } else if (state != 2) {
            if (isSignedIn) {
                endAllCalls();
            }
            isSignedIn = false;
        }
    }

    private void initTasXdms() {
        if (!isTaskXdmsInitialized) {
            try {
                // TasXdms is created only when config enables it. If it stays null, the call-group
                // methods return false or empty arrays.
                if (config.tasXdmsEnabled) {
                    if (tasXdms == null) {
                        tasXdms = new com.meldevo.oblafen.mmtel.TasXdmsImpl(oblafenClient);
                    }
                }
                if (tasXdms != null) {
                    Log.logDebug("TelephonyServiceImpl: init TasXdms");
                    tasXdms.init();
                    Log.logDebug("TelephonyServiceImpl: init TasXdms: done");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            isTaskXdmsInitialized = true;
        }
    }

    /**
     * Hangs up the ringing, background and foreground calls in that order, but only when the
     * config value is exactly "1". hangUpCall catches its own exceptions, so a failure on one call
     * does not stop the others.
     */
    private void endAllCalls() {
        try {
            String endCallOnDisconnect = this.oblafenClient.getConfig("Telephony.EndCallsOnDisconnection");
            Log.logDebug("TelephonyServiceImpl: endAllCalls: endCallOnDisconnect=", endCallOnDisconnect);
            if ("1".equals(endCallOnDisconnect)) {
                MMtelSession ringingCall = getRingingCall();
                hangUpCall(ringingCall);

                MMtelSession background = getBackgroundCall();
                hangUpCall(background);

                MMtelSession foreground = getForegroundCall();
                hangUpCall(foreground);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null session is skipped, so a missing ringing, background or foreground call needs no
     * check by the caller.
     */
    private void hangUpCall(MMtelSession session) {
        if (session != null) {
            try {
                String sessionId = session.getSessionId();
                hangUpCallWithId(sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void terminate() {
        if (this.btManager != null) {
            this.btManager.release(this.oblafenClient.getContext());
        }
        if (this.broadworksSca != null) {
            this.broadworksSca.release();
        }
        this.mmtelSessionListeners.clear();
        this.telephonyListeners.clear();
        if (this.oblafenClient != null) {
            try {
                this.oblafenClient.getContext().unregisterReceiver(this.headsetReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        nativeDetach(this);
    }

    @Override
    public void rejectCall() {
        Log.logDebug("TelephonyServiceImpl: rejectCall");
        nativeRejectCall(RESPONSE_CODE_DEFAULT);
        Log.logDebug("TelephonyServiceImpl: rejectCall: done");
    }

    @Override
    public boolean canMakeCall(String uri) {
        boolean canCall = true;
        if (hasForegroundCall() && !oblafenClient.getStackConfig().multiCallEnabled) {
            Log.logDebug("TelephonyServiceImpl: canCall: multi-call is disabled, return false");
            canCall = false;
        } else {
            boolean isCSCallOngoing = isCSCallActive();
            if (isCSCallOngoing) {
                String normilizeCsCall = this.buddyListService.getCsCallUri();
                if (normilizeCsCall == null) {
                    canCall = false;
                } else {
                    canCall = Uri.isSamePhoneNumber(normilizeCsCall, uri);
                }
            }
            if (canCall) {
                canCall = nativeCanMakeCall(uri);
            }
            Log.logDebug("TelephonyServiceImpl: canCall: uri=", uri, ", isCSCallOngoing=", isCSCallOngoing, ", canCall=", canCall);
        }
        return canCall;
    }

    @Override
    public boolean canUnholdCall(String callId) {
        boolean canUnhold = false;
        boolean isCSCallOngoing = isCSCallActive();
        if (isCSCallOngoing) {
            Log.logDebug("TelephonyServiceImpl: canUnholdCall: CS call ongoing, can't unhold");
        } else {
            canUnhold = nativeCanUnholdCallById(callId);
            Log.logDebug("TelephonyServiceImpl: canUnholdCall: canUnhold=", canUnhold);
        }
        return canUnhold;
    }

    /**
     * Each of these getters does a fresh native lookup and may return null when no matching call
     * exists.
     */
    @Override
    public MMtelSession getBackgroundCall() {
        return nativeGetBackgroundCall();
    }

    @Override
    public MMtelSession getForegroundCall() {
        return nativeGetForegroundCall();
    }

    @Override
    public MMtelSession getRingingCall() {
        return nativeGetRingingCall();
    }

    @Override
    public MMtelSession getSessionWithId(String id) {
        return nativeGetSessionWithId(id);
    }

    /**
     * The native side may return null. The log then shows 0, but the caller still receives null.
     */
    @Override
    public String[] getAllIds() {
        Log.log("TelephonyServiceImpl: getAllIds: ");
        String[] ids = nativeGetAllIds();
        Log.log("TelephonyServiceImpl: getAllIds: size =", ids != null ? ids.length : 0);
        return ids;
    }

    @Override
    public synchronized void answerCall(boolean terminateExisting, boolean acceptAsVoiceOnly) {
        Log.logDebug("TelephonyServiceImpl: answerCall: terminateExisting=", terminateExisting,
                ", acceptAsVoiceOnly=", acceptAsVoiceOnly);
        nativeAnswerCall(terminateExisting, !acceptAsVoiceOnly ? 1 : 0);
    }


    // Diverts the ringing call to the circuit-switched network
    @Override
    public void answerAsRegularCall() {
        Log.logDebug("TelephonyServiceImpl: answerAsRegularCall");
        MMtelSessionImpl session = (MMtelSessionImpl) getRingingCall();
        if (session != null) {

            session.setAcceptedAsCsCall();

            String sessionId = session.getSessionId();
            Log.logDebug("TelephonyServiceImpl: answerAsRegularCall: sessionId=", sessionId);
            nativeDivertToCs(sessionId);
        }
    }

    @Override
    public void hangUpCallWithId(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: hangUpCallWithId: sessionId=", sessionId);
        nativeHangupCallById(sessionId);
        Log.logDebug("TelephonyServiceImpl: hangUpCallWithId: done");
    }

    @Override
    public boolean holdCallWithId(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: holdCallWithId: sessionId=", sessionId);
        boolean result = nativeHoldCallById(sessionId);
        Log.logDebug("TelephonyServiceImpl: holdCallWithId: result=", result);
        return result;
    }

    @Override
    public boolean unholdCallWithId(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: unholdCallWithId: sessionId=", sessionId);
        boolean result = nativeUnholdCallById(sessionId);
        Log.logDebug("TelephonyServiceImpl: unholdCallWithId: result=", result);
        return result;
    }

    @Override
    public boolean holdVideoCallWithId(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: holdVideoCallWithId: sessionId=", sessionId);
        boolean result = nativeHoldVideoCallById(sessionId);
        Log.logDebug("TelephonyServiceImpl: holdVideoCallWithId: result=", result);
        return result;
    }

    @Override
    public boolean unholdVideoCallWithId(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: unholdVideoCallWithId: sessionId=", sessionId);
        boolean result = nativeUnholdVideoCallById(sessionId);
        Log.logDebug("TelephonyServiceImpl: unholdVideoCallWithId: result=", result);
        return result;
    }

    @Override
    public boolean isVideoOnHold(String sessionId, boolean isRemoteImage) {
        boolean result = isRemoteImage ? nativeIsRemoteVideoOnHold(sessionId) : nativeIsLocalVideoOnHold(sessionId);
        Log.logDebug("TelephonyServiceImpl: isVideoOnHold: isVideoOnHold=", result, ", remoteMedia=", isRemoteImage);
        return result;
    }

    @Override
    public int getCallState() {
        int state = nativeGetState();
        Log.logDebug("TelephonyServiceImpl: getCallState: state=", state);
        return state;
    }

    @Override
    public boolean hasBackgroundCall() {
        return nativeGetBackgroundCall() != null;
    }

    @Override
    public boolean hasForegroundCall() {
        return nativeGetForegroundCall() != null;
    }

    @Override
    public boolean hasRingingCall() {
        return nativeGetRingingCall() != null;
    }

    /**
     * Duplicates are ignored, so a listener added twice gets one callback per event and needs only
     * one remove.
     */
    public synchronized void addMMtelSessionListener(MMtelSessionListener listener) {
        if (!this.mmtelSessionListeners.contains(listener)) {
            this.mmtelSessionListeners.add(listener);
        }
    }

    public synchronized void removeMMtelSessionListener(MMtelSessionListener listener) {
        this.mmtelSessionListeners.remove(listener);
    }

    private synchronized MMtelSessionListener[] getSessionListeners() {
        // Returns a copy so that callbacks can run outside the lock.
        return (MMtelSessionListener[]) this.mmtelSessionListeners.toArray(new MMtelSessionListener[this.mmtelSessionListeners.size()]);
    }

    @Override
    public synchronized void addTelephonyServiceListener(TelephonyServiceListener listener) {
        if (!this.telephonyListeners.contains(listener)) {
            this.telephonyListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeTelephonyServiceListener(TelephonyServiceListener listener) {
        this.telephonyListeners.remove(listener);
    }

    /**
     * Package-private snapshot used by every listener loop in this class. It stays correct when
     * listeners are added or removed during a callback.
     */
    final synchronized TelephonyServiceListener[] getTelephonyListeners() {
        return (TelephonyServiceListener[]) this.telephonyListeners.toArray(new TelephonyServiceListener[this.telephonyListeners.size()]);
    }

    private int getPrivacyMode() {
        // A stored preference takes priority over the one-shot field. Example: with no preference
        // and setCallPrivacy(2), this returns 2 once and then 0. "next" returns 1 and rewrites the
        // preference to "off", so only one call is private. An unknown value returns 0.
        int privacyMode = 0;
        String privatePref = PreferencesController.getPreference(this.oblafenClient.getContext(), "USER_PREF_PRIVATE_CALL", null);
        if (privatePref == null) {
            privacyMode = this.privacyModeNextCall;
            this.privacyModeNextCall = 0;
        } else if ("off".equals(privatePref)) {
            privacyMode = 0;
        } else if ("on".equals(privatePref)) {
            privacyMode = 1;
        } else if ("next".equals(privatePref)) {
            // private for this call only
            PreferencesController.setPreference(this.oblafenClient.getContext(), "USER_PREF_PRIVATE_CALL", "off");
            privacyMode = 1;
        }
        return privacyMode;
    }


    @Override
    public MMtelSession makeCall(String uri, String subject, boolean isSmartCall, String localUri) {
        Log.logDebug("TelephonyServiceImpl: makeCall: uri=", uri, ", isSmartCall=,", isSmartCall, ", subject=", subject, " localUri =", localUri);
        MMtelSession session = makeCallInternal(uri, 0, subject, localUri);
        Log.logDebug("TelephonyServiceImpl: makeCall: session=", session);
        schoolWatchDemoHack(false);
        return session;
    }

    @Override
    public MMtelSession makeVideoCall(String uri, String localUri) {
        Log.logDebug("TelephonyServiceImpl: makeVideoCall: uri=", uri, " localUri =", localUri);
        return makeCallInternal(uri, 3, null, localUri);
    }

    private MMtelSession makeCallInternal(String uri, int callType, String subject, String localUri) {
        // The privacy mode is read first, because reading it may use up the one-shot value or the
        // "next" preference, even when the native call later fails.
        int privacyMode = getPrivacyMode();
        Log.logDebug("TelephonyServiceImpl: makeCallInternal: privacyMode=", privacyMode);

        Map options = new HashMap();
        // Privacy = none | header | critical | id | user | session
        if (privacyMode == 0) {
            options.put("Privacy", "default");
        } else if (privacyMode == 1) {
            options.put("Privacy", "id");
        } else if (privacyMode == 2) {
            options.put("Privacy", "none");
        }
        if (subject != null) {
            options.put("Subject", subject);
        }

        // the identity header carries the local line the call is made from
        options.put("Identity", localUri);
        // Case-insensitive match, so "vowifi" or "VOWIFI" also adds the preconditions option.
        if("VoWiFi".equalsIgnoreCase(this.oblafenClient.getConfig("Precondition.Policy"))){
            options.put("Preconditions", "vowifi");
        }

        // The call counts as a business line only when a second local URI exists and equals
        // localUri. Example: local URIs {A, B} and localUri B give true, while localUri A or a
        // single-entry array gives false.
        String[] localUris = oblafenClient.getLocalUserUris();
        boolean isBusinessLine = false;
        if (localUris != null && localUris.length > 1 && localUris[1].equals(localUri)) {
            isBusinessLine = true;
        }

        if (CustomerVariations.isEnterpriseVariant(this.config) && isBusinessLine) {
            options.put("ScaIndex", "0");
        }

        // The lookups that follow only feed the log. They do not change the returned session.
        MMtelSessionImpl session = nativeMakeCall(uri, callType, options);
        Log.logDebug("TelephonyServiceImpl: makeCallInternal: returned session=", session);
        Log.logDebug("TelephonyServiceImpl: makeCallInternal: ringing session=", getRingingCall());
        Log.logDebug("TelephonyServiceImpl: makeCallInternal: foreground session=", getForegroundCall());
        Log.logDebug("TelephonyServiceImpl: makeCallInternal: background session=", getBackgroundCall());
        Log.logDebug("TelephonyServiceImpl: makeCallInternal: isBuisnessLine=", isBusinessLine);
        if (session == null) {
            return null;
        }
        // The session is initialized as outgoing (false) before it is returned, so callers never
        // receive an uninitialized session. A null native result returns null with no history
        // update.
        session.initSession(false, buddyListService, this);

        try {
            // Links the enriched-call record, keyed by the remote username, to the new session id.
            // Any failure, including a URI that does not parse, is logged and does not fail the
            // call.
            EnrichedCallTable.EnrichedCallInfo.updateSessionId(this.oblafenClient.getContentResolver(),
                    new Uri(uri).getUsername(), session.getSessionId());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return session;
    }

    @Override
    public MMtelSession pullCall(String transferTargetCallId) {
        Log.logDebug("TelephonyServiceImpl: pullCall: sessionId=", transferTargetCallId);
        // A pulled call is initialized like an outgoing call, and a null result is returned
        // unchanged.
        MMtelSessionImpl session = nativePullCall(transferTargetCallId);
        Log.logDebug("TelephonyServiceImpl: pullCall: returned session=", session);
        if (session != null) {
            session.initSession(false, this.buddyListService, this);
        }
        return session;
    }

    private int getHistoryEntryType(MMtelSessionImpl session) {
        // Both branches replace the -1 start value: video-initiated sessions map to TYPE_MMS and
        // all others to TYPE_SMS.
        int mediaType = -1;
        if (session.isInitiatedAsVideoCall()) {
            mediaType = HistoryEntry.TYPE_MMS;
        } else {
            mediaType = HistoryEntry.TYPE_SMS;
        }
        return mediaType;
    }


    @Override
    public boolean isCallOnHold(String sessionId) {
        // True only for native state 6. Every other state, including an unknown id, returns false.
        int nativeSessionState = nativeGetCallStateById(sessionId);
        Log.logDebug("TelephonyServiceImpl: isCallOnHold: nativeSessionState=", nativeSessionState);
        return nativeSessionState == NATIVE_SESSION_STATE_ON_HOLD;
    }
    

    @Override
    public int getCallPrivacy() {
        // Returns the pending one-shot value, not the stored preference, so it can differ from the
        // mode the next call will actually use.
        return this.privacyModeNextCall;
    }

    @Override
    public void setCallPrivacy(int callPrivacy) {
        Log.logDebug("MMtelServiceImpl: setCallPrivacy: callPrivacy=", callPrivacy);
        this.privacyModeNextCall = callPrivacy;
    }

    /**
     * Example: a start timestamp of 10,000 ms and an end time of 73,500 ms give 63,500 ms, which
     * is stored as "63" seconds. The duration is measured from the start timestamp, so it includes
     * the time before answer. A session that was never active, or a non-positive duration, stores
     * "0". The fileSizeText and deferredUrl fields carry the local URI and the connection type.
     */
    private HistoryEntry getAddToHistory(MMtelSessionImpl session, String remoteUri, boolean isOutgoing, int mediaType) {
        HistoryEntry history = new HistoryEntry();
        history.remoteUri = remoteUri;
        history.type = mediaType;
        history.isOutgoing = isOutgoing;
        history.timestamp = session.getStartCallTimestamp();
        history.content = session.getSessionId();
        history.msgId = session.getSessionId();
        long endTime = System.currentTimeMillis();
        long duration = endTime - history.timestamp;

        Log.log("TelephonyServiceImpl : getAddToHistory : endTime : ", endTime, " startTime : ",
                history.timestamp, " duration : ", duration,
                ", localUri=", session.getLocalURI(),
                ", entry.msgId=", history.msgId);
        if (session.hasBeenActive()) {
            history.content2 = duration > 0 ? String.valueOf(duration / 1000) : "0";//call time, seconds
        } else {
            history.content2 = "0";
        }
        history.fileSizeText = session.getLocalURI();
        history.deferredUrl = String.valueOf(session.getCallConnectionType());

        Log.log("TelephonyServiceImpl: getAddToHistory: getCallConnectionType = ", history.deferredUrl);
        return history;
    }

    private void acquireLock() {
        // Creates and acquires the lock only when none is held, so calling it again on later state
        // changes does nothing. Failures are logged and never thrown.
        try {
            if (this.wakeLock == null) {
                PowerManager pm = (PowerManager) this.oblafenClient.getContext().getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK keeps the screen and keyboard on at full brightness.
                this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "OblafenService");
                this.wakeLock.acquire();
                Log.logDebug("TelephonyServiceImpl: FULL_WAKE_LOCK acquired");
            }
        } catch (Throwable t) {
            Log.logException(t, "TelephonyServiceImpl: acquireLock: EXCEPTION");
        }
    }

    private void releaseLock() {
        // Nulling the field after release allows the next acquireLock to create a fresh lock.
        try {
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
                Log.logDebug("TelephonyServiceImpl: FULL_WAKE_LOCK released");
            }
        } catch (Throwable t) {
            Log.logException(t, "TelephonyServiceImpl: releaseLock: EXCEPTION");
        }
    }

    @Override
    public boolean acceptVideoOffer(String sessionId) {
        boolean result = nativeAcceptVideoById(sessionId);
        Log.logDebug("TelephonyServiceImpl: acceptVideoOffer: result=", result);
        return result;
    }

    @Override
    public boolean removeVideo(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: removeVideo");
        boolean result = nativeRemoveVideoById(sessionId);
        Log.logDebug("TelephonyServiceImpl: removeVideo: result=", result);
        return result;
    }

    /**
     * Not part of the interface. The direction value goes to the native side unchanged.
     */
    public boolean offerVideo(String sessionId, int videoDirection) {
        Log.logDebug("TelephonyServiceImpl: offerVideo, direction=", videoDirection);
        return nativeOfferVideoById(sessionId, videoDirection);
    }

    @Override
    public void rejectVideoOffer(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: rejectVideoOffer");
        nativeRejectUpgrade(sessionId);
    }

    @Override
    public void cancelOutgoingOffer(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: cancelOutgoingOffer");
        nativeCancelOutgoingOffer(sessionId);

        // update the video state of the session right away
        MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
        if (session != null) {
            session.onVideoStateUpdated();
        }
    }

    public int getVideoDirectionById(String sessionId) {
        int videoDirection = nativeGetVideoDirectionById(sessionId);
        Log.logDebug("TelephonyServiceImpl: getVideoDirectionById: dir= ", videoDirection);
        return videoDirection;
    }

    @Override
    public void setSpeakerMode(boolean isSpeakerOn) {

        WaveOut.setSpeakerDefaultValue(isSpeakerOn);

        boolean isCallOngoing = hasForegroundCall();
        Log.logDebug("TelephonyServiceImpl: setSpeakerMode: hasForegroundCall=", isCallOngoing,
                ", isSpeakerOn= ", isSpeakerOn);
        if (isCallOngoing) {
            MMtelSession session = getForegroundCall();
            if (session != null) {
                session.setSpeaker(isSpeakerOn);
                if (session.getState() == MMtelSession.STATE_INITIALIZING) {
                    setSpeakerModeOnAudioManager(isSpeakerOn);
                }
            }
        } else {
            setSpeakerModeOnAudioManager(isSpeakerOn);
        }
    }

    private void setSpeakerModeOnAudioManager(boolean isSpeakerOn) {
        // Leaves routing alone while Bluetooth SCO is on. With a wired headset plugged in, a
        // speaker-on request is turned into speaker-off, so a request for true ends with the
        // speakerphone off.
        try {
            AudioManager am = (AudioManager) this.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am.isBluetoothScoOn()) {
                // do not turn on and off speaker mode if bluetooth is on
                Log.logDebug("TelephonyServiceImpl: setSpeakerMode: bluetooth is turned on, ignore");
            } else {
                if (am.isWiredHeadsetOn() && isSpeakerOn) {
                    // do not turn speaker on if a headset is plugged in.
                    Log.logDebug("TelephonyServiceImpl: setSpeakerMode: headset is plugged in, ignore speaker mode");
                    isSpeakerOn = false;
                }
                am.setSpeakerphoneOn(isSpeakerOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canMergeCall(String sessionIdOne, String sessionIdTwo) {
        boolean result = nativeCanMergeCall(sessionIdOne, sessionIdTwo);
        Log.logDebug("TelephonyServiceImpl: canMergeCall: callIdOne= [", sessionIdOne, "], callIdTwo=[", sessionIdTwo, "] result=", result);
        return result;
    }

    @Override
    public MMtelSession mergeCall(String sessionIdOne, String sessionIdTwo) {
        Log.logDebug("TelephonyServiceImpl: mergeCall: callIdOne= ", sessionIdOne, ", callIdTwo=", sessionIdTwo);
        MMtelSessionImpl session = (MMtelSessionImpl) nativeMergeCall(sessionIdOne, sessionIdTwo);
        Log.logDebug("TelephonyServiceImpl: mergeCall: returned session= ", session);
        if (session != null) {
            session.initSession(false, this.buddyListService, this);
        }
        return session;
    }

    @Override
    public boolean addToConferenceCall(String sessionIdTarget, String uriToAdd) {
        return false;
    }

    @Override
    public String[] getParticipants(String sessionId) {
        Log.logDebug("TelephonyServiceImpl: getParticipants: sessionId= ", sessionId);
        String[] participants = nativeGetConfParticipants(sessionId);
        // A null participant array is logged as null and returned unchanged to the caller.
        Log.logDebug("TelephonyServiceImpl: getParticipants: ", participants != null ? TextUtils.join(",", participants) : null);
        return participants;
    }

    @Override
    public boolean isConferenceCall(String sessionId) {
        boolean result = nativeIsConferenceCall(sessionId);
        Log.logDebug("TelephonyServiceImpl: isConferenceCall: sessionId= [", sessionId, "] result=", result);
        return result;
    }

    void onConferenceParticipantJoined(String confSessionId, String uri) {
        Log.logDebug("TelephonyServiceImpl: onConferenceParticipantJoined: confSessionId=", confSessionId, ", participantUri=", uri);
    }

    void onConferenceParticipantLeft(String confSessionId, String participantUri) {
        Log.logDebug("TelephonyServiceImpl: onConferenceParticipantLeft: confSessionId=", confSessionId, ", participantUri=", participantUri);
    }

    void onSessionReplaced(String oldSessionId, String newSessionId) {
        Log.logDebug("TelephonyServiceImpl: onSessionReplaced: oldSessionId=", oldSessionId, ", newSessionId=", newSessionId);
    }

    public void setVideoOut(String sessionId, Object videoOut, Class videoOutClass) {
        // Logs only the identity hash, so the log does not depend on what the videoOut object
        // prints.
        Log.logDebug("TelephonyServiceImpl: setVideoOut: videoOut=", System.identityHashCode(videoOut));
        nativeSetVideoOut(sessionId, videoOut, videoOutClass);
    }

    // to determine if there is an active CS call or not
    private boolean isCSCallActive() {
        // Any state other than idle counts as active, which means both ringing and off hook. Any
        // exception, for example a missing telephony service, gives false.
        boolean isCSCall = false;
        try {
            int callState = ((TelephonyManager) this.oblafenClient.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
            isCSCall = callState != TelephonyManager.CALL_STATE_IDLE;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isCSCall;
    }

    private boolean isCSCallRinging() {
        // True only for the ringing state. An off-hook CS call gives false.
        boolean isCSCallRinging = false;
        try {
            int callState = ((TelephonyManager) this.oblafenClient.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
            isCSCallRinging = callState == TelephonyManager.CALL_STATE_RINGING;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isCSCallRinging;
    }

    // hack for the school watch demo
    private void schoolWatchDemoHack(boolean isConnected) {
        // Applies only when the stack config flag is set. It writes the global
        // WaveOut.MUTE_PLAYBACK: makeCall clears it, and telephony state 2 sets it.
        try {
            if (this.oblafenClient.getStackConfig().schoolWatchDemo) {
                WaveOut.MUTE_PLAYBACK = isConnected;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private boolean isCallerBlocked(String remoteUri) {
        // Blocking is checked only when config exists and blocking is not disabled. The username
        // of the remote URI is compared with the username of each blocked entry, and the first
        // match returns true. Any exception, including a failing URI parse, gives false.
        try {
            AppSettings config = this.oblafenClient.getStackConfig();
            if (config != null && !config.callBlockingDisabled) {

                RcsMessagingService imService = (RcsMessagingService) this.oblafenClient.getService("chat");
                String[] blockedList = imService.getBlockedList();
                if (blockedList != null) {
                    String peerUsername = new Uri(remoteUri).getUsername();
                    if (peerUsername != null) {
                        for (int i = 0; i < blockedList.length; i++) {
                            String blockedUsername = new Uri(blockedList[i]).getUsername();
                            if (peerUsername.equals(blockedUsername)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onTelephonyStateChanged(int newState) {

        try {
            Log.logDebug("TelephonyServiceImpl: onTelephonyStateChanged: newState=", newState);

            if (newState == 2) {
                schoolWatchDemoHack(true);
            }
            AudioManager am = getAudioManager();

            // On/off audio focus and bluetooth when a call session is established or ended
            try {
                if (newState == 0) {
                    abandonAudioFocus();

                    releaseWiFiLock();

                    // disconnect bluetooth
                    if (this.isBluetoothSupported) {
                        this.btManager.disconnectFromHeadset();
                    }

                    // setSpeakerMode(false) also stores false as the new default, so the next call
                    // does not start on speaker.
                    if (WaveOut.isSpeakerOnByDefault()) {
                        setSpeakerMode(false);
                    }
                } else {
                    acquireWiFiLock();

                    requestAudioFocus();

                    // The Bluetooth headset connects only if SCO audio is available off-call.
                    // Otherwise audio stays on the phone.
                    if (this.isBluetoothSupported && am.isBluetoothScoAvailableOffCall()) {
                        this.btManager.connectionToHeadset(this.oblafenClient.getContext());
                    }
                }
                // Any failure in the focus, lock or Bluetooth steps is caught here, so the wake
                // lock and session handling below still run.
                logBluetoothInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (newState == 0) {
                releaseLock();
            } else {
                acquireLock();
            }

            if (newState == 2) {
                MMtelSessionImpl session = (MMtelSessionImpl) getRingingCall();
                if (session != null) {
                    // The ringing session is initialized as incoming (true) before any reject
                    // decision, so it is ready even when it is rejected right away.
                    session.initSession(true, this.buddyListService, this);

                    Log.logDebug("TelephonyServiceImpl: onTelephonyStateChanged: incoming call from: uri=", session.getRemoteURI(), ", displayName=", session.getRemoteDisplayName());
                    final boolean isMakeCallAllowed = this.oblafenClient.getStackConfig().psCallAllowedDuringCsCall;
                    // A PS call that arrives while a CS call is ringing is rejected with a
                    // vibration, unless config allows both. The early return skips the
                    // enriched-call update and the listener notification for this state change.
                    if (isCSCallRinging() && !isMakeCallAllowed) {
                        Log.logDebug("TelephonyServiceImpl: onTelephonyStateChanged: reject PS call because of CS call is ongoing");
                        rejectCall();
                        oblafenClient.vibrate();
                        return;
                    }
                    // Unlike the CS case, this path does not return after rejecting. The
                    // enriched-call update and the listener notification still run.
                    if (isCallerBlocked(session.getRemoteURI())) {

                        Log.logDebug("TelephonyServiceImpl: onTelephonyStateChanged: reject PS call because the caller is blocked");
                        rejectCall();
                    }
                    try {
                        // Links the enriched-call record for the caller's username to this session
                        // id. Failures are logged only.
                        EnrichedCallTable.EnrichedCallInfo.updateSessionId(this.oblafenClient.getContentResolver(),
                                new Uri(session.getRemoteURI()).getUsername(), session.getSessionId());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } else if (newState == 0) {
                MMtelSessionImpl session = (MMtelSessionImpl) getForegroundCall();
                Log.log("TelephonyServiceImpl: onTelephonyStateChanged : on idle! : session == null? ", session == null);
            }

            TelephonyServiceListener[] listeners = getTelephonyListeners();
            // Each listener has its own try block, so one that throws does not stop the others.
            for (TelephonyServiceListener listener : listeners) {
                try {
                    listener.onTelephonyStateChanged(newState);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            Log.logDebug("TelephonyServiceImpl: onTelephonyStateChanged: done");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void logBluetoothInfo() {
        AudioManager am = (AudioManager) this.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
        Log.logDebug("TelephonyServiceImpl: logInfo: am.isBluetoothA2dpOn()=", am.isBluetoothA2dpOn());
        Log.logDebug("TelephonyServiceImpl: logInfo: am.isBluetoothScoAvailableOffCall()", am.isBluetoothScoAvailableOffCall());
        Log.logDebug("TelephonyServiceImpl: logInfo: am.isBluetoothScoOn()", am.isBluetoothScoOn());
    }


    private void handleCallEndedHistory(MMtelSessionImpl session) {
        // Values are read from the session up front. The remote URI may be rewritten below for one
        // enterprise variant.
        boolean hasBeenActived = session.hasBeenActive();
        boolean isIncoming = session.isIncoming();
        long timeStampe = session.getActiveTimestamp();

        int mediaType = getHistoryEntryType(session);
        boolean isAcceptedAsCs = session.isAcceptedAsCsCall();
        String remoteUri = session.getRemoteURI();
        try {
            String cust = this.oblafenClient.getStackConfig().variant;
            // For this one variant string, the remote username is cut at its first '_' and turned
            // back into a URI from the number part. Example: username "5551234_x" becomes a URI
            // built from "5551234". A username without '_' is left as it is.
            if ("beammeto_verizon_enterprise".equals(cust)) {


                String uriWithCorp = new Uri(remoteUri).getUsername();
                int charIndex = uriWithCorp.indexOf('_');
                if (charIndex > -1) {
                    String number = uriWithCorp.substring(0, charIndex);
                    remoteUri = oblafenClient.formatUriFromPhoneNumber(number);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // this call has been accepted as a cs call --> do not add it to the call log
        Log.log("TelephonyServiceImpl: handleCallEndedHistory : msgType : ", mediaType,
                ", isAcceptedAsCsCall=", isAcceptedAsCs, ", remoteUri=", remoteUri);
        // A call answered as a CS call is never logged. Otherwise every non-conference call is
        // saved in one of four ways (incoming or outgoing, answered or not). Only the missed
        // incoming case sets extraFlags bit 4 and marks the entry unread.
        if (isAcceptedAsCs) {
            Log.log("TelephonyServiceImpl: handleCallEndedHistory : this call has been accepted as CS, do not add it to the call log");
        } else {
            String status = null;

            if (mediaType != -1) {
                // do not store conference calls in the history
                boolean isConferenceCall = false;
                try {
                    // If the conference check throws, it counts as not a conference, and the call
                    // is logged.
                    isConferenceCall = isConferenceCall(session.getSessionId());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (isConferenceCall) {
                    Log.log("TelephonyServiceImpl: handleCallEndedHistory : do not store to history, this is a conference call.");
                } else {
                    if (isIncoming) {
                        if (hasBeenActived) {
                            status = "incoming actived call";

                            // isOutgoing is the opposite of isIncoming. All four branches pass it
                            // the same way.
                            HistoryEntry entry = getAddToHistory(session, remoteUri, !session.isIncoming(), mediaType);
                            this.historyService.saveCallLogToNativeAdressBook(entry);

                        } else {
                            status = "incoming missed call";

                            HistoryEntry entry = getAddToHistory(session, remoteUri, !session.isIncoming(), mediaType);
                            entry.extraFlags |= 4;
                            entry.isRead = false;
                            long row = this.historyService.saveCallLogToNativeAdressBook(entry);
                            Log.log("TelephonyServiceImpl: handleCallEndedHistory: inserted missed call on row: ", row);
                        }
                    } else {
                        if (hasBeenActived) {
                            status = "outgoing actived call";

                            HistoryEntry entry = getAddToHistory(session, remoteUri, !session.isIncoming(), mediaType);
                            this.historyService.saveCallLogToNativeAdressBook(entry);

                        } else {
                            status = "outgoing no answer call";

                            HistoryEntry entry = getAddToHistory(session, remoteUri, !session.isIncoming(), mediaType);
                            this.historyService.saveCallLogToNativeAdressBook(entry);
                        }
                    }
                }
                Log.log("TelephonyServiceImpl : handleCallEndedHistory status : ", status);
                Log.log("TelephonyServiceImpl : handleCallEndedHistory : hasBeenActived : ", hasBeenActived, " is incoming : ", isIncoming, " activeTimeStampe: ", timeStampe);
            } else {
                Log.log("TelephonyServiceImpl : handleCallEndedHistory in valid media type!");
            }
        }
    }

    private boolean rejectIncomingIfVideoIsOngoing(MMtelSession newSession) {
        // True, with the incoming call rejected, only when the foreground call is active and has
        // video media. Otherwise false and nothing is rejected.
        boolean callIgnored = false;
        MMtelSession fgCall = getForegroundCall();
        if (fgCall != null && fgCall.getState() == MMtelSession.STATE_ACTIVE && fgCall.getVideoMediaType() != MMtelSession.MEDIA_NONE) {
            Log.logDebug("TelephonyServiceImpl: ignore incoming call, video is currently ongoing");
            callIgnored = true;
            rejectCall();
        } else {
            callIgnored = false;
        }
        return callIgnored;
    }

    private void onTelephonyCallStateChanged(String msnNumber, String callId, int newCallState) {
        // Handles one call's state change. It updates the in-call caps for voice calls, tells the
        // session about early media, plays the ringback only in state 7, resets the audio mode
        // when a call ends, and may resume the remaining held call.
        try {
            Log.logDebug("TelephonyServiceImpl: onTelephonyCallStateChanged: uri=", msnNumber, ", callId=", callId, ", newState=", newCallState);

            // in-call caps are only changed for voice calls
            if (msnNumber != null) {
                try {
                    // Skipped for an empty number and for video-initiated calls. An unknown
                    // session counts as voice, because isVideoCall returns false for it.
                    if (msnNumber.length() > 0 && !isVideoCall(callId)) {
                        // Example: call X goes to state 5, so it is added and caps are set to
                        // in-call. Each later non-zero, non-incoming update sets the caps again.
                        // When X reaches 0, it is removed and the caps are cleared once. A call
                        // that ends without ever being added leaves the caps untouched.
                        if (newCallState == NATIVE_SESSION_STATE_NO_CALL || newCallState == NATIVE_SESSION_STATE_INCOMING) {
                            if (this.activeVoiceCalls.contains(callId)) {
                                this.activeVoiceCalls.remove(callId);
                                setInCallCaps(msnNumber, false);
                            }
                        } else {
                            if (!this.activeVoiceCalls.contains(callId)) {
                                this.activeVoiceCalls.add(callId);
                            }
                            setInCallCaps(msnNumber, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (newCallState == NATIVE_SESSION_OUTGOING_EARLY_MEDIA) {
                try {
                    MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
                    if (session != null) {
                        session.onSessionHasEarlyMedia();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every state other than 7 stops the tone, so any progress past ringing silences it.
            if (newCallState == NATIVE_SESSION_STATE_OUTGOING_RINGING) {
                ringOutgoing();
            } else {
                stopRingtone();
            }
            if (newCallState == NATIVE_SESSION_STATE_NO_CALL) {
                try {
                    // The audio mode is reset for each ended call, even when another call
                    // continues.
                    WaveAudio.getInstance().resetMode(getAudioManager());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
                if (session != null && session.isIncoming() && !session.hasBeenActive()) {
                    Log.logDebug("TelephonyServiceImpl: onTelephonyCallStateChanged: mark as missed");

                }
            }
            // resume the remaining call when it is on hold and the other one has ended

            if (newCallState == NATIVE_SESSION_STATE_NO_CALL) {
                MMtelSession fgSession = getForegroundCall();
                MMtelSession bgSession = getBackgroundCall();
                int fgState = -1;
                int bgState = -1;
                if (fgSession != null) {
                    fgState = fgSession.getState();
                }
                if (bgSession != null) {
                    bgState = bgSession.getState();
                }

                Log.logDebug("TelephonyServiceImpl: onTelephonyCallStateChanged: fgState=", fgState, ", bgState=", bgState);

                // Resumes only when a single active foreground call remains with no background
                // call. It must be on hold, voice only and not the call that just ended. A held
                // video call is left on hold.
                if (fgState == MMtelSession.STATE_ACTIVE && bgState == -1) {
                    String fgSessionId = fgSession.getSessionId();
                    boolean fgSessionOnHold = isCallOnHold(fgSessionId);
                    int fgVideoMediaType = fgSession.getVideoMediaType();
                    Log.logDebug("TelephonyServiceImpl: onTelephonyCallStateChanged: isFgOnHold=", fgSessionOnHold,
                        ", fgVideoMedia=",fgVideoMediaType , ", fgSessionId=", fgSessionId, fgVideoMediaType);

                    if (fgSessionOnHold &&
                            fgVideoMediaType == MMtelSession.MEDIA_NONE &&
                            !fgSessionId.equals(callId)) {
                        unholdCallWithId(fgSessionId);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void ringOutgoing() {
        try {
            // Stopping first keeps only one looping tone playing.
            this.outgoingCallPlayer.stop();
            this.outgoingCallPlayer.play(this.oblafenClient.getContext(),
                    getUriFromResourcesId(R.raw.audio_call_outgoing), true, AudioManager.STREAM_VOICE_CALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRingtone() {
        try {
            this.outgoingCallPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private android.net.Uri getUriFromResourcesId(int resourceId) {
        return android.net.Uri.parse("android.resource://" + this.oblafenClient.getContext().getPackageName() + "/" + resourceId);
    }

    private void onCallIncoming(String msnNumber, String callId) {
    }

    private void onCallEstablished(String msnNumber, String callId, int callDirection, int videoDirection) {
        // Passes the call and video directions to the session. An unknown call id is ignored.
        try {
            Log.logDebug("TelephonyServiceImpl: onCallEstablished: uri=", msnNumber);
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onSessionEstablished(this.oblafenClient.getContext(), callDirection, videoDirection);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallFailed(String msnNumber, String callId, int failCode) {
        // The fail code goes to the session with -1 as the second argument. An unknown call id is
        // ignored.
        try {
            Log.logDebug("TelephonyServiceImpl: onCallFailed: uri=", msnNumber, ", statusCode=", failCode);
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onSessionFailed(failCode, -1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallEnded(String msnNumber, String callId, int statusCode) {

        try {
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            Log.logDebug("TelephonyServiceImpl: onCallEnded: uri=", msnNumber, ", statusCode=", statusCode, " session is null ? ", session == null);


            // a media timeout gets its own status code
            if (mediaTimeoutCallId != null && mediaTimeoutCallId.equals(callId)) {
                statusCode = MMtelSession.REASON_ENDED_MEDIA_TIMEOUT;
                mediaTimeoutCallId = null;
            }

            if (session != null) {
                session.onSessionEnded(this.oblafenClient.getContext(), statusCode, -1);
                handleCallEndedHistory(session);
                endAllImageShareAndVideoShare(msnNumber);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void endAllImageShareAndVideoShare(String remoteUri) {
        // Stops video share only when its remote URI equals this number and either direction is in
        // a state other than STATE_NONE. Image-share transfers with the same remote that have not
        // finished are cancelled. A failure on one transfer does not stop the loop.
        if (remoteUri != null) {
            try {
                // end video share
                int incomingVideoShareState = this.videoShareService.getIncomingState();
                int outgoingVideoShareState = this.videoShareService.getOutgoingState();
                if (remoteUri.equals(this.videoShareService.getRemoteUri()) &&
                        (incomingVideoShareState != VideoShareServiceImpl.STATE_NONE || outgoingVideoShareState != VideoShareServiceImpl.STATE_NONE)) {
                    Log.logDebug("TelephonyServiceImpl: endAllImageShareAndVideoShare: ending video share");
                    this.videoShareService.endCall();
                }

                // cancel image share
                String[] ongoingFtInfos = this.ftService.getOngoingFileTransferList();
                if (ongoingFtInfos != null) {
                    int lenght = ongoingFtInfos.length;
                    for (int i = 0; i < lenght; i++) {
                        try {
                            FileTransferInfo ftInfo = this.ftService.getFileTransferInfo(ongoingFtInfos[i]);
                            if (ftInfo != null && ftInfo.isImageShare
                                    && remoteUri.equals(ftInfo.remoteUri)
                                    && !ftInfo.isFinished()) {
                                Log.logDebug("TelephonyServiceImpl: endAllImageShareAndVideoShare: ending image share");
                                this.ftService.cancel(ongoingFtInfos[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onCallMissed(String msnNumber, String callId) {

        try {
            Log.logDebug("TelephonyServiceImpl: onCallMissed: uri=", msnNumber);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void onCallVideoOffered(String msnNumber, String callId, int videoDirection) {
        // While a CS call is active, the video upgrade is rejected at once and the session never
        // sees the offer.
        try {
            Log.logDebug("TelephonyServiceImpl: onCallVideoOffered: videoDirection=", videoDirection);
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                if (isCSCallActive()) {
                    Log.logDebug("TelephonyServiceImpl: onCallVideoOffered: a CS call is ongoing, auto-reject offer");
                    rejectVideoOffer(callId);
                } else {
                    session.onVideoOffered(videoDirection);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallVideoDirectionUpdated(String msnNumber, String callId, int videoDirection) {
        try {
            Log.logDebug("TelephonyServiceImpl: onCallVideoDirectionUpdated: direction=" + videoDirection);
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onVideoStateUpdated();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallAltService(String msnNumber, String callId, String altType) {
        // Only the "emergency" alt type is acted on. Every other value is only logged.
        try {
            Log.logDebug("TelephonyServiceImpl: onCallAltService: uri=" + msnNumber + "  altType=" + altType);
            if ("emergency".equals(altType)) {
                MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
                if (session != null) {
                    session.onMarkCallAlt(MMtelSessionImpl.ALT_EMERGENCY);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallDivertedByRemote(String msnNumber, String callId, String remoteUri) {
        // Forwards the divert to every telephony listener. No session state is changed here.
        try {
            Log.logDebug("TelephonyServiceImpl: onCallDivertedByRemote: uri=", msnNumber + ",  targetUri=" + remoteUri, ", sessionId=", callId);
            TelephonyServiceListener[] listeners = getTelephonyListeners();
            for (TelephonyServiceListener listener : listeners) {
                try {
                    listener.onCallDiverted(msnNumber, callId, remoteUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallVideoRemoved(String msnNumber, String callId, int currentVideoDirection) {
        try {
            Log.logDebug("TelephonyServiceImpl: onCallVideoRemoved");
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onVideoRemoved(currentVideoDirection);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallVideoRejected(String msnNumber, String callId) {
        try {
            Log.logDebug("TelephonyServiceImpl: onCallVideoRejected");
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onVideoRejected();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallRemoteOnHold(String msnNumber, String callId) {
        // Forwards a remote-initiated hold to the session. Both flags are true here, while
        // onCallRemoteOffHold passes false for the first flag.
        try {
            Log.logDebug("TelephonyServiceImpl: onCallRemoteOnHold");
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onCallHold(true, true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallRemoteOffHold(String msnNumber, String callId) {
        try {
            Log.logDebug("TelephonyServiceImpl: onCallRemoteOffHold: callId=", callId);
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.onCallHold(false, true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onVideoCallOnHold(String msnNumber, String callId, int isLocalVideoOnHold, int isRemoteVideoOnHold) {
        // The two hold flags are only logged. The session fires its own change event, so listeners
        // have to read the video hold state, for example through isVideoOnHold.
        try {
            Log.logDebug("TelephonyServiceImpl: onVideoCallOnHold: isLocalVideoOnHold=", isLocalVideoOnHold, ", isRemoteVideoOnHold=", isRemoteVideoOnHold);
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(callId);
            if (session != null) {
                session.fireCallPropertiesChangedEvent();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void requestAudioFocus() {
        // The result is only logged. If focus is denied, the call goes ahead anyway.
        try {
            AudioManager am = (AudioManager) this.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
            // AUDIOFOCUS_GAIN_TRANSIENT on the music stream, so other apps' audio pauses only for
            // the call.
            int audioFocus = am.requestAudioFocus(this.musicStreamAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Log.logDebug("TelephonyServiceImpl: requestAudioFocus: result=", audioFocus);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void abandonAudioFocus() {
        try {

            AudioManager am = (AudioManager) this.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
            int result = am.abandonAudioFocus(this.musicStreamAudioFocusListener);
            Log.logDebug("TelephonyServiceImpl: abandonAudioFocus: result=", result);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void registerMediaControls() {
        // The receiver is identified by this app's package and the RemoteControlReceiver class
        // name. unregisterMediaControls builds the same component, so the unregister matches.
        try {
            Context context = this.oblafenClient.getContext();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName()));
            Log.logDebug("TelephonyServiceImpl: registerMediaControls: done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MMtelSupplementaryServices getTasXdms() {
        return this.tasXdms;
    }

    private void unregisterMediaControls() {
        try {
            Context context = this.oblafenClient.getContext();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName()));
            Log.logDebug("TelephonyServiceImpl: unregisterMediaControls: done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AudioManager getAudioManager() {
        return (AudioManager) this.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void startBluetoothSco() {
        // Turns SCO on only when it is off. stopBluetoothSco undoes the two steps in reverse
        // order, and only when SCO is on.
        AudioManager am = getAudioManager();
        boolean isScoOn = am.isBluetoothScoOn();
        Log.logDebug("TelephonyServiceImpl: startBluetoothSco: isScoOn=", isScoOn);

        if (!isScoOn) {
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();
        }
    }

    private void stopBluetoothSco() {
        AudioManager am = getAudioManager();
        boolean isScoOn = am.isBluetoothScoOn();
        Log.logDebug("TelephonyServiceImpl: stopBluetoothSco: isScoOn=", isScoOn);

        if (isScoOn) {
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        }
    }

    // returns true if the session was initiated as a video call
    private boolean isVideoCall(String sessionId) {

        try {
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
            if (session != null) {
                return session.isInitiatedAsVideoCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void setInCallCaps(String msnNumber, boolean inCall) {
        // Does nothing when in-call services are turned off. The caps are set on the formatted
        // URI, while rediscovery after a call uses the raw number.
        boolean enabled = isInCallServicesEnabled();
        Log.logDebug("TelephonyServiceImpl: setInCallCaps: uri=", msnNumber);
        if (enabled) {
            String uri = this.oblafenClient.getFormattedUri(msnNumber);
            if (inCall) {
                this.buddyListService.setIndividualCaps(uri, 24, 0);
            } else {
                this.buddyListService.setIndividualCaps(uri, 0, 0);
                this.buddyListService.discoverServiceCapsForMMTelCall(msnNumber);
            }
        }
    }

    private boolean isInCallServicesEnabled() {
        // The user setting matters only when the provider has disabled the feature by config.
        // Otherwise the result is always true. Example: disabled by config and off in user prefs
        // gives false.
        boolean isDisabledByServiceProvider = this.oblafenClient.getStackConfig().inCallServicesDisabledByConfig;
        boolean isEnabledByUser = PreferencesController.isInCallServicesInVoipCallEnabled(this.oblafenClient.getContext());
        boolean enabled = isDisabledByServiceProvider ? isEnabledByUser : true;
        Log.logDebug("TelephonyServiceImpl: setInCallCaps: isDisabledByConfig=", isDisabledByServiceProvider, ", isEnabledByUser=", isEnabledByUser, ", isEnabled=", enabled);
        return enabled;
    }

    @SuppressLint({"NewApi"})
    private void acquireWiFiLock() {
        try {
            if (NetworkAccessHelper.isConnectedToWiFi(oblafenClient.getContext()) && this.wifiLock == null) {
                WifiManager mgr = (WifiManager) this.oblafenClient.getContext().getSystemService(Context.WIFI_SERVICE);
                // From API 12 the mode is WIFI_MODE_FULL_HIGH_PERF. Before that, it is
                // WIFI_MODE_FULL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    this.wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getClass().getName());
                    Log.logDebug("TelephonyServiceImpl: acquireWiFiLock: WIFI_MODE_FULL_HIGH_PERF acquired");
                } else {
                    this.wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
                    Log.logDebug("TelephonyServiceImpl: acquireWiFiLock: WIFI_MODE_FULL acquired");
                }
                this.wifiLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWiFiLock() {
        // The field is cleared even when the lock was no longer held, so the next call can create
        // a new one.
        if (this.wifiLock != null) {
            try {
                if (this.wifiLock.isHeld()) {
                    this.wifiLock.release();
                    Log.logDebug("TelephonyServiceImpl: releaseWiFiLock: released");
                }
                this.wifiLock = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean forwardCall(String sessionId, String destUri) {
        String targetUri = destUri + ";nofork";
        Log.logDebug("TelephonyServiceImpl: forwardCall: sessionId=", sessionId,
                ", forwardTo=", destUri, ", modifiedUri=", targetUri);
        boolean res = nativeDivert(sessionId, targetUri);
        Log.logDebug("TelephonyServiceImpl: forwardCall: isForwarding=", res);
        return res;
    }

    @Override
    public boolean addLineToCallGroup(String msnNumber, String name) {
        Log.logDebug("TelephonyServiceImpl: addLineToCallGroup: uri=", msnNumber, ", label=", name);
        boolean val = this.tasXdms != null && this.tasXdms.nativeAddLineToCallGroup(msnNumber, name);
        Log.logDebug("TelephonyServiceImpl: addLineToCallGroup: result=", val);
        return val;

    }

    @Override
    public String[] getCallGroupLines() {
        Log.logDebug("TelephonyServiceImpl: getCallGroupLines");
        String[] lines = this.tasXdms != null ? this.tasXdms.nativeGetCallGroupLines() : null;
        if (lines == null) {
            Log.logDebug("TelephonyServiceImpl: getCallGroupLines: null array");
            lines = new String[0];
        } else {
            Log.logDebug("TelephonyServiceImpl: getCallGroupLines: size ", lines.length);
            for (String s : lines) {
                Log.logDebug("TelephonyServiceImpl: getCallGroupLines: line: ", s);
            }
        }

        return lines;
    }

    @Override
    public String[] getCallGroupLabels() {
        Log.logDebug("TelephonyServiceImpl: getCallGroupLabels");
        String[] titles = this.tasXdms != null ? this.tasXdms.nativeGetCallGroupLabels() : null;
        if (titles == null) {
            Log.logDebug("TelephonyServiceImpl: getCallGroupLabels: null array");
            titles = new String[0];
        } else {
            Log.logDebug("TelephonyServiceImpl: getCallGroupLabels: size ", titles.length);
            for (String s : titles) {
                Log.logDebug("TelephonyServiceImpl: getCallGroupLabels: line: ", s);
            }
        }
        return titles;

    }

    @Override
    public boolean removeLineFromCallGroup(String msnNumber) {
        Log.logDebug("TelephonyServiceImpl: removeLineFromCallGroup: uri=", msnNumber);
        boolean val = this.tasXdms != null && this.tasXdms.nativeRemoveLineFromCallGroup(msnNumber);
        Log.logDebug("TelephonyServiceImpl: removeLineFromCallGroup: result=", val);
        return val;
    }

    public void onCallReplaced(final String from, final String newCallId, final String oldCallId) {
        // Work is done on a new thread after a 500 ms sleep, before the new session is looked up.
        // The found session is initialized as outgoing. Listeners are called on that background
        // thread. The old call id is only logged.
        try {
            Thread t = new Thread(
                    new SafeRunnable() {
                        @Override
                        public void doRun() {
                            try {
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.logDebug("TelephonyServiceImpl: onCallReplaced: from=", from, ", newCallId=", newCallId, ", oldCallId=", oldCallId);
                            MMtelSession session = getSessionWithId(newCallId);
                            Log.logDebug("TelephonyServiceImpl: onCallReplaced: newSession=", session);
                            if (session != null) {
                                ((MMtelSessionImpl) session).initSession(false, buddyListService, TelephonyServiceImpl.this);
                            }
                            TelephonyServiceListener[] listeners = getTelephonyListeners();
                            for (TelephonyServiceListener listener : listeners) {
                                try {
                                    listener.onCallReplaced();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    });
            t.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onIdentityCallStateChanged(String localUri, String remoteCallUri, String sessionId, int newState) {
        // State 1 adds the call if its session id is not already known. Any other state removes it
        // if present. Listeners hear of it only when the list actually changed. For example, a
        // second state-1 event for the same id notifies nobody.
        try {
            Log.logDebug("TelephonyServiceImpl: onIdentityCallStateChange: localUri=", localUri, ", remoteCallUri=", remoteCallUri, ", sessionId=", sessionId, ", state=", newState);
            boolean listenerHasBeenCalled = false;
            if (newState == 1) {
                if (getRemoteCall(sessionId) == null) {
                    RemoteCall call = new RemoteCall();
                    call.localUri = localUri;
                    call.remoteCallUri = remoteCallUri;
                    call.sessionId = sessionId;
                    this.activeCallsOnRemoteDevices.add(call);
                    listenerHasBeenCalled = true;
                }
            } else {
                RemoteCall call2 = getRemoteCall(sessionId);
                if (call2 != null) {
                    this.activeCallsOnRemoteDevices.remove(call2);
                    listenerHasBeenCalled = true;
                }
            }
            if (listenerHasBeenCalled) {
                TelephonyServiceListener[] listeners = getTelephonyListeners();
                for (TelephonyServiceListener listener : listeners) {
                    try {
                        listener.onRemoteCallStateChanged();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RemoteCall getRemoteCall(String callId) {
        // Linear scan that returns the first entry with an equal sessionId, or null.
        RemoteCall res = null;
        Iterator it = this.activeCallsOnRemoteDevices.iterator();
        while (it.hasNext()) {
            RemoteCall call = (RemoteCall) it.next();
            if (call.sessionId.equals(callId)) {
                res = call;
                break;
            }
        }
        return res;
    }

    @Override
    public String[] getCallGroupOngoingCalls() {
        ArrayList list = new ArrayList(this.activeCallsOnRemoteDevices.size());
        Iterator it = this.activeCallsOnRemoteDevices.iterator();
        while (it.hasNext()) {
            RemoteCall call = (RemoteCall) it.next();
            list.add(call.sessionId);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    private void onMediaTimeout(String msnNumber, String callId, String codecNameAndMediaType) {
        // Only the latest id is kept. A second timeout before the first call ends replaces it, and
        // the earlier call then ends with its own status code.
        try {
            Log.logDebug("TelephonyServiceImpl: onMediaTimeout: mediaType=", codecNameAndMediaType, ", callId=", callId);
            // this is to get correct reason code in END callback
            this.mediaTimeoutCallId = callId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getCallStatistic(String callId, String statName) {
        // Returns null for every id and statistic name.
        Log.logDebug("TelephonyServiceImpl: getCallStatistic: ", statName, "= NOT IMPLEMENTED");
        return null;
    }
}
