/*
 * Supplies the rows of a ListPreferenceCustomised dialog from the preference's entries. Each row's
 * view comes from the preference's callBack, and a row click is passed back to the preference as a
 * selection by index.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class ListPreferenceCustomised$AdapterCustomised extends BaseAdapter
{
	final ListPreferenceCustomised preference;
	
	ListPreferenceCustomised$AdapterCustomised(ListPreferenceCustomised preference)
	{
		super();
		this.preference = preference;
	}
	
	@Override
	public int getCount()
	{
		return this.preference.getEntries().length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return this.preference.getEntries()[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is checked when its entry value's string equals the preference's current value. A
		// null current value checks no row.
		boolean checked = this.preference.getEntryValues()[position].toString().equals(this.preference.getValue());
		
		// convertView is ignored, so every call builds a new row through the callback. The
		// callback must be set before the list is shown.
		View view = this.preference.callBack.buildRow(position, this.preference.getEntries()[position], this.preference.getEntryValues()[position], checked);
		
		// A tap on the row selects its index through selectItemOf, which stores the index, reports
		// a positive click and dismisses the dialog.
		view.setOnClickListener(new RowClickListener(this, position));
		
		view.setBackgroundResource(android.R.drawable.list_selector_background);
		
		return view;
	}
	
	static class RowClickListener implements View.OnClickListener
	{
		final ListPreferenceCustomised$AdapterCustomised adapter;
		final int position;
		private final int rowIndex;
	
		RowClickListener(ListPreferenceCustomised$AdapterCustomised adapter, int position)
		{
			this.adapter = adapter;
			this.position = position;
			this.rowIndex = this.position;
		}
	
		@Override
		public void onClick(View view)
		{
			ListPreferenceCustomised.selectItemOf(this.adapter.preference, this.rowIndex);
		}
	}
}
