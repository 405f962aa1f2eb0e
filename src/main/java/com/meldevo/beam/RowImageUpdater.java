/*
 * AvatarLoadCallback posts this runnable on the activity handler, so the loaded bitmap is set on
 * the detail row's picture view on that handler's thread.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.views.EnrichedCallDetailRowView;

class RowImageUpdater implements Runnable {

    final AvatarLoadCallback owner;
    final EnrichedCallDetailRowView view;
    final Bitmap bitmap;

    RowImageUpdater(AvatarLoadCallback callback, EnrichedCallDetailRowView view, Bitmap bitmap) {
        this.owner=callback;
        this.view=view;
        this.bitmap=bitmap;
    }


    @Override
    public void run() {
        view.picture.setImageBitmap(bitmap);
    }
}
