package com.meldevo.beam.sketch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.beam.sketch.drawing.CropMode;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.drawing.PositionMode;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.render.SketchRenderer;
import com.meldevo.utils.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Whiteboard canvas that supports touch operation. Touch points are passed to a SketchPointCollector. Directives
 * added to the queue are rendered into a two-layer frame buffer the next time the view is drawn; an undo directive
 * is forwarded to the listener instead.
 */
public class SketchCanvas extends View {
    public static final String TAG = SketchCanvas.class.getSimpleName();

    /**
     * Default crop shape.
     */
    private static CropMode defaultShape = CropMode.SQUARE;

    /**
     * Default position mode.
     */
    private static PositionMode defaultMode = PositionMode.RELATIVE;

    /**
     * This is used to collect the touch points of this canvas
     */
    private final SketchPointCollector touchTracker;

    /**
     * Maintains the existing frames for this canvas
     */
    private Layer frameBuffer;

    /**
     * The bound boundWidth
     */
    private int boundWidth;

    /**
     * The bound boundHeight
     */
    private int boundHeight;

    /**
     * The shape that the canvas is in
     */
    private CropMode shape = defaultShape;

    /**
     * Whether touch coordinates are relative to the bounds
     */
    private PositionMode mode = defaultMode;

    /**
     * This is a queue of SketchDirective objects waiting to be drawn
     */
    private final ConcurrentLinkedQueue directiveQueue;

    /**
     * The worker this canvas communicates with
     */
    private SketchCanvasDrawer worker;

    /**
     * Optional listener
     */
    SketchPointListener listener;

