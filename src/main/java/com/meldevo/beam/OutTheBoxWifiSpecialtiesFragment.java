/*
 * Setup page that asks the user to accept Wi-Fi calling. Accept turns it on through
 * OblafenController and moves to the next page, and Back returns to the previous one. The flag
 * that hides Back travels in the fragment arguments. Clicks do nothing unless the host activity is
 * OutTheBoxActivity.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

public class  OutTheBoxWifiSpecialtiesFragment extends OutTheBoxFragment implements View.OnClickListener {
  private boolean hideBackButton;
  
  public OutTheBoxWifiSpecialtiesFragment() {
  }

  /**
   * The flag goes into the arguments rather than a field because the framework recreates fragments
   * through the no-argument constructor and restores their arguments.
   */
  public OutTheBoxWifiSpecialtiesFragment(boolean hideBackButton) {
      Bundle args = new Bundle();
      args.putBoolean("HIDE_BACK_BUTTON", hideBackButton);
      setArguments(args);
  }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideBackButton = getArguments().getBoolean("HIDE_BACK_BUTTON");
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();	    
	}
			
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.log(new Object[]{"OutTheBoxWiFiSpecialtiesFragment method=onCreateView"});			
	  View view = inflater.inflate(R.layout.out_the_box_wifi_specialties, container, false);
			
		view.findViewById(R.id.otb_wifi_specialties_accept).setOnClickListener(this);
		// When Back is hidden it also gets no listener, so onClick never sees its id.
		if (hideBackButton) {
		    view.findViewById(R.id.otb_wifi_specialties_back).setVisibility(View.GONE);
		}
		else {
		    view.findViewById(R.id.otb_wifi_specialties_back).setOnClickListener(this);
		}
			
		return view;
	}
			
	@Override
	public void onClick(View view) {
  	if (!(getActivity() instanceof OutTheBoxActivity))
  		return;
  			
  	if (view.getId() == R.id.otb_wifi_specialties_accept) {
  	    // Wi-Fi calling is enabled before the page changes, so it stays on even if the user later
  	    // goes back.
  	    OblafenController.getInstance().setWiFiCallingEnabled(true);
  		((OutTheBoxActivity) getActivity()).nextPage();
  	}
  	else if(view.getId() == R.id.otb_wifi_specialties_back) {
  		((OutTheBoxActivity) getActivity()).previousPage();	
  	}
	}
}
