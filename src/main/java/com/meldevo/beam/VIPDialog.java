/*
 * Hosts the VIP dialog fragment in a dialog-styled activity. show starts it for a result with the
 * URI as an extra, onCreate places a new VipDialogFragment in the panel container, and refresh
 * closes the activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.Uri;

public class VIPDialog extends OblafenFragmentActivity implements Refreshable{
	
	/**
	 * Key under which show stores the URI.
	 */
	public static String extraUri = "EXTRA_URI";
	private VipDialogFragment fragment;
	
	/**
	 * Launch the VIP Dialog
	 */
	public static void show(Activity activity, Uri uri) {
		Intent intent = new Intent(activity, VIPDialog.class);
		intent.putExtra(extraUri, (Serializable) uri);
		// 1099 is the request code the calling activity receives in onActivityResult.
		activity.startActivityForResult(intent, 1099);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel);
		// Each onCreate, including after recreation, builds a new fragment from the saved state
		// and replaces whatever the container holds.
		fragment = VipDialogFragment.newInstance(savedInstanceState);
		// replace panel with the VIP dialog fragment
		launchFragment(fragment, R.id.panel);
	}
	
	private void launchFragment(Fragment newfragment, int uiId) {
		Log.log("VIPDialogActivity", ": launchFragment: START");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(uiId, newfragment);
		ft.commit();
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
 
	@Override
	public void refresh() {
		finish(); 
	}
}
