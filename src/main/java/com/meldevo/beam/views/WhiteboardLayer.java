/*
 * Holds one stroke's paint and path, and also serves as the per-layer template that strokes are
 * copied from. The copy constructor duplicates the template's paint and starts an empty path.
 * startStroke, continueStroke and extendStroke then build the path in that order, and the last one
 * also rebuilds the view's cache. Board size lives in static fields shared by every instance.
 */
package com.meldevo.beam.views;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;

import com.meldevo.utils.Log;

public class WhiteboardLayer
{
    /**
     * Static and mutable, so a change affects every later reset of any layer.
     */
    public static int DEFAULT_COLOR = Color.RED;
    public static int boardWidth = 600;
    public static int boardHeight = 600;
    WhiteBoardView view;
    private final int layerId;
    private final Paint basePaint = new Paint(Paint.DITHER_FLAG);
    private float strokeWidth = 6.0f;
    private Paint strokePaint;
    private float lastX, lastY;
    private Path path;
    /**
     * Stays true until extendStroke ends the stroke; the view paints strokes still marked true
     * over its cache bitmap.
     */
    private boolean cached = true;
    private boolean visible = true;
    private MaskFilter embossFilter;
    private MaskFilter blurFilter;

    WhiteboardLayer(WhiteBoardView view, int layerId)
    {
        this.view = view;
        this.layerId = layerId;
    }

    /**
     * Needs src.strokePaint already built by reset. The copy shares the view and id, gets its own
     * paint copy and an empty path, and its emboss and blur filters stay null.
     */
    WhiteboardLayer(final WhiteboardLayer src)
    {
        layerId = src.layerId;
        this.view = src.view;
        strokePaint = new Paint(src.strokePaint);
        strokeWidth = src.strokeWidth;
        visible = src.visible;
        path = new Path();
    }

    /**
     * Restores the default color with the current width and an empty path; clear calls this.
     */
    public void reset()
    {
        initPaint(DEFAULT_COLOR, strokeWidth);
        path = new Path();
    }

    public void initPaint(final int color, final float width)
    {
        Log.log("WhiteBoardLayer: initPaint");
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(width);
        embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    }

    /**
     * Resets the path and records the start point as the control point for continueStroke.
     */
    public void startStroke(final float x, final float y)
    {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        view.postInvalidate();
    }

    /**
     * Ends with a straight segment and clears cached, so onDraw stops painting this stroke over
     * the cache, then rebuilds the cache to include it.
     */
    public void extendStroke(final float x, final float y)
    {
        path.lineTo(x, y);
        cached = false;
        view.updateCache();
    }

    /**
     * Ignores moves under 4 px on both axes. Otherwise it curves to the midpoint with the last
     * point as control, so going from (100,100) to (110,102) adds a curve ending at (105,101).
     */
    public void continueStroke(final float x, final float y)
    {
        final float dx = Math.abs(x - lastX);
        final float dy = Math.abs(y - lastY);
        if (dx >= 4.0f || dy >= 4.0f)
        {
            path.quadTo(lastX, lastY, (lastX + x) / 2.0f, (lastY + y) / 2.0f);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Writes the static size shared by all layers.
     */
    public void setBoardSize(final int width, final int height)
    {
        boardWidth = width;
        boardHeight = height;
        view.postInvalidate();
    }

    /**
     * The int width is kept as a float, and getStrokeWidth truncates it back.
     */
    public void setStrokeWidth(final int strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(this.strokeWidth);
    }

    public void clear()
    {
        reset();
    }

    public void setColor(final int color)
    {
        strokePaint.setColor(color);
    }

    public int getStrokeWidth()
    {
        return (int) strokeWidth;
    }

    public int getColor()
    {
        return this.strokePaint.getColor();
    }

    public int getLayerId()
    {
        return layerId;
    }

    public Paint getPaint()
    {
        return strokePaint;
    }

    public Path getPath()
    {
        return path;
    }

    public void setVisible(final boolean value)
    {
        visible = value;
    }

    public boolean isCached()
    {
        return cached;
    }

    public boolean isVisible()
    {
        return visible;
    }
}
