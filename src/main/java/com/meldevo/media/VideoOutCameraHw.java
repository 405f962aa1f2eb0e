package com.meldevo.media;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Shows the remote video through the hardware decoder: the decoder renders straight onto the
 * attached surface, so no frames pass through Java.
 */
public class VideoOutCameraHw implements VideoOutRender, VideoDecoderListener {
    private boolean videoReady;
    private int phoneAngle;

    @Override
    public void attachSurface(Object surface) {
        Surface target = surface instanceof SurfaceHolder ? ((SurfaceHolder) surface).getSurface()
                : surface instanceof Surface ? (Surface) surface : null;
        if (target != null) {
            VideoDecoder.getOrCreateNewInstance().setSurface(target, this);
        }
    }

    @Override
    public void detachSurface() {
        VideoDecoder.release();
        videoReady = false;
    }

    @Override
    public boolean isVideoReady() {
        return videoReady;
    }

    @Override
    public void onVideoPlaybackReady() {
        videoReady = true;
    }

    @Override
    public void onPhoneOrientationChanged(int degrees) {
        phoneAngle = degrees;
    }

    public int getPhoneAngle() {
        return phoneAngle;
    }

    @Override
    public void release() {
        detachSurface();
    }
}
