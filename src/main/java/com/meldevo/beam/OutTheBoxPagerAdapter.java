/*
 * Pager adapter that serves the activity's fragments list directly: a position is the list index
 * and the count is the list size, so pages follow list order.
 */
package com.meldevo.beam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class OutTheBoxPagerAdapter extends FragmentStatePagerAdapter
{
	final OutTheBoxActivity activity;

	public OutTheBoxPagerAdapter(OutTheBoxActivity activity, FragmentManager fm)
	{
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position)
	{
		return (Fragment) activity.fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return activity.fragments.size();
	}
}
