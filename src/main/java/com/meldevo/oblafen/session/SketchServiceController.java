/*
 * Holds the sketch state of one session: a fixed-size layer, a directive history and an unbounded
 * queue read by a SketchServiceController$Task worker. Sent and received data are decoded from XML
 * into directives, stamped with the current time and direction, and queued; the worker applies
 * them in order. start must be called after construction for queued directives to be applied, and
 * stop cancels the worker before releasing the layer, history and download list. Other methods
 * render frames from the layer, read the history, send a version directive when the session
 * reaches state 3, and store slideshow images picked by hash.
 */
package com.meldevo.oblafen.session;

import com.meldevo.beam.sketch.drawing.DirectiveHistory;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.drawing.Sha1Util;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvVersion;
import com.meldevo.beam.sketch.model.VersionBuilder;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import oblafen.session.SessionService;

/**
 * The class is responsible for handling sketch data,
 * which is sent by Beam clients or received from Beam clients.
 */
public class SketchServiceController {
    static final String TAG = SketchServiceController.class.getSimpleName();

    private final String mSessionId;
    private final String mFeatureTag;
    private final int mBoundWidth;
    private final int mBoundHeight;
    private final SketchServiceController$Task mTask;
    final SketchServiceImpl mSketchServiceImpl;
    final String[] mRemoteUris;
    /**
     * Ids passed to download that matched an image; cleared and dropped by stop.
     */
    private ArrayList mDownloadedFileHistory;
    /**
     * Replaced by the worker on undo and set to null by stop; drawing, swapping and frame storing
     * all happen under mLayerLocker.
     */
    Layer mLayer;
    /**
     * Makes getSketchFrames return null while another call is already storing frames.
     */
    private boolean isRequestPending = false;
    final Object mLayerLocker = new Object();
    private DirectiveHistory mSketchDirectiveHistory;
    /**
     * Unbounded, so adding never blocks the thread delivering data.
     */
    final LinkedBlockingQueue mQueue;
    boolean mIsAllowDownload = true;

    public SketchServiceController(SketchServiceImpl sketchServiceImpl, String sessionId, String featureTag, String[] remoteUris, int x, int y) {
        Log.log(TAG, " <contructor>");
        this.mBoundWidth = x;
        this.mBoundHeight = y;
        this.mSessionId = sessionId;
        this.mSketchServiceImpl = sketchServiceImpl;
        this.mRemoteUris = remoteUris;
        this.mFeatureTag = featureTag;
        this.mDownloadedFileHistory = new ArrayList();
        // The layer is created up front, while the history is only built on first use.
        mLayer = new Layer(mBoundWidth, mBoundHeight);
        mQueue = new LinkedBlockingQueue();
        // Created but not started; nothing queued is applied until start runs.
        mTask = new SketchServiceController$Task(this);
    }

    public void start() {
        Log.log(TAG, " start:");
        mTask.start();
    }

    public void stop() {
        Log.log(TAG, " stop: mLayer = ", mLayer);
        // cancel joins the worker, so it no longer draws on the layer when the layer is released
        // below.
        mTask.cancel();
        if (mLayer != null) {
            mLayer.release();
            mLayer = null;
        }
        if (mSketchDirectiveHistory != null) {
            mSketchDirectiveHistory.release();
            mSketchDirectiveHistory = null;
        }
        if (mDownloadedFileHistory != null) {
            mDownloadedFileHistory.clear();
            mDownloadedFileHistory = null;
        }
    }

    /**
     * return whether the sketch component has out directive history
     */
    public boolean canSketchUndo() {
        return getSketchDirectiveHistory().hasOutDirectives();
    }

    public String[] getSketchFrames() {
        String[] id = null;
        // null is returned both while a request is pending and after stop has cleared the layer.
        if (isRequestPending) {
            Log.log(TAG, " getSketchFrames: return because a request is pending");
        } else {
            isRequestPending = true;
            synchronized (mLayerLocker) {
                Log.log(TAG, " getSketchFrames: synchronized: mLayer = ", mLayer);
                if (mLayer != null) {
                    id = mLayer.storeFrames(this.mSessionId, mSketchServiceImpl.getContext());
                }
                isRequestPending = false;
            }
        }
        return id;
    }

    public SketchDirective[] getSketchDirectives() {
        return getSketchDirectiveHistory().toArray();
    }

