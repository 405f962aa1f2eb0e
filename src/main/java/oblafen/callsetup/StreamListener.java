package oblafen.callsetup;

/** Listener of oblafen events. */
public interface StreamListener
  {
  /** Called when this stream failed playing. */
  void onPlaybackFailed(StreamSession stream, int code);
  /** Called when this stream started playing. */
  void onPlaybackStarted(StreamSession stream);
  /** Called when this stream stopped playing. */
  void onPlaybackStopped(StreamSession stream);
  /** Called when this stream failed publishing. */
  void onPublishFailed(StreamSession stream);
  /** Called when this stream started publishing. */
  void onPublishStarted(StreamSession stream);
  /** Called when watcherCount changed. */
  void onWatcherCount(StreamSession stream, int count);
  }
