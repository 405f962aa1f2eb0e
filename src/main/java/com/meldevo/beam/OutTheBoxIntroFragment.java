package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.utils.Log;

/**
 * First page of the out-of-the-box pager: what the app offers, and the button to the next step.
 */
public class OutTheBoxIntroFragment extends OutTheBoxFragment implements View.OnClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.log("OutTheBoxIntroFragment: onCreateView");
		View view = inflater.inflate(R.layout.out_the_box_intro, container, false);
		view.findViewById(R.id.otb_intro_next).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.otb_intro_next && getActivity() instanceof OutTheBoxActivity)
		{
			((OutTheBoxActivity) getActivity()).nextPage();
		}
	}
}
