package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sliding panel of the sketch screens: a {@link SlidingUpPanelLayout} set by {@link PanelState}
 * and telling its listener of every state it settles in, hidden and anchored included.
 */
public class SketchSlidingUpPanelLayout extends SlidingUpPanelLayout {

    /**
     * Where the panel rests.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN
    }

    /**
     * Told when the panel moves and where it settles.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelSlideListener sketchListener;

    public SketchSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SketchSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        sketchListener = listener;
    }

    public PanelState getPanelState() {
        switch (getState()) {
            case STATE_EXPANDED:
                return PanelState.EXPANDED;
            case STATE_ANCHORED:
                return PanelState.ANCHORED;
            case STATE_HIDDEN:
                return PanelState.HIDDEN;
            default:
                return PanelState.COLLAPSED;
        }
    }

    public void setPanelState(PanelState state) {
        switch (state) {
            case EXPANDED:
                moveTo(STATE_EXPANDED);
                break;
            case ANCHORED:
                moveTo(STATE_ANCHORED);
                break;
            case HIDDEN:
                moveTo(STATE_HIDDEN);
                break;
            default:
                moveTo(STATE_COLLAPSED);
                break;
        }
    }

    @Override
    void dispatchSlide(View panel) {
        super.dispatchSlide(panel);
        if (sketchListener != null) sketchListener.onPanelSlide(panel, getSlideOffset());
    }

    @Override
    void onPanelStateChanged(View panel, int newState) {
        super.onPanelStateChanged(panel, newState);
        if (sketchListener == null) return;
        switch (newState) {
            case STATE_EXPANDED:
                sketchListener.onPanelExpanded(panel);
                break;
            case STATE_ANCHORED:
                sketchListener.onPanelAnchored(panel);
                break;
            case STATE_HIDDEN:
                sketchListener.onPanelHidden(panel);
                break;
            default:
                sketchListener.onPanelCollapsed(panel);
                break;
        }
    }
}
