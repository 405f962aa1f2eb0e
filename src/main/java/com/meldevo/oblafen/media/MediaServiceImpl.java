/*
 * Hands the client video input and output objects, still-frame compression, native USB camera
 * preview and a recommended capture resolution. The preferred input size and the bitmap filtering
 * flag are only read when the create methods build new objects, so the setters must run first to
 * take effect. The USB preview's VideoOut is kept in a field that both USB getters return. Its
 * lifecycle hooks are empty.
 */
package com.meldevo.oblafen.media;

import android.graphics.Bitmap;
import android.view.Surface;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.RTMPConnection;
import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoOut;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraHw;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.StreamSession;
import oblafen.callsetup.VideoDevice;
import oblafen.callsetup.VideoOutput;
import oblafen.callsetup.VideoRecorder;
import oblafen.device.DeviceQuirks;

/**
 * MediaServiceImpl provides client access to video capture devices and video capture settings.
 */
public class MediaServiceImpl extends InternalService implements VideoDevice {
  /**
   * The default 176x144 is replaced by setVideoInResolution. Camera inputs created earlier keep
   * the size they were given.
   */
  private int videoInWidth = 176;
  private int videoInHeight = 144;
  /**
   * Applied at creation, and only to the type 0 and type 1 outputs.
   */
  private boolean enableBitmapFiltering;
  /**
   * Stays null until startUSBCameraPreview runs.
   */
  private VideoOut usbCameraVideoOut;

  /**
   * Constructor
   * @param oblafenClient parent OblafenClientImpl
   */
  public MediaServiceImpl(OblafenClientImpl oblafenClient) {
    super(oblafenClient);
  }

  // Oblafen Service interface

  @Override
  public String getName() {
    return "media";
  }

  @Override
  public void onProvisioned() {
  }

  @Override
  public void onSignIn() {
  }

  @Override
  public void onSignOut() {
  }

  @Override
  public void terminate() {
  }

