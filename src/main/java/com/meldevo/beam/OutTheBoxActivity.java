package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.inputmethod.InputMethodManager;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.CustomViewPager;
import com.meldevo.beam.views.OutTheBoxViewPagerListener;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.UIController;

import java.util.ArrayList;

/**
 * This is the Activity class which displays the out of box flow i.e the intro
 * and initial setups
 */
public class OutTheBoxActivity extends OblafenFragmentActivity implements
		OnPageChangeListener, OutTheBoxViewPagerListener {

	private CustomViewPager pager;
	/**
	 * Static and shared by every instance. The start methods set it to the number of pages, and
	 * nextPage uses it as the page count. With the feature enabled and no default SMS app, 5 + 1 =
	 * 6 pages.
	 */
	private static int  offscreenPageLimit = 3;
	private PagerAdapter adapter;
	/**
	 * Index i must be the fragment shown at pager position i, because the page callbacks look
	 * fragments up by position.
	 */
	ArrayList fragments;
	public boolean changeNameOnly;

	/**
	 * Called when the activity is starting
	 * 
	 * @param savedInstanceState
	 *            Bundle containing any saved data
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.outthebox_main);

		pager = (CustomViewPager) findViewById(R.id.pager);
		fragments = new ArrayList();

		adapter = new OutTheBoxPagerAdapter(this, getSupportFragmentManager());
		changeNameOnly = false;
		boolean isEmergencies = false;
		boolean isWifiCalling = false;

		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			isEmergencies = extras.getBoolean("IS_EMERGENCIES_SPECIALTIES_ONLY");
			isWifiCalling = extras.getBoolean("IS_WIFI_CALLING_INFORMATION_ONLY");
			changeNameOnly = extras.getBoolean("IS_CHANGE_NAME_ONLY");
			
		}

		// Single-purpose modes. The change-name mode is checked first and wins; with the feature
		// off, the other two modes add no fragment at all.
		if (isEmergencies || isWifiCalling || changeNameOnly) {
			// Use this to ensure we have only one fragment in our activity
	        if (changeNameOnly)
	        {
	        	OutTheBoxNameFragment obf = new OutTheBoxNameFragment();
				fragments.add(obf);
	        	
	        }
	        else if (BeamApp.getConfig().featureEnabled && isEmergencies)
		        {
		        	// specialties and emergencies fragment
					EmergenciesSpecialtiesFragment specialties = new EmergenciesSpecialtiesFragment(
							true, true);
					fragments.add(specialties);
				
		        }
			else if (BeamApp.getConfig().featureEnabled && isWifiCalling){
				OutTheBoxWifiSpecialtiesFragment wifiCalling = new OutTheBoxWifiSpecialtiesFragment(true);
				fragments.add(wifiCalling);
				EmergenciesSpecialtiesFragment specialties = new EmergenciesSpecialtiesFragment(false,  true);
				fragments.add(specialties);
			}
		} else {
			boolean noSms = UIController.needsDefaultSmsApp(this);
			// The extra default-messaging page raises the count by one, for example 3 to 4 without
			// the feature.
			if (noSms)
				offscreenPageLimit++;

			// Intro fragment
			OutTheBoxIntroFragment intro = new OutTheBoxIntroFragment();
			fragments.add(intro);

			if (noSms) {
				// Default messaging app fragment
				DefaultMessagingFragment defMsgFrag = new DefaultMessagingFragment();
				fragments.add(defMsgFrag);
			} 

				// Profile pic fragment
				OutTheBoxProfilePicFragment profilePic = new OutTheBoxProfilePicFragment();
				fragments.add(profilePic);

			// Name fragment
			OutTheBoxNameFragment obf = new OutTheBoxNameFragment();
			fragments.add(obf);

			if (BeamApp.getConfig().featureEnabled) {
				// wifi calling fragment
				OutTheBoxWifiSpecialtiesFragment wifiCalling = new OutTheBoxWifiSpecialtiesFragment(
						false);
				fragments.add(wifiCalling);
				// specialties and emergencies fragment
				EmergenciesSpecialtiesFragment specialties = new EmergenciesSpecialtiesFragment(
						false, false);
				fragments.add(specialties);
			}
		}

		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(offscreenPageLimit);
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onBackPressed() {

		if (pager.getCurrentItem() == 0)
			// If the user is currently looking at the first step, allow the
			// system to handle the
			// Back button. This calls finish() on this activity and pops the
			// back stack.
			super.onBackPressed();
		else
			// Otherwise, select the previous step.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
	}

	public void previousPage() {
		// Stays on the first page instead of moving to a negative index.
		if ((pager.getCurrentItem() - 1 >= 0))
			pager.setCurrentItem(pager.getCurrentItem() - 1);
	}

	public void nextPage() {
		try {

			// On the last page this does nothing, because the limit is used as the page count.
			if (pager.getCurrentItem() + 1 < offscreenPageLimit)
				pager.setCurrentItem(pager.getCurrentItem() + 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		((OutTheBoxFragment) fragments.get(position)).onResume();

		if (position == 1)
			hideKeyboard();
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// notify the previously selected fragment whether the flow moved
			// to the next or to the previous step
			if (position > pager.getScrollMode()) {
				((OutTheBoxFragment) fragments.get(pager.getScrollMode()))
						.onNextStep();
			} else if (position < pager.getScrollMode()) {
				((OutTheBoxFragment) fragments.get(pager.getScrollMode()))
						.onPreviousStep();
			}

			pager.setScrollMode(position);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(pager.getWindowToken(), 0);
	}

	public static void start(Context context) {
		// 5 or 3 pages before the optional default-messaging page is added in onCreate.
		if (BeamApp.getConfig().featureEnabled)
			offscreenPageLimit = 5;
		else
			offscreenPageLimit = 3;
		
		Intent intent = new Intent(context, OutTheBoxActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Called to create out of the box setup flow, with only the name page being
	 * displayed
	 * 
	 * @param context
	 */

	public static void startChangeName(Context context) {
		offscreenPageLimit = 1;
		Intent intent = new Intent(context, OutTheBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_CHANGE_NAME_ONLY", true);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Call to open a new instance of this activity, with only the emergencies and specialties page being displayed
	 * 
	 * @param context
	 */
	
	public static void startEmergencies(Context context)
	{
		// Not opened when the emergencies page is already visible or the feature is disabled.
		if (!EmergenciesSpecialtiesFragment.isVisible && BeamApp.getConfig().featureEnabled)
		{
			offscreenPageLimit = 1;
			Intent intent = new Intent(context, OutTheBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_EMERGENCIES_SPECIALTIES_ONLY", true);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
			
	}
	
	/**
	 * Call to open a new instance of this activity, with only the wifi calling information page being displayed
	 * 
	 * @param context
	 */
	public static void startWifiCalling(Context context)
	{
			offscreenPageLimit = 2;
			Intent intent = new Intent(context, OutTheBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_WIFI_CALLING_INFORMATION_ONLY", true);
			intent.putExtras(bundle);
			context.startActivity(intent);
	}

}
