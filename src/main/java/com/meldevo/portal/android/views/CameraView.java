package com.meldevo.portal.android.views;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview for taking a picture: opens the back or the front camera, shows its preview
 * in this surface and takes a picture for a PictureCallback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera camera;
	private boolean useBackCamera = true;
	private int previewWidth = 640;
	private int previewHeight = 480;
	private boolean portrait;
	private View containerView;
	private boolean surfaceReady;

	public CameraView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}

	public CameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	public void setPreviewSize(int width, int height)
	{
		previewWidth = width;
		previewHeight = height;
	}

	public void setPortraitMode()
	{
		portrait = true;
	}

	public void setLandscapeMode()
	{
		portrait = false;
	}

	/**
	 * Takes the preview orientation from the current configuration.
	 */
	public void initialize()
	{
		portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The view that holds the preview; it is shown while the preview runs.
	 */
	public void setContainerView(View view)
	{
		containerView = view;
	}

	public void setUseBackCamera(boolean back)
	{
		if (back != useBackCamera)
		{
			useBackCamera = back;
			if (camera != null)
			{
				releaseCamera();
				startPreview();
			}
		}
	}

	/**
	 * @return true while the front camera is used
	 */
	public boolean getCurrentCamera()
	{
		return !useBackCamera;
	}

	public void switchCamera()
	{
		setUseBackCamera(!useBackCamera);
	}

	public void startPreview()
	{
		try
		{
			if (camera == null)
			{
				camera = Camera.open(findCamera());
				if (camera == null)
					return;
				Camera.Parameters params = camera.getParameters();
				List<Camera.Size> sizes = params.getSupportedPreviewSizes();
				if (sizes != null)
				{
					for (Camera.Size s : sizes)
					{
						if (s.width == previewWidth && s.height == previewHeight)
						{
							params.setPreviewSize(previewWidth, previewHeight);
							camera.setParameters(params);
							break;
						}
					}
				}
				camera.setDisplayOrientation(portrait ? 90 : 0);
			}
			if (surfaceReady)
				camera.setPreviewDisplay(getHolder());
			camera.startPreview();
			if (containerView != null)
				containerView.setVisibility(View.VISIBLE);
		}
		catch (IOException | RuntimeException e)
		{
			Log.logException(e, "CameraView: startPreview");
		}
	}

	public void takePicture(Camera.PictureCallback callback)
	{
		camera.takePicture(null, null, callback);
	}

	public void stopPreview()
	{
		if (camera != null)
			camera.stopPreview();
	}

	private int findCamera()
	{
		int wanted = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted)
				return i;
		}
		return 0;
	}

	private void releaseCamera()
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
		if (camera != null)
		{
			try
			{
				camera.setPreviewDisplay(holder);
			}
			catch (IOException e)
			{
				Log.logException(e, "CameraView: surfaceCreated");
			}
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
		releaseCamera();
	}
}
