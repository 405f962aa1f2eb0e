/*
 * Map overlay item whose only constructor passes a null point, title and snippet.
 */
package com.meldevo.beam.views;

import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem
{
	
	protected CustomOverlayItem()
	{
		super(null, null, null);
	}
}
