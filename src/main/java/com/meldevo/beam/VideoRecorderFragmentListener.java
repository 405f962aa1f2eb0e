/*
 * Callbacks the recorder fragment uses to return its result or close.
 */
package com.meldevo.beam;

import android.content.Intent;

public interface VideoRecorderFragmentListener {

	public void setResultAndFinish(int result, Intent data);
	
	public void onClose();
	
}
