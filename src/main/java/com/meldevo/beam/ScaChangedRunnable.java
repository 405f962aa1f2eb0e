/*
 * Maps the shared call appearance's lines onto dialer tabs. With no appearance or no lines, every
 * tab's line is cleared. Otherwise a line already on a tab is updated there, and a new line goes
 * to the first tab from index 1 up that has no line, after which the activity checks its current
 * tab.
 */
package com.meldevo.beam;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ScaChangedRunnable extends SafeRunnable{
	final DialerActivity activity;
	final ISharedCallAppearance appearance;
	ScaChangedRunnable(DialerActivity activity, ISharedCallAppearance appearance){
		this.activity = activity;
		this.appearance = appearance;
	}
	@Override
	public void doRun() {
		if (appearance == null || appearance.lines == null || appearance.lines.length <= 0) {
			for (int i = 0; i < DialerActivity.tabCount; i++) {
				activity.dialerTabFragment.setBroadworksLine (i, (IBroadworksLine) null);
			}
		} else {
			Log.log ("DialerActivity: onScaChanged: iSharedCallAppearance.lines = ", (appearance.lines != null) ? appearance.lines.length : null,
					" sca.defaultLine =", appearance.defaultLine);
			// the search for a free tab continues from the last assigned one
			int index = 1;
			// Example with three tabs and two new lines: the first goes to tab 1; for the second
			// the search resumes at 1, finds it taken, and assigns tab 2.
			for (IBroadworksLine line : appearance.lines) {
				int tabUsingLineIndex = activity.dialerTabFragment.getTabUsingLineIndex (line.lineIndex);
				Log.log ("DialerActivity: onScaChanged: line.lineIndex = ", line.lineIndex, ", tabUsingLineIndex=", tabUsingLineIndex);
				Log.log ("DialerActivity: onScaChanged: line.appearanceState = ", line.appearanceState);
				Log.log ("DialerActivity: onScaChanged: line.uri = ", line.uri);
				if (tabUsingLineIndex > -1) {
					activity.dialerTabFragment.setBroadworksLine (tabUsingLineIndex, line);
				} else {
					// Tab 0 is never searched here; once index reaches tabCount, any remaining new
					// lines get no tab.
					while (index < DialerActivity.tabCount) {
						if (!activity.dialerTabFragment.hasBroadworksLine (index)) {
							Log.log ("DialerActivity: onScaChanged: index = ", index);
							activity.dialerTabFragment.setBroadworksLine (index, line);
							activity.checkCurrentTabNotBroadworksLine ();
							break;
						}
						index++;
					}
				}
			}
		}
	}
}
