package com.meldevo.beam.views;

/**
 * Receives the tab chosen in KeypadTab.
 */
public interface KeypadTab$CallBack
{
	public void onTabSelected(KeypadTab$KeypadBarType content);
}
