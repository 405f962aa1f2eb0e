// Stand-in for libBeamMeTo's MMTel call control behind
// com.meldevo.oblafen.telephony.TelephonyServiceImpl's native methods (see ImsEngine and Calls).
package com.meldevo.standin.engine;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.telephony.TelephonyServiceImpl", isInAndroidSdk = false)
public class ShadowTelephonyServiceImpl {

    @RealObject
    Object real;

    private static int allowedServices;

    @Resetter
    public static void reset() {
        Calls.reset();
        allowedServices = 0;
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void nativeAttach(Object mmtelServiceImpl, Object oblafenClientImpl) {
        ImsEngine.get().attach("telephony", mmtelServiceImpl);
    }

    @Implementation
    protected static void nativeDetach(Object mmtelServiceImpl) {
        ImsEngine.get().detach("telephony", mmtelServiceImpl);
    }

    @Implementation
    protected Object nativeMakeCall(String uri, int callType, Map options) {
        return Calls.makeCall(ImsEngine.get(), uri, callType, options);
    }

    @Implementation
    protected boolean nativeCanMakeCall(String uri) {
        return uri != null && ImsEngine.network().local.isRegistered() && (allowedServices == 0 || (allowedServices & 1) != 0);
    }

    @Implementation
    protected void nativeSetAllowedServices(int services) {
        allowedServices = services;
    }

    @Implementation
    protected boolean nativeAnswerCall(boolean terminateExisting, int acceptedMediaFlags) {
        // A call already going on is ended, or else held, as answering the ringing one by id does.
        Calls.Call fg = Calls.foreground();
        if (fg != null && Calls.ringing() != null) {
            if (terminateExisting) {
                Calls.hangup(ImsEngine.get(), fg.id, Calls.ENDED);
            } else {
                Calls.hold(ImsEngine.get(), fg.id, true);
            }
        }
        return Calls.answer(ImsEngine.get(), null, acceptedMediaFlags == 0);
    }

    @Implementation
    protected boolean nativeAnswerCallById(String callId, boolean leaveExistingCallOnHold) {
        Calls.Call fg = Calls.foreground();
        if (fg != null && !fg.id.equals(callId)) {
            if (leaveExistingCallOnHold) {
                Calls.hold(ImsEngine.get(), fg.id, true);
            } else {
                Calls.hangup(ImsEngine.get(), fg.id, Calls.ENDED);
            }
        }
        return Calls.answer(ImsEngine.get(), callId, false);
    }

    @Implementation
    protected boolean nativeRejectCall(int errorCode) {
        return Calls.hangup(ImsEngine.get(), null, errorCode > 0 ? errorCode : 603);
    }

    @Implementation
    protected boolean nativeRejectCallById(String callId) {
        return Calls.hangup(ImsEngine.get(), callId, 603);
    }

    @Implementation
    protected boolean nativeHangupCallById(String callId) {
        return Calls.hangup(ImsEngine.get(), callId, Calls.ENDED);
    }

    @Implementation
    protected boolean nativeDivertToCs(String callId) {
        return Calls.hangup(ImsEngine.get(), callId, 302);
    }

    @Implementation
    protected boolean nativeDivert(String callId, String destUri) {
        return Calls.hangup(ImsEngine.get(), callId, 302);
    }

    @Implementation
    protected boolean nativeHoldCallById(String callId) {
        return Calls.hold(ImsEngine.get(), callId, true);
    }

    @Implementation
    protected boolean nativeUnholdCallById(String callId) {
        return Calls.hold(ImsEngine.get(), callId, false);
    }

    @Implementation
    protected boolean nativeCanUnholdCallById(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c != null && c.state == Calls.ON_HOLD;
    }

    @Implementation
    protected String[] nativeGetConfParticipants(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c == null ? new String[0] : c.participants.toArray(new String[0]);
    }

    @Implementation
    protected boolean nativeIsConferenceCall(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c != null && !c.participants.isEmpty();
    }

    @Implementation
    protected boolean nativeCanMergeCall(String callIdOne, String callIdTwo) {
        return Calls.calls.containsKey(callIdOne) && Calls.calls.containsKey(callIdTwo);
    }

    @Implementation
    protected Object nativeMergeCall(String callIdOne, String callIdTwo) {
        Calls.Call one = Calls.calls.get(callIdOne);
        Calls.Call two = Calls.calls.get(callIdTwo);
        if (one == null || two == null) {
            return null;
        }
        one.participants.add(one.remote);
        one.participants.add(two.remote);
        Calls.hangup(ImsEngine.get(), callIdTwo, Calls.ENDED);
        return one.session;
    }

    @Implementation
    protected Object nativePullCall(String callId) {
        return null;
    }

    @Implementation
    protected boolean nativeAcceptVideo(String callId) {
        return setVideo(callId, Calls.MEDIA_SENDRECV);
    }

    @Implementation
    protected boolean nativeAcceptVideoById(String callId) {
        return setVideo(callId, Calls.MEDIA_SENDRECV);
    }

    @Implementation
    protected boolean nativeRemoveVideo(String callId) {
        return setVideo(callId, Calls.MEDIA_NONE);
    }

    @Implementation
    protected boolean nativeRemoveVideoById(String callId) {
        return setVideo(callId, Calls.MEDIA_NONE);
    }

    @Implementation
    protected boolean nativeOfferVideoById(String callId, int direction) {
        Calls.Call c = Calls.calls.get(callId);
        Network.Party p = c == null ? null : ImsEngine.network().reachable(c.remote);
        if (c == null || p == null) {
            return false;
        }
        if (p.accepts) {
            c.video = direction;
            ImsEngine.get().callback("telephony", "onCallVideoDirectionUpdated", c.remote, c.id, direction);
            ImsEngine.get().post(() -> Calls.remoteVideo(c));
        } else {
            ImsEngine.get().callback("telephony", "onCallVideoRejected", c.remote, c.id);
        }
        return true;
    }

    private boolean setVideo(String callId, int direction) {
        Calls.Call c = Calls.calls.get(callId);
        if (c == null) {
            return false;
        }
        c.video = direction;
        ImsEngine.get().callback("telephony", "onCallVideoDirectionUpdated", c.remote, c.id, direction);
        ImsEngine.get().post(() -> Calls.remoteVideo(c));
        return true;
    }

    @Implementation
    protected void nativeRejectUpgrade(String callId) {
    }

    @Implementation
    protected void nativeCancelOutgoingOffer(String callId) {
    }

    @Implementation
    protected boolean nativeIsRemoteVideoOnHold(String callId) {
        return false;
    }

    @Implementation
    protected boolean nativeIsLocalVideoOnHold(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c != null && c.state == Calls.ON_HOLD && c.video != Calls.MEDIA_NONE;
    }

    @Implementation
    protected boolean nativeHoldVideoCallById(String callId) {
        return Calls.hold(ImsEngine.get(), callId, true);
    }

    @Implementation
    protected boolean nativeUnholdVideoCallById(String callId) {
        return Calls.hold(ImsEngine.get(), callId, false);
    }

    @Implementation
    protected void nativeSetVideoOut(String callId, Object videoOut, Class videoOutClass) {
    }

    @Implementation
    protected int nativeGetState() {
        return Calls.overall();
    }

    @Implementation
    protected int nativeGetCallStateById(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c == null ? Calls.NO_CALL : c.state;
    }

    @Implementation
    protected int nativeGetVideoDirectionById(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c == null ? Calls.MEDIA_NONE : c.video;
    }

    @Implementation
    protected String nativeGetStatsFile(String name) {
        return null;
    }

    @Implementation
    protected String[] nativeGetBackgroundCalls() {
        return Calls.ids(true);
    }

    @Implementation
    protected Object nativeGetBackgroundCall() {
        Calls.Call c = Calls.background();
        return c == null ? null : c.session;
    }

    @Implementation
    protected Object nativeGetRingingCall() {
        Calls.Call c = Calls.ringing();
        return c == null ? null : c.session;
    }

    @Implementation
    protected Object nativeGetForegroundCall() {
        Calls.Call c = Calls.foreground();
        return c == null ? null : c.session;
    }

    @Implementation
    protected Object nativeGetSessionWithId(String sessionId) {
        Calls.Call c = sessionId == null ? null : Calls.calls.get(sessionId);
        return c == null ? null : c.session;
    }

    @Implementation
    protected String[] nativeGetAllIds() {
        return Calls.ids(false);
    }
}
