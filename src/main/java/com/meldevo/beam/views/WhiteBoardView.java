/*
 * Draws a freehand whiteboard. Local finger strokes and remote strokes are WhiteboardLayer copies
 * kept in one ordered list and painted over a background bitmap or a solid color. Local touches
 * use layer 0 and reach the listener as coordinates divided by the board size. The remoteTouch
 * methods take such fractions and multiply them back, so both sides share one 0 to 1 coordinate
 * space. Layer id n maps to list index n-1. Ending a stroke bakes the visible strokes into a cache
 * bitmap that onDraw paints before the strokes still in progress, and most changes call
 * postInvalidate to schedule a repaint.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class WhiteBoardView extends View
{
    private static final String LOG_TAG = WhiteBoardView.class.getSimpleName();
    private final float scale;
    private final float offsetX;
    private final float offsetY;
    /**
     * Holds either a chosen background color or the marker value 999999. onDraw reads that marker
     * as no color chosen and loads the default background image instead.
     */
    private int backgroundColor;
    /**
     * Local strokes carry id 0, and the touch, undo and clearLocalStrokes loops test for that id
     * as the literal 0.
     */
    private final int defaultLayerId = 0;
    private Paint paint;
    /**
     * Set once by initialize on the first onMeasure, so later measures resize the view but do not
     * repeat the base layer setup.
     */
    private boolean initialized;
    /**
     * When true, onMeasure shrinks the board to a square on the smaller measured side.
     */
    private boolean fitToSquare;
    private int width, height;
    /**
     * Background already scaled to the board size. When it is null, onDraw falls back to the color
     * or to the default image.
     */
    private Bitmap backgroundBitmap;
    /**
     * Template for local strokes: each touch-down copies its paint, so color and width changes
     * affect only strokes begun afterwards.
     */
    private WhiteboardLayer baseLayer;
    /**
     * Snapshot of finished strokes built by updateCache. When it is null, onDraw paints every
     * visible stroke directly.
     */
    private Bitmap cacheBitmap;
    /**
     * Every stroke drawn so far, local and remote, oldest first. The backward loops rely on this
     * order to find the newest stroke of a layer.
     */
    private ArrayList activeStrokes;
    /**
     * Remote layers, where the layer with id n sits at index n-1 because addLayer appends in call
     * order.
     */
    private ArrayList layers;
    private WhiteBoardViewListener listener;
    /**
     * When false, onTouchEvent consumes touches without drawing or notifying the listener.
     */
    private boolean touchEnabled = true;

    public WhiteBoardView(final Context context)
    {
        super(context);
        initialized = false;
        fitToSquare = false;
        backgroundColor = 999999;
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
        initView(context);
    }

    public WhiteBoardView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initialized = false;
        fitToSquare = false;
        backgroundColor = 999999;
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
        initView(context);
    }

    public WhiteBoardView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initialized = false;
        fitToSquare = false;
        backgroundColor = 999999;
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
        initView(context);
    }

    private void initView(final Context context)
    {
        // Starting size in pixels until the first onMeasure replaces it with the measured size.
        width = height = TimeFormatter.dpToPx(getContext(), 600);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Renders the view into a hardware layer; the version check skips a call that does not
            // exist before API 11.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        layers = new ArrayList<>();
        // The base layer's paint is created only by initialize during the first onMeasure. Strokes
        // copy that paint, so drawing needs a measure pass first.
        baseLayer = new WhiteboardLayer(this, defaultLayerId);
        activeStrokes = new ArrayList();
    }

    public void setListener(WhiteBoardViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * Resets the background to the marker, resets every layer's paint to the default color with
     * its current width, and drops all strokes and the cache before reporting onCleared.
     */
    public void clearAll()
    {
        backgroundColor = 999999;
        baseLayer.clear();
        for (WhiteboardLayer layer : (ArrayList<WhiteboardLayer>) layers)
        {
            layer.clear();
        }
        activeStrokes.clear();
        backgroundBitmap = null;
        cacheBitmap = null;
        if (listener != null)
        {
            listener.onCleared();
        }
        postInvalidate();
    }

    /**
     * Same reset as clearAll, but the listener is not called.
     */
    public void clearAllSilently()
    {
        backgroundColor = 999999;
        baseLayer.clear();
        for (WhiteboardLayer layer : (ArrayList<WhiteboardLayer>) layers)
        {
            layer.clear();
        }
        activeStrokes.clear();
        backgroundBitmap = null;
        cacheBitmap = null;
        postInvalidate();
    }

    /**
     * Forgets the background and color so the draw pass started here reloads the default image.
     * That fallback in onDraw also fires onBackgroundChanged before onRedraw is reported.
     */
    public void redrawNotify()
    {
        backgroundBitmap = null;
        backgroundColor = 999999;
        draw(new Canvas());
        if (listener != null)
        {
            listener.onRedraw();
        }
        postInvalidate();
    }

    /**
     * Like redrawNotify without the onRedraw callback; onBackgroundChanged can still fire from
     * onDraw's fallback.
     */
    public void redraw()
    {
        backgroundBitmap = null;
        backgroundColor = 999999;
        draw(new Canvas());
        postInvalidate();
    }

    /**
     * Ids must be passed as 1, 2, 3 in order, since the id-based lookups use index id-1.
     * setBoardSize writes the static board size shared by all layers, and reset gives the layer a
     * paint that strokes can copy.
     */
    public void addLayer(int id)
    {
        final WhiteboardLayer layer = new WhiteboardLayer(this, id);
        layer.setBoardSize(width, height);
        layer.reset();
        layers.add(layer);
        postInvalidate();
    }

    /**
     * Takes the spec sizes directly whatever their mode. With fitToSquare, a 1080 by 1500 spec
     * gives a 1080 by 1080 board.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int boardWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int boardHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (fitToSquare)
        {
            final int side = Math.min(boardWidth, boardHeight);
            width = height = side;
        }
        else
        {
            width = boardWidth;
            height = boardHeight;
        }
        if (!initialized)
        {
            baseLayer.setBoardSize(width, height);
            initialize();
        }
        setMeasuredDimension(width, height);
        postInvalidate();
        Log.log(WhiteBoardView.LOG_TAG, " onMeasure: boardWidth = ", boardWidth, ", boardHeight = ", boardHeight,
                ", mWidth = ", width, ", mHeight = ", height);
    }

    /**
     * Creates the paint used for the background and cache bitmaps, and gives the base layer its
     * stroke paint and path.
     */
    private void initialize()
    {
        Log.log("WhiteBoardView: init");
        paint = new Paint(Paint.DITHER_FLAG);
        backgroundBitmap = null;
        baseLayer.reset();
        initialized = true;
    }

    /**
     * Only strokes started later use the new color, because existing strokes hold their own copied
     * paint.
     */
    public void setBaseColor(final int color)
    {
        baseLayer.setColor(color);
        if (listener != null)
        {
            listener.onBaseColorChanged(color);
        }
    }

    /**
     * layerId 1 maps to index 0, so an id not yet added throws IndexOutOfBoundsException.
     */
    public void setLayerColor(final int color, final int layerId)
    {
        ((WhiteboardLayer) layers.get(layerId - 1)).setColor(color);
    }

    /**
     * Coordinates arrive as fractions of the board, so x 0.5 on a 600 px wide board becomes 300.
     * Only the newest stroke of that layer grows, and with no such stroke the point is dropped.
     */
    public void remoteTouchMove(float x, float y, int layerId)
    {
        for (int i = activeStrokes.size() - 1; i >= 0; i--)
        {
            if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == layerId)
            {
                x *= width;
                y *= height;
                ((WhiteboardLayer) activeStrokes.get(i)).continueStroke(x, y);
                break;
            }
        }
        postInvalidate();
    }

    /**
     * Reports the width as a percentage of board width, the form setLayerStrokeWidth converts
     * back: 6 px on a 600 px board gives 1.0.
     */
    public void setStrokeWidth(final int strokeWidth)
    {
        baseLayer.setStrokeWidth(strokeWidth);
        if (listener != null)
        {
            final double percent = strokeWidth * 100.0 / width;
            listener.onStrokeWidthChanged(percent);
        }
    }

    /**
     * Reverses setStrokeWidth's percentage, so 1.0 on a 900 px board gives 9 px, truncated toward
     * zero.
     */
    public void setLayerStrokeWidth(final double percent, final int layerId)
    {
        final int strokeWidth = (int) (percent / 100 * width);
        ((WhiteboardLayer) layers.get(layerId - 1)).setStrokeWidth(strokeWidth);
    }

    /**
     * Scales the image to the board and reports the scaled bitmap. If an exception is thrown, it
     * is printed and the previous background stays.
     */
    public void setBackground(final Bitmap background)
    {
        try
        {
            Log.log("WhiteBoardView: setBackground: background", background);
            backgroundBitmap = UIController
                    .makeAvatarBitmap(background, width, height, 0.0f, 0.0f, true);
            if (listener != null)
            {
                listener.onBackgroundChanged(backgroundBitmap);
            }
            postInvalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as setBackground without the listener callback.
     */
    public void setBackgroundQuiet(final Bitmap background)
    {
        try
        {
            Log.log("WhiteBoardView: setBackground: background", background);
            backgroundBitmap = UIController
                    .makeAvatarBitmap(background, width, height, 0.0f, 0.0f, true);
            postInvalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Paints the background color or bitmap first. Then it paints either every visible stroke, or
     * the cache bitmap plus the visible strokes whose cached flag is still true, which are those
     * never passed to extendStroke.
     */
    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (getVisibility() != View.VISIBLE)
        {
            return;
        }
        final long t0 = System.currentTimeMillis();
        if (backgroundBitmap == null)
        {
            // A chosen color is painted. The marker value instead decodes the default image, which
            // setBackground then scales and stores.
            if (backgroundColor != 999999)
            {
                canvas.drawColor(backgroundColor);
            }
            else
            {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                        .wb_canvas_default_bg);
                // setBackground overwrites the field with the scaled copy and notifies the
                // listener.
                setBackground(backgroundBitmap);
            }
        }
        if (backgroundBitmap != null)
        {
            canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
        }
        if (cacheBitmap == null)
        {
            Log.log("WhiteBoardView: onDraw : cacheBitmap == null");
            for (WhiteboardLayer stroke : (ArrayList<WhiteboardLayer>) activeStrokes)
            {
                if (stroke.isVisible())
                {
                    canvas.drawPath(stroke.getPath(), stroke.getPaint());
                }
            }
        }
        else
        {
            // The cache already holds the finished strokes, so only strokes still in progress are
            // painted over it.
            canvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, paint);
            for (WhiteboardLayer stroke : (ArrayList<WhiteboardLayer>) activeStrokes)
            {
                if (stroke.isCached() && stroke.isVisible())
                {
                    canvas.drawPath(stroke.getPath(), stroke.getPaint());
                }
            }
        }
        final long t = System.currentTimeMillis();
        Log.logDebug("WhiteBoardView: onDraw: mWidth = ", width, ", mHeight = ", height,
                " PERF = ", t - t0);
    }

    /**
     * Used by updateCache to bake every visible stroke into the cache bitmap.
     */
    private void drawStrokes(final Canvas canvas)
    {
        for (WhiteboardLayer stroke : (ArrayList<WhiteboardLayer>) activeStrokes)
        {
            if (stroke.isVisible())
            {
                canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
        }
    }

    /**
     * Each remote touch-down starts a new stroke copied from layer id's current paint at index
     * id-1. The start point is a board fraction, as in remoteTouchMove.
     */
    public void remoteTouchStart(float x, float y, int layerId)
    {
        Log.logDebug("WhiteBoardView: touchStartRemote: ", x, "x", y);
        final WhiteboardLayer stroke = new WhiteboardLayer((WhiteboardLayer) layers.get(layerId - 1));
        x *= width;
        y *= height;
        stroke.startStroke(x, y);
        activeStrokes.add(stroke);
        postInvalidate();
    }

    /**
     * Adds the final point as a straight segment to the newest stroke of that layer, and
     * extendStroke then rebuilds the cache.
     */
    public void remoteTouchEnd(float x, float y, int layerId)
    {
        Log.logDebug("WhiteBoardView: touchUpRemotes");
        for (int i = activeStrokes.size() - 1; i >= 0; i--)
        {
            if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == layerId)
            {
                x *= width;
                y *= height;
                ((WhiteboardLayer) activeStrokes.get(i)).extendStroke(x, y);
                break;
            }
        }
        postInvalidate();
    }

    /**
     * Recycles the old background bitmap so onDraw paints the color, then reports the color.
     */
    public void setBackgroundByColor(final int color)
    {
        Log.log("WhiteBoardView: setBackgroundByColor");
        backgroundColor = color;
        recycleBackground();
        if (listener != null)
        {
            listener.onBackgroundColorChanged(color);
        }
        postInvalidate();
    }

    /**
     * Drops the bitmap reference without recycling it and skips the listener.
     */
    public void setBackgroundColorQuiet(final int color)
    {
        Log.log("WhiteBoardView: setBackgroundByColor");
        backgroundColor = color;
        backgroundBitmap = null;
        postInvalidate();
    }

    /**
     * Removes every local stroke (id 0) and recycles the cache, so onDraw paints the remaining
     * strokes directly.
     */
    public void clearLocalStrokes()
    {
        for (int i = activeStrokes.size() - 1; i >= 0; i--)
        {
            if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == 0)
            {
                activeStrokes.remove(i);
            }
        }
        if (listener != null)
        {
            listener.onLocalStrokesCleared();
        }
        recycleCache();
        postInvalidate();
    }

    /**
     * Removes the strokes of each added layer and keeps local strokes. With no layers added, it
     * removes nothing but still drops the cache.
     */
    public void clearStrokes()
    {
        for (WhiteboardLayer layer : (ArrayList<WhiteboardLayer>) layers)
        {
            for (int i = activeStrokes.size() - 1; i >= 0; i--)
            {
                if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == layer.getLayerId())
                {
                    activeStrokes.remove(i);
                }
            }
        }
        recycleCache();
        postInvalidate();
    }

    public int getStrokeWidth()
    {
        return baseLayer.getStrokeWidth();
    }

    /**
     * Renders the full view, background included, into a new board-sized bitmap. Any failure, out
     * of memory included, returns null.
     */
    public Bitmap exportBitmap()
    {
        Bitmap dest = null;
        try
        {
            dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            draw(new Canvas(dest));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            dest = null;
        }
        return dest;
    }

    private void recycleCache()
    {
        if (cacheBitmap != null)
        {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    /**
     * Rebuilds the cache from all visible strokes. If allocation fails, the cache stays null and
     * onDraw falls back to painting strokes directly.
     */
    public void updateCache()
    {
        recycleCache();
        try
        {
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawStrokes(new Canvas(bitmap));
            cacheBitmap = bitmap;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private void recycleBackground()
    {
        if (backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Sets a resource image as the background and the base stroke color. The added layers are
     * recolored only when a listener is set.
     */
    public void setBackgroundResource(final int color, final int rid)
    {
        recycleBackground();
        final Bitmap sourceBmp = BitmapFactory.decodeResource(getResources(), rid);
        backgroundBitmap = UIController
                .makeAvatarBitmap(sourceBmp, width, height, 0.0f, 0.0f, true);
        sourceBmp.recycle();
        baseLayer.setColor(color);
        postInvalidate();
        if (listener != null)
        {
            listener.onBackgroundResourceChanged(color, rid);
            for (WhiteboardLayer layer : (ArrayList<WhiteboardLayer>) layers)
            {
                layer.setColor(color);
            }
        }
    }

    /**
     * Like setBackgroundResource, but it recolors only layer lid (index lid-1) and sends no
     * callback.
     */
    public void setBackgroundResourceForLayer(final int color, final int rid, final int lid)
    {
        recycleBackground();
        final Bitmap sourceBmp = BitmapFactory.decodeResource(getResources(), rid);
        backgroundBitmap = UIController
                .makeAvatarBitmap(sourceBmp, width, height, 0.0f, 0.0f, true);
        sourceBmp.recycle();
        baseLayer.setColor(color);
        ((WhiteboardLayer) layers.get(lid - 1)).setColor(color);
        postInvalidate();
    }

    /**
     * Local strokes use pixel coordinates, while the listener receives them divided by the board
     * size, so 300 on a 600 px board becomes 0.5. The event is consumed in every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!touchEnabled)
        {
            return true;
        }
        final long t0 = System.currentTimeMillis();
        final float x = event.getX();
        final float y = event.getY();
        final float x2 = event.getX() / width;
        final float y2 = event.getY() / height;
        final int pc = event.getPointerCount();
        // getAction is not masked, so pointer-down and pointer-up events of secondary pointers
        // match no case and are ignored.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                WhiteboardLayer stroke = null;
                if (stroke == null)
                {
                    // Each touch-down copies the base layer's current paint into a new stroke.
                    stroke = new WhiteboardLayer(baseLayer);
                }
                stroke.startStroke(x, y);
                activeStrokes.add(stroke);
                if (listener != null)
                {
                    listener.onDrawStart(x2, y2);
                    try
                    {
                        // Hides the start-drawing hint in the current activity. Any failure, such
                        // as a missing view, is only printed.
                        final TextView text = (TextView) UIController.getCurrentActivity()
                                .findViewById(R.id.whiteboard_start_drawing);
                        if (text.getVisibility() != View.GONE)
                        {
                            text.setVisibility(View.GONE);
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // The final point is added only when a single pointer is down at lift.
                if (pc == 1)
                {
                    for (int i = activeStrokes.size() - 1; i >= 0; i--)
                    {
                        if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == 0)
                        {
                            ((WhiteboardLayer) activeStrokes.get(i)).extendStroke(x, y);
                            break;
                        }
                    }
                    if (listener != null)
                    {
                        listener.onDrawEnd(x2, y2);
                    }
                }
                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moves extend the newest local stroke, and continueStroke skips moves under 4 px.
                for (int i = activeStrokes.size() - 1; i >= 0; i--)
                {
                    if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == 0)
                    {
                        ((WhiteboardLayer) activeStrokes.get(i)).continueStroke(x, y);
                        break;
                    }
                }
                if (listener != null)
                {
                    listener.onDrawMove(x2, y2);
                }
                postInvalidate();
                break;
            }
        }
        final long t = System.currentTimeMillis();
        Log.logDebug("WhiteBoardView: onTouchEvent: PERF=", t - t0);
        return true;
    }

    public boolean isBaseLayerVisible()
    {
        return baseLayer.isVisible();
    }

    /**
     * With no layers added, every id counts as visible. Otherwise lid maps to index lid-1.
     */
    public boolean isLayerVisible(final int lid)
    {
        return layers.size() == 0 || ((WhiteboardLayer) layers.get(lid - 1)).isVisible();
    }

    public void setFitToSquare()
    {
        fitToSquare = true;
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Sets the flag on the existing strokes of that layer and on the layer template, so strokes
     * copied from the template later keep it. Dropping the cache makes onDraw paint strokes
     * directly and apply the visibility.
     */
    public void setLayerVisible(final boolean value, final int id)
    {
        for (WhiteboardLayer stroke : (ArrayList<WhiteboardLayer>) activeStrokes)
        {
            if (stroke.getLayerId() == id)
            {
                stroke.setVisible(value);
            }
        }
        if (id == 0)
        {
            baseLayer.setVisible(value);
        }
        else
        {
            ((WhiteboardLayer) layers.get(id - 1)).setVisible(value);
        }
        cacheBitmap = null;
        postInvalidate();
    }

    /**
     * Removes only the newest stroke of layer id.
     */
    public void removeStrokeOfLayer(final int id)
    {
        for (int i = activeStrokes.size() - 1; i >= 0; i--)
        {
            if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == id)
            {
                activeStrokes.remove(i);
                break;
            }
        }
        cacheBitmap = null;
        postInvalidate();
    }

    /**
     * Removes the newest local stroke. The listener is told onUndo even when no local stroke was
     * left.
     */
    public void undoStroke()
    {
        for (int i = activeStrokes.size() - 1; i >= 0; i--)
        {
            if (((WhiteboardLayer) activeStrokes.get(i)).getLayerId() == 0)
            {
                activeStrokes.remove(i);
                break;
            }
        }
        cacheBitmap = null;
        postInvalidate();
        if (listener != null)
        {
            listener.onUndo();
        }
    }

    /**
     * Returns the paint color of the newest stroke on layer 1, or a fixed fallback color parsed
     * from the string constant when there is none.
     */
    public int getRemoteColor()
    {
        int color = 0;
        for (int i = activeStrokes.size() - 1; i >= 0; i--)
        {
            final WhiteboardLayer stroke = (WhiteboardLayer) activeStrokes.get(i);
            if (stroke.getLayerId() == 1)
            {
                color = stroke.getColor();
                Log.log("WhiteBoardView: getRemoteColor: color = ", color);
                return color;
            }
        }
        color = Color.parseColor("#88ffffff");
        return color;
    }
}
