package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoInput;

/**
 * Shows a local video source (the camera). The source is shown once the surface exists; the
 * listener hears when the surface is ready. With auto orientation the source follows the phone.
 */
public class VideoInSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private VideoInSurfaceListener listener;
    private VideoInput videoIn;
    private boolean surfaceReady;
    private boolean attached;
    private boolean detachOnDestroy = true;
    private boolean autoScale;
    private boolean useFrontCamera = true;
    private String orientation = "auto";
    private int preferredWidth;
    private int preferredHeight;
    private OrientationEventListener orientationListener;
    private int lastRotation = -1;

    public VideoInSurfaceView(Context context)
    {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoInSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setListener(VideoInSurfaceListener listener)
    {
        this.listener = listener;
    }

    public boolean isSurfaceReady()
    {
        return surfaceReady;
    }

    /**
     * Makes the view visible and shows the source in it.
     */
    public void show(VideoInput videoIn)
    {
        setVisibility(VISIBLE);
        resume(videoIn);
    }

    /**
     * Shows the source in the view without changing its visibility.
     */
    public void resume(VideoInput videoIn)
    {
        if (this.videoIn != videoIn)
        {
            detach();
        }
        this.videoIn = videoIn;
        attach();
    }

    /**
     * Takes the source off the view and hands it back, so another view can show it.
     */
    public OrientationListener suspend()
    {
        OrientationListener current = getVideoIn();
        detach();
        videoIn = null;
        return current;
    }

    /**
     * Takes the source off the surface but keeps it, so resume shows it again.
     */
    public void detachUIOnly()
    {
        detach();
    }

    public void release()
    {
        detach();
        videoIn = null;
        listener = null;
        enableOrientationListener(false);
    }

    public OrientationListener getVideoIn()
    {
        return videoIn instanceof OrientationListener ? (OrientationListener) videoIn : null;
    }

    public void setDetachOnDestroy(boolean detachOnDestroy)
    {
        this.detachOnDestroy = detachOnDestroy;
    }

    public void setEnableAutoScale()
    {
        autoScale = true;
    }

    public boolean isAutoScale()
    {
        return autoScale;
    }

    /**
     * Keeps the view above other surfaces, e.g. a small preview over the remote video.
     */
    public void setOnTop()
    {
        setZOrderMediaOverlay(true);
    }

    /**
     * "portrait", "landscape" or "auto".
     */
    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public void setPreferredVideoSize(int width, int height)
    {
        preferredWidth = width;
        preferredHeight = height;
    }

    public int[] getVideoCamResolution()
    {
        return new int[] { preferredWidth, preferredHeight };
    }

    public int[] getCurrentViewSize()
    {
        return new int[] { getWidth(), getHeight() };
    }

    public void setDefaultCamera(boolean front)
    {
        useFrontCamera = front;
    }

    public boolean isUsingFrontCamera()
    {
        return useFrontCamera;
    }

    public void toggleCamera()
    {
        useFrontCamera = !useFrontCamera;
        if (attached)
        {
            detach();
            attach();
        }
    }

    /**
     * With enabled the source is told each time the phone turns to another quarter.
     */
    public void setAutoOrientation(Context context, boolean enabled)
    {
        if (enabled && orientationListener == null)
        {
            orientationListener = new OrientationEventListener(context)
            {
                @Override
                public void onOrientationChanged(int degrees)
                {
                    if (degrees == ORIENTATION_UNKNOWN)
                    {
                        return;
                    }
                    int rotation = ((degrees + 45) / 90 % 4) * 90;
                    if (rotation != lastRotation)
                    {
                        lastRotation = rotation;
                        if (videoIn != null)
                        {
                            videoIn.onPhoneOrientationChanged(rotation);
                        }
                    }
                }
            };
        }
        enableOrientationListener(enabled);
    }

    private void enableOrientationListener(boolean enabled)
    {
        if (orientationListener == null)
        {
            return;
        }
        if (enabled && orientationListener.canDetectOrientation())
        {
            orientationListener.enable();
        }
        else
        {
            orientationListener.disable();
        }
    }

    private void attach()
    {
        if (!surfaceReady || videoIn == null || attached)
        {
            return;
        }
        attached = true;
        if (listener != null)
        {
            listener.onCameraReady();
        }
    }

    private void detach()
    {
        attached = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        if (listener != null)
        {
            listener.onVideoInSurfaceReady(this);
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
        surfaceReady = false;
        if (detachOnDestroy)
        {
            detach();
        }
        else
        {
            attached = false;
        }
    }
}
