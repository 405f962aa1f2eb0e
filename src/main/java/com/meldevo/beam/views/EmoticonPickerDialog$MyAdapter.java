/*
 * Pages the picker dialog's fragments in a ViewPager from a list the dialog builds and keeps;
 * getItem hands back the held instances rather than making new ones, and getCount is the list
 * size.
 */
package com.meldevo.beam.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class EmoticonPickerDialog$MyAdapter extends FragmentStatePagerAdapter {

    final ArrayList fragments;

    public EmoticonPickerDialog$MyAdapter(FragmentManager fm, ArrayList fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
