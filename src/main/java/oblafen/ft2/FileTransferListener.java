package oblafen.ft2;

/**
 * Events of the file transfer service, each naming its transfer by id.
 */
public interface FileTransferListener
{
    void onIncomingFileTransfer(String ftId);

    void onFileTransferStateChanged(String ftId);

    /**
     * progress runs from 0 to 1.
     */
    void onFileTransferProgress(String ftId, double progress);

    void onFileTransferComplete(String ftId, boolean success, int code);

    void onFileTransferFailed(String ftId);

    void onLocationShareReceived(LocationShareInfo info);

    void onLocationPullReceived(String fromUri, String toUri);
}
