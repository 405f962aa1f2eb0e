package com.meldevo.oblafen.session;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.model.ActionBuilder;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.ImageUtils;
import com.meldevo.utils.Log;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import oblafen.OblafenException;

/**
 * Dispatches sketch session events to their session controllers.
 */
public class SketchServiceImpl {

    private final OblafenClientImpl mOblafenClientImpl;

    /**
     * At most five session controllers are kept. Adding a sixth evicts the least recently used
     * one, and entryRemoved then stops it. Every get() counts as a use.
     */
    private final SketchServiceControllerCache mServiceControllerCache = new SketchServiceControllerCache(5);

    private static final String TAG = SketchServiceImpl.class.getSimpleName();

    private final int mWidth;
    private final int mHeight;

    /**
     * @param oblafenClientImpl {@link OblafenClientImpl}
     */
    public SketchServiceImpl(OblafenClientImpl oblafenClientImpl) {
        mOblafenClientImpl = oblafenClientImpl;

        // The screen size is read once here, so later rotations are not reflected in mWidth and
        // mHeight.
        WindowManager windowManager = (WindowManager) mOblafenClientImpl.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        mWidth = localDisplayMetrics.widthPixels;
        mHeight = localDisplayMetrics.heightPixels;

        Log.log(TAG, " init: mWidth = ", mWidth, ", mHeight = ", mHeight,
                ", metrics.widthPixels = ", localDisplayMetrics.widthPixels, ", metrics.heightPixels = ",
                localDisplayMetrics.heightPixels);
    }

    /**
     * Handle the creation of a session.
     *
     * @param sessionId   Session id
     * @param remoteUris  Remote contacts
     * @param mimeType    Session type
     */
    public void createSession(String sessionId, String[] remoteUris, String mimeType) {
        Log.log(TAG, " createSession: sessionId = ", sessionId);
        // The type check ignores case. The private createSession also matches the types ignoring
        // case.
        if (!"application/vnd.summit.sketch.share".equalsIgnoreCase(mimeType) &&
                !"application/vnd.summit.sketch.map".equalsIgnoreCase(mimeType) &&
                !"application/vnd.summit.sketch.image".equalsIgnoreCase(mimeType)) {
            Log.log(TAG, " CreateSession: return session is not a sketch session ", sessionId);
            return;
        }
        // Sessions started here are created with offerer = true.
        createSession(sessionId, remoteUris, true, mimeType);
    }

    /**
     * Handle the receive of a session.
     *
     * @param sessionId  Session id
     * @param remoteUri  Remote contact
     * @param mimeType   Session type
     */
    public void onSessionReceived(String sessionId, String remoteUri, String mimeType) {
        Log.log(TAG, " onSessionReceived: sessionId = ", sessionId);
        if (!"application/vnd.summit.sketch.share".equalsIgnoreCase(mimeType) &&
                !"application/vnd.summit.sketch.map".equalsIgnoreCase(mimeType) &&
                !"application/vnd.summit.sketch.image".equalsIgnoreCase(mimeType)) {
            Log.log(TAG, " onSessionReceived: return session is not a sketch session ", sessionId);
            return;
        }
        // A received session has a single remote, which is wrapped in an array, and offerer is
        // false.
        createSession(sessionId, new String[] {remoteUri}, false, mimeType);
    }

    /**
     * Handle the session state changes to transmit to the session controller.
     *
     * @param sessionId   Session id
     * @param state       state of the session
     */
    public void onSessionStateChanged(String sessionId, int state) {
        Log.log(TAG, " onSessionStateChanged: sessionId = ", sessionId);
        // The controller gets the state before any removal below, because removing it stops it.
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.onSessionStateChanged(sessionId, state);
        }

        // Removing the entry calls entryRemoved, which stops the controller.
        if (state == 4)
            mServiceControllerCache.remove(sessionId);