    /**
     * Returns a new instance of this class with the specified Context and attrs
     *
     * @param context the Context
     * @param attrs   the AttributeSet
     */
    public SketchCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns a new instance of this class with the specified Context, attrs, and defStyle
     *
     * @param context  the Context
     * @param attrs    the AttributeSet
     * @param defStyle integer defStyle value
     */
    public SketchCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // read the default values
            TypedArray a = context.obtainStyledAttributes(attrs, com.meldevo.beam.StyleableAttrs.attrsExpand);
            if (a != null) {
                // Attribute 0 holds a CropMode ordinal and attribute 2 a PositionMode ordinal;
                // values outside the enum range make the lookup throw. SketchMapCanvas reads
                // attribute 1 of the same set.
                shape = CropMode.values()[a.getInt(0, defaultShape.ordinal())];
                mode = PositionMode.values()[a.getInt(2, defaultMode.ordinal())];
            }
            a.recycle();
        }

        // This queue is concurrent because enqueueDirective uses postInvalidate and so may run on
        // any thread while onDraw polls it on the UI thread.
        directiveQueue = new ConcurrentLinkedQueue();

        touchTracker = new SketchPointCollector(this);
    }

    /**
     * Returns a new instance of this class with the specified Context
     *
     * @param context the Context
     */
    public SketchCanvas(Context context) {
        this(context, null);
    }

    /**
     * Sets the listener for this canvas
     *
     * @param listener the SketchPointListener
     */
    public void setListener(SketchPointListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the SketchDirective to the queue and then posts an invalidate(...) call so it can be drawn.
     *
     * @param action SketchDirective to add to the queue
     */
    void enqueueDirective(SketchDirective action) {
        // The directive is added before the invalidate is posted, so the draw pass that follows
        // finds it in the queue.
        directiveQueue.add(action);
        postInvalidate();
    }

    /**
     * Sets the frames to the specified bitmaps and forces a refresh of the canvas.  If the view has not been
     * measured yet, the size of the first bitmap is used for the frame buffer.
     */
    public void setFrames(Bitmap[] bitmap) {
        Log.log(TAG, " setFrames: bitmaps = ", bitmap == null ? 0 : bitmap.length);
        int width, height;
        // Measured bounds win. Before the first measure the size comes from bitmap[0], so the
        // array must then be non-null and non-empty.
        if (boundWidth > 0 && boundHeight > 0) {
            width = boundWidth;
            height = boundHeight;
        } else {
            width = bitmap[0].getWidth();
            height = bitmap[0].getHeight();
        }

        // The buffer keeps the size of its first creation; a later call with another size reuses
        // it unchanged.
        ensureBuffer(width, height);
        frameBuffer.setFrames(bitmap);
        postInvalidate();
    }

    /**
     * If necessary, create a new frame buffer.
     *
     * @param width  the boundWidth of the frame buffer
     * @param height the boundHeight of the frame buffer
     */
    private void ensureBuffer(int width, int height) {
        // the frame buffer is created the first time it is needed
        if (frameBuffer == null) {
            // Created once per attachment; the size is fixed here until onDetachedFromWindow
            // releases it.
            frameBuffer = new Layer(width, height);
        }
    }

    /**
     * Releases the frame buffer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (frameBuffer != null) {
            // Nulling the field after release makes the next setFrames or onDraw build a fresh
            // buffer.
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    /**
     * Renders the queue of directives and then draws the canvas.
     *
     * @param canvas the canvas to draw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.log(TAG, " onDraw:");
        // While the view is not visible, nothing is drawn and queued directives wait for the next
        // visible draw.
        if (getVisibility() == View.VISIBLE) {
            // if for some reason onDraw(...) is called before onMeasure(...), boundWidth and boundHeight will not be set.  ensure
            // it is set here
            ensureBuffer(boundWidth, boundHeight);

            // drain the queue of directives and render each one into the frame buffer
            while (true) {
                SketchDirective sketchDirective = (SketchDirective) directiveQueue.poll();
                if (sketchDirective == null) {
                    break;
                }
                Log.log(TAG, " onDraw: sketchDirective = ", sketchDirective);
                // An undo never touches the frame buffer; with no listener it is dropped.
                if (sketchDirective instanceof SketchDtvUndo) {
                    // let the listener handle the undo
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    SketchRenderer sketchView = sketchDirective.createRenderer(getContext());
                    Log.log(TAG, " onDraw: sketchView = ", sketchView);
                    // A directive whose createRenderer returns null is discarded without drawing.
                    if (sketchView != null) {
                        sketchView.draw(frameBuffer);
                    }
                }
            }

            // draw both layers of the frame buffer
            for (int i = 0; i < 2; i++) {
                // Layer 0 is drawn first and layer 1 over it, both at the origin and unscaled.
                canvas.drawBitmap(frameBuffer.getBitmap(i), 0, 0, null);
            }
        }
    }

    /**
     * Handles all touch operations on this view.
     *
     * @param event the touch event to pass on to the point collector
     * @return always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.log(TAG, " onTouchEvent: event = ", event);

        // in relative mode the coordinates are scaled by the bounds
        float x = (mode == PositionMode.RELATIVE) ? event.getX() / boundWidth : event.getX();
        float y = (mode == PositionMode.RELATIVE) ? event.getY() / boundHeight : event.getY();

        // pointer count allows us to determine whether this is the last pointer (up)
        int pointerCount = event.getPointerCount();
        // getAction is compared unmasked, so secondary-pointer actions and ACTION_CANCEL match no
        // case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchTracker.addPoint(x, y);
                // Each move commits its point straight away rather than batching points until the
                // stroke ends.
                touchTracker.commitPoints();
                break;

            case MotionEvent.ACTION_UP:
                if (pointerCount == 1) {
                    touchTracker.addPoint(x, y);
                    touchTracker.notifyStrokeEnd();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Any open stroke is ended before the first point is added, so a new touch never
                // continues the previous stroke.
                touchTracker.notifyStrokeEnd();
                touchTracker.addPoint(x, y);
                break;
        }

        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }

    /**
     * Determines the size of this view
     *
     * @param inWidth  the width measure spec of this view
     * @param inHeight the height measure spec of this view
     */
    @Override
    protected void onMeasure(int inWidth, int inHeight) {
        super.onMeasure(inWidth, inHeight);

        int selectedWidth = MeasureSpec.getSize(inWidth);
        int selectedHeight = MeasureSpec.getSize(inHeight);

        if (shape == CropMode.SQUARE) {
            // In SQUARE mode the smaller side is used for both, so a 1080 x 1920 spec measures
            // 1080 x 1080.
            int max = Math.min(selectedWidth, selectedHeight);
            selectedWidth = max;
            selectedHeight = max;
        }

        // remember the bounds now that the view has been measured
        boundWidth = selectedWidth;
        boundHeight = selectedHeight;

        Log.log(TAG, " onMeasure: mBoundWidth = ", boundWidth, ", mBoundHeigth = ", boundHeight);

        setMeasuredDimension(selectedWidth, selectedHeight);
    }

    public SketchCanvasDrawer getWorker(LinkedBlockingQueue queue) {
        // The worker is created only on the first call; later calls return it and ignore their
        // queue argument.
        if (worker == null) {
            worker = new SketchCanvasDrawer(queue, this);
        }
        return worker;
    }
}
