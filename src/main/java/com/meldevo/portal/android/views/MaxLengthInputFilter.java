package com.meldevo.portal.android.views;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps the text within a maximum number of characters and tells its
 * listener whenever an edit had to be cut to fit.
 */
public class MaxLengthInputFilter implements InputFilter
{
	/**
	 * Told when typed or pasted text no longer fits the maximum length.
	 */
	public interface MaxLengthInputFilterListener
	{
		void onMaxLengthReached();
	}

	private final int maxLength;
	private final MaxLengthInputFilterListener listener;

	public MaxLengthInputFilter(int maxLength, MaxLengthInputFilterListener listener)
	{
		this.maxLength = maxLength;
		this.listener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		int keep = maxLength - (dest.length() - (dend - dstart));

		if (keep >= end - start)
			return null; // keep the whole edit

		if (listener != null)
			listener.onMaxLengthReached();

		if (keep <= 0)
			return "";

		keep += start;
		// do not split a surrogate pair
		if (Character.isHighSurrogate(source.charAt(keep - 1)))
		{
			--keep;
			if (keep == start)
				return "";
		}
		return source.subSequence(start, keep);
	}

	public int getMaxLength()
	{
		return maxLength;
	}
}
