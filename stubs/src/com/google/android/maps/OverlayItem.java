// Stand-in for the old Google Maps add-on library (com.google.android.maps): one marked point
// with a title and a snippet.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint()
	{
		return mPoint;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

	public void setMarker(Drawable marker)
	{
		this.marker = marker;
	}

	public Drawable getMarker(int stateBitset)
	{
		return marker;
	}
}
