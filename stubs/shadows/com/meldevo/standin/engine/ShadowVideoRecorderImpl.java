// Stand-in for libBeamMeTo's video recorder behind com.meldevo.oblafen.media.VideoRecorderImpl's
// native methods (see ImsEngine): with no camera frames to encode, a recording writes an empty
// MP4 container header to the file and reports it complete when stopped.
package com.meldevo.standin.engine;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.media.VideoRecorderImpl", isInAndroidSdk = false)
public class ShadowVideoRecorderImpl {

    @RealObject
    Object real;

    private String fileName;
    private boolean recording;
    private int orientation;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew() {
    }

    @Implementation
    protected void nativeDelete() {
        recording = false;
    }

    @Implementation
    protected void nativeClose() {
        recording = false;
    }

    @Implementation
    protected boolean nativeIsRecording() {
        return recording;
    }

    @Implementation
    protected void nativeStartRecording(String fileName, String tmpfolder, int width, int height, int sampleRate) {
        // The app names the file and the folder it goes in.
        this.fileName = tmpfolder == null || new java.io.File(fileName).isAbsolute() ? fileName
                : new java.io.File(tmpfolder, fileName).getPath();
        this.recording = true;
    }

    @Implementation
    protected void nativeStopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        boolean ok;
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            // ftyp box: size 20, "ftyp", brand "isom", version 0, compatible brand "isom"
            out.write(new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0, 'i', 's', 'o', 'm' });
            ok = true;
        } catch (IOException e) {
            ok = false;
        }
        final boolean complete = ok;
        ImsEngine.get().post(() -> ImsEngine.invoke(real, "onVideoRecorded", complete, complete ? 0 : -1));
    }

    @Implementation
    protected void nativeSetVideoOrientation(int degrees, boolean frontCam) {
        orientation = degrees;
    }
}
