/*
 * Animates a view's width between two fractions of its natural width. It sets the width in the
 * view's layout params on every frame, so neighbouring views reflow, and the superclass still
 * scales the drawing horizontally.
 */
package com.meldevo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public class WidthScaleAnimation extends ScaleAnimation{
	private View target;
	private float startWidth;
	private float endWidth;

	public WidthScaleAnimation(View target, float startScale, float endScale, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		super(startScale, endScale, 1, 1, pivotXType, pivotXValue, pivotYType, pivotYValue);
		initWidths(target, startScale, endScale);
	}

	private void initWidths(View target, float startScale, float endScale) {
		this.target=target;
		// Measuring with UNSPECIFIED specs gives the width the view wants with no parent limit.
		// The width is measured once, in the constructor.
		target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		startWidth=target.getMeasuredWidth()*startScale;
		endWidth=target.getMeasuredWidth()*endScale;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The width is a linear blend of the two widths, truncated to int. With a measured width
		// of 200 under expandAnimation, interpolatedTime 0.25 gives 50 pixels.
		Float interpolatedWidth = startWidth * (1-interpolatedTime) + endWidth * (interpolatedTime);
        int newWidth = interpolatedWidth.intValue();
        
        // The view must already have layout params, and requestLayout is needed for the new width
        // to take effect.
        target.getLayoutParams().width = newWidth;
        target.requestLayout();
	}
	public static Animation expandAnimation(View view) {
		return new WidthScaleAnimation(view,0.0f, 1.0f,Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f);
	}
    public static Animation collapseAnimation(View view) {
        return new WidthScaleAnimation(view, 1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f);
    }

}
