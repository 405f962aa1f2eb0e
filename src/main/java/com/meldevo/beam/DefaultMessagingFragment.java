/*
 * Setup page that asks the user to make this app the default SMS app, with next and back buttons
 * driving OutTheBoxActivity's pager. Tapping the request button disables it and hands off to
 * UIController.requestDefaultSmsApp. The outcome shows up either in onActivityResult, for request
 * code 1, or in onResume, which rechecks needsDefaultSmsApp. Both paths lead to one confirmed
 * state: check icon shown, request button gone, question and next texts replaced.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.UIController;

public class DefaultMessagingFragment extends OutTheBoxFragment implements View.OnClickListener
{
	private View rootView;
	private ImageView joynLogo;
	private ImageView activatedIcon;
	private final int requestCode = 1;
	private TextView setDefaultButton;
	private TextView questionText;
	private TextView nextText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.out_the_box_default_messaging, container, false);
		rootView.findViewById(R.id.otb_welcome_next).setOnClickListener(this);
		rootView.findViewById(R.id.otb_name_back).setOnClickListener(this);
		joynLogo = (ImageView)rootView.findViewById(R.id.otb_welcome_joyn);
		activatedIcon = (ImageView)rootView.findViewById(R.id.otb_activated_icon);
		setDefaultButton = (TextView)rootView.findViewById(R.id.otb_set_default_messaging_app_btn);
		nextText = (TextView)rootView.findViewById(R.id.otb_welcome_next_text);

		setDefaultButton.setOnClickListener(this);

		// The app name is substituted into both the description and the question strings.
		String appName = getString(R.string.app_name);

		((TextView)rootView.findViewById(R.id.otb_welcome_desc)).setText(getString(R.string.otb_default_mess, appName));
		
		questionText = (TextView)rootView.findViewById(R.id.otb_set_default_messaging_app_question);
		questionText.setText(getString(R.string.otb_default_mess_btn, appName));

		return rootView;
	}

	@Override 
	public void onClick(View v)
	{
		// Clicks are ignored unless the host is OutTheBoxActivity, since the paging calls need
		// that type.
		if (getActivity() instanceof OutTheBoxActivity)
		{
			if(v.getId() == R.id.otb_welcome_next)
				((OutTheBoxActivity)getActivity()).nextPage();
			else if(v.getId() == R.id.otb_name_back)
				((OutTheBoxActivity)getActivity()).previousPage();
			else if(v.getId() == R.id.otb_set_default_messaging_app_btn)
			{
				// Disabled first so repeated taps cannot start a second request while one is
				// pending; onResume or onActivityResult enables it again.
				setDefaultButton.setEnabled(false);
				UIController.requestDefaultSmsApp(getActivity());
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Any Throwable from the check or the view updates is printed and swallowed, so resuming
		// the page cannot crash.
		try
		{
			Activity a = getActivity();

			// Falls back to UIController's current activity when the fragment is not attached.
			if (a == null)
				a = UIController.getCurrentActivity();

			// If the app still needs to be default, or the button is already hidden, the button is
			// just re-enabled. Otherwise the confirmed state is shown.
			if (UIController.needsDefaultSmsApp(a) || setDefaultButton.getVisibility() != View.VISIBLE)
			{
				setDefaultButton.setEnabled(true);
			}
			else
			{
				activatedIcon.setVisibility(View.VISIBLE);
				setDefaultButton.setVisibility(View.GONE);
				questionText.setText(getString(R.string.otb_default_mess_confirmation, getString(R.string.app_name)));
				nextText.setText(getString(R.string.dialog_next));
				setDefaultButton.setEnabled(false);
			}
		}
		catch (Throwable x)
		{
			x.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int result, Intent intent)
	{
		if (requestCode == 1)
		{
			if (result == Activity.RESULT_OK)
			{
				activatedIcon.setVisibility(View.VISIBLE);
				setDefaultButton.setVisibility(View.GONE);
				questionText.setText(getString(R.string.otb_default_mess_confirmation, getString(R.string.app_name)));
				nextText.setText(getString(R.string.dialog_next));
			}
			else
			{
				// Any other result, including a cancel, restores the button and hides the check
				// icon so the user can try again.
				setDefaultButton.setEnabled(true);
				setDefaultButton.setVisibility(View.VISIBLE);
				activatedIcon.setVisibility(View.GONE);
			}
		}
	}
}
