/*
 * Opens the picture-details screen when the shown image is tapped, passing the renderer's image
 * path as an intent extra.
 */
package com.meldevo.beam.sketch;

import android.content.Intent;
import android.view.View;

import com.meldevo.beam.PictureDetailsSimpleActivity;
import com.meldevo.beam.sketch.render.SlideShowImageRenderer;

class ImageClickListener implements View.OnClickListener {

  final ImageFragment fragment;
  final SlideShowImageRenderer sketch;

  ImageClickListener(ImageFragment fragment, SlideShowImageRenderer sketch) {
    this.fragment = fragment;
    this.sketch = sketch;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.getActivity(), PictureDetailsSimpleActivity.class);
    // The path is requested at 800 by 800, the same size ImageFragment uses for the bitmap it
    // shows.
    intent.putExtra("com.meldevo.beam.PictureDetailsActivity.EXTRA_KEY", this.sketch.getImagePath(800, 800));
    fragment.startActivity(intent);
  }
}
