// Stand-in for the old Google Maps add-on library (com.google.android.maps): a map view with
// no tiles (no maps service here), that keeps its centre, zoom level and overlays and draws
// the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean builtInZoomControls;

	public MapView(Context context, String apiKey)
	{
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapController getController()
	{
		return controller;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on)
	{
		builtInZoomControls = on;
	}

	public GeoPoint getMapCenter()
	{
		return center;
	}

	public int getZoomLevel()
	{
		return zoomLevel;
	}

	int setZoomLevel(int level)
	{
		zoomLevel = Math.max(1, Math.min(21, level));
		invalidate();
		return zoomLevel;
	}

	void setMapCenter(GeoPoint point)
	{
		if (point != null)
			center = point;
		invalidate();
	}

	/**
	 * Web Mercator with 256-pixel tiles: the view's centre shows the map centre at the zoom
	 * level.
	 */
	public Projection getProjection()
	{
		return new Projection() {
			public GeoPoint fromPixels(int x, int y)
			{
				double worldSize = 256.0 * Math.pow(2, zoomLevel);
				double lat = center.getLatitudeE6() / 1E6;
				double lon = center.getLongitudeE6() / 1E6;
				double cx = (lon + 180.0) / 360.0 * worldSize;
				double sin = Math.sin(Math.toRadians(lat));
				double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
				double px = cx + x - getWidth() / 2.0;
				double py = cy + y - getHeight() / 2.0;
				double lonOut = px / worldSize * 360.0 - 180.0;
				double n = Math.PI - 2.0 * Math.PI * py / worldSize;
				double latOut = Math.toDegrees(Math.atan(Math.sinh(n)));
				return new GeoPoint((int) Math.round(latOut * 1E6), (int) Math.round(lonOut * 1E6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
	}
}
