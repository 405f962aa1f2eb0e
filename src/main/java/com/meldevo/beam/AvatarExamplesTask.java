/*
 * Runs on the main looper after onCreateView and adds a tile-and-dot pair for each bundled avatar
 * through AvatarExampleAdder, then makes the initial selection if no synced avatar set
 * selectedIndex.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.LinearLayout;

import com.meldevo.utils.SafeRunnable;

class AvatarExamplesTask extends SafeRunnable {
    final OutTheBoxProfilePicFragment fragment;
    final LinearLayout.LayoutParams exampleParams;
    final View rootView;
    final int bottomPadding;
    
    AvatarExamplesTask(final OutTheBoxProfilePicFragment fragment, final LinearLayout.LayoutParams exampleParams, 
            final int bottomPadding, final View rootView) {
        this.fragment = fragment;
        this.exampleParams = exampleParams;
        this.bottomPadding = bottomPadding;
        this.rootView = rootView;        
    }
    
    @Override
    public void doRun() {
        for (int resourceId : fragment.avatarDefaults) {
            // Already on the UI thread, runOnUiThread runs each adder immediately, so all tiles
            // exist before the selection below.
            fragment.getActivity().runOnUiThread(new AvatarExampleAdder(this, resourceId));
        }
        if (fragment.selectedIndex<0) {
    			fragment.selectedIndex = 0;
    			// No tile has id 9000, because ids are pre-incremented from it; this call selects
    			// nothing, dims every dot and enables Next.
    			fragment.selectAvatar(9000);
        }
    }
}
