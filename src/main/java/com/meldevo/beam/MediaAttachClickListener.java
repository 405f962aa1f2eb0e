/*
 * Click handler that switches the preview from its file and image views to the video layout, then
 * starts playback.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;

class MediaAttachClickListener implements View.OnClickListener {
    
    MediaPreviewFragment owner;
    
    ImageView imageView;  
    ImageView secondImageView;
    
    MediaAttachClickListener(MediaPreviewFragment owner, ImageView imageView, ImageView secondImageView) {
        this.owner = owner;
        this.imageView = imageView;
        this.secondImageView = secondImageView;
    }

    @Override
    public void onClick(View view) {
        View root = owner.getView();
        
        if (view != null) {
            // The video views are made visible and the file layout and both image views are hidden
            // before playVideo, so only the video remains on screen.
            owner.videoView.setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_video).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_file).setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.GONE);
            owner.playVideo();
        }
    }
}
