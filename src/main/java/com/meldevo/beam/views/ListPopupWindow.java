/*
 * A PopupWindow whose content is the listpopup_window layout. Callers can set only the adapter and
 * item-click listener of its list.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meldevo.beam.R;

public class ListPopupWindow extends PopupWindow
{
	private ListView listView;
	public ListPopupWindow(Context context)
	{
		super(context);
		initView(context);
	}
		
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listpopup_window, null, false);
		setContentView(view);
		
		// The layout must contain a ListView with id android.R.id.list. Otherwise listView is null
		// and both setters below throw.
		listView = (ListView) getContentView().findViewById(android.R.id.list);
		
		// Focusable, so the popup can take focus and receive key input.
		setFocusable(true);
	}
	
	public void setListAdapter(ListAdapter listAdapter)
	{
		listView.setAdapter(listAdapter);
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener)
	{
		listView.setOnItemClickListener(listener);
	}
}
