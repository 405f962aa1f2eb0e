/*
 * Adds one example avatar image, built from a drawable resource id, to the examples container. It
 * also records the view in the activity's avatarViews list.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldevo.utils.SafeRunnable;

class ExampleAvatarAddTask extends SafeRunnable {

  final ExampleAvatarsTask parent;
  final int resourceId;

  ExampleAvatarAddTask(ExampleAvatarsTask parent, int resourceId) {
    this.parent = parent;
    this.resourceId = resourceId;
  }

  @Override
  public void doRun() {
    final ImageView imageView = parent.activity.createImageViewFromResource(resourceId);

    LinearLayout container = (LinearLayout)parent.activity.findViewById(R.id.examples_container);
    container.addView(imageView);
    // Views are added to the layout and to the list in the same call, so the list order matches
    // the on-screen order.
    parent.activity.avatarViews.add(imageView);
  }
}
