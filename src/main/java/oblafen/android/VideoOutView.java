package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.media.VideoOutListener;
import com.meldevo.media.VideoOutRender;

import oblafen.callsetup.VideoOutput;

/**
 * Shows the remote video of a call. The output is attached to the surface once it exists; the
 * listener hears when the surface is ready and when the first remote frame was drawn.
 */
public class VideoOutView extends SurfaceView implements SurfaceHolder.Callback, VideoOutListener
{
    /** Gravity 0 keeps the video at its size; 1 fits it to the view. */
    public static final int GRAVITY_NONE = 0;
    public static final int GRAVITY_FIT = 1;

    private VideoOutSurfaceListener listener;
    private VideoOutput videoOut;
    private boolean surfaceReady;
    private boolean attached;
    private boolean paused;
    private int gravity;
    private boolean centered;
    private int videoWidth = 320;
    private int videoHeight = 240;

    public VideoOutView(Context context)
    {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoOutView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setListener(VideoOutSurfaceListener listener)
    {
        this.listener = listener;
    }

    public boolean isSurfaceReady()
    {
        return surfaceReady;
    }

    /**
     * Makes the view visible and shows the output in it.
     */
    public void show(VideoOutput videoOut)
    {
        setVisibility(VISIBLE);
        resume(videoOut);
    }

    public void resume(VideoOutput videoOut)
    {
        if (this.videoOut != videoOut)
        {
            detach();
        }
        this.videoOut = videoOut;
        paused = false;
        attach();
    }

    /**
     * Takes the output off the view and hands it back.
     */
    public VideoOutput suspend()
    {
        VideoOutput current = videoOut;
        detach();
        videoOut = null;
        return current;
    }

    public void release()
    {
        detach();
        if (videoOut != null)
        {
            videoOut.release();
        }
        videoOut = null;
        listener = null;
    }

    /**
     * Attaches the output to the surface once both exist; the output then reports the video size
     * and its first frame.
     */
    private void attach()
    {
        if (!surfaceReady || videoOut == null || attached)
        {
            return;
        }
        attached = true;
        if (videoOut instanceof VideoOutCameraImpl)
        {
            VideoOutCameraImpl out = (VideoOutCameraImpl) videoOut;
            out.attachSurface(getHolder());
            out.setListener(this);
        }
        else if (videoOut instanceof VideoOutRender)
        {
            ((VideoOutRender) videoOut).attachSurface(getHolder());
            if (videoOut instanceof VideoOutCameraGL20Impl)
            {
                ((VideoOutCameraGL20Impl) videoOut).setListener(this);
            }
        }
    }

    private void detach()
    {
        if (attached)
        {
            if (videoOut instanceof VideoOutCameraImpl)
            {
                ((VideoOutCameraImpl) videoOut).detachSurface();
            }
            else if (videoOut instanceof VideoOutRender)
            {
                ((VideoOutRender) videoOut).detachSurface();
            }
        }
        attached = false;
    }

    public VideoOutput getVideoOut()
    {
        return videoOut;
    }

    public void onPause()
    {
        paused = true;
    }

    public void onResume()
    {
        paused = false;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setVideoGravity(int gravity)
    {
        this.gravity = gravity;
    }

    public int getVideoGravity()
    {
        return gravity;
    }

    public void setVideoCenter()
    {
        centered = true;
    }

    /**
     * Resizes the view to width by height pixels.
     */
    public void setVideoSize(int width, int height)
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null)
        {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Width and height of the remote video.
     */
    public int[] getVideoResolution()
    {
        return new int[] { videoWidth, videoHeight };
    }

    protected void setVideoResolution(int width, int height)
    {
        if (width > 0 && height > 0)
        {
            videoWidth = width;
            videoHeight = height;
        }
    }

    public boolean isFullscreenToggleSupported()
    {
        return true;
    }

    // VideoOutListener: the output's side

    @Override
    public void onVideoSize(int width, int height, int rotation)
    {
        if (rotation == 90 || rotation == 270)
        {
            setVideoResolution(height, width);
        }
        else
        {
            setVideoResolution(width, height);
        }
    }

    @Override
    public void onFrameReady()
    {
    }

    @Override
    public void onVideoReady()
    {
        if (listener != null)
        {
            listener.onVideoPlaybackReady();
        }
    }

    /**
     * The rotation of the display, a Surface.ROTATION_ value.
     */
    @Override
    public int getDisplayRotation()
    {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        return display == null ? 0 : display.getRotation();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        if (listener != null)
        {
            listener.onVideoOutSurfaceReady(this);
        }
        attach();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        detach();
        surfaceReady = false;
    }
}
