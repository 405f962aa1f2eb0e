/*
 * Feeds a view pager from the canvas's slideShowImages list and builds a fresh ImageFragment for
 * each page position. FragmentStatePagerAdapter saves and destroys fragments that go off screen.
 */
package com.meldevo.beam.sketch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldevo.utils.Log;

class SlideShowPagerAdapter extends FragmentStatePagerAdapter {

  private final String TAG = SlideShowPagerAdapter.class.getSimpleName();

  final SketchImageCanvas canvas;

  public SlideShowPagerAdapter(SketchImageCanvas canvas, FragmentManager fragmentManager) {

    super(fragmentManager);
    this.canvas = canvas;
  }

  @Override
  public Fragment getItem(int position) {
    Log.log(TAG, " getItem: position = ", position);
    // Positions run from 0 to getCount minus 1 over this same list, so the adapter must be
    // notified before the pager asks again after the list changes.
    return ImageFragment.newInstance(canvas.slideShowImages.get(position));
  }

  @Override
  public int getCount() {
    Log.log(TAG, " getCount: size = ", canvas.slideShowImages.size());
    return canvas.slideShowImages.size();
  }

}
