/*
 * Builds one default tile and its dot, appends each to its row in the fragment's layout, and
 * records both in the fragment's lists, so dotViews stays index-aligned with the default tiles.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

class AvatarExampleAdder extends SafeRunnable {
    final AvatarExamplesTask parentTask;
    final int resourceId;
    
    AvatarExampleAdder(final AvatarExamplesTask parentTask, final int resourceId) {
        this.parentTask = parentTask;
        this.resourceId = resourceId;       
    }
    
    @Override
    public void doRun() {
        ImageView imageView = parentTask.fragment.createAvatarView(resourceId);
        // The shared 120dp params and 15dp bottom padding replace what createImageView set, so
        // each default tile matches the synced rounded tile in size and padding.
        imageView.setLayoutParams(parentTask.exampleParams);
        imageView.setPadding(0, 0, 0, parentTask.bottomPadding);
        TextView dotView = parentTask.fragment.createDotView();
        ((LinearLayout)parentTask.rootView.findViewById(R.id.examples_container)).addView(imageView);
        ((LinearLayout)parentTask.rootView.findViewById(R.id.otb_profile_pic_dot_layout)).addView(dotView);
        //add to avatar views and dot views ArrayLists
        parentTask.fragment.avatarViews.add(imageView);
        parentTask.fragment.dotViews.add(dotView);
    }
}