        // The shared layer media cache is cleared only once no session is left. This check runs on
        // every state change, even for unknown session ids.
        if (mServiceControllerCache.size() == 0) {
            //clear media cache
            Layer.clearCache(mOblafenClientImpl.getContext());
        }
    }

    /**
     * Handle the data received to transmit to the session controller.
     *
     * @param sessionId   Session id
     * @param remoteUri   Remote contact
     * @param data        Data received
     */
    public void onSessionDataReceived(String sessionId, String remoteUri, byte[] data) {
        Log.log(TAG, " onSessionDataReceived: sessionId = ", sessionId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.onDataReceived(data);
        }
    }

    /**
     * Handle the data sent to the session controller.
     *
     * @param sessionId   Session id
     * @param data        Data sent
     */
    public void sendData(String sessionId, byte[] data) {
        Log.log(TAG, " sendData: sessionId = ", sessionId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.onDataSent(data);
        }
    }

    /**
     * Create a sketch session corresponding to the given parameters.
     *
     * @param sessionId   Session id
     * @param remoteUris  Remotes contacts
     * @param offerer     is the sketch initialized by this client
     * @param mimeType    Session type
     */
    private void createSession(String sessionId, String[] remoteUris, boolean offerer, String mimeType) {
        Log.log(TAG, " createSession: sessionId = ", sessionId);
        // Any controller already stored under this id is stopped before the new one is built.
        mServiceControllerCache.remove(sessionId);

        int width = 0;
        int height = 0;
        if (mimeType.equalsIgnoreCase("application/vnd.summit.sketch.share")) {
            // Share sessions use a square canvas whose side is the smaller screen dimension. For
            // example, 1080x1920 gives 1080x1080.
            width = height = Math.min(mWidth, mHeight);
        } else if (mimeType.equalsIgnoreCase("application/vnd.summit.sketch.map") ||
                mimeType.equalsIgnoreCase("application/vnd.summit.sketch.image")) {
            width = mWidth;
            height = mHeight;
        }

        SketchServiceController sketchServiceController = new SketchServiceController(this, sessionId, mimeType, remoteUris, width, height);
        // If five sessions are already stored, this put evicts and stops the least recently used
        // one.
        mServiceControllerCache.put(sessionId, sketchServiceController);
        // The controller is started only after it is in the cache.
        sketchServiceController.start();
    }

    /**
     * Check if it's possible to do an undo action.
     *
     * @param sessionId   Session id
     * @return true if a undo action can be made, false if not
     */
    boolean canSketchUndo(String sessionId) {
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);

        // The result is false when no controller exists for the session.
        boolean result = false;
        if (sketchServiceController != null) {
            result = sketchServiceController.canSketchUndo();
        }
        Log.log(TAG, " canSketchUndo: result = ", result, ", sketchServiceController = ", sketchServiceController);
        return result;
    }

    /**
     * Get the frames from the session controller.
     *
     * @param sessionId  Session id
     * @return the frames array as {@link String} array
     */
    public String[] getSketchFrames(String sessionId) {
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);

        // The result stays null when no controller exists for the session.
        String[] result = null;
        if (sketchServiceController != null) {
            result = sketchServiceController.getSketchFrames();
        }
        Log.log(TAG, " getSketchFrames: result = [", result != null ? TextUtils.join(", ", result) : null, "]",
                ", sketchServiceController = ", sketchServiceController);
        return result;
    }

    /**
     * Get the directives from the session controller.
     *
     * @param sessionId  Session id
     * @return the directives as {@link String}
     */
    public String getSketchDirectives(String sessionId) {
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);

        // The result stays null when no controller exists or when XML conversion throws.
        String action = null;
        if (sketchServiceController != null) {
            SketchDirective[] directives = sketchServiceController.getSketchDirectives();

            final ActionBuilder actionBuilder = new ActionBuilder();
            actionBuilder.setDirectives(directives);
            SketchAction sketchAction = actionBuilder.build();

            try {
                action = SketchXmlCodec.toXml(sketchAction);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        }
        Log.log(TAG, " getSketchDirectives: result = ", action != null ? action.length() : 0);
        return action;
    }

    /**
     * Same as getSketchDirectives but directives are serialized in a file in cache.
     *
     * @param sessionId  Session id
     * @return the directives in a temporary file
     */
    public String getSketchDirectivesInFile(String sessionId) {
        String action = getSketchDirectives(sessionId);
        String result = null;
        // No file is written when there are no directives, and the method then returns null.
        if (!TextUtils.isEmpty(action)) {
            //write data into a file in cache
            File f = ImageUtils.writeToCache(mOblafenClientImpl.getContext(), new String(action));
            result = f.getPath();
        }
        return result;
    }

    /**
     * Download a sketch image .
     *
     * @param sessionId  Session id
     * @param imageId    the identifier of the sketch image
     */
    public void downloadSketchImage(String sessionId, String imageId) {
        Log.log(TAG, " downloadSketchImage: sessionId = ", sessionId, ", key = ", imageId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.download(imageId);
        }
    }

    /**
     * Check if the sketch image is downloaded and ready to used.
     *
     * @param sessionId  Session id
     * @param imageId    the identifier of the sketch image
     */
    public boolean isSketchImageDownloaded(String sessionId, String imageId) {
        Log.log(TAG, " isSketchImageDownloaded: sessionId = ", sessionId, ", key = ", imageId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            return sketchServiceController.isDownloaded(imageId);
        }
        return false;
    }

    /**
     * Check if download of image is enabled.
     *
     * @param sessionId  Session id
     * @return true if is enabled, false if not
     */
    public boolean isSketchImageDownloadEnabled(String sessionId) {
        Log.log(TAG, " isSketchImageDownloadEnabled: sessionId = ", sessionId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            return sketchServiceController.isAllowDownload();
        }
        return false;
    }

    /**
     * Get the Android context.
     *
     * @return  the Android context
     */
    public Context getContext() {
        return mOblafenClientImpl.getContext();
    }

    public OblafenClientImpl getOblafenClient() {
        return mOblafenClientImpl;
    }

    public HistoryServiceImpl getHistoryService() {
        // The result is null when getService throws.
        HistoryServiceImpl historyServiceImpl = null;
        try {
            historyServiceImpl = (HistoryServiceImpl) mOblafenClientImpl.getService("history");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyServiceImpl;
    }

    /**
     * Stop all sketch session and clean cache
     */
    public void release() {
        Log.log(TAG, " release:");
        if (mServiceControllerCache != null) {
            // Each evicted controller is stopped through entryRemoved.
            mServiceControllerCache.evictAll();
        }
        
    }

    /**
     * Store sketch session controllers and stop them when they are removed.
     */
    class SketchServiceControllerCache extends LruCache<String, SketchServiceController> {

        public SketchServiceControllerCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, SketchServiceController oldValue, SketchServiceController newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // This runs for evictions, explicit removes, evictAll and put replacements, so every
            // controller leaving the cache is stopped.
            oldValue.stop();
        }
    }
}
