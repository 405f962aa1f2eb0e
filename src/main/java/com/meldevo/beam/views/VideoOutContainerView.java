/*
 * A FrameLayout that inflates one video output layout into itself at construction. It picks the
 * canvas, OpenGL ES 1.0, OpenGL ES 2.0 or hardware-surface layout by the type code that
 * CameraSwitcher.isUseOpenGLVideOut returns. That call is given whether the context is either
 * video-share activity. The OpenGL ES 2.0 check is only logged and does not affect the choice.
 */
package com.meldevo.beam.views;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.VideoShareActivity;
import com.meldevo.beam.VideoSharePortraitActivity;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.utils.Log;

public class VideoOutContainerView extends FrameLayout {
  
  public VideoOutContainerView(Context context) {
    super(context);
    initVideOutView();
  }
  
  public  VideoOutContainerView(Context context, AttributeSet attrs){
    super(context, attrs);
    initVideOutView();
  }

  private void initVideOutView() {
    Log.log("VideOutContainerView: initVideOutView isOpenGL20Supported: ", detectOpenGLES20());
    LayoutInflater layoutInflater =
        (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    // This stays null for the canvas layout, so the final log prints null in that case.
    String viewType = null;
    int videoOutType;
    int layoutId;
    
    // Check if this view is hosted by a video share activity
    boolean isContextActivityVideoShare = getContext() instanceof VideoShareActivity || getContext() instanceof VideoSharePortraitActivity;
    
    Log.log("VideOutContainerView: initVideOutView: context=", getContext());
    videoOutType = CameraSwitcher.isUseOpenGLVideOut(isContextActivityVideoShare);
    Log.logDebug("VideoOutContainerView: videoOutType=", videoOutType);
    if ( videoOutType == 1) {
      // OpenGL ES 1.0
      viewType = "opengl10";
      layoutId = R.layout.video_out_opengl_view;
    }
    else if ( videoOutType == 0) {
      // Canvas
      layoutId = R.layout.video_out_canvas_view;
    }
    else if ( videoOutType == 2) {
      // OpenGL ES 2.0
      viewType = "opengl20";
      layoutId = R.layout.video_out_opengl20_view;
    }
    else if ( videoOutType == 3) {
      // Hardware surface
      viewType = "hw_surface";
      layoutId = R.layout.video_out_hwsurface_view;
    }
    else {
      // Any code outside 0 to 3 throws, so the view cannot be constructed.
      throw new IllegalArgumentException("unexpected video out type : " + videoOutType);
    }

    layoutInflater.inflate(layoutId, this, true);
    Log.log("VideOutContainerView: ", viewType);
  }
  
  private boolean detectOpenGLES20() {
    ActivityManager activityManager = (ActivityManager)this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    
    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
    Log.log("VideOutContainerView: opengl version: ", configurationInfo.reqGlEsVersion);
    // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
    // lower bits, so 0x20000 means ES 2.0, and 0x30000 also passes.
    return configurationInfo.reqGlEsVersion >= 0x20000;
  }
}
