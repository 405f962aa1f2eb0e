/*
 * A view that draws a circular track and, while the linked VoiceNoteView reports play state 1 or
 * 3, a progress arc over it starting at the top. updateProgress turns the max and current values
 * into the arc's sweep and repaints. setVoiceNoteView must be called before the first draw outside
 * edit mode and before updateProgress, since both read that view.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;

public class VoiceNoteProgressCircleView extends View {
  
  private Paint trackPaint;
  private Paint progressPaint;
  private float sweepAngle;
  private VoiceNoteView voiceNoteView;
  
  RectF arcBounds = new RectF();
  
  public VoiceNoteProgressCircleView(Context context) {
    super(context);
    
    initPaints(context);
  }
  
  public VoiceNoteProgressCircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    initPaints(context);
  }

  public VoiceNoteProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    initPaints(context);
  }    

  private void initPaints(Context context) {
    sweepAngle = 0;
    
    
    int themeColor =  TimeFormatter.getThemeColor(getContext(), R.attr.theme_fifth_color);
    
    trackPaint = new Paint();
      
    trackPaint.setAntiAlias(true);
    trackPaint.setColor(themeColor);
    trackPaint.setStyle(Paint.Style.STROKE);
    // The thin track and the thick round-capped arc share the theme color, so the arc stands out
    // by its width.
    trackPaint.setStrokeWidth(6.0f);
    
    progressPaint = new Paint();
    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setStrokeWidth(20.0f);
    progressPaint.setColor(themeColor);
  }
  
  public void setVoiceNoteView(VoiceNoteView voiceNoteView) {
    this.voiceNoteView = voiceNoteView;
  }
    
  @Override
  protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      
      int x = getWidth() / 2;
      int y = getHeight() / 2;      

      // The radius comes from the width alone and sits 10 px inside the edge, which leaves room
      // for half of the 20 px arc stroke.
      int radiusOutside = getWidth() / 2 - 10;
      
      canvas.drawCircle(x, y, radiusOutside, trackPaint);
      // The layout editor has no linked VoiceNoteView, so only the track is drawn there.
      if (isInEditMode())
        return;
      
      // Draw radial progress bar
      if(voiceNoteView.getPlayState() == 1 || voiceNoteView.getPlayState() == 3){
        arcBounds.set(x - radiusOutside, y - radiusOutside, x + radiusOutside, y + radiusOutside);
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
      }
    }
    
    public void updateProgress(double maxProgress, double currentProgress) {
      if (voiceNoteView.getPlayState() == 1){
        // Example: max 10000 and current 2500 give 7500*360/10000 = 270 degrees; in state 3 the
        // next branch turns this into 360 - 270 = 90.
        int newSweep = (int) ((int) (maxProgress - currentProgress) * 360 / maxProgress);
        sweepAngle = newSweep;
        invalidate();
      }
      else if(voiceNoteView.getPlayState() == 3){
        int newSweep = (int) ((int) (maxProgress - currentProgress) * 360 / maxProgress);
        newSweep = 360 - newSweep;
        sweepAngle = newSweep;
        invalidate();
      }
    }
    
    public void reset(){
      // No repaint is requested, so the cleared arc shows on the next draw.
      sweepAngle = 0;
    }
}
