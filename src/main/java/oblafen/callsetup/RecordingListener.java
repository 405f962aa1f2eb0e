package oblafen.callsetup;

/**
 * Told when a video recording ends.
 */
public interface RecordingListener
{
    /**
     * @param success whether the file was written
     * @param result  the recorder's result code
     */
    void onVideoRecordingComplete(boolean success, int result);
}
