/*
 * Tracks phone calls through TelephonyManager call-state callbacks and turns each one into a
 * CallSession that drives capability queries and an in-call overlay. onCallStateChanged stores
 * every event and, while OblafenController is not connected, keeps it for triggerMissedEvent to
 * replay; otherwise ringing, off-hook and idle go to onPhoneCallRinging, onPhoneCallEstablished
 * and onPhoneCallTerminated. An established call gets a normalized number, a SIP URI and stored
 * service caps, which decide whether a PhoneAppDetectorTask thread starts, and
 * onServiceCapsUpdated can turn the overlay on later. currentCall, contextPhoneNumber and the two
 * detector tasks are shared by these paths, and delayed work runs on the handler or TaskScheduler.
 */
package com.meldevo.beam.app;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.TaskScheduler;
import com.telephony.remote.aidl.TelephonyService;
import com.telephony.remote.aidl.TelephonyServiceStub;

import java.lang.reflect.Method;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListService;
import oblafen.buddylist.Watcher;
import oblafen.callsharing.CallSharingService;
import oblafen.device.DeviceQuirks;

public class PhoneCallListener
	extends PhoneStateListener
	implements BuddyListListener
{

    /**
     * International dialing prefixes that formatPhoneNumber replaces with "+", tried in this order
     * and only when the SIM MCC is "716".
     */
    private static final String localPrefixes[] = {
        "191200", "197700", "191400", "191100", "199000", "196000"
    };
    boolean pendingFlag;
    final Context context;
    /**
     * Session of the call in progress, null between calls; set in onPhoneCallEstablished, nulled
     * in onPhoneCallTerminated, and read by the overlay delay task and the file-transfer methods.
     */
    CallSession currentCall;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the listener; that thread must have one, and the delayed overlay and caps tasks run on it.
     */
    private final Handler handler = new Handler();
    /**
     * Last state and number reported by onCallStateChanged, kept so that triggerMissedEvent can
     * replay them.
     */
    private int callState;
    private String phoneNumber;
    /**
     * Number to replay for a missed event; it can differ from phoneNumber because an off-hook
     * event with an empty number keeps the number from the ring before it.
     */
    private String missedPhoneNumber;
    /**
     * True while an event seen during a disconnected controller still waits for
     * triggerMissedEvent.
     */
    private boolean missedEvent;

    /**
     * Overlay detector thread for the current call, and the incoming-call screen detector started
     * on a ring while VoiceCallHandler reports an active call; each is stopped by clearing its
     * running flag.
     */
    private PhoneAppDetectorTask detectorTask;
    private IncomingCallScreenDetectorTask ringingTask;
    /**
     * Remote number as known from a ring or from setPhoneNumberInContext, null when no call is
     * tracked; a non-null value is required for cap clearing at hang-up and for
     * onServiceCapsUpdated.
     */
    private String contextPhoneNumber;

    /**
     * Direction from the last setPhoneNumberInContext call, copied into each new CallSession.
     */
    private boolean outgoing;

    /**
     * Gates only the floating windows shown from onCallStateChanged.
     */
    static boolean overlayEnabled = true;

    /**
     * When true, an established call turns the overlay on even if the contact's stored caps have
     * none of the tested bits.
     */
    public static boolean ignoreServiceCaps = false;

    public PhoneCallListener(Context ctx) {
        this.pendingFlag = false;
        this.context = ctx;
    }

    /**
     * Registers for both buddy-list callbacks and call-state changes; unregisterListener undoes
     * both registrations.
     */
    public void registerListener() {
        OblafenController.getInstance().getListener().addListener(this);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unregisterListener() {
        OblafenController.getInstance().getListener().removeListener(this);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    public boolean hasCurrentCall() {
        return this.currentCall != null;
    }

    public CallSession getCurrentCall() {
        return this.currentCall;
    }

    /**
     * Exact string comparison with the session URI's getUri() value, so a number written in
     * another format does not match; false with no session, no URI or a null number.
     */
    public boolean isCurrentlyInCall(String number) {
        boolean result = false;
        if (this.currentCall != null && this.currentCall.uri != null && number != null) {
            Log.logDebug("isCurrentlyInCall :  remoteUri.equals(currentCall.uri.getValue() = ",
                Boolean.valueOf((number.equals(this.currentCall.uri.getUri()))));
            result = number.equals(this.currentCall.uri.getUri());
        }
        return result;
    }

    public void triggerMissedEvent() {
        // replay the last call state change that was ignored while not signed in
        if(!BeamApp.getConfig().ignoreMissedCallEvents) {
	        Log.logDebug("PhoneStateListenerImpl: triggerMissedEvent: missedEvent=", missedEvent,
	                ", callState=", callState,
	                ", phoneNumber=", phoneNumber,
	                ", missedPhoneNumber=", missedPhoneNumber);
	        if(missedEvent) {
	            // Falls back to the last reported number when no missed number was kept, for
	            // example after an idle event, which clears missedPhoneNumber.
	            String phoneNumber = this.missedPhoneNumber != null ? this.missedPhoneNumber : this.phoneNumber;
	            onCallStateChanged(callState, phoneNumber);
	            // Cleared after the replay, so a replay that runs while the controller is still
	            // disconnected and marks the event again is not kept for another try.
	            missedEvent = false;
	        }
	    }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Any Throwable from the handlers is printed here so that super.onCallStateChanged still
        // runs; the early return for a disconnected controller leaves the method before that call.
        try {
            Log.logDebug("PhoneStateListenerImpl: onCallStateChanged: state=", Integer.valueOf(state),
                    ", phoneNumber=", phoneNumber);

            // remember for missed event evaluation
            this.callState = state;
            this.phoneNumber = phoneNumber;

            // While disconnected the event is only recorded: ringing with "123" and then off-hook
            // with "" leaves missedPhoneNumber "123" and callState off-hook, which
            // triggerMissedEvent later replays.
            if(!OblafenController.isConnected()) {
            	Log.logDebug("PhoneStateListenerImpl: onCallStateChanged: not signed in, abort");

            	if(state == TelephonyManager.CALL_STATE_RINGING) {
                    missedPhoneNumber = phoneNumber;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (phoneNumber != null && phoneNumber.length() > 0) {
                        missedPhoneNumber = phoneNumber;
                    }
                } else {
                    missedPhoneNumber = null;
                }
                missedEvent = true;
                Log.logDebug("PhoneStateListenerImpl: onCallStateChanged: missedEvent=", missedEvent);
                return;
            } else {
                missedEvent = false;
            }

	        // Each state runs its handler first and then, if enriched calling and overlayEnabled
	        // are both on, updates the floating windows; only the ringing state passes true to
	        // showIncomingFloatingWindow.
	        switch (state) {
	            case TelephonyManager.CALL_STATE_RINGING:
	                onPhoneCallRinging(phoneNumber);
	                if(BeamApp.getConfig().enrichedCallingEnabled && overlayEnabled) {
	                    Log.logDebug("PhoneStateListenerImpl: CALL_STATE_RINGING: FloatingIncomingEnriched: phoneNumber=", phoneNumber);
	                    TimeFormatter.showIncomingFloatingWindow(this.context,true,NetworkMode.MODE_CS, phoneNumber);
	                }
	                break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	                onPhoneCallEstablished(phoneNumber);
	                if(BeamApp.getConfig().enrichedCallingEnabled && overlayEnabled) {
	                    Log.logDebug("PhoneStateListenerImpl: CALL_STATE_IDLE: FloatingIncomingEnriched: phoneNumber=", phoneNumber);
	                    TimeFormatter.showIncomingFloatingWindow(this.context,false,NetworkMode.MODE_CS, phoneNumber);
	                }
	                break;
	            case TelephonyManager.CALL_STATE_IDLE:
	                onPhoneCallTerminated();
	                if(BeamApp.getConfig().enrichedCallingEnabled && overlayEnabled) {
	                    Log.logDebug("PhoneStateListenerImpl: CALL_STATE_IDLE: FloatingIncomingEnriched: phoneNumber=", phoneNumber);
                        TimeFormatter.showIncallFloatingWindow(this.context,false, com.meldevo.utils.NetworkMode.MODE_CS,"");
	                    TimeFormatter.showIncomingFloatingWindow(this.context,false,NetworkMode.MODE_CS, phoneNumber);
	                }
	                break;

	        }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        super.onCallStateChanged(state, phoneNumber);
    }

    /**
     *
     * @param phoneNumber - the remote phone number
     * @param outgoing - true if this call is outgoing from the device.
     */
    public void setPhoneNumberInContext(String phoneNumber, boolean outgoing) {
        Log.logDebug("PhoneStateListenerImpl: setPhoneNumberInContext: phoneNumber=", phoneNumber,
                ", isOutgoing=", Boolean.valueOf(outgoing));
        this.contextPhoneNumber = phoneNumber;
        this.outgoing = outgoing;
        // A new number or direction while a session exists puts that call into the uncertain
        // state; onPhoneCallTerminated nulls currentCall first so that its own reset does not.
        if (currentCall != null) {
            onPhoneCallUncertainState();
        }
    }

    /**
     * currentCall must still be set while caps are cleared, the activity is stopped and the call
     * log is updated below, as they all read it.
     */
    private void onPhoneCallTerminated() {
        Log.logDebug("PhoneStateListenerImpl: onPhoneCallTerminated:");

        // Both detector threads are told to stop before the session is torn down.
        releaseRingingTask();
        releaseDetectorTask();

        // Caps are reset only when a number was in context; clearServiceCaps itself does nothing
        // without a session.
        if (contextPhoneNumber != null) {
            clearServiceCaps();
        }

        if (currentCall != null) {
            BuddyListService blService = OblafenController.getInstance().getBuddyListService();
            // Relies on the session having a uri, which onPhoneCallEstablished assigns right after
            // creating the session.
            blService.notifyActivityStopped(2, currentCall.uri.getUri());

            // The session's username is read here, before currentCall is nulled below.
            TaskScheduler.getInstance().schedule(new CallLogUpdateTask(this, currentCall.uri.getUsername()), 1000L);

            // close the call composer for the ended call
            try {
                // The service is looked up by the "callplus" name and cast; a failed lookup or
                // cast is caught and printed along with any other failure.
                CallSharingService cs = (CallSharingService)OblafenController.getInstance().getService("callplus");
                cs.closeCallComposer(this.currentCall.uri.getUsername());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (contextPhoneNumber != null) {
            // a ring not picked up keeps its call info, so the number's next call takes none
            TaskScheduler.getInstance().schedule(new CallLogUpdateTask(this, contextPhoneNumber), 1000L);
        }

        // reset the state
        currentCall = null;
        setPhoneNumberInContext(null, false);
        // Scheduled on every hang-up, whether or not a session existed.
        TaskScheduler.getInstance().schedule(new CallEndCleanupTask(this), 1000L);
    }

    /**
     * Sets the current call URI's individual caps to zero and, if the overlay was on, queries that
     * URI's caps again with "options"; it does nothing without a session or URI.
     */
    private void clearServiceCaps() {

        if (this.currentCall != null) {
            BuddyListService blService = OblafenController.getInstance().getBuddyListService();

            if (this.currentCall.uri != null) {
                blService.setIndividualCaps(this.currentCall.uri.getUri(), 0, 0);

                if (this.currentCall.overlayActive) {
                    blService.discoverServiceCaps(this.currentCall.uri,"options");
                }
            }
        }
    }

    /**
     * Runs setPhoneNumberInContext first; with a session present, that marks the session
     * uncertain, clears its caps and may restart its detector, and the uncertain flag is then
     * reset below.
     */
    private void onPhoneCallRinging(String phoneNumber) {
        // set incoming call phone number in context
        setPhoneNumberInContext(phoneNumber, false);
        if (currentCall != null) {
            // if we already have a current call, clear its uncertain state
            currentCall.uncertain = false;
        }

        // new incoming call, set it on the detector for this call
        if (detectorTask != null) {
            // Hands the detector the current session, which is null when no call is tracked.
            detectorTask.config = currentCall;
        }

        // The ringing detector starts only while VoiceCallHandler reports a call active, and at
        // most one runs at a time; releaseRingingTask stops it on answer or hang-up.
        if (VoiceCallHandler.getInstance().isCallActive()) {
            // start a ringing task only if none is running yet
            if (ringingTask == null) {
                ringingTask = new IncomingCallScreenDetectorTask(this.context, phoneNumber);
                new Thread(ringingTask).start();
            }
        }
    }

    private void onPhoneCallUncertainState() {
        try {
            Log.logDebug("PhoneStateListenerImpl: onPhoneCallUncertainState");

            if (currentCall != null) {
                currentCall.uncertain = true;
            }

            // Caps are cleared before the activity-stopped notice is sent, and a session whose
            // overlay is on gets a fresh detector thread.
            clearServiceCaps();

            if (this.currentCall.uri != null) {
                BuddyListService blService = OblafenController.getInstance().getBuddyListService();
                blService.notifyActivityStopped(2, this.currentCall.uri.getUri());
            }

            if (this.currentCall.overlayActive) {
                startDetectorTask();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    // formats the given phone number to a network issued number phone number in E.164 format
    private String formatPhoneNumber(String phoneNumber) {
        // The rules apply in order, each to the output of the one before; an exception keeps
        // whatever value result had reached, and the input comes back unchanged when no rule
        // matches.
        String result = phoneNumber;
        try {
            // This customer variation uses only the separator and +1 rule: "555-123-4567" becomes
            // "5551234567" and then "+15551234567", while other lengths keep only the stripped
            // digits.
            if("beammeto_vfe_on_metro".equals(BeamApp.getConfig().customerVariation)) {
                // remove separators and prepend +1 to 10 digit numbers
                result = PhoneNumberUtils.stripSeparators(phoneNumber);
                if (result != null && result.length() > 0 && result.length() == 10) {
                    result = "+1" + result;
                }
            } else if (phoneNumber != null && phoneNumber.length() > 0) {
    	    	// strip the CS call prefix configured in the ACS OMA settings
    	    	if(BeamApp.getConfig().stripCsPrefix) {
    		    	// With a configured prefix of "99", the number "990123" becomes "0123";
    		    	// numbers that lack the prefix are left as they are.
    		    	String nwNumPrefix = OblafenController.getOblafenClient().getOmaAcsConfig("APPLICATION/OTHER/Vodafone/coolVoice/csPrefix", null);
    		    	if(nwNumPrefix != null && nwNumPrefix.length() > 0 && phoneNumber.startsWith(nwNumPrefix)) {
    			    	result = phoneNumber.substring(nwNumPrefix.length());
    		    	}
    	    	}

                // drop the "011" international prefix of German numbers on a 302 network
                if (CustomerVariations.matchesProduct("beammeto_movistar_com_de_test",
                                                      BeamApp.getConfig())) {
                    String network = UIController.getNetworkMcc(this.context);

                    // For example, "0114930123" becomes "4930123", with no leading "+", unlike the
                    // "334" rule below.
                    if ("302".equals(network) && result.startsWith("01149")) {
                        result = result.substring("011".length());
                    }
                }

                // The remaining rules go by the SIM's MCC, while the rule above goes by the
                // network's.
                String mcc = UIController.getSimMcc(this.context);
                Log.logDebug("PhoneStateListenerImpl: formatPhoneNumber: mcc=", mcc);
                // For example, "0115255512345" becomes "+5255512345", which the next rule then
                // turns into "+52155512345".
                if("334".equals(mcc) && result.startsWith("01152")) {
                    // 01152xxx -> +52xxx
                    result = "+" + result.substring("011".length());
                }

                // +52 numbers get the mobile "1" after the country code
                if(result.startsWith("+52") && !result.startsWith("+521")) {
                    // Applies whatever the MCC, so a number that already arrived as "+5255512345"
                    // also becomes "+52155512345".
                    result = "+521" + result.substring("+52".length());
                }

    	    	// replace known local international prefixes by "+"
                if("716".equals(mcc)) {
                    boolean prefixMatched = false;
                    // The first listed prefix that matches wins, so "191200123" becomes "+123".
                    for (String p : localPrefixes) {
                        if(result.startsWith(p)) {
                            result = "+" + result.substring(p.length());
                            prefixMatched = true;
                            break;
                        }
                    }
                    // if no prefix matched, check for a generic 19xx00 prefix
                    if(!prefixMatched && result.startsWith("19") && result.length() > 6) {
                        // Characters 4 and 5 must be "00": "1955001234" becomes "+1234", while
                        // "1955121234" is left alone; the length check keeps both substrings in
                        // range.
                        if(result.substring(4,6).equals("00")) {
                            result = "+" + result.substring("19xx00".length());
                        }
                    }
    	    	} else if("732".equals(mcc) && result.startsWith("00444")) {
                    // "00444" is converted to "+"
                    result = "+" + result.substring("00444".length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.logDebug("PhoneStateListenerImpl: formatPhoneNumber: oldNumber=", phoneNumber,
                ", phoneNumber=", result);
        return result;
    }

    /**
     * Handles off-hook: it picks the number, normalizes it, and then either marks an existing
     * session uncertain or creates the session and decides on caps discovery and overlay.
     */
    private void onPhoneCallEstablished(String phoneNumber) {
        ContentResolver cs;

        Log.logDebug("PhoneStateListenerImpl: onPhoneCallEstablished: phoneNumber=", phoneNumber,
                ", callContextPhoneNumber=", this.contextPhoneNumber);
        // the call is established, stop the ringing task
        releaseRingingTask();

        // determine the phone number for this call
        String phoneNbr;
        if (phoneNumber != null && phoneNumber.length() != 0) {
            phoneNbr = phoneNumber;
        } else {
            // fall back to the number set in context
            phoneNbr = this.contextPhoneNumber;
        }

        // if no phone number was provided, then we can't continue
        if (phoneNbr == null || phoneNbr.length() == 0) {
            Log.logDebug("PhoneStateListenerImpl: onPhoneCallEstablished: phone number could not be determined, ignore.");
            return;
        }

        // translate the number to E.164 as the number provided might be a local one
        phoneNbr = formatPhoneNumber(phoneNbr);

        // An off-hook while a session already exists does not create a second session.
        if (currentCall != null) {
            // we have handled this call already
            onPhoneCallUncertainState();
        } else {
            // The direction comes from the last setPhoneNumberInContext call; the session records
            // running file transfers in its constructor.
            this.currentCall = new CallSession(this.outgoing);

	        cs = this.context.getContentResolver();
	        // Caps stored for the contact with this number; each tested bit is named by the
	        // boolean it sets, for example 0x18 would set both hasIsCap and hasVideoSharecap.
	        int serviceCaps =  ContactHelper.getServiceCaps(cs, phoneNbr);
	    	boolean hasIsCap = ((serviceCaps & 8) != 0);
	    	boolean hasVideoSharecap = ((serviceCaps & 0x10) != 0);
	    	boolean isGsmaVsQualified = ((serviceCaps & 0x800) != 0);

	        String sipUri;
	    	// A number that ContactHelper cannot turn into a SIP URI drops the new session again,
	    	// so no call is tracked.
	    	try {
				sipUri = ContactHelper.formatToSipUri(phoneNbr);
			} catch (RuntimeException e) {
                e.printStackTrace();
                Log.logDebug("PhoneStateListenerImpl: onPhoneCallEstablished: invalid phone number, abort");
                currentCall = null;
                return;
			}

	    	this.currentCall.uri = new oblafen.Uri(sipUri, phoneNbr);
	    	// The stored caps are copied onto the URI so that onServiceCapsUpdated can tell when
	    	// an update changes them.
	    	this.currentCall.uri.serviceCaps = serviceCaps;

	        Log.logDebug("PhoneStateListenerImpl: onPhoneCallEstablished: phoneNumber=" + phoneNbr + ", uri=" + this.currentCall.uri,
	                ", serviceCaps=", Integer.valueOf(serviceCaps));

	        // When isRcsSupportedInCall is false, the call gets no activity-started notice, no
	        // caps query and no overlay.
	        boolean isRcsSupportedWhileInCall = isRcsSupportedInCall();
            if(!isRcsSupportedWhileInCall) {
            	Log.logDebug(
                    "PhoneStateListenerImpl: onPhoneCallEstablished: this device does not support in-call services on this connection");
	            this.currentCall.overlayActive = false;
			} else {
				// mark the remote party as in-call and schedule the initial capability query
	            try {
	                BuddyListService blService = OblafenController.getInstance().getBuddyListService();
	                // Failures in this block are only printed, so the overlay decision below still
	                // runs.
	                blService.notifyActivityStarted(2, sipUri);
	                blService.setIndividualCaps(sipUri, 24, 0);

	                scheduleInitialCapsDiscovery(this.currentCall.uri);
				} catch (Throwable e){
			    	e.printStackTrace();
				}

		        Log.logDebug("PhoneStateListenerImpl: onCallStateChanged: IGNORE_SERVICE_CAPS=", Boolean.valueOf(ignoreServiceCaps),
		        		", hasIsCap=", Boolean.valueOf(hasIsCap), ", hasVideoSharecap=", Boolean.valueOf(hasVideoSharecap),
		        		", isOutgoing=", Boolean.valueOf(this.outgoing),
                        ", isRcsSupportedInCall=", Boolean.valueOf(isRcsSupportedWhileInCall));

		        if (isNativeIntegrationEnabled()) {
                    Log.logDebug("PhoneStateListenerImpl: onPhoneCallEstablished: native integration enabled - ignore incall service overlay");
                    this.currentCall.overlayActive = false;
	    		} else {
			        // The overlay needs ignoreServiceCaps or at least one of the three stored cap
			        // bits; with none, no detector starts now and only a later
			        // onServiceCapsUpdated can enable it.
			        if ((ignoreServiceCaps) || (hasIsCap || hasVideoSharecap || isGsmaVsQualified)) {
			            this.currentCall.overlayActive = true;
			            // For outgoing calls the flag stays false for one second while the
			            // detector already runs, and CallOverlayDelayTask then sets it on the
			            // session that is current at that time.
			            if (this.outgoing) {
			                // for outgoing calls the overlay is enabled after a delay
			                this.currentCall.overlayActive = false;
			                handler.postDelayed(new CallOverlayDelayTask(this), 1000L);
			            }
			            startDetectorTask();
			        }
	    		}
			}
        }
    }

    /**
     * Reads the delay in milliseconds from configuration, passing 3000 as the default, and posts a
     * CapsDiscoveryTask for the URI; a failure only skips the query.
     */
    private void scheduleInitialCapsDiscovery(Uri uri) {
        try {
            int delay = OblafenController.getInstance().getIntegerConfig(
                    "RCS.INITIAL_OPTION_DELAY", 3000);
            Log.logDebug("PhoneStateListenerImpl: initialDelay=", delay);
            handler.postDelayed(new CapsDiscoveryTask(this,uri), delay);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void startDetectorTask() {
        // make sure any existing detector gets removed first.
        releaseDetectorTask();

        BuddyListService ls = null;

        // Without a controller instance the detector can still start, with a null buddy list
        // service.
        if (OblafenController.getInstance() != null) {
            ls = OblafenController.getInstance().getBuddyListService();
        }

        boolean isLocalUri = isOwnUri(this.currentCall.uri);
        boolean isVoLTE = DeviceQuirks.isVolteEnabled();
        // Only variations for which CustomerVariations.isMetro is true get a detector; every other
        // variation ends in the no-overlay branch.
        boolean showOverlay = CustomerVariations.isMetro(BeamApp.getConfig());

        // no detector for calls to ourselves, on VoLTE, with native integration
        // or if the customer variation indicates no overlay
        if (isLocalUri) {
            Log.logDebug("PhoneStateListenerImpl: startDetectorTask: ignore because local number is myself uri.");
        } else if (isVoLTE) {
             Log.logDebug("PhoneStateListenerImpl: startDetectorTask: ignore because this is the VoLTE version of the LG Connect");
        } else if(CustomerVariations.isPersona(BeamApp.getConfig())) {
        	Log.logDebug("PhoneStateListenerImpl: startDetectorTask: ignore because joyn is natively integrated");
        } else if(!showOverlay) {
        	Log.logDebug("PhoneStateListenerImpl: startDetectorTask: ignore because customer variation indicates no overlay");
        } else {
	        // The new task gets the session, the service and this listener and runs on a new
	        // thread; releaseDetectorTask later clears its running flag.
	        detectorTask = new PhoneAppDetectorTask(this.context, this.currentCall, ls, this);
	        // start the task
	        new Thread(detectorTask).start();
        }
    }

    /**
     * Compares the local user's URI with the SIP form of the call URI's username; any exception,
     * such as one from a null URI, gives false.
     */
    private boolean isOwnUri(Uri uri) {
        boolean result = false;
        try {
            if(OblafenController.getInstance().getLocalUserUri().equals(ContactHelper.formatToSipUri(uri.getUsername()))){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the detector to suppress its overlay but leaves it running and referenced; it does
     * nothing when no detector exists.
     */
    public void stopDetector() {
        if (this.detectorTask != null) {
            this.detectorTask.suppressOverlay();
        }
    }

    /**
     * Clears the running flag and drops the reference, so the next startDetectorTask creates a
     * fresh task; releaseRingingTask follows the same pattern.
     */
    private void releaseDetectorTask() {
        if (this.detectorTask != null) {
            this.detectorTask.running = false;
            this.detectorTask = null;
        }
    }

    private void releaseRingingTask() {
        if (ringingTask != null) {
            ringingTask.running = false;
            ringingTask = null;
        }
    }

    /**
     * Among the buddy-list callbacks, only onServiceCapsUpdated has a body; the rest are empty.
     */
    @Override
    public void onBuddyListUpdated() {
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
    }

    @Override
    public void onBuddiesChanged(Buddy[] changedBuddies) {
    }

    @Override
    public void onSnsEvent(int arg0, int arg1, String arg2) {
    }

    @Override
    public void onSNContactList(BuddyList bl) {
    }

    @Override
    public void onRequestSNContactListFailed() {
    }

    @Override
    public void onSubmitSNContactList(boolean ok) {
    }

    @Override
    public void onSNCmdResponse(int rspCode, String contactId, String version) {
    }

    @Override
    public void onSNCmdFailure(int failCode, String contactId) {
    }

    @Override
    public void onGotPresenceFromHardstate() {
    }

    @Override
    public void onXdmsOperationResult(int numOfSucceeded, boolean isBackup) {
    }

    @Override
    public void onDiscoverUserNetworkFinished(String userUri, boolean hasPresenceCap, boolean hasTaggingCap, String nickname) {
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void onServiceCapsUpdated(boolean voluntary, Uri uri, int serviceCaps) {
        // Only updates not marked voluntary count, and only while a number is in context and a
        // session exists; an update equal to the caps already on the URI is ignored.
        if (contextPhoneNumber != null && !voluntary) {
            if (uri != null && currentCall != null) {
                if (uri.serviceCaps != serviceCaps) {

                    // Non-digits are removed from both sides, so "tel:+49123" and a context number
                    // of "+49 123" both give "49123" and match; digits anywhere else in the URI
                    // are compared too.
                    String cleanParamNumber = uri.getUri().replaceAll("[^\\d]", "");
                    String cleanActiveCall = contextPhoneNumber.replaceAll("[^\\d]", "");
                    // the update belongs to the active call if either the digits or the uri match
                    boolean arePhoneNumbersMatching = cleanParamNumber.equals(cleanActiveCall);
                    boolean areUriMatching = uri.equals(currentCall.uri);
                    Log.logDebug("PhoneStateListenerImpl: onServiceCapsUpdated: param=" + cleanParamNumber + " activeCall=" + cleanActiveCall,
                            ", arePhoneNumbersMatching=", arePhoneNumbersMatching, ", areUriMatching=",areUriMatching);

                    if (arePhoneNumbersMatching || areUriMatching ) {

		                // Under native integration the overlay is switched off and no sound or
		                // vibration is given.
		                if (isNativeIntegrationEnabled()) {
                            Log.logDebug("PhoneStateListenerImpl: onServiceCapsUpdated: native integration enabled - ignore incall service overlay");
                            this.currentCall.overlayActive = false;
		                } else {
	                        // sound and vibration feedback
	                        if((uri.serviceCaps & 0x18) != 0) {
	                        	// Fires only when the URI's caps contain a bit of 0x18, the two
	                        	// bits tested as hasIsCap and hasVideoSharecap in
	                        	// onPhoneCallEstablished.
	                        	try {
                                    Log.logDebug("PhoneStateListenerImpl: onServiceCapsUpdated: play sound");
                                    SoundEffectController.getInstance().playIMSound(9);
	                        		UIController.vibratePattern(new long[] { 0, 250, 50, 250 });
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        }
	                        }

	        	            // Nothing further happens while DialerNativeOverlayActivity is on top.
	        	            if (!DialerNativeOverlayActivity.isTopActivity()) {

		                        // only show the overlay if this device supports RCS services while in-call
		                        if((uri.serviceCaps & 0x818) != 0) {
		                        	// 0x818 adds the bit tested as isGsmaVsQualified to 0x18; the
		                        	// update's URI then replaces the session URI, with its
		                        	// username as the display name, and a new detector starts.
		                        	boolean isRcsInCall = isRcsSupportedInCall();
		                            if (isRcsInCall) {
		                            	// the display name is the phone number
		    	                        uri.displayName = uri.getUsername();
		    	        	            this.currentCall.uri = uri;
		    	                        this.currentCall.overlayActive = true;
		    	                        startDetectorTask();
		                            }
		                        }

	        	            }
		                }
                    }
                }
            }
        }
    }

    /**
     * Substring match against in-call activity class names from several dialer implementations;
     * activityName must not be null.
     */
    static boolean isInCallScreen(String activityName) {
        return activityName.indexOf("com.android.phone.InCallScreen") > -1 ||
        	   activityName.indexOf("com.android.incallui.InCallActivity") > -1 ||
        	   activityName.indexOf("com.android.phone.SemcInCallScreen") > -1 ||
        	   activityName.indexOf("com.android.phone.BreezeInCallScreen") > -1 ||
        	   activityName.indexOf("com.android.phone.SomcInCallScreen") > -1 ||
        	   activityName.indexOf("com.android.phone.VoIPCallScreen") > -1 ||
        	   activityName.indexOf("com.lge.ltecall.VoIPCallScreen") > -1;
    }


    /**
     * True when a foreground process is one of the in-call UI or dialer processes and no
     * foreground process sets excludeCrap; a null or empty list gives false.
     */
    public static boolean shouldShowOverlay(Context context, List<ActivityManager.RunningAppProcessInfo> runningProcesses) {

        String beamPackageName = context.getPackageName();
        boolean uiProcess = false;
        boolean excludeCrap = false;

        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
                if (info == null) {
                    continue;
                }

                // is app running in foreground?
                //   - determine whether this is a native dialer process

                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    	    		Log.logDebug("PhoneStateListenerImpl: isAppProcess: app in foreground: ", info.processName);

                    if ("com.android.incallui".equalsIgnoreCase(info.processName)) {
                        uiProcess = true;

                    } else if ("com.google.android.incallui".equalsIgnoreCase(info.processName)) {
                        uiProcess = true;
                    } else if ("com.google.android.dialer".equalsIgnoreCase(info.processName)) {
                        uiProcess = true;

                    } else if ("com.glTron".equalsIgnoreCase(info.processName)) {
                    	excludeCrap = true;
                    } else if (("com.android.phone".equalsIgnoreCase(info.processName)) && ("HTC".equalsIgnoreCase(Build.MANUFACTURER))) {
                        // For the manufacturer named in this check, a foreground com.android.phone
                        // process returns true at once, even if a process that set excludeCrap
                        // came earlier in the list.
                        return true;

                    }
                }
            }
        }

        return (uiProcess && !excludeCrap);
    }

    /**
     * Tries the AIDL telephony stub from the "phone" service binder first and, on any exception,
     * falls back to the reflective endCallViaTelephony.
     */
    public void endCsCall() {
		try {
            Log.logDebug("PhoneStateListenerImpl: endCsCall");
		    getTelephonyService().endCall();
		} catch (Exception e) {
	        e.printStackTrace();
			endCallViaTelephony(BeamApp.getInstance());
		}
	}

    /**
     * Reaches TelephonyManager's non-public getITelephony by reflection and calls endCall on its
     * result; it returns false if any step throws and true otherwise.
     */
    public boolean endCallViaTelephony(Context ctx) {
        boolean isCallEnded = true;
        try{
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object iTelephony = getITelephony.invoke(tm);
            Method endCall = iTelephony.getClass().getDeclaredMethod("endCall");
            endCall.invoke(iTelephony);
        } catch (Throwable t) {
            t.printStackTrace();
            isCallEnded = false;
        }
        return isCallEnded;
    }

    /**
     * Ends the call only if Uri.isSamePhoneNumber matches the number to the session URI's
     * username, and only through the stub, without the reflective fallback; with no session
     * nothing happens.
     */
    public void endCsCallForNumber(String number) {
        if(currentCall!= null){
            try {
                String uriNumber = currentCall.uri.getUsername();
                boolean isNumberEqual = oblafen.Uri.isSamePhoneNumber(number, uriNumber);
                Log.logDebug("PhoneStateListenerImpl: endCsCall: n1=", number, ", n2=", "", ", isNumberEqual=", isNumberEqual);
                if(isNumberEqual) {
                    getTelephonyService().endCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private TelephonyService getTelephonyService() {
		return TelephonyServiceStub.fromBinder(getServiceBinder("phone"));
	}

	/**
	 * Looks up a system service binder through android.os.ServiceManager by reflection and returns
	 * null when the lookup fails.
	 */
	private IBinder getServiceBinder(String serviceName) {
		IBinder service = null;
		try {
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
			service = (IBinder) getServiceMethod.invoke(serviceManagerClass, serviceName);
		} catch (Throwable ex) {
		    ex.printStackTrace();
		}
		return service;
	}

    /**
     * Transfers are recorded only while a session exists, and hasFileTransfer answers false when
     * there is none.
     */
    public void addFileTransfer(String fileOrSessionId) {
        if (this.currentCall != null) {
            this.currentCall.addOngoingTransfer(fileOrSessionId);
        }
    }

    public boolean hasFileTransfer(String fileOrSessionId) {
        return this.currentCall != null ? this.currentCall.hasOngoingTransfer(fileOrSessionId) : false;
    }


    private boolean isNativeIntegrationEnabled()
    {
        return (AddressbookUtil.isSmsPlusNativeIntegrationEnabled(BeamApp.getInstance()));
    }

    /**
     * Evaluated when the call is established and again on each matching caps update, so a change
     * in Wi-Fi state between those points changes the outcome.
     */
    private boolean isRcsSupportedInCall()
    {
    	boolean result = true;
    	// some devices support RCS services while in-call only over WiFi
        if (DeviceQuirks.cp5860eDevice.equals(Build.DEVICE)
        || DeviceQuirks.hwm920Device.equals(Build.DEVICE)
        || DeviceQuirks.ms910Device.equals(Build.DEVICE))
        {
	        boolean isWiFiOn = TimeFormatter.isOnWifi(this.context);
	        result = isWiFiOn;
	    	Log.logDebug("PhoneStateListenerImpl: isRCSSupportedWhileInCall: isWiFiOn=", isWiFiOn);
        }
        return result;
    }

}
