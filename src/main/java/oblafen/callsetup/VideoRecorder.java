package oblafen.callsetup;

/**
 * Records the camera to a file. The end of a recording goes to the RecordingListener.
 */
public interface VideoRecorder
{
    void setListener(RecordingListener listener);

    void setRotationAngle(int rotationAngle);

    void startRecording(String fileName, String tmpFolder, int width, int height);

    void stopRecording();

    boolean isRecording();

    void close();
}
