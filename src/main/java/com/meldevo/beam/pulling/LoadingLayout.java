/*
 * Inflates the indicator view shown above or below the pull-to-refresh content and switches its
 * label and arrow as the pull advances. PullToRefreshBase drives it: pullToRefresh and
 * releaseToRefresh as a drag crosses the loading height in either direction, refreshing when a
 * refresh starts, showArrow when it resets, and reset whenever the scroll returns to 0.
 * releaseToRefresh, refreshing and showArrow(true) also report to an optional LoadingListener.
 */
package com.meldevo.beam.pulling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

public class LoadingLayout extends FrameLayout {

    private final Animation flipAnimation;
    private final Animation reverseFlipAnimation;
    private final TextView textView;
    private final ImageView arrowImage;
    private final ImageView capsImage;
    private final ProgressBar progressBar = null;
    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    private LoadingListener listener;

    public LoadingLayout(Context context, int headerOrFooter, String releaseLabel,
                         String pullLabel, String refreshingLabel) {
        super(context);
        // Attaches the inflated layout directly to this FrameLayout, so the lookups below search
        // the children just added.
        ViewGroup loadingDiscoverLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.contact_card_discover_area, this);
        textView = (TextView) loadingDiscoverLayout.findViewById(R.id.discovery_text);
        arrowImage = (ImageView) loadingDiscoverLayout.findViewById(R.id.discovery_image);
        capsImage = (ImageView) loadingDiscoverLayout.findViewById(R.id.discovery_caps_image);
        LinearInterpolator animationInterpolator = new LinearInterpolator();
        // Turns the arrow from 0 to -180 degrees about its centre in 150 ms; fillAfter keeps it
        // turned after the animation ends, until clearAnimation is called.
        flipAnimation = new RotateAnimation(0.0F, -180.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        flipAnimation.setInterpolator(animationInterpolator);
        flipAnimation.setDuration(150L);
        flipAnimation.setFillAfter(true);
        // Mirror of flipAnimation, from -180 back to 0, so the arrow returns to its resting
        // direction when the pull drops back under the threshold.
        reverseFlipAnimation = new RotateAnimation(-180.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        reverseFlipAnimation.setInterpolator(animationInterpolator);
        reverseFlipAnimation.setDuration(150L);
        reverseFlipAnimation.setFillAfter(true);
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        switch (headerOrFooter) {
            default:
                break;
        }
    }


    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Called by PullToRefreshBase.setHeaderScroll each time the scroll reaches 0: drops any held
     * rotation and restores the pull label.
     */
    public void reset() {
        arrowImage.clearAnimation();
        textView.setText(pullLabel);

    }

    /**
     * Makes the arrow visible, hides the progress bar if there is one, and reports onReset if
     * callback is true.
     */
    public void showArrow(boolean callback) {

        arrowImage.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (callback && listener != null) {
            listener.onReset();
        }

    }

    public void releaseToRefresh(boolean useAnimation) {
        Log.logDebug("LoadingLayout: releaseToRefresh: isUseAnimation=", Boolean.valueOf(useAnimation));
        textView.setText(this.releaseLabel);
        // Clears first so the flip always starts from 0 degrees, even if a reverse flip was still
        // running or holding its end state.
        arrowImage.clearAnimation();
        if (useAnimation) {
            arrowImage.startAnimation(this.flipAnimation);
        }

        if (listener != null) {
            listener.onReleaseToRefresh();
        }

    }

    public void refreshing() {
        textView.setText(this.refreshingLabel);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (listener != null) {
            listener.onRefreshing();
        }

    }

    /**
     * Unlike releaseToRefresh, this does not notify the listener.
     */
    public void pullToRefresh(boolean isEnableRotation) {
        Log.logDebug("LoadingLayout: pullToRefresh: isEnableRotation=", Boolean.valueOf(isEnableRotation));
        textView.setText(this.pullLabel);
        arrowImage.clearAnimation();
        if (isEnableRotation) {
            arrowImage.startAnimation(this.reverseFlipAnimation);
        }

    }
}
