// Stand-in for the old Google Maps add-on library (com.google.android.maps): an overlay of
// marked items, one of which may have the focus.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items anew through createItem/size. */
	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
		if (focus != null && !items.contains(focus))
			focus = null;
	}

	public Item getItem(int position)
	{
		return items.get(position);
	}

	public void setFocus(Item item)
	{
		focus = item;
	}

	public Item getFocus()
	{
		return focus;
	}

	public Drawable getDefaultMarker()
	{
		return defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable balloon)
	{
		if (balloon != null)
		{
			int w = balloon.getIntrinsicWidth();
			int h = balloon.getIntrinsicHeight();
			balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return balloon;
	}
}
