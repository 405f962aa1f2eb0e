package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.SketchSlidingUpPanelLayout;

/**
 * The toolbar shows when the panel collapses and hides when it expands; slide, anchor and hide
 * events leave it unchanged.
 */
class SketchSharedPanelListener implements SketchSlidingUpPanelLayout.PanelSlideListener
{
    final SketchSharedActivity activity;

    SketchSharedPanelListener(SketchSharedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset)
    {

    }

    @Override
    public void onPanelCollapsed(View panel)
    {
        activity.toolbar.show();
    }

    @Override
    public void onPanelExpanded(View panel)
    {
        activity.toolbar.hide();
    }

    @Override
    public void onPanelAnchored(View panel)
    {
    }

    @Override
    public void onPanelHidden(View panel)
    {
    }

}
