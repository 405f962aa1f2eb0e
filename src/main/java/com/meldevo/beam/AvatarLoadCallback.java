/*
 * Image loader callback that takes a loaded avatar bitmap and, if the detail row view can still be
 * reached, posts a RowImageUpdater to the activity handler to show it.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.views.EnrichedCallDetailRowView;
import com.meldevo.tool.ImageDiskLoader;

import java.lang.ref.WeakReference;

class AvatarLoadCallback implements ImageDiskLoader.Callback {

    final EnrichedCallDetailActivity activity;
    final EnrichedCallDetailRowView view;
    private final WeakReference viewRef;

    AvatarLoadCallback(EnrichedCallDetailActivity activity, EnrichedCallDetailRowView view) {
        this.activity=activity;
        this.view=view;
        this.viewRef =new WeakReference<>(view);
    }


    @Override
    public void onLoaded(String file, Bitmap bitmap) {
        // The row is read back through the weak reference; if it has been cleared, the bitmap is
        // dropped and nothing is posted.
        final EnrichedCallDetailRowView view=(EnrichedCallDetailRowView)viewRef.get();
        if(view!=null){
            activity.handler.post(new RowImageUpdater(this,view,bitmap));
        }
    }


    @Override
    public void onFailed() {

    }
}
