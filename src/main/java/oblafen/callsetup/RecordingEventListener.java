package oblafen.callsetup;

/**
 * The recording listener under the name the recorder screen implements.
 */
public interface RecordingEventListener extends RecordingListener
{
}
