/*
 * Maps sliding panel events onto the map toolbar's menu state. Only the expanded and collapsed
 * events act; slide, anchor and hide do nothing.
 */
package com.meldevo.beam.sketch;

import android.view.View;

import com.meldevo.beam.views.SketchSlidingUpPanelLayout;

class MapToolbarPanelListener implements SketchSlidingUpPanelLayout.PanelSlideListener{

    final SketchMapToolbarView toolbar;
    MapToolbarPanelListener(SketchMapToolbarView toolbar){
        this.toolbar = toolbar;
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelExpanded(View view) {
        // A fully expanded panel is reported to the toolbar as a collapsed menu, and the reverse
        // below.
        toolbar.onMenuCollapsed();
    }

    @Override
    public void onPanelCollapsed(View view) {
        toolbar.onMenuExpanded();
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }
}
