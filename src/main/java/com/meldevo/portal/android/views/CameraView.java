package com.meldevo.portal.android.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.meldevo.utils.Log;

import java.io.IOException;

/**
 * Camera preview for taking a picture: opens the back or front camera, shows its preview once the
 * surface exists, switches between the cameras and takes a JPEG picture.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private int cameraId = -1;
    private boolean useBackCamera = true;
    private boolean portrait = true;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private boolean surfaceReady;
    private boolean previewWanted;
    private View containerView;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setPortraitMode() {
        portrait = true;
    }

    public void setLandscapeMode() {
        portrait = false;
    }

    /** Takes portrait or landscape mode from the current configuration. */
    public void initialize() {
        portrait = getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }

    /** The view around the preview; it is shown while the preview runs. */
    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    public void setUseBackCamera(boolean useBackCamera) {
        this.useBackCamera = useBackCamera;
    }

    /** Whether the camera in use is the front one. */
    public boolean getCurrentCamera() {
        return !useBackCamera;
    }

    public void startPreview() {
        previewWanted = true;
        if (camera == null) {
            open();
        }
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.logStackTrace(e, "CameraView: preview display");
            }
            camera.startPreview();
            if (containerView != null) {
                containerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopPreview() {
        previewWanted = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Turns to the other camera, if the device has one. */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        boolean running = camera != null;
        stopPreview();
        useBackCamera = !useBackCamera;
        if (running) {
            startPreview();
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera == null) {
            startPreview();
        }
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    private void open() {
        int wanted = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        int id = count > 0 ? 0 : -1;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        try {
            camera = id >= 0 ? Camera.open(id) : Camera.open();
            cameraId = id >= 0 ? id : 0;
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                parameters.setPreviewSize(previewWidth, previewHeight);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(portrait ? 90 : 0);
        } catch (RuntimeException e) {
            Log.logStackTrace(e, "CameraView: cannot open camera ", String.valueOf(id));
            if (camera != null) {
                camera.release();
            }
            camera = null;
            cameraId = -1;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewWanted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
