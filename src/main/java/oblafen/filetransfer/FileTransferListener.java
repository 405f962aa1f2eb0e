package oblafen.filetransfer;

/**
 * Observer for the state and progress of a file transfer
 */
public interface FileTransferListener {

	public void onFileTransferStateChanged(int state);

	/**
	 * bytes is the amount transferred so far, out of size.
	 */
	public void onFileTransferProgress(long bytes, long size);
	
	public void onFileTransferTerminated(boolean successful, int code, String reason);

}
