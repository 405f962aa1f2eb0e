/*
 * FragmentPagerAdapter over a fragment list kept by reference, so addPage, clearPages and the
 * owner all edit the same list; ids and positions are resolved by fragment identity.
 */
package com.meldevo.beam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.meldevo.utils.Log;

import java.util.LinkedList;

class HomePagerAdapter extends FragmentPagerAdapter {
    public LinkedList<Fragment> pages;

    public HomePagerAdapter(FragmentManager fm, LinkedList<Fragment> pages) {
        super(fm);
        Log.log("HomeActivityPager: MyAdapter: ");
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public long getItemId(int position) {
        Fragment f = getItem(position);
        // The id comes from the fragment object, not its position, so a new fragment at an old
        // position gets a new id and FragmentPagerAdapter, which tags fragments by id, creates it
        // rather than reusing the old one.
        long id = f != null ? System.identityHashCode(f) : -1;
        Log.log("HomeActivityPager: MyAdapter: getItemId: position=", position, ", id=", id);
        return id;
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer in the list reports POSITION_NONE so the ViewPager drops it; the
        // loop runs to the end, so with duplicates the last index wins.
        int position = PagerAdapter.POSITION_NONE;
        int count = pages.size();
        for (int i=0; i<count; i++) {
            Fragment f = pages.get(i);
            if (f == object) position = i;
        }
        Log.log("HomeActivityPager: MyAdapter: getItemPosition: object = ",
                object != null ? object.getClass().getSimpleName() : null,
                ", position = ", position);
        return position;
    }

    public void clearPages() {
        Log.log("HomeActivityPager: MyAdapter: removeAll:");
        pages.clear();
    }

    @Override
    public Fragment getItem(int index) {
        Fragment frag = null;
        if (index > -1 && index < pages.size()) {
            frag = pages.get(index);
        }
        Log.log("HomeActivityPager: MyAdapter: getItem: position = ", index,
                ", frag = ", frag != null ? frag.getClass().getSimpleName() : null);
        return frag;
    }

    public void addPage(int index, Fragment page) {
        // An index outside 0..size-1 appends: with 3 pages, index 3 or -1 puts the page at
        // position 3.
        if (index > -1 && index < pages.size()) {
            pages.add(index, page);
        } else {
            pages.add(page);
        }
        notifyDataSetChanged();
    }
}
