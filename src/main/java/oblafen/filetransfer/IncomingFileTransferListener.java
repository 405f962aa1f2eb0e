package oblafen.filetransfer;

/**
 * Observer for incoming file transfers
 */
public interface IncomingFileTransferListener {
	
	/**
	 * Called with the new session, which can then be accepted or rejected.
	 */
	public void onIncomingFileTransfer(FileTransferSession session);

}
