package oblafen.callsetup;

import java.io.IOException;

import oblafen.OblafenSession;

/** Interface to handle video capture. */
public interface VideoDevice extends OblafenSession
  {
  /** Compresses a frame. */
  byte[] compressFrame(byte[] frame, int width, int height, String mime) throws IOException;
  /** Creates a new OrientationListener for the back or front camera. */
  OrientationListener createVideoInCamera(boolean backCamera);
  /** Returns a new VideoOutput for the back or front camera. */
  VideoOutput createVideoOutCamera(boolean backCamera);
  /** Creates a new VideoRecorder. */
  VideoRecorder getNewVideoRecorder();
  /** Gets the recommended video resolution. */
  String getRecommendedVideoResolution();
  /** Returns true if a USB (non-mobile) camera is connected. */
  boolean isUSBCameraAvailable();
  /** Sets the video input resolution. */
  void setVideoInResolution(int width, int height);
  /** Stops the USB camera preview. */
  void stopUSBCameraPreview();
  }
