/*
 * Final setup page: the user must tick an acceptance box before the finish button is enabled.
 * Finishing records that the introduction was shown and closes the activity. Back-button
 * visibility and the initial ticked state come from fragment arguments read in onCreate.
 * onCreateView wires the views and applies that state through setAccepted and updateFinishButton,
 * which taps on the acceptance area repeat. A static flag reports whether an instance exists
 * between onCreate and onDestroy.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.utils.Log;

public class EmergenciesSpecialtiesFragment extends OutTheBoxFragment implements View.OnClickListener
{
	private View finishButton;
	private boolean hideBack;
	private boolean accepted;
	private View acceptCheck;
	private View finishText;
	private View finishImage;
	private View acceptArea;

	/**
	 * Shared by all instances: set in onCreate and cleared in onDestroy, so it reflects the last
	 * of those calls, not a count of live instances.
	 */
	public static boolean isVisible = false;

	public EmergenciesSpecialtiesFragment()
	{
	}

	/**
	 * The values go into the argument Bundle rather than fields, so they survive when the
	 * framework recreates the fragment through the no-argument constructor.
	 */
	public EmergenciesSpecialtiesFragment(boolean hideBack, boolean accepted)
	{
		Bundle args = new Bundle();
		args.putBoolean("HIDE_BACK", hideBack);
		args.putBoolean("ACCEPTED", accepted);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requires arguments set by the two-argument constructor; a missing key reads as false.
		hideBack = getArguments().getBoolean("HIDE_BACK");
		accepted = getArguments().getBoolean("ACCEPTED");
		isVisible = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isVisible = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.log("OutTheBoxEmergenciesSpecialtiesFragment method=onCreateView");

		View view = inflater.inflate(R.layout.out_the_box_emergencies_specialties, container, false);

		finishButton = view.findViewById(R.id.otb_emergencies_specialties_finish);
		finishButton.setOnClickListener(this);

		finishText = view.findViewById(R.id.otb_emergencies_specialties_finish_text);
		finishImage = view.findViewById(R.id.otb_emergencies_specialties_finish_img);

		acceptCheck = view.findViewById(R.id.otb_accept_chk);

		acceptArea = view.findViewById(R.id.otb_accept_chk_area);
		acceptArea.setOnClickListener(this);

		if (hideBack)
			view.findViewById(R.id.otb_emergencies_specialties_back).setVisibility(View.GONE);
		else
			view.findViewById(R.id.otb_emergencies_specialties_back).setOnClickListener(this);

		// Sets both the checkbox image and the field, then brings the finish button in line with
		// it.
		setAccepted(accepted);
		updateFinishButton();

		return view;
	}

	@Override
	public void onClick(View view)
	{
		if (getActivity() instanceof OutTheBoxActivity)
		{
			if (view.getId() == R.id.otb_emergencies_specialties_finish)
			{
				finishIntroduction();
			}
			else if (view.getId() == R.id.otb_emergencies_specialties_back)
			{
				((OutTheBoxActivity) getActivity()).previousPage();
			}
			else if (view.getId() == R.id.otb_accept_chk_area)
			{
				toggleAccepted();
				updateFinishButton();
			}
		}
	}

	private void updateFinishButton()
	{
		finishButton.setEnabled(accepted);

		// Zero-duration alpha animations with fill-after set the opacity of the finish text and
		// image at once and hold it: full when accepted, half when not.
		if (accepted)
		{
			AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
			animation.setDuration(0);
			animation.setFillAfter(true);

			finishText.startAnimation(animation);
			finishImage.startAnimation(animation);

		}
		else
		{
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
			animation.setDuration(0);
			animation.setFillAfter(true);

			finishText.startAnimation(animation);
			finishImage.startAnimation(animation);
		}
	}

	private void setAccepted(boolean accept)
	{
		// The field is updated together with the image, so updateFinishButton, which reads only
		// the field, matches what is shown.
		if (accept)
		{
			((ImageView) acceptCheck).setImageResource(R.drawable.contact_picker_checked_green);
			accepted = true;
		}
		else
		{
			((ImageView) acceptCheck).setImageResource(R.drawable.contact_picker_unchecked);
			accepted = false;
		}
	}

	private void toggleAccepted()
	{
		setAccepted(!accepted);
	}

	private void finishIntroduction()
	{
		// Remember that the introduction was shown and close the out-of-the-box screens
		PortalPreferences.getInstance().put("IS_INTRODUCTION_MESSAGE_DISPLAYED", "true"); 
		PortalPreferences.getInstance().savePreferences();
		PreferencesController.setPreference(this.getActivity(), "HIDDEN_IS_OUT_THE_BOX_OPEN", "true");
		getActivity().finish();
	}
}
