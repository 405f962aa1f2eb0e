package com.meldevo.portal.android.views;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay holding a list of marked items. The focused item is drawn with the focus marker,
 * the others with the default marker.
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private final Drawable defaultMarker;
	private final Drawable focusMarker;

	public MapItemizedOverlay(Drawable defaultMarker, Drawable focusMarker)
	{
		super(boundCenterBottom(defaultMarker));
		this.defaultMarker = defaultMarker;
		this.focusMarker = boundCenterBottom(focusMarker);
		populate();
	}

	public void addItem(OverlayItem item)
	{
		item.setMarker(defaultMarker);
		items.add(item);
		populate();
	}

	public void clear()
	{
		items.clear();
		populate();
	}

	@Override
	public void setFocus(OverlayItem item)
	{
		OverlayItem old = getFocus();
		if (old != null && old != item)
			old.setMarker(defaultMarker);
		if (item != null)
			item.setMarker(focusMarker);
		super.setFocus(item);
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return items.get(i);
	}

	@Override
	public int size()
	{
		return items.size();
	}
}
