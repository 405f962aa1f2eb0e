package com.meldevo.beam.views;

/**
 * Page navigation of the out-of-the-box pager, for its pages.
 */
public interface OutTheBoxViewPagerListener
{
	void nextPage();

	void previousPage();
}
