/*
 * Provides a video device whose only working feature is frame compression. Camera, recorder and
 * USB preview methods return null or false, and opening an RTMP connection always yields a new
 * MediaRTMPConnectionStub. It reports name "media" and state 4.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import com.meldevo.media.VideoIn;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.StreamSession;
import oblafen.callsetup.VideoDevice;
import oblafen.callsetup.VideoOutput;
import oblafen.callsetup.VideoRecorder;

// <debug>
public class MediaServiceStub
        implements VideoDevice {

    public MediaServiceStub() {
    }

    public byte[] compressFrame(byte frame[], int width, int height, String destinationFormat) {
        // Turns a raw preview frame into a Bitmap through VideoIn, then encodes it at quality 90.
        // It uses PNG when destinationFormat equals "png" ignoring case, and JPEG for any other
        // value, including null.
        Log.logDebug("MediaServiceImpl: compressFrame: in length: ", frame.length, ", size: ", width, "x", height);
        Bitmap bitmap = VideoIn.getBitmapFromPreview(frame, width, height);
        // 50000 is only the initial capacity; the stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(50000);
        if ("png".equalsIgnoreCase(destinationFormat)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, baos);
        } else {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, baos);
        }
        Log.logDebug("MediaServiceImpl: compressFrame: out length: ", baos.toByteArray().length);
        // Each toByteArray call returns a new copy, so the logged length matches the returned
        // array.
        return baos.toByteArray();
    }

    public OrientationListener createVideoInCamera(boolean frontCamera) {
        return null;
    }

    public VideoOutput createVideoOutCamera(boolean frontCamera) {
        return null;
    }

    public StreamSession openRTMPConnection(String rtmpUrl) {
        // The URL is ignored.
        return new MediaRTMPConnectionStub();
    }

    public String getName() {
        return "media";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
    }

    public void setVideoInResolution(int width, int height) {

    }

    public void setVideoOutBitmapFiltering(boolean enable) {
    }

    public VideoRecorder getNewVideoRecorder() {
        return null;
    }

    @Override
    public boolean isUSBCameraAvailable() {
        return false;
    }

    public VideoOutput startUSBCameraPreview() {
        return null;
    }

    @Override
    public void stopUSBCameraPreview() {
    }

    public String getRecommendedVideoResolution() {
        return null;
    }

}
// </debug>
