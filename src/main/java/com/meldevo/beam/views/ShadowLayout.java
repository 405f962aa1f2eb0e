package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft drop shadow under each visible child, offset down and right.
 */
public class ShadowLayout extends FrameLayout {
    private static final int SHADOW_OFFSET = 6;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowLayout(Context context) {
        super(context);
        init();
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadowPaint.setColor(Color.argb(96, 0, 0, 0));
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                canvas.drawRect(child.getLeft() + SHADOW_OFFSET, child.getTop() + SHADOW_OFFSET,
                        child.getRight() + SHADOW_OFFSET, child.getBottom() + SHADOW_OFFSET, shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
