package com.meldevo.portal.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText that shows and hides its soft keyboard on request, tells an
 * {@link OnKeyboardEventListener} when the keyboard opens or closes, and remembers the last
 * editor action so that an OnEditorActionListener can ask whether input was completed.
 */
public class CustomEditText extends EditText
{
	private OnKeyboardEventListener keyboardListener;
	private boolean keyboardShown;
	private int lastEditorAction = EditorInfo.IME_NULL;

	public CustomEditText(Context context)
	{
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardEventListener(OnKeyboardEventListener listener)
	{
		keyboardListener = listener;
	}

	public boolean isKeyboardShown()
	{
		return keyboardShown;
	}

	public void showKeyboard()
	{
		requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		setKeyboardShown(true);
	}

	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		setKeyboardShown(false);
	}

	/**
	 * @return true when the last editor action was "done" (or the enter key without an action)
	 */
	public boolean isInputComplete()
	{
		return lastEditorAction == EditorInfo.IME_ACTION_DONE
				|| lastEditorAction == EditorInfo.IME_NULL;
	}

	/**
	 * The Enter key ends the input: it counts as completed and the keyboard closes.
	 */
	public void onEnterKey()
	{
		lastEditorAction = EditorInfo.IME_NULL;
		hideKeyboard();
	}

	@Override
	public void onEditorAction(int actionCode)
	{
		lastEditorAction = actionCode;
		if (actionCode == EditorInfo.IME_ACTION_DONE)
			setKeyboardShown(false);
		super.onEditorAction(actionCode);
	}

	@Override
	public boolean performClick()
	{
		setKeyboardShown(true);
		return super.performClick();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// back while the keyboard is up closes it
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardShown)
			setKeyboardShown(false);
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_ENTER)
			lastEditorAction = EditorInfo.IME_NULL;
		return super.onKeyDown(keyCode, event);
	}

	private void setKeyboardShown(boolean shown)
	{
		if (keyboardShown == shown)
			return;
		keyboardShown = shown;
		if (keyboardListener != null)
			keyboardListener.onKeyboardChange(shown, 0);
	}
}
