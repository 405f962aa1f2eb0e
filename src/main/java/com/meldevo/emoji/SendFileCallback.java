package com.meldevo.emoji;

/**
 * Callback to notify when {@link SendFileProcedure} is complete.
 */
public interface SendFileCallback {

	/**
	 * Called when the procedure is complete and the file is ready to be sent.
	 * @param procedure the completed procedure
	 */
	public void onReadyToSend(SendFileProcedure procedure);
	/**
	 * Called when the user cancels and also after any error dialog closes.
	 */
	public void onCancelled();
	
}
