package com.meldevo.portal.android.views;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

/**
 * Cycles a TextView through a series of texts, e.g. '.', '..', '...'.
 * Use 'start()' and 'stop()' to start and stop changing the text.
 * TextView must be visible for the text to be changed.
 */
public class TextAnimator extends SafeRunnable {
	private final Handler	handler;
	private final TextView textView;
	private final String[]	texts;
	private int				index;
	private boolean			running;

	public TextAnimator(Handler h, TextView tv, String[] values) {
		handler = h;
		textView = tv;
		texts = values;
	}

	/**
	 * Shows the current text and, while running, schedules the next one 500 ms later, wrapping to
	 * the first. A hidden view stops the cycle until start() is called again. texts must not be
	 * empty.
	 */
	@Override
	public void doRun() {
		if (textView.getVisibility() != View.VISIBLE) {
			index = 0;
			running = false;
		} else {
			String s = texts[index];

			textView.setText(s);
			textView.invalidate();

			if (running) {
				index++;
				if (index >= texts.length) {
					index = 0;
				}
				handler.postDelayed(this, 500);
			}
		}
	}

	public void start() {
		running = true;
		index = 0;
		handler.post(this);
	}

	public void stop() {
		index = 0;
		running = false;
		// Drops any pending run, so the text stops changing at once.
		handler.removeCallbacks(this);
	}
}
