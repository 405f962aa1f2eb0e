package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import oblafen.callsetup.VideoOutput;

/**
 * Shows the remote video of a call. The output is shown once the surface exists; the listener
 * hears when the surface is ready and when the first frame was drawn.
 */
public class VideoOutView extends SurfaceView implements SurfaceHolder.Callback
{
    /** Gravity 0 keeps the video at its size; 1 fits it to the view. */
    public static final int GRAVITY_NONE = 0;
    public static final int GRAVITY_FIT = 1;

    private VideoOutSurfaceListener listener;
    private VideoOutput videoOut;
    private boolean surfaceReady;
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
        this.videoOut = videoOut;
        paused = false;
        if (surfaceReady && videoOut != null && listener != null)
        {
            listener.onVideoPlaybackReady();
        }
    }

    /**
     * Takes the output off the view and hands it back.
     */
    public VideoOutput suspend()
    {
        VideoOutput current = videoOut;
        videoOut = null;
        return current;
    }

    public void release()
    {
        if (videoOut != null)
        {
            videoOut.release();
        }
        videoOut = null;
        listener = null;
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

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        if (listener != null)
        {
            listener.onVideoOutSurfaceReady(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceReady = false;
    }
}
