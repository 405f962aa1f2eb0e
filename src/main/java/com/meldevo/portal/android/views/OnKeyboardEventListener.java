package com.meldevo.portal.android.views;

/**
 * Told when the soft keyboard of an edit field opens or closes.
 */
public interface OnKeyboardEventListener
{
	/**
	 * @param isOpen true when the keyboard is shown
	 * @param keyboardHeight height of the keyboard in pixels, 0 when not known
	 */
	void onKeyboardChange(boolean isOpen, int keyboardHeight);
}
