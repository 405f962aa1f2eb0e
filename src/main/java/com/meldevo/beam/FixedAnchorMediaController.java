/*
 * Media controller tied to one anchor view, chosen at construction. Later setAnchorView calls are
 * ignored.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

public class FixedAnchorMediaController extends MediaController {

    MediaPreviewFragment owner;
    
    public FixedAnchorMediaController(MediaPreviewFragment owner, Context context, View anchor) {
        super(context);
        this.owner = owner;
        
        // Calls the superclass directly because the overridden setAnchorView does nothing.
        super.setAnchorView(anchor);
    }
    
    @Override
    public void setAnchorView(View view) {
        // This controller uses a fixed anchor
    }
}
