/*
 * Shows a toast using fields set before it runs. longDuration picks LENGTH_LONG over LENGTH_SHORT,
 * and centered moves the toast to the screen center.
 */
package com.meldevo.portal.controllers;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

final class ToastTask extends SafeRunnable {
	String text;
	boolean longDuration;
	boolean centered;
	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		final int duration = longDuration ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT;

		// TODO refactor. text exposed. Use toast not field
		final Toast toast = Toast.makeText(UIController.getAppContext(),
				text, duration);

		// Zero x and y offsets keep the toast exactly centered.
		if (centered) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();

	}

}
