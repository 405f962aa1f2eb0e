// Stand-in for the old Google Maps add-on library (com.google.android.maps): something drawn
// over a MapView.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}
}
