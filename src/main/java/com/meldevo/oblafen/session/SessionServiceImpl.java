/*
 * Connects the session API to a native layer and fans session events out to the sketch service and
 * to registered listeners. Public calls such as create, accept, leave, reject and send go to
 * native methods. The private onSession methods, which no Java code here calls, handle incoming
 * events: they update the local list of session ids, inform the sketch service first and then
 * every listener. The constructor attaches this object and its client natively, and onInit must
 * run before any session or sketch call because it fetches the buddy list service and creates the
 * sketch service. onSignIn registers the supported feature tags, sketch queries pass unchanged to
 * the sketch service, and a static block runs the native initialisation once when the class loads.
 */
package com.meldevo.oblafen.session;

import android.text.TextUtils;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.utils.ImageUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import oblafen.OblafenException;
import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;

public class SessionServiceImpl extends InternalService implements SessionService {
    public static final String CHATBUBBLE_TAG = "application/chatbubble";
    public static final String MEETMEAPP_TAG = "application/meet-me-app";
    public static final String GLTRON_TAG = "application/gltron";
    public static final String MEDICAL_1_TAG = "application/medical1";
    public static final String MEDICAL_2_TAG = "application/medical2";
    public static final String WHITEBOARD_TAG = "application/vnd.summit.whiteboard";
    public static final String SKETCH_TAG = "application/vnd.summit.sketch.share";
    public static final String SKETCH_MAP_TAG = "application/vnd.summit.sketch.map";
    public static final String SKETCH_IMAGE_TAG = "application/vnd.summit.sketch.image";

    private static final String TAG = SessionServiceImpl.class.getSimpleName();

    /**
     * Vector is synchronized, so listeners can be added or removed from any thread;
     * addSessionServiceListener keeps each listener at most once.
     */
    private final Vector listeners = new Vector(3);

    private long peer;
    private BuddyListServiceImpl mBuddyListServiceImpl;
    private SketchServiceImpl mSketchServiceImpl;
    /**
     * Ids of sessions created or received here; an id is removed only when a state change to 4
     * arrives, and remove drops just the first occurrence if an id was added twice.
     */
    private final ArrayList mSessionList = new ArrayList();

    public SessionServiceImpl(OblafenClientImpl client) {
        super(client);
        Log.logDebug("SessionServiceImpl: <init>");
        // Passes this object to the native side together with the client, before onInit has set
        // any fields.
        nativeAttach(this, client);
    }

    @Override
    public void onInit(OblafenClientImpl oblafenClient) throws OblafenException {
        super.onInit(oblafenClient);
        // Looked up by the name "buddylist" and cast, so a service of another type there fails
        // onInit with ClassCastException.
        mBuddyListServiceImpl = ((BuddyListServiceImpl)
                oblafenClient.getService("buddylist"));
        // Created here rather than in the constructor, so every sketch call and every session
        // event before onInit hits a null field.
        this.mSketchServiceImpl = new SketchServiceImpl(oblafenClient);
    }

    @Override
    public void terminate() {
        // Only detaches natively; the session list and listeners are left as they are.
        nativeDetach(this);
    }

