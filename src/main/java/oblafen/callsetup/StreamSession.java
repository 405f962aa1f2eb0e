package oblafen.callsetup;

/** Interface to handle a media stream. */
public interface StreamSession
  {
  /** Stops and releases stream. */
  void close();
  /** Starts playing on specified videoOutput. */
  void play(VideoOutput videoOut, boolean backCamera, boolean silentMode);
  /** Starts publishing. */
  void publish(OrientationListener videoRecorder, boolean silentMode);
  /** Sets listener for this session. */
  void setListener(StreamListener listener);
  }
