/*
 * Builds a call detail row by inflating enriched_call_detail_row and adding it as this
 * FrameLayout's child; title, subtitle and picture are looked up once and left public for callers
 * to fill.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;

public class EnrichedCallDetailRowView extends FrameLayout{

	public TextView title;
	public TextView subtitle;
	public ImageView picture;

	public EnrichedCallDetailRowView(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own layout params are dropped and addView
		// gives it default frame params.
		final View view = li.inflate(R.layout.enriched_call_detail_row, null);

		subtitle = (TextView) view.findViewById(R.id.sub_title);
		title = (TextView) view.findViewById(R.id.title);
		picture = (ImageView) view.findViewById(R.id.picture);

		addView(view);
	}

}
