package com.meldevo.beam.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a square crop frame the user drags over it. The frame
 * is as large as the picture's shorter side allows, and starts centred.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    /** The crop square, in bitmap pixels. */
    private final Rect crop = new Rect();
    private final RectF shown = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        dimPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int left = (bitmap.getWidth() - side) / 2;
            int top = (bitmap.getHeight() - side) / 2;
            crop.set(left, top, left + side, top + side);
        }
        invalidate();
    }

    /** The part of the picture inside the frame, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    public Rect getCropRect() {
        return new Rect(crop);
    }

    /** Moves the frame by a distance in bitmap pixels, kept inside the picture. */
    public void moveCrop(int dx, int dy) {
        if (bitmap == null) {
            return;
        }
        int x = Math.max(0, Math.min(bitmap.getWidth() - crop.width(), crop.left + dx));
        int y = Math.max(0, Math.min(bitmap.getHeight() - crop.height(), crop.top + dy));
        crop.offsetTo(x, y);
        invalidate();
    }

    private float viewScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = viewScale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2;
        float dy = (getHeight() - bitmap.getHeight() * s) / 2;
        shown.set(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, shown, null);
        float l = dx + crop.left * s;
        float t = dy + crop.top * s;
        float r = dx + crop.right * s;
        float b = dy + crop.bottom * s;
        canvas.drawRect(shown.left, shown.top, shown.right, t, dimPaint);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, dimPaint);
        canvas.drawRect(shown.left, t, l, b, dimPaint);
        canvas.drawRect(r, t, shown.right, b, dimPaint);
        canvas.drawRect(l, t, r, b, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float s = viewScale();
                int mx = (int) ((event.getX() - lastX) / s);
                int my = (int) ((event.getY() - lastY) / s);
                moveCrop(mx, my);
                lastX += mx * s;
                lastY += my * s;
                return true;
            default:
                return true;
        }
    }
}
