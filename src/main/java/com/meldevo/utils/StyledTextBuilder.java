/*
 * A SpannableStringBuilder that appends text with color, alpha, size or typeface style already
 * attached. Each append method notes the current length, appends, and spans exactly the new
 * characters with SPAN_EXCLUSIVE_EXCLUSIVE, so text added later does not take on the style. Two
 * static helpers instead style the first occurrence of a substring, either drawing an image in its
 * place or making it bold.
 */
package com.meldevo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

public class StyledTextBuilder extends SpannableStringBuilder {

    public void appendColored(Context context, String text, int colorResId) {
        // Start and end are taken before the append so the span covers only the new text;
        // appending "abc" to a builder of length 5 spans 5 to 8.
        int start = length();
        int end = start + text.length();

        append(text);

        setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

	public void appendColoredWithAlpha(Context context, String text, int colorResId, float alpha) {
		appendTranslucent(context, text, context.getResources().getColor(colorResId), alpha);
	}

    /**
     * Alpha scales the color's existing alpha rather than replacing it.
     */
    public void appendTranslucent(Context context, String text, int color, float alpha) {
        int start = length();
        int end = start + text.length();

        append(text);

        int colorWithAlpha = withAlpha(color, alpha);
        setSpan(new ForegroundColorSpan(colorWithAlpha),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void appendColorValue(Context context, String text, int color) {
        int start = length();
        int end = start + text.length();

        append(text);

        setSpan(new ForegroundColorSpan(color),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int withAlpha(int color, float alpha) {
        // Example: an opaque color with alpha 0.5 gets round(255 * 0.5) = 128, and a color already
        // at 128 ends at 64.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    public void appendColoredSized(Context context, String text, int colorResId, int size) {
        int start = length();
        int end = start + text.length();

        append(text);

        setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)),
        			start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The true flag makes size a dp value rather than raw pixels.
        setSpan(new AbsoluteSizeSpan(size, true), start, end,
        			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void appendStyle(Context context, String text, int style) {
		int start = length();
		int end = start + text.length();

		append(text);

		// style takes Typeface style constants such as Typeface.BOLD or Typeface.ITALIC.
		setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	public static StyledTextBuilder withImage(Context context, String actionWithImage, String target, int replacementIconResId) {
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.append(actionWithImage);

        // Only the first occurrence of target is drawn as the image; "Tap * to send" with target
        // "*" spans 4 to 5, and with no match the text is returned unstyled.
        int index = actionWithImage.indexOf(target);
        if (index > -1) {
        	builder.setSpan(new ImageSpan(context, replacementIconResId, ImageSpan.ALIGN_BOTTOM),
        			index, (index + target.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
	}

	public static void boldText(StyledTextBuilder text, String boldText) {
		try {
			String str = text.toString();
			// Only the first occurrence is bolded; a missing substring gives -1 and no span, and a
			// null boldText throws inside the try and is printed.
			int start = str.indexOf(boldText);
			int end = start + boldText.length();
			if (start > -1 && end <= text.length()) {
				text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
