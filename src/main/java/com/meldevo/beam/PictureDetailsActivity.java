/*
 * Shows a cached picture full screen, growing it out of the on-screen bounds of the view it was
 * opened from. onCreate takes the bitmap from BitmapCache by key, and the source left, top, width,
 * height and orientation from the intent extras. On first creation it registers
 * PictureAnimateOnPreDraw with those bounds. animateIn scales and moves the image from startX,
 * startY, startScaleX and startScaleY to its full place, while fading in a black background and
 * raising the colour saturation. dismiss and the overridden finish handle the way out.
 */
package com.meldevo.beam;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.meldevo.beam.sketch.drawing.BitmapCache;
import com.meldevo.beam.views.ShadowLayout;
import com.meldevo.beam.views.TouchImageView;

public class PictureDetailsActivity extends Activity
{
    TouchImageView imageView;
    ColorDrawable backgroundDrawable;
    private FrameLayout topLayout;

    private ShadowLayout shadowLayout;

    private BitmapDrawable bitmapDrawable;
    private Handler handler;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();
    int orientation;
    /**
     * Multiplier on animateIn's duration: at 1 it runs 500 ms, and at 2 it would run 1000 ms.
     */
    static float scale = 1;
    int startX;
    float startScaleX;
    float startScaleY;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.picture_info);
        imageView = (TouchImageView) findViewById(R.id.imageView);
        topLayout = (FrameLayout) findViewById(R.id.topLevelLayout);
        shadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);
        Bundle extras = getIntent().getExtras();
        // The caller must put the bitmap into BitmapCache under this key and pass the key, bounds
        // and orientation as extras. The extras are read without a null check.
        Bitmap bundle = BitmapCache.getInstance().getCachedBitmap(extras.getString("com.meldevo.beam.PictureDetailsActivity.KEY"));
        int top = extras.getInt("com.meldevo.beam.PictureDetailsActivity.TOP");
        int left = extras.getInt("com.meldevo.beam.PictureDetailsActivity.LEFT");
        int width = extras.getInt("com.meldevo.beam.PictureDetailsActivity.WIDTH");
        int height = extras.getInt("com.meldevo.beam.PictureDetailsActivity.HEIGHT");
        orientation = extras.getInt("com.meldevo.beam.PictureDetailsActivity.ORIENTATION");
        bitmapDrawable = new BitmapDrawable(getResources(), bundle);
        imageView.setImageDrawable(bitmapDrawable);
        backgroundDrawable = new ColorDrawable(Color.BLACK);
        topLayout.setBackground(backgroundDrawable);
        // Only the first creation animates. A recreated activity, such as after rotation, shows
        // the image in place.
        if (savedInstanceState == null)
        {
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new PictureAnimateOnPreDraw(this, left, top, width, height));
        }
    }

    public void animateIn()
    {
        long animationDuration = (long) (500 * scale);
        // The start fields must already be set when this runs. The pivot sits at the top-left
        // corner so that scale and translation together place the image on the source rectangle,
        // then return it to full size at offset 0.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(startScaleX);
        imageView.setScaleY(startScaleY);
        imageView.setTranslationX(startX);
        imageView.setTranslationY(startY);
        imageView.animate().setDuration(animationDuration).scaleX(1).scaleY(1).translationX(0).translationY(0)
                .setInterpolator(sDecelerator);
        // The black background fades from transparent to opaque over the same duration.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 0, 255);
        bgAnim.setDuration(animationDuration);
        bgAnim.start();
        // Saturation goes from 0 (greyscale) to 1 (original colours), with a new filter set on
        // each frame.
        ValueAnimator satAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        satAnim.setDuration(animationDuration);
        satAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation((Float) animation.getAnimatedValue());
                bitmapDrawable.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
        });
        satAnim.start();
    }

    public void dismiss(final Runnable finishRunnable)
    {
        // Zoom is reset before PictureAnimateRunnable is posted 500 ms later, carrying
        // finishRunnable.
        imageView.resetZoom();
        handler.postDelayed(new PictureAnimateRunnable(this, finishRunnable),500);
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through dismiss instead of closing at once.
        dismiss(new PictureDetailsFinishTask(this));
    }

    /**
     * Vertical start offset for animateIn, the counterpart of startX.
     */
    int startY;

    @Override
    public void finish()
    {
        super.finish();
        // A zero transition replaces the system exit animation, so only this activity's own
        // animation is seen.
        overridePendingTransition(0, 0);
    }
}
