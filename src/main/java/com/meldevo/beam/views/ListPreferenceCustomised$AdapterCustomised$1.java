package com.meldevo.beam.views;

import android.view.View;

class ListPreferenceCustomised$AdapterCustomised$1 implements View.OnClickListener
{
	final ListPreferenceCustomised$AdapterCustomised adapter;
	final int position;
	private final int rowIndex;
	
	ListPreferenceCustomised$AdapterCustomised$1(ListPreferenceCustomised$AdapterCustomised adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
		this.rowIndex = this.position;
	}
	
	@Override
	public void onClick(View view)
	{
		// Rows carry their own listener, so a tap commits this row and closes the dialog even
		// though the list's click handler is bypassed.
		ListPreferenceCustomised.selectItemOf(this.adapter.preference, this.rowIndex);
	}
}
