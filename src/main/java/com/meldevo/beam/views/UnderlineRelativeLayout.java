/*
 * A RelativeLayout that tilts around its vertical axis as the user drags sideways, fading and
 * shrinking as it tilts, and turns short, small touches into click or long-click calls. onTouch
 * records the start point on down and maps horizontal travel to rotation on move, on the side
 * chosen by swipeLeft. On up or cancel it posts rotateTask on handler, which steps rotation back
 * toward zero. onDraw reads rotation on every repaint to build the camera matrix.
 */
package com.meldevo.beam.views;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.meldevo.utils.Log;

public class UnderlineRelativeLayout extends RelativeLayout implements View.OnTouchListener {
  
  /**
   * Tilt in degrees around the Y axis; drags keep it within -80..80, and the return task moves it
   * in steps of 2.
   */
  int rotation;
  private float foldFactor;
  private float touchStartX;
  private float touchStartY;
  private long touchStartTime;
  private boolean listenerNotified;
  
  private Camera camera;
  private Matrix matrix;
  
  private OnRotatingListener listener;
  private UnderlineRelativeLayout$RotateToNormal rotateTask;
  
  boolean swipeLeft; // UnderlineRelativeLayout is tranlated to the right or to the left
  Handler handler;
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    
    Log.log("RotatingRelativeLayout: startX=" + touchStartX + " RawX=" + event.getRawX() + " rotate=" + rotation + " action=" + event.getAction());
    
    // The listener hears the end before the click checks and the return animation below run.
    if (listener!=null && (event.getAction() == MotionEvent.ACTION_UP ||
        event.getAction() == MotionEvent.ACTION_CANCEL))
      listener.onRotateEnd(this, event);
        
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      
      touchStartX = event.getRawX();
      touchStartY = event.getRawY();
      touchStartTime = System.currentTimeMillis();
      
      // Stop rotate task
      handler.removeCallbacks(rotateTask);
      
      // Keep the parent from intercepting touch events
      this.getParent().requestDisallowInterceptTouchEvent(true);
      
    }
    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      
      // More than 40 px of vertical drift lets the parent take the gesture over, e.g. to scroll.
      if (Math.abs(touchStartY - event.getRawY())>40)
        getParent().requestDisallowInterceptTouchEvent(false);
      
      if (swipeLeft)
        updateRotationLeft(v, event);
      else
        updateRotationRight(v, event);
      
      // Repaint 
      invalidate();
    }
    else if (event.getAction() == MotionEvent.ACTION_UP ||
        event.getAction() == MotionEvent.ACTION_CANCEL) {
      
      // Example: down at x=100 and up at x=110 with y unchanged is a click, since both moves are
      // within 15 px; if it is held for 800 ms it becomes a long click.
      if (isClick(touchStartX, event.getRawX(), touchStartY, event.getRawY())) {
        if (isLongPress(touchStartTime, System.currentTimeMillis())) {
          // Long click
          if(v instanceof ChatTextView)
          {
            Log.log("RotatingRelativeLayout: It's a long click! View is: ", ((ChatTextView)v).contentView);
            ((ChatTextView)v).contentView.performLongClick();
          }
          else
          {
            Log.log("RotatingRelativeLayout: It's a long click! View is: ", v);
            v.performLongClick();
          }
        }
        else {
          if(v instanceof ChatTextView)
          {
            Log.log("RotatingRelativeLayout: It's a click! View is: ", v);
            ((ChatTextView)v).contentView.performClick();
          }
          else
          {
            Log.log("RotatingRelativeLayout: It's a click! View is: ", v);
            v.performClick();
          }
        }
      }
      
      // Animate the rotation back to 0
      handler.post(rotateTask);

      // Reset rotation notification
      listenerNotified = false;
      
      // Let the parent intercept touch events again
      getParent().requestDisallowInterceptTouchEvent(false);
    }
    
    // Consuming every event keeps the gesture's move, up and cancel events coming to this
    // listener.
    return true;
  }
  
  private boolean isClick(float startX, float endX, float startY, float endY) {
    float differenceX = Math.abs(startX - endX);
    float differenceY = Math.abs(startY - endY);
    if (differenceX > 15 || differenceY > 15)
      return false;
    return true;
  }

  private boolean isLongPress(long startTime, long endTime) {
    if (endTime - startTime < 750)
      return false;
    return true;
  }

  @Override
  protected void onDraw (Canvas canvas) {
    // Store state of the view
    camera.save();
    
    // Rotate around the Y axis
    camera.rotateY(rotation);
    camera.getMatrix(matrix);
    
    // Change Alpha    
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      // Before API 11 views have no setAlpha, so a 1 ms animation with fill-after holds the alpha
      // instead; at rotation 80 the alpha is 0.2.
      AlphaAnimation animation = new AlphaAnimation(1.0f - (Math.abs(rotation)/100.0f), 1.0f - (Math.abs(rotation)/100.0f));
      animation.setDuration(1);
      animation.setFillAfter(true);
      startAnimation(animation);
    }
    else
      setAlpha(1.0f - (Math.abs(rotation)/100.0f));
    
    // Shrink grows with tilt: at rotation 80 scaleX is 0.8, which is capped to 0.3, so the width
    // is drawn at 70%.
    float scaleX = Math.abs(rotation/100.0f);
    float scaleY = Math.abs(rotation/100.0f);
    
    // Scale x
    if (scaleX > 0.3f) scaleX = 0.3f;
    
    // Scale y
    if (scaleY > (getWidth()/2)/foldFactor) 
      scaleY = (getWidth()/2)/foldFactor;
    
    // Scale the matrix gradually
    matrix.postScale(1.0f - scaleX, 1.0f - scaleY);
    
    // Center the translated point
    matrix.preTranslate(-getWidth()/2, -getHeight()/2);
    // Moving the center to the origin first and back afterwards makes the tilt and the scaling
    // pivot on the view's center rather than its top-left corner.
    matrix.postTranslate(getWidth()/2, getHeight()/2);

    // Concatenate matrix with the original view 
    canvas.concat(matrix);

    // Call super
    super.onDraw(canvas);
    
    // Restore state of the view
    camera.restore();
  }
  
  public void updateRotationRight(View v, MotionEvent event) {
    // The cast applies to the horizontal travel before integer halving: a 170 px drag right gives
    // 85, which is clamped to 80 below, and a leftward drag gives 0.
    rotation = (int)( event.getRawX() - touchStartX ) / 2;
    rotation = rotation > 0 ? rotation : 0;
    
    // Clamp rotation
    if (rotation>80) {
      rotation = 80;
      // Notify the listener that the maximum rotation is reached
      if (listener!=null && listenerNotified!=true) {
        listener.onRotateStart(this, event);
        // This flag lets the listener hear onRotateStart once per gesture rather than on each
        // further move; onTouch clears it on up or cancel.
        listenerNotified = true;
      }
    }
  }
  
  public void updateRotationLeft(View v, MotionEvent event) {
    // Only leftward travel counts here, so -170 px gives -85, which is clamped to -80.
    rotation = (int)( event.getRawX() - touchStartX ) / 2;
    rotation = rotation < 0 ? rotation : 0;
    
    // Clamp rotation
    if (rotation<-80) {
      rotation = -80;
      
      // Notify the listener that the maximum rotation is reached
      if (listener!=null && listenerNotified!=true) {
        listener.onRotateStart(this, event);
        listenerNotified = true;
      }
    }
  }

  protected UnderlineRelativeLayout() {
    super(null);
  }
}
