/*
 * Setup page where the user reviews their name, phone label and avatar, and saves the name.
 * populateProfile fills the views from the stored profile. It runs once from onCreateView, and
 * again through ProfileRefreshRunnable whenever the profile reports a change while the page is
 * resumed. Tapping done calls saveName, which may finish the activity, and then asks
 * OutTheBoxActivity for the next page.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Listener;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.config.AppSettings;

public class OutTheBoxNameFragment extends OutTheBoxFragment implements View.OnClickListener, Listener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.log("OutTheBoxNameFragment method=onCreateView");
		
		View view = inflater.inflate(R.layout.out_the_box_name, container, false);

		view.findViewById(R.id.otb_name_done).setOnClickListener(this);
		view.findViewById(R.id.otb_name_back).setOnClickListener(this);
		
		// changeNameOnly is read only when the host is OutTheBoxActivity; that mode hides the back
		// button and swaps the title text.
		if (getActivity() instanceof OutTheBoxActivity && ((OutTheBoxActivity) getActivity()).changeNameOnly)
		{
			view.findViewById(R.id.otb_name_back).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.otb_name_text)).setText(R.string.profile_edit_name);
		}

		// Keeps the soft keyboard from opening on its own when the page appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		populateProfile(view);
		
		return view;
	}
	
	void populateProfile(View view)
	{
		Profile profile = MyProfile.getInstance(getActivity().getApplicationContext()).getProfile();
		((TextView)view.findViewById(R.id.otb_name_last)).setText(profile.getLastName());
		((TextView)view.findViewById(R.id.otb_name_first)).setText(profile.getFirstName());

		// The label is the user part of the local user URI, falling back to the device phone
		// number; when both are empty, the phone line is hidden.
		String selfLabel = new Uri(OblafenController.getInstance().getLocalUserUri()).getUsername();
		if (TextUtils.isEmpty(selfLabel))
		{
			selfLabel = TimeFormatter.getDevicePhoneNumber(getActivity().getApplicationContext());
		}
		if (TextUtils.isEmpty(selfLabel))
			((TextView)view.findViewById(R.id.otb_name_phone_text)).setVisibility(View.GONE);
		else
		{
			((TextView)view.findViewById(R.id.otb_name_phone_text)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.otb_name_phone_text)).setText(selfLabel);
		}

		Bitmap avatar = profile.getAvatar();
		// A profile without an avatar shows a bundled round placeholder instead.
		if(avatar == null){
			avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_round_big);
		}
		((ImageView)view.findViewById(R.id.otb_name_image)).setImageBitmap(avatar);
	}
	
	@Override
	public void onResume() 
	{
		// The listener is added here and removed in onPause, so profile change callbacks arrive
		// only while the page is resumed.
		super.onResume();
		Log.log("OutTheBoxNameFragment: onResume:");
		// Register on profile changes
		BeamApp.getInstance().getProfile().addListener(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		Log.log("OutTheBoxNameFragment: onPause:");
		// Unregister on profile changes
		BeamApp.getInstance().getProfile().removeListener(this);
	}
	
	public void saveName()
	{
		// Reads the current text of both name fields, which requires the fragment's view to exist.
		String firstName = ((TextView) this.getView().findViewById(R.id.otb_name_first)).getText().toString();
		String lastName = ((TextView) this.getView().findViewById(R.id.otb_name_last)).getText().toString();

		MyProfile.getInstance(getActivity().getApplicationContext()).saveName(firstName, lastName);

		AppSettings settings = BeamApp.getConfig();

		OutTheBoxActivity activity = (OutTheBoxActivity)getActivity();
		if(activity.changeNameOnly) {
			getActivity().finish();
		}
		
		// Checked even after a name-only finish. When the configuration has no next setup step,
		// the introduction is also marked as shown and the out-of-the-box flag is stored before
		// finishing.
		if (!settings.hasNextSetupStep)
		{
			// Remember that the introduction was shown and close the out-of-the-box screens
			PortalPreferences.getInstance().put("IS_INTRODUCTION_MESSAGE_DISPLAYED", "true"); 
			PortalPreferences.getInstance().savePreferences();
			PreferencesController.setPreference(this.getActivity(), "HIDDEN_IS_OUT_THE_BOX_OPEN", "true");
			getActivity().finish();
		}
	}

	@Override 
	public void onClick(View v)
	{
		if (getActivity() instanceof OutTheBoxActivity)
		{
			if(v.getId() == R.id.otb_name_done){
				saveName();
				((OutTheBoxActivity)getActivity()).nextPage();
			}
			else if(v.getId() == R.id.otb_name_back)
			{
				((OutTheBoxActivity)getActivity()).previousPage();
			}
		}
	}

	@Override
	public void onProfileChanged(Profile profile)
	{
		View view = getView();
		
		Log.log("OutTheBoxNameFragment: onProfileChanged: view = ", view);
		
		// Posting runs the refresh on the UI thread through the view's queue. With no view, before
		// onCreateView or after the view is destroyed, the change is dropped.
		if (view != null)
			view.post(new ProfileRefreshRunnable(this, view));
	}
}
