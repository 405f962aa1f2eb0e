/*
 * Base class for setup pages; both step hooks default to doing nothing.
 */
package com.meldevo.beam;

import android.support.v4.app.Fragment;

public class OutTheBoxFragment extends Fragment
{
    // Event handlers

    public void onPreviousStep() { }

    public void onNextStep() { }
}
