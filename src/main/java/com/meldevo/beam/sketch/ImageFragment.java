/*
 * Shows one slide-show image as a pager page. newInstance stores the directive in the fragment
 * arguments, onCreate reads it back, and onCreateView turns it into a renderer that supplies an
 * 800 by 800 bitmap. On API level 16 and above, tapping the image opens the details screen through
 * ImageClickListener.
 */
package com.meldevo.beam.sketch;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldevo.beam.R;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.render.SlideShowImageRenderer;
import com.meldevo.utils.Log;

public class ImageFragment extends android.support.v4.app.Fragment {

  private static final String TAG = ImageFragment.class.getSimpleName();

  private SketchDtvSlideShowImage image;

  /**
   * The directive is stored as a parcelable argument rather than a field, so the system can
   * recreate the fragment with the same image after destroying it.
   */
  public static ImageFragment newInstance(SketchDtvSlideShowImage directive) {
    Bundle args = new Bundle();
    args.putParcelable("EXTRA_DIRECTIVE", directive);

    ImageFragment fragment = new ImageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // image stays null until this runs, and onCreateView dereferences it; the fragment lifecycle
    // calls onCreate first.
    this.image = (SketchDtvSlideShowImage) getArguments().getParcelable("EXTRA_DIRECTIVE");
    Log.log(TAG, " onCreate:");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FragmentActivity ctx = getActivity();

    SlideShowImageRenderer renderer =
      (SlideShowImageRenderer) image.createRenderer(ctx);

    View view = inflater.inflate(R.layout.image_fragment, null);
    ImageView iView = (ImageView) view.findViewById(R.id.imageView);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      iView.setOnClickListener(new ImageClickListener(this, renderer));
    }

    iView.setImageBitmap(renderer.getBitmap(800, 800));
    Log.log(TAG, " onCreateView: sketchDtvSlideShowImageView = ", renderer);

    return view;
  }
}
