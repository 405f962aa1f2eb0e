package com.meldevo.beam.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class ListPreferenceCustomised extends ListPreference
{	
	/**
	 * Builds the row of the list dialog for one entry: its title, its value and whether it is the
	 * selected one.
	 */
	public interface CallBack
	{
		View buildRow(int index, Object title, Object value, boolean checked);
	}

	/**
	 * Entries and callBack are read only when rows are built, so setCallBack may be called after
	 * construction.
	 */
	private final ListPreferenceCustomised$AdapterCustomised adapter = new ListPreferenceCustomised$AdapterCustomised(this);
	
	private int selectedIndex;
	CallBack callBack;
	
	//gives the dialog and row listeners access to selectItem
	static void selectItemOf(ListPreferenceCustomised preference, int selectedIndex)
	{
		preference.selectItem(selectedIndex);
	}
	
	public ListPreferenceCustomised(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ListPreferenceCustomised(Context context)
	{
		super(context);
	}
	
	public void setCallBack(CallBack callBack)
	{
		this.callBack = callBack;
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{	
		//if callBack != null the list content is built using the callBack
		if (callBack != null)
		{
			CharSequence[] entries = getEntries();
			CharSequence[] entryValues = getEntryValues();
			
			
			if (entries == null || entryValues == null)
			{
				throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
			}
			
			// findIndexOfValue returns -1 when the current value is not among entryValues, so no
			// row starts checked.
			selectedIndex = findIndexOfValue(getValue());
			
			builder.setSingleChoiceItems(adapter, selectedIndex, new DialogItemClickListener(this));
			
			// Removes the OK button. Tapping a row commits it immediately through selectItem.
			builder.setPositiveButton(null, null);
		}
		
		super.onPrepareDialogBuilder(builder);
	}
	
	//allows an item to be selected programmatically
	private void selectItem(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		// Marks the positive button as clicked, so the dismiss that follows reaches onDialogClosed
		// with positiveResult true.
		onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
		getDialog().dismiss();		
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		//if callBack != null the list content is built using the callBack
		if (callBack != null)
		{
			CharSequence[] entries = getEntries();
			CharSequence[] entryValues = getEntryValues();
			
			// An index of -1 skips the commit. A change listener can still veto the value.
			if (positiveResult && selectedIndex >= 0 && entryValues != null)
			{
				String value = entryValues[selectedIndex].toString();
				if (callChangeListener(value))
				{
					setValue(value);
				}
			}
		}
	}
	
	static class DialogItemClickListener implements DialogInterface.OnClickListener
	{
		final ListPreferenceCustomised preference;
	
		DialogItemClickListener(ListPreferenceCustomised preference)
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
}
