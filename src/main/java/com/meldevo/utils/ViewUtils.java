package com.meldevo.utils;

import android.content.Context;
import android.view.View;

/**
 * Small view helpers that accept a missing view (null), so a layout without that view is left
 * alone. The visibility and click helpers are StyleHelper's.
 */
public class ViewUtils {

	private static final float DISABLED_ALPHA = 0.4f;

	private ViewUtils() {
	}

	public static void setVisibilityChecked(View view, int visibility) {
		StyleHelper.setVisibilityChecked(view, visibility);
	}

	public static void setClickListenerChecked(View view, View.OnClickListener listener) {
		StyleHelper.setClickListenerChecked(view, listener);
	}

	/**
	 * Enables or disables the view and dims it while disabled.
	 */
	public static void setViewEnabledState(Context context, View view, boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
			view.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
		}
	}
}
