package com.meldevo.oblafen.media;

import com.meldevo.utils.Log;

import oblafen.callsetup.RecordingListener;
import oblafen.callsetup.VideoRecorder;

/**
 * VideoRecorderImpl allows video recording from the platform camera
 */
public class VideoRecorderImpl implements VideoRecorder{

  /**
   * Every recording passes this fixed 8000 Hz rate to the native layer.
   */
  private static final int AUDIO_SAMPLE_RATE = 8000;

  
  
  private RecordingListener listener;
  /**
   * Holds a native-side handle. Java code never reads or writes it.
   */
  private long peer; // filled in by native methods

  static {
    // Runs once when the class loads, before any instance exists.
    nativeInit();
  }

  // Constructor -
  // Do not create directly, instead call MediaServiceImpl.getNewVideoRecorder() to get a new instance.
  /**
   * VideoRecording constructor.
   */
  public VideoRecorderImpl() {
  }

  // VideoRecorder interface

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoRecorder#isRecording()
   */
  @Override
  public boolean isRecording(){
    Log.logDebug("VideoRecorderImpl: isRecording called");
    boolean flg =  nativeIsRecording();
    Log.logDebug("VideoRecorderImpl: isRecording=", flg);
    return flg;
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoRecorder#startRecording(java.lang.String, java.lang.String, int, int)
   */
  @Override
  public void startRecording(String fileName, String tmpfolder, int width, int height){
    Log.logDebug("VideoRecorderImpl: startRecording: filepath=", fileName, " tmpFolder : ", tmpfolder, ", sampleRate=", AUDIO_SAMPLE_RATE);
    // A native object is created on each start. It is deleted by close() or after the recorded
    // callback.
    nativeNew();
    nativeStartRecording(fileName, tmpfolder, width, height, AUDIO_SAMPLE_RATE);
    Log.logDebug("VideoRecorderImpl: startRecording: end");
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoRecorder#stopRecording()
   */
  @Override
  public void stopRecording(){
    Log.logDebug("VideoRecorderImpl: stopRecording");
    nativeStopRecording();
    Log.logDebug("VideoRecorderImpl: stopRecording end");
  }

  /* (non-Javadoc)
   * @see oblafen.callsetup.VideoRecorder#setListener(oblafen.callsetup.RecordingListener)
   */
  @Override
  public void setListener(RecordingListener listener){
    this.listener = listener;
  }

  /*  (non-Javadoc)
   * @see oblafen.callsetup.VideoRecorder#close()
   */
  @Override
  public void close(){
  Log.logDebug("VideoRecorderImpl: close");
    // The listener is cleared before the native close, so a completion callback arriving
    // afterwards is not forwarded.
    this.listener = null;
    nativeClose();
    nativeDelete();
    Log.logDebug("VideoRecorderImpl: close end");
  }

  @Override
  public void setRotationAngle(int rotationAngle) {
    // rotationAngle is only logged. The native layer always receives 90 degrees with frontCam
    // false.
    Log.logDebug("VideoRecorderImpl: setRotationAngle: rotationAngle=", rotationAngle, ", hackedRotationAngle=", 90);
    nativeSetVideoOrientation(90, false);
  }

  // Native methods

  private static native boolean nativeInit();
  private native boolean nativeIsRecording();
  private native void nativeDelete();
  private native void nativeClose();
  private native void nativeNew();
  private native void nativeStartRecording(String fileName, String tmpfolder, int width, int height, int sampleRate);
  private native void nativeStopRecording();
  private native void nativeSetVideoOrientation(int degrees, boolean frontCam);

  // Native callback methods

  private void onVideoRecorded(boolean complete, int result) {
    // Listener and logging exceptions are caught here, so the nativeDelete below always runs after
    // the callback.
    try {
      Log.logDebug("VideoRecorderImpl: onVideoRecorded: isSuccessful=", complete, ", errorCode=", result);
      if (listener != null) {
          try {
            listener.onVideoRecordingComplete(complete, result);
          } catch (Throwable e) {
            e.printStackTrace();
          }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    // after callback from native, it is ok to call nativeDelete to finish cleanup
    nativeDelete();
  }
}