    @Override
    public void onSignIn() {
        // All nine tags are registered again on each sign-in, in the order declared above.
        nativeRegisterFeatureTag(CHATBUBBLE_TAG);
        nativeRegisterFeatureTag(MEETMEAPP_TAG);
        nativeRegisterFeatureTag(GLTRON_TAG);
        nativeRegisterFeatureTag(MEDICAL_1_TAG);
        nativeRegisterFeatureTag(MEDICAL_2_TAG);
        nativeRegisterFeatureTag(WHITEBOARD_TAG);
        nativeRegisterFeatureTag(SKETCH_TAG);
        nativeRegisterFeatureTag(SKETCH_MAP_TAG);
        nativeRegisterFeatureTag(SKETCH_IMAGE_TAG);
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public String createSession(String[] uriList, String featureTag) {
        Log.logDebug("SessionServiceImpl: createSession participants =[", TextUtils.join(", ", uriList), "] contentType =", featureTag);
        // The id from the native layer is tracked and handed to the sketch service before the
        // caller sees it.
        final String sessionId = nativeCreateSession(uriList, featureTag);
        mSessionList.add(sessionId);
        mSketchServiceImpl.createSession(sessionId, uriList, featureTag);
        return sessionId;
    }

    @Override
    public void leaveSession(String sessionId) {
        Log.logDebug("SessionServiceImpl: leaveSession sessionId=", sessionId);
        // Leaving does not touch mSessionList; the id stays listed until the native side reports
        // state 4.
        nativeLeaveSession(sessionId);
    }

    @Override
    public void acceptSession(String sessionId) {
        Log.logDebug("SessionServiceImpl: acceptSession sessionId=", sessionId);
        nativeAcceptSession(sessionId);
    }

    @Override
    public void rejectSession(String sessionId) {
        Log.logDebug("SessionServiceImpl: rejectSession sessionId=", sessionId);
        nativeRejectSession(sessionId);
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        Log.logDebug("SessionServiceImpl: getSessionInfo sessionId =", sessionId);
        return nativeGetSessionInfo(sessionId);
    }

    @Override
    public void sendData(String sessionId, String featureTag, byte[] data) {
        Log.logDebug("SessionServiceImpl: sendData sessionId=", sessionId, " contentType=", featureTag, " data=", data);
        // The sketch service sees outgoing data before it is sent natively, so local sketch state
        // is updated even if the native send then fails.
        mSketchServiceImpl.sendData(sessionId, data);
        nativeSendData(sessionId, featureTag, data);
    }

    @Override
    public void sendBigData(String sessionId, String featureTag, String filePath) {
        Log.logDebug("SessionServiceImpl: sendBigData sessionId = ", sessionId, " contentType = ", featureTag, " filePath = ", filePath);
        try {
            // Reads the whole file into memory; a missing or unreadable file is caught below,
            // nothing is sent and the caller is not told.
            byte[] data = ImageUtils.readFileBytes(filePath);
            Log.logDebug("SessionServiceImpl: sendData data = ", Integer.valueOf(data == null ? 0 : data.length));
            mSketchServiceImpl.sendData(sessionId, data);
            nativeSendData(sessionId, featureTag, data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public String getMySelfUri() {
        // Depends on the buddy list service fetched in onInit.
        return mBuddyListServiceImpl.getMyselfUri().getUri();
    }

    @Override
    public void addSessionServiceListener(SessionServiceListener listener) {
        // contains compares with equals, so adding the same listener twice leaves one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeSessionServiceListener(SessionServiceListener listener) {
        listeners.remove(listener);
    }

    private SessionServiceListener[] getListeners() {
        // Returns a copy, so a listener that adds or removes listeners during dispatch does not
        // change the loop that is running.
        return (SessionServiceListener[]) listeners.toArray(new SessionServiceListener[listeners.size()]);
    }

    private void onSessionReceived(String sessionId, String participant, String featureTag) {
        Log.logDebug("SessionServiceImpl: onSessionReceived sessionId=", sessionId, " initiator=", participant, " contentType=", featureTag);
        // The id is tracked before anyone is notified, so getOngoingSession already lists it
        // inside listener callbacks.
        mSessionList.add(sessionId);
        mSketchServiceImpl.onSessionReceived(sessionId, participant, featureTag);
        try {
            SessionServiceListener[] listeners = getListeners();
            for (SessionServiceListener listener : listeners) {
                // Each listener has its own try, so one that throws does not stop the rest; the
                // outer catch covers failures in the sketch service.
                try {
                    listener.onSessionReceived(sessionId, participant, featureTag);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            Log.logDebug("SessionServiceImpl: onSessionReceived sessionId=", sessionId, " initiator=", participant, " featureTag=", featureTag,
                    " listener size =", Integer.valueOf(listeners.length));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onSessionStateChanged(String sessionId, int state) {
        try {
            Log.logDebug("SessionServiceImpl: onSessionStateChanged sessionId=", sessionId, " state=", Integer.valueOf(state));

            // Only state 4 drops the id from the ongoing list; every state, 4 included, still
            // reaches the sketch service and then all listeners.
            if (state == 4) {
                mSessionList.remove(sessionId);
            }
            mSketchServiceImpl.onSessionStateChanged(sessionId, state);
            SessionServiceListener[] listeners = getListeners();
            for (SessionServiceListener listener : listeners) {
                try {
                    listener.onSessionStateChanged(sessionId, state);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onSessionDataReceived(String sessionId, String featureTag, byte[] data) {
        try {
            // Session info comes from the native layer; if it is null, reading featureTag throws,
            // the outer catch prints it and no listener is called.
            SessionInfo sessionInfo = getSessionInfo(sessionId);
            SessionServiceListener[] listeners = getListeners();
            Log.logDebug("SessionServiceImpl: onSessionDataReceived sessionId=", sessionId, " contentType=", featureTag, " data=",
                    Integer.valueOf(data == null ? 0 : data.length), " sessionInfo = ", sessionInfo);
            // The branch depends on the session's own feature tag, not the tag sent with this
            // data, compared case-insensitively against the three sketch tags.
            if (SessionServiceImpl.SKETCH_TAG.equalsIgnoreCase(sessionInfo.featureTag) || SessionServiceImpl.SKETCH_MAP_TAG.equalsIgnoreCase(sessionInfo.featureTag)
                    || SessionServiceImpl.SKETCH_IMAGE_TAG.equalsIgnoreCase(sessionInfo.featureTag)) {
                mSketchServiceImpl.onSessionDataReceived(sessionId, featureTag, data);
                // The bytes are turned into a String with the platform charset; when
                // ImageUtils.cacheIfLarge returns a file, listeners get its path through
                // onSessionBigDataReceived instead of the bytes and the method returns.
                File file = ImageUtils.cacheIfLarge(oblafenClient.getContext(), new String(data));
                if (file != null) {
                    for (SessionServiceListener listener : listeners) {
                        try {
                            listener.onSessionBigDataReceived(sessionId, featureTag, file.getPath());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    return;
                }
            }
            // Reached for non-sketch sessions and for sketch data where no file was returned, e.g.
            // a whiteboard session always lands here with the raw bytes.
            for (SessionServiceListener listener : listeners) {
                try {
                    listener.onSessionDataReceived(sessionId, featureTag, data);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }// onSessionDataReceived() end

    @Override
    public String[] getSketchFrames(String sessionId) {
        return mSketchServiceImpl.getSketchFrames(sessionId);
    }

    @Override
    public boolean canSketchUndo(String sessionId) {
        return mSketchServiceImpl.canSketchUndo(sessionId);
    }

    @Override
    public String getSketchDirectives(String sessionId) {
        return mSketchServiceImpl.getSketchDirectives(sessionId);
    }

    @Override
    public String getSketchDirectivesInFile(String sessionId) {
        return mSketchServiceImpl.getSketchDirectivesInFile(sessionId);
    }

    @Override
    public void downloadSketchImage(String sessionId, String id) {
        mSketchServiceImpl.downloadSketchImage(sessionId, id);
    }

    @Override
    public boolean isSketchImageDownloaded(String sessionId, String id) {
        return mSketchServiceImpl.isSketchImageDownloaded(sessionId, id);
    }

    @Override
    public boolean isSketchImageDownloadEnabled(String sessionId) {
        return mSketchServiceImpl.isSketchImageDownloadEnabled(sessionId);
    }

    @Override
    public String[] getOngoingSession() {
        // Copies the ids in order into a new array; with no sessions the result is an empty array,
        // not null.
        String[] list = new String[mSessionList.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (String) mSessionList.get(i);
        }
        Log.log(TAG, " getOngoingSession: list = ", list == null ? null : TextUtils.join(", ", list));
        return list;
    }

    @Override
    public String getName() {
        return "sessionService";
    }

    private native String nativeCreateSession(String[] participants, String contentType);

    private native void nativeLeaveSession(String sessionId);

    private native void nativeAcceptSession(String sessionId);

    private native void nativeRejectSession(String sessionId);

    private native void nativeSendData(String sessionId, String contentType, byte[] data);

    private native SessionInfo nativeGetSessionInfo(String sessionId);

    private native void nativeRegisterFeatureTag(String featureTag);

    private static native boolean nativeInit();

    private static native void nativeAttach(Object serviceObj, Object clientObj);

    private static native void nativeDetach(Object serviceObj);

    static {
        nativeInit();
    }
}
