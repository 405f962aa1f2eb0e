/*
 * Restarts the location flash animation on the profile address icon. RefreshProfileTask2 schedules
 * it 2000 ms after showing a valid location.
 */
package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;

import com.meldevo.utils.SafeRunnable;

class LocationFlashRunnable extends SafeRunnable
{
    final RefreshProfileTask2 task;

    LocationFlashRunnable(RefreshProfileTask2 refreshprofiletask2)
    {
        super();
        task = refreshprofiletask2;
    }

    @Override
	public void doRun()
    {
        // Setting the background to 0 first matters because setBackgroundResource returns early
        // when given the resource already set. This call makes the next one reload a fresh
        // AnimationDrawable that starts from its first frame.
        task.screen.addressIcon.setBackgroundResource(0);
        task.screen.addressIcon.setBackgroundResource(R.drawable.flash_new_location_share);
        ((AnimationDrawable)task.screen.addressIcon.getBackground()).start();
    }
}
