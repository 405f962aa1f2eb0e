/*
 * Callback for index changes, confirmation and cancellation of a progress flow.
 */
package com.meldevo.beam;

public interface ProgressCallback {
	public void onIndexChanged(int index);
	public void onConfirmed(boolean confirmed);
	public void onCancelled();
}
