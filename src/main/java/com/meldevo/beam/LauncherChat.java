package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.android.OblafenActivity;

/*
 *  Opens the history tab of the home pager and finishes
 */

public class LauncherChat extends OblafenActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_HISTORY);
		// Finishes at once so this launcher never stays on the stack over the pager.
		finish();
	}
}
