/*
 * Plays a full-screen animation in a transparent window: the background fades in, the arrow and
 * shutter images animate at once, and the bottom area with a cancel button slides in. The rotation
 * animation is not started here; it is handed with its image to FadeInListener, and
 * ArrowAnimationListener, built with the launching intent, is attached to it. Tapping cancel marks
 * that listener as canceled and finishes the activity.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;

public class RotateScreenActivity extends OblafenActivity implements View.OnClickListener {

    private Intent intent;
    /**
     * Kept in a field so onClick can flag a cancel on the same listener that the rotation
     * animation reports to.
     */
    private ArrowAnimationListener animationListener;

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.rotate_screen);
	        TimeFormatter.setFullWidthWindow(getWindow());

	        intent = this.getIntent();
	        final ImageView image = (ImageView) findViewById(R.id.animation_image);
	        Animation animRotate = AnimationUtils.loadAnimation(this,  R.anim.rotate_screen);
	        ImageView image_arrows_red = (ImageView) findViewById(R.id.animation_image_arrows_red);
	        ImageView image_arrows_white = (ImageView) findViewById(R.id.animation_image_arrows_white);
	        ImageView image_shutter_bg = (ImageView) findViewById(R.id.animation_shutter_bg);
	        View button_cancel = findViewById(R.id.animation_bottom_cancel_button);
	        button_cancel.setOnClickListener(this);
	        animationListener = new ArrowAnimationListener(this, intent);
	        animRotate.setAnimationListener(animationListener);
	        Animation animArrowsRed = AnimationUtils.loadAnimation(this,  R.anim.rotate_screen_arrows_red);
	        Animation animArrowsWhite = AnimationUtils.loadAnimation(this,  R.anim.rotate_screen_arrows_white);
	        Animation animShutterBg = AnimationUtils.loadAnimation(this,  R.anim.rotate_screen_shutter_bg);

	        View viewObscure = findViewById(R.id.animation_bg);


	        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
	        // The rotation goes to the fade-in listener along with its target image, so when it
	        // starts depends on that listener and not on this method.
	        animFadeIn.setAnimationListener(new FadeInListener(image, animRotate));
	        viewObscure.startAnimation(animFadeIn);

	        image_arrows_red.startAnimation(animArrowsRed);

	        image_arrows_white.startAnimation(animArrowsWhite);
	        image_shutter_bg.startAnimation(animShutterBg);

	        View bottomarea = findViewById(R.id.animation_bottom_area);
	        Animation slidebottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_center);
	        // Replaces whatever duration the slide resource sets, so the bottom area always takes
	        // 300 ms.
	        slidebottom.setDuration(300);
	        bottomarea.startAnimation(slidebottom);
	 }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.animation_bottom_cancel_button) {
            // The flag is set before finish so the animation listener can see the cancel in any
            // callback it still receives.
            animationListener.canceled = true;
            finish();
        }
    }

   @Override
  public ThemeWrapper.WindowType getWindowType() {
      return ThemeWrapper.WindowType.TRANSPARENT;
  }

}
