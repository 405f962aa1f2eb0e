/*
 * Collects TextSegment pieces and joins them into one StyledTextBuilder. build sorts the list in
 * place with TextSegmentComparator. It then appends each segment's text, adding the separator
 * after every segment but the last, styled by the segment's color resource or raw color and its
 * optional alpha.
 */
package com.meldevo.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextSegmentBuilder {

    private final Context context;

	List segments;

	private String separator;

	public TextSegmentBuilder(Context context) {
		this.context = context;
        segments = new ArrayList();
	}
	
	public void addSegment(TextSegment segment) {
		segments.add(segment);
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public StyledTextBuilder build() {
		Collections.sort(segments, new TextSegmentComparator());
        StyledTextBuilder builder = new StyledTextBuilder();
		int counter = segments.size();
		for (TextSegment segment : (List<TextSegment>) segments) {
		    String text;
            counter--;
			// counter holds the number of segments still to come, so the separator goes only
			// between segments: "a", "b", "c" with ", " give "a, b, c". A null or empty separator
			// adds nothing.
			if (counter > 0 && !TextUtils.isEmpty(separator)) {
				text = segment.text + separator;
			} else {
				text = segment.text;
			}
			
			// A negative alpha picks the plain color path; a negative colorResId falls back to the
			// raw color field, whose default of -1 is opaque white.
			if (segment.alpha >= 0) {
				if (segment.colorResId >= 0) {
					builder.appendColoredWithAlpha(context, text, segment.colorResId, segment.alpha);
				} else {
	                builder.appendTranslucent(context, text, segment.color, segment.alpha);
				}
			} else {
				if (segment.colorResId >= 0) {
	                builder.appendColored(context, text, segment.colorResId);
				} else {
	                builder.appendColorValue(context, text, segment.color);
				}
			}
        }

        return builder;
	}
}