  /**
   * Open a new RTMP connection to the given URL.
   * @param rtmpUrl URL to connect to
   * @return the new connection
   */
  public StreamSession openRTMPConnection(String rtmpUrl) {
    RTMPConnection rtmpConn = new RTMPConnection();
    // connect is called before returning, so the caller receives a connection already started on
    // the URL.
    rtmpConn.connect(rtmpUrl);
    return rtmpConn;
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoDevice#createVideoInCamera(boolean)
   */
  @Override
  public synchronized OrientationListener createVideoInCamera(boolean reuse) {
    Log.logDebug("MediaServiceImpl: createVideoInCamera: reuseExisting=", reuse);
    VideoInCameraImpl videoIn = new VideoInCameraImpl();
    // With reuse true and an existing current VideoIn, frames go to that instance. Otherwise a
    // fresh VideoIn is made.
    VideoIn current = reuse ? VideoIn.getCurrentInstance() : null;
    if(current == null) {
      current = new VideoIn();
    }
    videoIn.setVideoFrameHandler(current);
    videoIn.setPreferredVideoSize(videoInWidth, videoInHeight);
    return videoIn;
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoDevice#createVideoOutCamera(boolean)
   */
  @Override
  public synchronized VideoOutput createVideoOutCamera(boolean reuse) {
    // The returned code selects the implementation: 0, 1, 2 or 3. Any other value throws
    // IllegalArgumentException.
    int videoOutType =
            CameraSwitcher.isUseOpenGLVideOut(reuse);
    Log.logDebug("MediaServiceImpl: createVideoOutCamera: videoOutType=" ,videoOutType);
    VideoOut videoOut;
    VideoOutput videoOutCamera;
    // Types 1, 2 and 0 each build a VideoOut whose frame handler is the output being returned.
    if(videoOutType == 1) {
      VideoOutCameraGLImpl videoOutCameraIml = new VideoOutCameraGLImpl();
      videoOutCamera = videoOutCameraIml;
      videoOut = new VideoOut();
      videoOut.setVideoFrameHandler(videoOutCameraIml);
      videoOutCameraIml.setBitmapFiltering(enableBitmapFiltering);        
    } else if (videoOutType == 2) {
      VideoOutCameraGL20Impl videoOutCameraIml = new VideoOutCameraGL20Impl();
      videoOutCamera = videoOutCameraIml;
      videoOut = new VideoOut();
      videoOut.setVideoFrameHandler(videoOutCameraIml);
    } else if (videoOutType == 3) {
      // Type 3 is built without a VideoOut or the filtering flag.
      videoOutCamera = new VideoOutCameraHw();
    } else if(videoOutType == 0) {
      VideoOutCameraImpl videoOutCameraIml = new VideoOutCameraImpl();
      videoOutCamera = videoOutCameraIml;
      videoOut = new VideoOut();
      videoOut.setVideoFrameHandler(videoOutCameraIml);
      videoOutCameraIml.setBitmapFiltering(enableBitmapFiltering);
    } else {
      throw new IllegalArgumentException("unexpected video out type");
    }
    return videoOutCamera;
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoDevice#compressFrame(byte[], int, int, java.lang.String)
   */
  @Override
  public byte[] compressFrame(byte[] rawFrame, int width, int height, String mimeType) {
    Log.logDebug("MediaServiceImpl: compressFrame: in length: ", rawFrame.length,
            ", size: ", width, "x", height);
    // The raw preview bytes become a Bitmap, which is compressed at quality 90 into a buffer sized
    // at 50000 bytes that grows as needed. PNG is lossless and ignores the quality value.
    Bitmap b = VideoIn.getBitmapFromPreview(rawFrame, width, height);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(50000);
    // Only "png", in any letter case, selects PNG. Any other string, including null, yields JPEG.
    if("png".equalsIgnoreCase(mimeType)) {
      b.compress(Bitmap.CompressFormat.PNG, 90, baos);
    } else {
      b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
    }
    byte[] result = baos.toByteArray();
    Log.logDebug("MediaServiceImpl: compressFrame: out length: ",result.length);
    return result;
  }

  /**
   * Set bitmap filtering for Bitmap-based video out formats.
   * @param enable whether or not to enable filtering
   */
  public void setVideoOutBitmapFiltering(boolean enable) {
    enableBitmapFiltering = enable;
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoDevice#setVideoInResolution(int, int)
   */
  @Override
  public void setVideoInResolution(int width, int height) {
    Log.logDebug("MediaServiceImpl: setVideoInResolution: ", width, "x", height);
    // Only later createVideoInCamera calls pick up the new size.
    videoInWidth = width;
    videoInHeight = height;
  }
  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoDevice#getNewVideoRecorder()
   */
  @Override
  public VideoRecorder getNewVideoRecorder() {
    return new VideoRecorderImpl();
  }

  @Override
  public boolean isUSBCameraAvailable() {
    final boolean ret = nativeIsUSBCameraAvailable();
    Log.logDebug("MediaServiceImpl: isUSBCameraAvailable: result=", ret);
    return ret;
  }

  public VideoOut getUSBCameraVideoOut() {
    return usbCameraVideoOut;
  }

  /**
   * Start capturing video from the first available USB camera device
   * @return always null; the capture output is available from getUSBCameraVideoOut()
   */
  public VideoOutput startUSBCameraPreview() {
    Log.logDebug("MediaServiceImpl: startUSBCameraPreview");
    // Each call replaces the previous VideoOut. The native side receives the object and its class,
    // and the method returns null.
    usbCameraVideoOut = new VideoOut(false);
    nativeStartUSBPreview(usbCameraVideoOut, VideoOut.class);
    return null;
  }

  public VideoOut getUSBCamVideoOut() {
    return usbCameraVideoOut;
  }

  @Override
  public void stopUSBCameraPreview() {
    Log.logDebug("MediaServiceImpl: stopUSBPreview");
    // The usbCameraVideoOut field is not cleared, so the getters still return the last preview's
    // object.
    nativeStopUSBPreview();
  }

  public void setVideoOutSurface(Surface surface) {
    Log.logDebug("MediaServiceImpl: setVideoOutSurface: surface=", surface);
    this.nativeSetVideoOutSurface(surface);
  }

  @Override
  public String getRecommendedVideoResolution() {
    // A configured default is used only if it contains an 'x' after the first character. For
    // example "1280x720" is taken, but "x720" falls back to 320x240.
    final int cores = oblafenClient.getCpuCount();
    final int family = oblafenClient.getCpuFamily();
    String recommendedResolution = "320x240";
    String defaultRes = oblafenClient.getConfig("Android.DefaultVideoResolution");
    if(defaultRes != null && defaultRes.indexOf("x") > 0) {
      recommendedResolution = defaultRes;
    }
    final String deviceSpecificRes = DeviceQuirks.getFloResolution();
    Log.log("MediaServiceImpl: getRecommendedVideoResolution: cores=", cores,
            ", family=", family, ", defaultRes=", defaultRes, ", deviceSpecificRes=", deviceSpecificRes);
    // A device quirk resolution overrides everything. Otherwise, for family 1, 4 or more cores
    // give 640x480, and 2 or 3 cores give 640x480 only when Android.AllowVgaOnDualCore is "1".
    // Anything else keeps the default.
    if(deviceSpecificRes != null) {
      recommendedResolution = deviceSpecificRes;
    } else if(family == 1) {
      if (cores >= 4) {
        recommendedResolution = "640x480";
      } else if (cores >= 2 && "1".equals(oblafenClient.getConfig("Android.AllowVgaOnDualCore"))) {
        recommendedResolution = "640x480";
      }
    }
    Log.logDebug("MediaServiceImpl: getRecommendedVideoResolution: recommendedResolution=", recommendedResolution);
    return recommendedResolution;
  }

  /**
   * These are implemented in native code through JNI.
   */
  private native boolean nativeIsUSBCameraAvailable();
  private native boolean nativeStartUSBPreview(Object videoOut, Class clazz);
  private native void nativeStopUSBPreview();
  private native void nativeSetVideoOutSurface(Surface surface);
}
