/*
 * A plain data holder for one media entry of a call, with public fields filled and read by other
 * classes and a toString for logging.
 */
package com.meldevo.beam.adapter.view;

import android.text.TextUtils;

public class EnrichedCallMediaItem {

	private static final String TAG = EnrichedCallMediaItem.class.getSimpleName();

	public long id;
	public long callId;
	public String name;
	public String[] paths;
	public int type;
	public int status;
	public int progress;
	public int error;

	@Override
	public String toString() {
		// paths are joined with ", ", so {"a.jpg", "b.jpg"} gives "paths = a.jpg, b.jpg"; a null
		// array prints as null rather than failing.
		return new StringBuilder().append("EnrichedCallMediaItem [id = ").append(id)
				.append(", callId = ").append(callId).append(", name = ").append(name)
				.append(", paths = ").append(paths == null ? null : TextUtils.join(", ", paths))
				.append(", type = ").append(type).append(", status = ").append(status)
				.append(", progress = ").append(progress).append(", error = ").append(error)
				.append("]").toString();
	}

}
