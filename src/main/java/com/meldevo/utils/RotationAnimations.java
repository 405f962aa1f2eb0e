/*
 * Builds a decelerating rotation about the view's centre, and maps the orientation angles 0, 90,
 * 180, 270 and 360 to rotation degrees.
 */
package com.meldevo.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class RotationAnimations {

	
	public static AnimationSet createRotateAnimation(float fromDegrees, float toDegrees){
		// Passing true makes the children use the set's DecelerateInterpolator. Fill-after on both
		// the set and the rotation keeps the view at toDegrees once the 500 ms run ends.
		AnimationSet as=new AnimationSet(true);

		as.setInterpolator(new DecelerateInterpolator());
		as.setFillAfter(true);
		as.setFillEnabled(true);

		RotateAnimation anim = new RotateAnimation(
				fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setDuration(500);
		anim.setFillAfter(true);
		as.addAnimation(anim);
		
		return as;
	}

	/** Returns the screen and video orientations converted to rotation degrees. */
	public static float[] getRotationDegrees(int screenOrientation,int videoOrientation,boolean frontCan){
		final float screenDegrees=orientationToDegrees(screenOrientation);
		final float videoDegrees=orientationToDegrees(videoOrientation);
		// Screen degrees come first and video degrees second. Either argument outside the accepted
		// angles throws IllegalArgumentException.
		return new float[]{screenDegrees,videoDegrees};
	}

	private static float orientationToDegrees(int screenOritentation) {
		final float retVal;	
		if((screenOritentation==0)||(screenOritentation==360)){
			retVal=0;
		}
		else if(screenOritentation==90){
			retVal=90;
		}
		else if(screenOritentation==270){
			// 270 maps to -90, so rotating from 0 to it covers 90 degrees rather than 270.
			retVal=-90;
		}
		else if(screenOritentation==180){
			retVal=180;
		}
		else{
			throw new IllegalArgumentException("unexpected screenOritentation : "+screenOritentation);
		}
		return retVal;
	}
}
