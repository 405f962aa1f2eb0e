package oblafen.filetransfer;

/**
 * File transfer session interface
 */
public interface FileTransferSession {
	
	/**
	 * Returns the session ID
	 * 
	 * @return the ID
	 */
	public String getId();
	
	/**
	 * Returns true if the session is incoming
	 * 
	 * @return true or false
	 */
	public boolean isIncoming();
	
	/**
	 * Returns the remote URI
	 * 
	 * @return the URI
	 */
	public String getRemoteUri();
	
	/**
	 * Returns the remote display name
	 * 
	 * @return the display name
	 */
	public String getRemoteDisplayName();

	/**
	 * Returns the state of the file transfer session
	 */
	public int getState();

	/**
	 * Returns the name of the file to transfer
	 * 
	 * @return the name
	 */
	public String getFilename();

	/**
	 * Returns the path of the file to transfer
	 * 
	 * @return the path
	 */
	public String getFilepath();

	/**
	 * Returns the size of the file to transfer
	 * 
	 * @return the size (in bytes)
	 */
	public long getFilesize();

	/**
	 * Returns the total transferred file size
	 * 
	 * @return the size (in bytes)
	 */
	public long getTransferredSize();

	/**
	 * Accept the incoming file transfer session
	 */
	public void accept();

	/**
	 * Reject the incoming file transfer session
	 */
	public void reject();
	
	/**
	 * Leave the current file transfer session
	 */
	public void leave();

	/**
	 * Set the listener that will receive events during the session
	 * 
	 * @param listener the listener
	 */
	public void setFileTransferListener(FileTransferListener listener);

	/**
	 * Sets the path the received file is written to.
	 */
	public void setDestinationFile(String fileFath);	
	
	/**
	 * Tells whether the transfer ended successfully.
	 */
	public boolean isSuccessful();
	
	/**
	 * True for transfers sent with the isImageShare flag of sendFile.
	 */
	public boolean isImageShare();
}
