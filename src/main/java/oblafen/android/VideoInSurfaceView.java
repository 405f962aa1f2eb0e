package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoInListener;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoInput;

/**
 * Shows a local video source (the camera). The camera is attached to the surface once it exists;
 * the listener hears when the surface is ready, when the camera delivers its first frame and when
 * the camera cannot be opened. With auto orientation the source follows the phone.
 */
public class VideoInSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoInListener
{
    /** The camera could not be opened or attached. */
    public static final int ERROR_CAMERA = 1;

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
    private int cameraWidth;
    private int cameraHeight;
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

    /**
     * The size the camera captures at; the preferred size until the camera reports its own.
     */
    public int[] getVideoCamResolution()
    {
        if (cameraWidth > 0 && cameraHeight > 0)
        {
            return new int[] { cameraWidth, cameraHeight };
        }
        return new int[] { preferredWidth, preferredHeight };
    }

    public int[] getCurrentViewSize()
    {
        return new int[] { getWidth(), getHeight() };
    }

    public void setDefaultCamera(boolean front)
    {
        useFrontCamera = front;
        if (videoIn instanceof VideoInCameraImpl)
        {
            ((VideoInCameraImpl) videoIn).setDefaultCamera(front);
        }
    }

    public boolean isUsingFrontCamera()
    {
        if (videoIn instanceof VideoInCameraImpl)
        {
            return ((VideoInCameraImpl) videoIn).isUsingFrontCamera();
        }
        return useFrontCamera;
    }

    public void toggleCamera()
    {
        if (videoIn instanceof VideoInCameraImpl)
        {
            ((VideoInCameraImpl) videoIn).toggleCamera();
            useFrontCamera = ((VideoInCameraImpl) videoIn).isUsingFrontCamera();
        }
        else
        {
            useFrontCamera = !useFrontCamera;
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

    /**
     * Attaches the camera to the surface once both exist; the camera then calls onCameraReady on
     * its first frame.
     */
    private void attach()
    {
        if (!surfaceReady || videoIn == null || attached)
        {
            return;
        }
        attached = true;
        if (videoIn instanceof VideoInCameraImpl)
        {
            VideoInCameraImpl camera = (VideoInCameraImpl) videoIn;
            if (preferredWidth > 0 && preferredHeight > 0)
            {
                camera.setPreferredVideoSize(preferredWidth, preferredHeight);
            }
            camera.setDefaultCamera(useFrontCamera);
            try
            {
                camera.attachSurface(getHolder(), orientation, this);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                attached = false;
                if (listener != null)
                {
                    listener.onVideoInError(ERROR_CAMERA);
                }
            }
        }
    }

    private void detach()
    {
        if (attached && videoIn instanceof VideoInCameraImpl)
        {
            ((VideoInCameraImpl) videoIn).detachSurface(false);
        }
        attached = false;
    }

    // VideoInListener: the camera's side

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
    public void onResolutionChanged(int width, int height)
    {
        cameraWidth = width;
        cameraHeight = height;
    }

    @Override
    public void onCameraReady()
    {
        if (listener != null)
        {
            listener.onCameraReady();
        }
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
            // The camera stays open for the next surface; only this surface is let go.
            attached = false;
        }
    }
}
