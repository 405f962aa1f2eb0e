/*
 * Plain holder for one piece of text and its styling; TextSegmentBuilder treats a negative alpha
 * as no alpha and a negative colorResId as a cue to use color.
 */
package com.meldevo.utils;

public final class TextSegment {
	
	public int order;
	public String text;
	public float alpha = -1;
	public int colorResId = -1;
	public int color = -1;
}
