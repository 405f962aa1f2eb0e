package oblafen.voicemail;

/**
 * Told when the upload or download of a video mail file ends.
 */
public interface Bubble
{
    /**
     * @param path the local file, or null when there is none
     */
    void onTransferComplete(String path);
}
