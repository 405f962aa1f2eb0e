/*
 * Lists the user's phone lines and lets the user add or remove them, or, in picker mode, choose
 * the line a call is transferred to. Loading, adding and removing run as tasks on ThreadManager.
 * Their results come back through updateList, onAddNewLineResult and onRemoveLineResult. Each of
 * these drops the result if the activity is finishing and otherwise posts the UI work to uiHandler
 * on the main looper. The list reloads on every resume.
 */
package com.meldevo.beam;

import android.os.Handler;
import android.os.Looper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;

public class PhoneLinesManagementActivity extends OblafenListActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Bound to the main looper so that results coming from background tasks can touch views.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * True only when the activity was started through startPicker or startPickerFromFragment,
	 * which set EXTRA_IS_PICKER.
	 */
	private boolean isPicker;
	
	PhoneLineAdapter adapter;

	ProgressDialog progressDialog;
	
	private static Intent pickerIntent(Activity activity)
	{
		return new Intent(activity, PhoneLinesManagementActivity.class).putExtra("EXTRA_IS_PICKER", true);
	}
	
	public static void startPicker(Activity activity)
	{
		// Request code 9903 identifies the picker result. The caller's onActivityResult gets
		// RESULT_OK with EXTRA_SELECTED_LINE_URI when a line is chosen, or RESULT_CANCELED if the
		// picker is closed without a choice.
		activity.startActivityForResult(pickerIntent(activity), 9903);
		
		// Slides the picker up while the calling screen stays still. It must come right after the
		// start call to apply to this transition.
		activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
	}
	
	public static void startPickerFromFragment(Fragment fragment)
	{
		Activity activity = fragment.getActivity();
		
		if (activity != null)
		{
			// Started through the fragment so that the result reaches the fragment's
			// onActivityResult. A fragment with no activity starts nothing.
			fragment.startActivityForResult(pickerIntent(activity), 9903);
			
			activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
		}
	}
	
	public static void start(Context context)
	{
		context.startActivity(new Intent(context, PhoneLinesManagementActivity.class));
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phone_lines_management);
		
		isPicker = getIntent().getBooleanExtra("EXTRA_IS_PICKER", false);
		
		// picker mode: no adding of lines, texts describe the selection
		if (isPicker)
		{
			// Picker mode hides adding, since a pick only selects among existing lines.
			findViewById(R.id.phonelines_add_line_btn).setVisibility(View.GONE);

			((TextView) findViewById(R.id.phone_lines_management_description)).setText("Select one of the line to which the call will be transfered.");
			
			((TextView) findViewById(R.id.top_bar_title_sub)).setText("Select a phone line");
		}
		
		findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
		
		findViewById(R.id.phonelines_add_line_btn).setOnClickListener(this);

		getListView().setOnItemClickListener(this);
	}
	
	public void onClick(View view)
	{
		int id = view.getId();
		
		if (id == R.id.bottom_bar_close_button)
			finish();
		else if (id == R.id.phonelines_add_line_btn)
			onAddLineClicked();
	}
	
	public void onResume()
	{
		super.onResume();
		
		// Reloading on each resume keeps the list current after the user returns from other
		// screens.
		loadLines();
	}
	
	/**
	 * Choices offered for a new line. The type button starts on the first entry, Desk.
	 */
	static final String lineTypes[] = new String[] { "Desk", "PC", "Tablet", "Personal" };
	
	private void onAddLineClicked()
	{
		showAddLineDialog();
	}

	private void showAddLineDialog()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Add new line");
		
		//fields
		LinearLayout addLineView = new LinearLayout(this);
		addLineView.setOrientation(LinearLayout.VERTICAL);
		
		// These padding values are pixels, not dp.
		addLineView.setPadding(10, 5, 10, 5); // left, top, right, bottom
		
		TextView label;
		
		//number
		label = new TextView(this);
		label.setText("Phone number:");
		label.setHint("Enter phone number");
		label.setTextSize(16);
		addLineView.addView(label);
		
		EditText numberEdit = new EditText(this);
		// Brings up the phone number keypad.
		numberEdit.setInputType(InputType.TYPE_CLASS_PHONE); //phone number pad
		addLineView.addView(numberEdit);
		
		//type
		label = new TextView(this);
		label.setText("Type:");
		label.setTextSize(16);
		label.setPadding(0, 10, 0, 0);
		addLineView.addView(label);
		
		Button typeButton = new Button(this);
		typeButton.setText(lineTypes[0]);
		typeButton.setTextSize(18);
		typeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		typeButton.setOnClickListener(new PhoneTypeClickListener(this, typeButton));
		addLineView.addView(typeButton);
		
		dlg.setView(addLineView);
		
		// The Add listener is given the number field and the type button, the two inputs of the
		// dialog.
		dlg.setPositiveButton("Add", new AddLineDialogListener(this, numberEdit, typeButton));
		dlg.setNegativeButton("Cancel", new PhoneLinesDismissListener(this));
		
		dlg.create().show();
	}

	final void addNewLine(String number, String type)
	{
		try
		{
			// The number is turned into a SIP URI before anything else. If that throws, the catch
			// below reports failure before any progress dialog is shown or any task is posted.
			String formatedTo = ContactHelper.formatToSipUri(number);
			
			Log.logDebug("PhonesLinesManagementActivity: addNewLine: number=", number, ", uri=", formatedTo, ", label=", type);
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.dialog_wait));
			progressDialog.show();

			ThreadManager.post(new AddCallGroupLineTask(this, formatedTo, type), 0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			onAddNewLineResult(false);
		}
	}
	
	void onAddNewLineResult(final boolean success)
	{
		Log.logDebug("PhonesLinesManagementActivity: onAddNewLineResult: success=", success);
		
		// Results can arrive after the user has left, so a finishing activity ignores them instead
		// of touching its views.
		if (isFinishing())
			return;
		
		// Callers may be on a background thread, so the UI update is posted to the main looper.
		uiHandler.post(new AddLineResultTask(this, success));
	}

	final void loadLines()
	{
		ThreadManager.post(new LoadCallGroupLinesTask(this), 0);
	}
	
	void updateList(final ArrayList lines) {
		// Same guard as the other result methods: lines that arrive after the activity started
		// finishing are dropped.
		if (isFinishing())
			return;
		uiHandler.post(new SetLineAdapterTask(this, lines));
	}
	
	
	
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		// Only non-null items act. In picker mode the line's number is returned, otherwise the tap
		// asks whether to remove the line.
		PhoneLineItem item = (PhoneLineItem) adapter.getItem(position);
		
		if (item != null)
		{
			if (isPicker)
			{
				Intent result = new Intent();
				result.putExtra("EXTRA_SELECTED_LINE_URI", item.number);
				
				setResult(RESULT_OK, result);
				
				finish();
			}
			else
				confirmRemoveLine(item);
		}
	}
	
	private void confirmRemoveLine(final PhoneLineItem line)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(getString(R.string.dialog_info));
		 dialog.setMessage("Remove the selected line?");
		 dialog.setPositiveButton("OK", new RemoveLineConfirmListener(this, line));
		 dialog.setNegativeButton("Cancel", new PhoneLinesCancelListener(this));

		 dialog.create().show();
	}
	
	void removeLine(PhoneLineItem line)
	{
		// Each add or remove creates a new progress dialog and stores it in the same field,
		// replacing the previous reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_wait));
		progressDialog.show();

		ThreadManager.post(new RemoveCallGroupLineTask(this, line), 0);
	}
	
	void onRemoveLineResult(final boolean success)
	{
		if (isFinishing())
			return;
		
		// Success and failure lead to the same refresh, so the list is reloaded whether or not the
		// removal worked.
		uiHandler.post(new RefreshLinesTask(this));
	}
}
