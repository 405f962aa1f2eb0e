/*
 * Opens the home pager on the dialer tab and finishes at once, so this launcher activity never
 * stays on screen.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.os.Bundle;

import com.meldevo.beam.views.PagerTab.PagerTabType;

//launch the Phone tab
public class PhoneLauncherActivity extends Activity
{

	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState); 
	  	   
		HomeActivityPager.startTab(this, PagerTabType.TAB_DIALER);
	    
	    finish();
	}
	
}