    /**
     * Synchronized so the worker and callers share one lazily built history.
     */
    public synchronized DirectiveHistory getSketchDirectiveHistory() {
        if (mSketchDirectiveHistory == null) {
            // Sessions with SKETCH_TAG keep 100 directives in each direction; map and image
            // sketches get Integer.MAX_VALUE, in effect no limit.
            int inLimit = mFeatureTag.equals(SessionServiceImpl.SKETCH_TAG) ? 100 : Integer.MAX_VALUE;
            int outLimit = mFeatureTag.equals(SessionServiceImpl.SKETCH_TAG) ? 100 : Integer.MAX_VALUE;
            mSketchDirectiveHistory = new DirectiveHistory(mSketchServiceImpl.getContext(), mBoundWidth, mBoundHeight, inLimit, outLimit);
        }
        return mSketchDirectiveHistory;
    }

    public void onDataSent(byte[] data) {
        Log.log(TAG, " onDataSent: data = ", data == null ? 0 : data.length);
        handleData(data, true);
    }

    public void onDataReceived(byte[] data) {
        Log.log(TAG, " onDataReceived: data = ", data == null ? 0 : data.length);
        handleData(data, false);
    }

    public void onSessionStateChanged(String sessionId, int state) {
        Log.log(TAG, " onDataReceived: sessionId = ", sessionId, ", state = ", state);
        // On state 3 a version directive carrying SKETCH_VERSION, marked outgoing with type 0, is
        // encoded to XML and sent through the session service with a null feature tag; failures
        // are printed.
        if (state == 3) {
            VersionBuilder builder = new VersionBuilder();
            builder.setTimestamp(System.currentTimeMillis());
            builder.setVersion(SKETCH_VERSION);
            SketchDtvVersion v = builder.createVersion();
            v.setType(0);
            try {
                String sketch = SketchXmlCodec.directiveToXml(v);
                SessionService sessionService = (SessionService) mSketchServiceImpl.getOblafenClient().getService("sessionService");
                sessionService.sendData(mSessionId, null, sketch.getBytes());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void handleData(byte[] data, boolean isOutgoing) {
        try {
            Log.log(TAG, " handleData: data = ", data == null ? 0 : data.length, ", isOutgoing = ", isOutgoing);
            // Null data throws here; that and any XML or cast failure are printed and nothing is
            // queued.
            String xml = new String(data);
            Log.log(TAG, " run: sketch = ", xml);
            SketchAction action = (SketchAction) SketchXmlCodec.fromXml(xml);
            Log.log(TAG, " run: sketch = ", action);
            SketchDirective[] directives = action.getDirectives();
            for (SketchDirective sketchDirective : directives) {
                // Each directive is stamped separately, so directives from one payload can differ
                // by a few milliseconds.
                sketchDirective.setTimestamp(System.currentTimeMillis());
                // 0 marks outgoing directives, 1 incoming ones
                sketchDirective.setType(isOutgoing ? 0 : 1);
                addNewDirective(sketchDirective);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void addNewDirective(SketchDirective sketchDirective) {
        Log.log(TAG, " addNewDirective: sketchDirective = ", sketchDirective);
        // The worker applies queued directives in the order they were added.
        mQueue.add(sketchDirective);
    }

    public void download(String id) {
        Log.log(TAG, " run: key = ", id, ", mIsAllowDownload = ", mIsAllowDownload);
        // When downloads are disabled the call returns without doing anything or reporting it.
        if (mIsAllowDownload) {
            SketchDirective[] list = getSketchDirectives();
            if (list != null) {
                for (SketchDirective directive : list) {
                    if (directive instanceof SketchDtvSlideShowImage) {
                        // Images are matched by the SHA-1 of their encoded data; only the first
                        // match is stored, and its id is recorded right after the store thread is
                        // started.
                        String imageHash = Sha1Util.sha1(((SketchDtvSlideShowImage) directive).getEncodedImage());
                        Log.log(TAG, " run: id = ", imageHash, ", found = ", id.equals(imageHash));
                        if (id.equals(imageHash)) {
                            new StoreInChatTask(mSketchServiceImpl.getContext(), mSketchServiceImpl.getHistoryService(), directive, mRemoteUris).start();
                            mDownloadedFileHistory.add(id);
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean isDownloaded(String id) {
        // Matches ids by equals against those recorded by download.
        return mDownloadedFileHistory.contains(id);
    }

    public boolean isAllowDownload() {
        return mIsAllowDownload;
    }

    /**
     * Version number sent in the directive built by onSessionStateChanged.
     */
    private static final int SKETCH_VERSION = 1;
}
