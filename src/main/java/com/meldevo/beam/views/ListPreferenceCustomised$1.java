package com.meldevo.beam.views;

import android.content.DialogInterface;

class ListPreferenceCustomised$1 implements DialogInterface.OnClickListener
{
	final ListPreferenceCustomised preference;
	
	ListPreferenceCustomised$1(ListPreferenceCustomised preference)
	{
		this.preference = preference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is the tapped row's position, and it is committed immediately.
		ListPreferenceCustomised.selectItemOf(this.preference, which);
	}
}
