package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.SketchSlidingUpPanelLayout;

/**
 * The toolbar menu opens when the panel collapses and closes when it expands; slide, anchor and hide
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
        activity.toolbar.onMenuExpanded();
    }

    @Override
    public void onPanelExpanded(View panel)
    {
        activity.toolbar.onMenuCollapsed();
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
