package oblafen.filetransfer;

import oblafen.OblafenException;
import oblafen.OblafenSession;

/**
 * The interface of the File Transfer service
 */
public interface FileTransferService extends OblafenSession {

	/**
	 * Sends a file
	 * 
	 * @param remoteUri the remote URI
	 * @param filepath the path to the file
	 * @return the new outgoing session
	 * @throws OblafenException if the service is not started
	 */
	public FileTransferSession sendFile(String remoteUri, String filepath, boolean isImageShare) throws OblafenException;
	
	/**
	 * Transfers still in progress.
	 */
	public FileTransferSession[] getOngoingFileTransferSessions();
	
	public void addListener(IncomingFileTransferListener listener);
	
	/**
	 * Looks up a session by the path of its file, not by session ID.
	 */
	public FileTransferSession getFileTransferSession(String filePath);
}
