/*
 * Runs one sketch session by turning settings changes, canvas point batches and toolbar undo
 * requests into directives. Every local directive goes into two queues: the point queue, drained
 * by a data sender that sends it for the session, and the directive queue, drained by the canvas
 * drawer. A SketchSessionQueue built on the directive queue and the session id is started
 * alongside them. Construction loads any saved frames onto the canvas, and start must run before
 * stop.
 */
package com.meldevo.beam.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.beam.sketch.drawing.SettingsListener;
import com.meldevo.beam.sketch.drawing.SketchSettings;
import com.meldevo.beam.sketch.model.CloseBuilder;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class SketchController  {

    final SketchSettings settings;
    public static final String tag = SketchController.class.getSimpleName();
    private final String sessionId;

    private final UndoListener undoListener = new SketchUndoHandler(this);
    private final SketchPointListener pointListener = new SketchPointHandler(this);
    private final SettingsListener settingListener = new SketchSettingListener(this);

    /**
     * Read by the canvas drawer and given to the session queue; addDirective writes to it.
     */
    private final LinkedBlockingQueue directiveQueue;
    /**
     * Read by the data sender; addDirective puts the same directives here.
     */
    private final LinkedBlockingQueue pointQueue;
    private final SketchCanvas canvas;
    private final SketchToolbarView toolbar;

    private SketchCanvasDrawer drawer;

    private SketchDataSender sender;

    private SketchSessionQueue actionParser;

    public SketchController(SketchCanvas canvas , SketchToolbarView toolbar , String sessionId){
        Log.log(tag , " <contructor>");
        this.sessionId = sessionId;
        settings = SketchSettings.getInstance();
        directiveQueue = new LinkedBlockingQueue();
        pointQueue = new LinkedBlockingQueue();
        this.canvas = canvas;
        this.toolbar = toolbar;
        this.toolbar.setSketchId(this.sessionId);
        // Runs last because it needs sessionId and canvas already assigned.
        refreshSketchCanvas();
    }


    /**
     * Attaches listeners first, then starts the drawer, sender and session queue; the drawer comes
     * from the canvas and is bound to the directive queue.
     */
    public void start(){
        Log.log(tag , " start: ");
        settings.addListener(settingListener);
        this.canvas.setListener(pointListener);

        this.toolbar.addListener(undoListener);
        drawer = canvas.getWorker(directiveQueue);
        drawer.start();

        sender = new SketchDataSender(pointQueue  , sessionId);
        sender.start();
        actionParser = new SketchSessionQueue(directiveQueue , sessionId);
        actionParser.start();
    }

    /**
     * Requires a prior start, because drawer, sender and parser are dereferenced here. All three are
     * stopped before the queues are cleared, so no pending directive is drawn or sent afterwards.
     */
    public void stop(){
        Log.log(tag , " stop: ");
        settings.removeListener(settingListener);
        canvas.setListener(null);
        toolbar.removeListener(undoListener);
        drawer.stop();
        drawer = null;
        sender.stop();
        sender = null;
        actionParser.stop();
        actionParser = null;
        directiveQueue.clear();
        pointQueue.clear();
    }

    /**
     * Fetches the session's frame file paths, decodes each into a mutable bitmap, deletes the file
     * and passes the whole array to the canvas. With null or zero frames the canvas is left
     * untouched. Any failure is printed and swallowed, so a failed fetch leaves the canvas as it
     * was.
     */
    final void refreshSketchCanvas(){
        try {
            String frames[] = OblafenController.getInstance().getSessionService().getSketchFrames(sessionId);
            Log.log(tag , " refreshSketchCanvas: frames = " ,(frames == null ? 0 : frames.length));
            if ((frames != null) && (frames.length > 0)) {
                Bitmap bitmaps[] = new Bitmap[frames.length];
                for (int index = 0; index < frames.length; index++) {
                    Log.log(tag , " refreshSketchCanvas: frames = " ,frames[index]);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An Android Canvas can draw only onto a mutable bitmap, so decoded frames
                    // must be mutable.
                    options.inMutable = true;
                    // decodeFile returns null for a file it cannot decode, so the array may hold
                    // null entries.
                    bitmaps[index] = BitmapFactory.decodeFile(frames[index] , options);
                    // A delete failure is caught for that frame alone, so the remaining frames are
                    // still decoded.
                    try {
                        File frameFile = new File(frames[index]);
                        frameFile.delete();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                canvas.setFrames(bitmaps);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both queues hold the same object, so the sender and the drawer see one directive instance.
     */
    final void addDirective(SketchDirective directive){
        pointQueue.add(directive);
        directiveQueue.add(directive);
    }

    /**
     * Builds a close directive stamped with the current time and kind 0, then routes it like any
     * local directive, so it is both drawn and sent.
     */
    public void clearSketch() {
        CloseBuilder builder = new CloseBuilder();
        builder.setEndTime(System.currentTimeMillis());
        builder.setKind(0);
        SketchDirective directive = builder.createClose();
        addDirective(directive);
    }

}
