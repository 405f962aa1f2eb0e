package oblafen.ft2;

import oblafen.OblafenException;
import oblafen.OblafenSession;

/**
 * Interface to start and manage the transfer of file.
 * Sending or Receiving a file.
 */
public interface FileTransferService extends OblafenSession {

    /**
     * Check if Ft Http is available.
     *
     * @return True if supports, False otherwise.
     */
    boolean isFtHttpAvailable();

    /**
     * Accept a file transfer invitation.
     *
     * @param id       File trasnfer id.
     * @param savePath Local file path to save the file.
     */
    void acceptIncoming(String id, String savePath) throws OblafenException;

    /**
     * Reject a file transfer invitation.
     *
     * @param id Id of file transfer to reject.
     */
    void rejectIncoming(String id) throws OblafenException;

    /**
     * Cancel a ongoing file transer.
     *
     * @param id Id of the file transfer to cancel.
     */
    void cancel(String id);

    /**
     * Resume an aborted file transer.
     *
     * @param id Id of the file to resume.
     */
    void resumeFileTransfer(String id);

    /**
     * Add a new file to send.
     *
     * @param remoteUri Remote user uri.
     * @param filePath  Path of the file to send.
     * @param isImage   True if the file is an image.
     *
     * @return File transfer id.
     */
    String addFile(String remoteUri, String filePath, boolean isImage);

    /**
     * Add a file for group chat file transfer.
     *
     * @param groupUri Remote group uri of the group chat.
     * @param filePath Absolute path of the file.
     *
     * @return File transfer id.
     */
    String addFileToGroupChat(String groupUri, String filePath);

    /**
     * Add one or more files to send.
     *
     * @param filePaths Array of file paths.
     * @param fileTypes Array of file types.
     * @param userUri   Remote user uri.
     */
    void addMultiple(String[] filePaths, String[] fileTypes, String userUri) throws OblafenException;

    /**
     * Add a FileTransferListener to listen to the different files transfer
     * events.
     *
     * @param listener
     */
    void addListener(FileTransferListener listener);

    /**
     * Remove a FileTransferListener from the service's events notification.
     *
     * @param listener
     */
    void removeListener(FileTransferListener listener);

    /**
     * Get the list of ongoing file file transfer ids.
     */
    String[] getOngoingFileTransferList();

    /**
     * Get the file tranfser info of a file transfer id.
     *
     * @param id File transfer id.
     *
     * @return The information about the file transfer with the specified id.
     */
    FileTransferInfo getFileTransferInfo(String id);

    /**
     * The returned String ids identify the share or transfer that later calls act on.
     */
    void sendShareLocationToGroup(String groupUri, String place, double latitude, double longitude);


    String sendLocationPull(String remoteUri) throws OblafenException;

    String sendLocationShare(String remoteUri, String place, double latitude, double longitude) throws OblafenException;

    String sendLocationShareToChat(String remoteUri, String place, double latitude, double longitude) throws OblafenException;

    /**
     * Takes both the earlier share id and a new one, plus the position to answer with.
     */
    void      acceptLocationPull(String oldShareId,  String shareId, double currentLat, double currentLng);
    void      rejectLocationPull(String shareId);
    
    /**
     * Returns whether the named file can be stored for this remote user.
     */
    boolean   checkDiskSpace(String fileFullName, String remoteUri);
}
