// Stand-in for the old Google Maps add-on library (com.google.android.maps): moves and zooms
// its MapView.
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel)
	{
		return mapView.setZoomLevel(zoomLevel);
	}

	public void animateTo(GeoPoint point)
	{
		setCenter(point);
	}

	public void setCenter(GeoPoint point)
	{
		mapView.setMapCenter(point);
	}
}
