// Stand-in for the old Google Maps add-on library (com.google.android.maps): turns pixels of the
// map view into map points.
package com.google.android.maps;

public interface Projection
{
	GeoPoint fromPixels(int x, int y);
}
