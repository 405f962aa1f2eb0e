package com.meldevo.oblafen.media;

import android.media.MediaRecorder;

import com.meldevo.utils.Log;

/**
 * AudioRecorderUtils is a java implementation to for audio recording.
 */
public class AudioRecorderUtils implements MediaRecorder.OnErrorListener
{

  /**
   * Start a new audio recording.
   * @param filePath full pathname of the destination file
   * @param audioEncoder encoder coder to be used
   * @param outputFormat file format
   * @return handle for the new recorder, or null if error
   */
  public static Object startNewRecorder(String filePath, int audioEncoder, int outputFormat) {
    AudioRecorderUtils recorder = new AudioRecorderUtils();
    if (!recorder.startRecording(filePath, audioEncoder, outputFormat)) {
      return null;
    }
    
    return recorder;
  }
  
  /**
   * Stop the specified audio recording.
   * @param recorderHandle handle of the recorder to be stopped
   * @return true if the recording was successfuly complete
   */
  public static boolean stopRecorder(Object recorderHandle) {
    // A handle not produced by startNewRecorder, including null, yields false.
    if (recorderHandle instanceof AudioRecorderUtils) {
      return ((AudioRecorderUtils)recorderHandle).stopRecording();
    }
    return false;
  }
  
  /** Media recorder */
  private MediaRecorder recorder;
  
  /** Whether the onError member method has been called */
  private boolean isErrorInvoked;
  
  /**
   * Start a new recording
   * @param fileName filename to be used
   * @param audioEncoder encoder to be used
   * @param outputFormat file format
   * @return true if successfull
   */
  private boolean startRecording(String fileName, int audioEncoder, int outputFormat)
  {
    Log.logDebug("AudioRecorderUtils: startRecording: filepath=", fileName, ", audioCodec=", audioEncoder);
    try {
      recorder = new MediaRecorder();
      // The listener is registered before start, so an error raised during recording sets
      // isErrorInvoked, which stopRecording then reports as failure.
      recorder.setOnErrorListener(this);
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

      // Only AAC gets an explicit 16000 Hz sampling rate. Other encoders keep the recorder's
      // default.
      if (audioEncoder == MediaRecorder.AudioEncoder.AAC) {
        recorder.setAudioSamplingRate(16000);
      }
      // MediaRecorder requires this order: source, then output format, then encoder and file, then
      // prepare before start. Any other order throws IllegalStateException, which the catch turns
      // into false.
      recorder.setOutputFormat(outputFormat);
      recorder.setAudioEncoder(audioEncoder);
      recorder.setOutputFile(fileName);
      recorder.prepare();
      recorder.start();
      return true;
    }
    catch(Throwable th) {
      // Any failure during setup, such as a bad path or a missing permission, is reported as
      // false.
      th.printStackTrace();
      if (recorder != null) {
        recorder.release();
        recorder = null;
      }
    }
    return false;
  }
  
  /**
   * Stop the current recording.
   * @return true if successfull
   */
  private boolean stopRecording()
  {
    Log.logDebug("AudioRecorderUtils: stopRecording");
    try {
      // stop() throws when no valid data was captured. That case and a reported onError both
      // return false.
      recorder.stop();
      return !isErrorInvoked;
    }
    catch(Throwable th) {
      th.printStackTrace();
    }
    finally {
      // Release runs whether stop succeeded or not, and the field is cleared afterwards.
      recorder.release();
      recorder = null;
    }
    return false;
  }

  /**
   * MediaRecorder callback method.
   * @param mr unused
   * @param what unused
   * @param extra unused
   */
  @Override
  public void onError(MediaRecorder mr, int what, int extra) {
    isErrorInvoked = true;
  }
}
