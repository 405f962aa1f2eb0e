/*
 * Captures camera preview frames and passes each one, with a computed rotation and a front-camera
 * flag, to a VideoInFrameHandler. attachSurface stores the holder and listener, then opens and
 * configures the camera: orientation, preview size, two callback buffers and the handler's init.
 * startPreview then starts delivery through onPreviewFrame, which queues each buffer again after
 * use. toggleCamera and setResolution release and rebuild the camera and restart preview only if
 * it was running; detachSurface releases it. Orientation updates and the listener's display
 * rotation feed getVideoInRotation, and a static field holds the most recently constructed
 * instance.
 */
package com.meldevo.media;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import oblafen.callsetup.OrientationListener;

public class VideoInCameraImpl implements Camera.PreviewCallback, OrientationListener {

    private final static String TAG = "VideoCam";

    /**
     * Null until createCamera succeeds and again after detachSurface, toggleCamera or
     * setResolution release it.
     */
    private Camera mCamera;
    /**
     * Preview size the camera actually accepted, read back after setParameters, so it can differ
     * from the preferred size.
     */
    private int mWidth;
    private int mHeight;
    private String mFormat;
    private SurfaceHolder mHolder;
    private boolean notifyOnNextFrame;
    private VideoInFrameHandler videoFrameHandler;
    
    /**
     * Requested preview size, 176x144 by default; createCamera may replace it with 320x240.
     */
    private int preferredVideoWidth = 176;
    private int preferredVideoHeight = 144;
    
    /**
     * Records that preview was requested, so toggleCamera and setResolution can resume it after
     * rebuilding the camera.
     */
    private boolean isPreviewStarted;
    
    private boolean useFrontCamera;
    private String orientation;
    
    /**
     * Display orientation chosen in createCamera; getVideoInRotation subtracts the phone rotation
     * from it.
     */
    private int cameraRotation;
    private final boolean hasFrontCamera;

    private final boolean isPhoneOritationChanged = false;
    private int activityRotation = 0;
    private int currentRotationSum;
    private VideoInListener videoInListener;
    
    /**
     * Set by each constructor call and cleared by detachSurface, so getCurrentInstance returns
     * null between a detach and the next construction.
     */
    private static VideoInCameraImpl mStatic = null;

    public VideoInCameraImpl() {
        // Fixed for the object's lifetime; when it is false, useFrontCamera stays false and
        // toggleCamera does nothing.
        hasFrontCamera = CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM);
        useFrontCamera = hasFrontCamera;
        mStatic = this;
    }

    public int getPreferredVideoWidth() {
        // Returns the accepted preview width, which is zero until createCamera has run.
        return mWidth;
    }

    public int getPreferredVideoHeight() {
        return mHeight;
    }
    
    public static VideoInCameraImpl getCurrentInstance() {
        return mStatic;
    }

    public void setVideoFrameHandler(VideoInFrameHandler videoFrameHandler) {
        this.videoFrameHandler = videoFrameHandler;
    }
    
    public VideoInFrameHandler getVideoInFrameHandler() {
        return this.videoFrameHandler;
    }
    
    public void attachSurface(SurfaceHolder holder, String orient, VideoInListener listener) {
        // The holder and listener must be set before createCamera, because it reads the listener's
        // display rotation for portrait and auto orientation and passes the holder to
        // setPreviewDisplay.
        this.mHolder = holder;
        this.orientation = orient;
        this.videoInListener = listener;
        // Makes the first preview frame call onCameraReady.
        notifyOnNextFrame = true;
        createCamera(orient);
    }

    public synchronized void detachSurface(boolean isGlobalResource) {
        Log.d(TAG, "detachSurface: detachFromNative=" + isGlobalResource);
        // The finally block clears the static instance, holder and listener even if a camera call
        // throws.
        try {
            if (mCamera != null) {
                Log.d(TAG, "detachSurface: setPreviewCallback start");
                mCamera.setPreviewCallback(null);
                Log.d(TAG, "detachSurface: stopPreview start");
                mCamera.stopPreview();
                Log.d(TAG, "detachSurface: stopPreview done");
                Log.d(TAG, "detachSurface: release start");
                mCamera.release();
                mCamera = null;
                Log.d(TAG, "detachSurface: release done");
            }
        } finally {
            mStatic = null;
            mHolder = null;
            videoInListener = null; // videoInListener and videoFrameHandler can not be
                                       // initiated until next time we attach a surface

            if (isGlobalResource && videoFrameHandler != null) {
                videoFrameHandler.release();
                videoFrameHandler = null;
            }
        }
    }

    public void setPreferredVideoSize(int width, int height) {
        preferredVideoWidth = width;
        preferredVideoHeight = height;
    }

    /**
     * Requires a camera opened by attachSurface; the callback is registered with the buffers that
     * createCamera queued.
     */
    public void startPreview() {
        Log.d(TAG, "startPreview");
        isPreviewStarted = true;
        notifyOnNextFrame = true;
        mCamera.startPreview();
        setPreviewCallbackWithBuffer();
    }

    public void stopPreview() {
        isPreviewStarted = false;
        if (mCamera != null) {
            Log.d(TAG, "stopPreview");
            mCamera.stopPreview();
            // Makes the next started preview report onCameraReady again.
            notifyOnNextFrame = true;
        }
    }

    public void setListener(VideoInListener listener) {
        this.videoInListener = listener;
    }
    
    public void restart(SurfaceHolder holder, VideoInListener listener) throws IOException {
        this.mHolder = holder;
        this.videoInListener = listener;
        // Reuses the existing camera and only points it at the new holder, unlike attachSurface,
        // which opens a new one.
        mCamera.setPreviewDisplay(this.mHolder);
        startPreview();
        Log.d(TAG, "VideoInCameraImpl: restart: done");
    }
    
    public synchronized void toggleCamera() {
        Log.d(TAG, "toggleCamera: toggleCamera: hasFrontCamera=" + hasFrontCamera);

        if (hasFrontCamera) {
            // The old camera is released before the new one is opened.
            useFrontCamera = !useFrontCamera;

            // First we need to stop the current camera
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            // Then we can create a NEW instance of the camera
            createCamera(orientation);

            notifyOnNextFrame = true;

            Log.d(TAG, "toggleCamera: isPreviewStarted=" + isPreviewStarted);
            if (isPreviewStarted) {
                startPreview();
            }
        }

        Log.d(TAG, "toggleCamera: toggleCamera: done");
    }
    
    public synchronized void setResolution(int width, int height) {

        // Equal sizes are a no-op. After the QVGA fallback in createCamera, a request for 176x144
        // differs from the stored 320x240, so the camera is rebuilt.
        if (((preferredVideoWidth != width) || (preferredVideoHeight != height))) {
        	
            Log.d(TAG, "setResolution: width=" + width + ", height=" + height);
            
            preferredVideoWidth = width;
            preferredVideoHeight = height;

            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            createCamera(orientation);

            if (isPreviewStarted) {
                startPreview();
            }
        }
        else
        {
        	Log.d(TAG, "setResolution: width=" + width + ", height=" + height + " -- No change");
        }
    }

    public void setDefaultCamera(boolean useFrontCam) {
        if (hasFrontCamera) {
            // Takes effect the next time createCamera opens a camera.
            this.useFrontCamera = useFrontCam;
        }
        Log.d(TAG, "setDefaultCamera: useFrontCamera=" + useFrontCamera + ", useFrontCam=" + useFrontCam);
    }

    public boolean isUsingFrontCamera() {
        return this.useFrontCamera;
    }

    @SuppressLint("NewApi")
    private void createCamera(String orientation) {
        Log.d(TAG, "createCamera called: useFrontCamera=" + useFrontCamera + ", orientation=" + orientation);

        mCamera = CameraSwitcher.openCamera(useFrontCamera);
        if(null == mCamera){
        	throw new IllegalStateException("The camera is not accessible.");
        }

        Log.d(TAG, "createCamera: instance obtained");

        // Stays 0 in landscape mode and on API levels that no branch handles.
        cameraRotation = 0;
        
        if ("portrait".equals(orientation)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cameraRotation = CameraSwitcher.setCameraDisplayOrientation(videoInListener.getDisplayRotation(), useFrontCamera, mCamera);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                // On these API levels a front-camera orientation of 1 keeps rotation 0; any other
                // value rotates the display by 90.
                if (1 == CameraSwitcher.getFrontCameraOrientation()){
                    cameraRotation = 0;                    
                }
                else{
                	cameraRotation = 90;
                }
                Log.d(TAG, "createCamera: set to portrait: cameraRotation=" + cameraRotation);
                mCamera.setDisplayOrientation(cameraRotation);
            }
        } else if ("auto".equals(orientation)) {
            int displayRotation = videoInListener.getDisplayRotation();
            
            Log.d(TAG, "createCamera: displayRotation=" + displayRotation);
                
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cameraRotation = CameraSwitcher.setCameraDisplayOrientation(displayRotation, useFrontCamera, mCamera);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && (0 == displayRotation)) {
            	if (1 == CameraSwitcher.getFrontCameraOrientation()) {
            		cameraRotation = 0;
            	} else {
            		cameraRotation = 90;
            	}
            	Log.d(TAG, "createCamera: setDisplayOrientation to portrait: cameraRotation=" + cameraRotation);
                mCamera.setDisplayOrientation(cameraRotation);
            }
        } else {
            // Other orientations only flip a front camera whose sensor reports 180 degrees;
            // cameraRotation stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    && useFrontCamera && (android.hardware.Camera.getNumberOfCameras() > 1)) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(1, cameraInfo);
                if (180 == cameraInfo.orientation){
                	mCamera.setDisplayOrientation(180);
                }
            }
        }

        Log.d(TAG, "createCamera: cameraRotation=" + cameraRotation);
        
        // Configure camera settings
        Camera.Parameters params = mCamera.getParameters();

        // Sets the JPEG rotation parameter on one specific device build.
        if("GT-S5830M".equals(Build.DEVICE))
        {
        	//Samsung Ace
        	 Log.d(TAG, "createCamera: " + "Samsung Ace detected");

			if ("auto".equals(orientation)) {
				//NOTE: Set camera rotation
				params.setRotation(cameraRotation);
			}
        }

        // Enable denoise when the camera supports it
        if(params.get("denoise")!= null){
            params.set("denoise", "denoise-on");
        }

        CameraSwitcher.applyFrameRateSettings(params);

        // If QCIF is selected then check if camera supports it
        final boolean isQCIFSelected = (preferredVideoWidth == 176) && (preferredVideoHeight == 144);
        boolean isQCIFSupported = false;
        boolean isQVGASupported = false;

        List<Camera.Size> prevSizes = params.getSupportedPreviewSizes();
        if(null != prevSizes){
            StringBuilder strSupportedRes = new StringBuilder(50);
            for (Camera.Size s : prevSizes){
                strSupportedRes.append(s.width);
                strSupportedRes.append('x');
                strSupportedRes.append(s.height);
                strSupportedRes.append(", ");
                
                // check if QCIF is supported
                if((s.width == 176) && (s.height == 144)){
                    isQCIFSupported = true;
                }
                else if((s.width == 320) && (s.height == 240)){
                    isQVGASupported = true;
                }
            }
            Log.d(TAG, "supported preview sizes: " + strSupportedRes.toString());
        }
        
        // Force QVGA, if QCIF is not supported
        if(isQCIFSelected && !isQCIFSupported && isQVGASupported){
            Log.d(TAG, "createCamera: QCIF is not supported by this camera, switch to QVGA");
            preferredVideoWidth = 320;
            preferredVideoHeight = 240;
        }

        Log.d(TAG, "createCamera: parameters below");
        Log.d(TAG, params.flatten());    
        final int format = params.getPreviewFormat();
        Log.d(TAG, "createCamera: preferred res: " + preferredVideoWidth + "x" + preferredVideoHeight + ", previewFormat=" + format);

        params.setPreviewSize(preferredVideoWidth, preferredVideoHeight);

        // If setParameters throws and the retry condition fails, the exception is swallowed and
        // the camera keeps its previous parameters; the size read back below shows what was
        // applied.
        try {
            mCamera.setParameters(params);
        } catch (RuntimeException re) {
        	re.printStackTrace();
        	// Failed to set parameters
            Log.d(TAG, "createCamera: setParameters: failed to set params try to force QCIF");
            if ((preferredVideoWidth != 176) && (preferredVideoHeight != 144)) {
            	// Retry with QCIF
            	params.setPreviewSize(176, 144);
            	mCamera.setParameters(params);
            }
        }

        Log.d(TAG, "createCamera: setParameters: done");

        // A failed display binding releases the camera before throwing, so no opened camera is
        // left behind.
        try {
        	mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
        	e.printStackTrace();
            mCamera.release();
            mCamera = null;
            throw new IllegalStateException("The preview display cannot be set on the camera");
        }
        Log.d(TAG, "createCamera: setPreviewDisplay: done");

        // Read back from the camera instead of the requested values, so the listener, buffers and
        // handler get the real size.
        Camera.Size preSize = mCamera.getParameters().getPreviewSize();
        mWidth = preSize.width;
        mHeight = preSize.height;

        Log.d(TAG, "size: " + mWidth + "x" + mHeight + " (preferred: " + preferredVideoWidth + "x" + preferredVideoHeight + ")");
        Log.d(TAG, "preview size: " + mWidth + "x" + mHeight);
        
        if(null != videoInListener){
            videoInListener.onResolutionChanged(mWidth, mHeight);
        }

        // The format is read from the camera again, so it reflects what setParameters applied.
        mFormat = translatePixFmt(mCamera.getParameters().getPreviewFormat());
        Log.d(TAG, "PixelFormat: " + mFormat);

        PixelFormat pxlfmtInfo = new PixelFormat();
        final int fmt = params.getPreviewFormat();
        android.graphics.PixelFormat.getPixelFormatInfo(fmt, pxlfmtInfo);
        
        int bufSize = 0;
        
        // Fixed buffer sizes for a few device builds at three resolutions; every other case uses
        // the formula.
        if("d2mtr".equals(Build.DEVICE)
        	|| "d2can".equals(Build.DEVICE)
        	|| "d2usc".equals(Build.DEVICE)
        	|| "d2vzw".equals(Build.DEVICE)
				)
        {
        	if((320 == mWidth) && (240 == mHeight)) {
        		bufSize = 116*1024;
        	} 
        	else if ((640 == mWidth) && (480 == mHeight)) {
        		bufSize = 452*1024;
        	} 
        	else if ((176 == mWidth) && (144 == mHeight)) {
        		bufSize = 40 * 1024;
        	} 
        	else {
        		bufSize = mWidth * mHeight * pxlfmtInfo.bitsPerPixel / 8;
        	}
        	
        }
        else
        {
        	// For NV21, with 12 bits per pixel, a 176x144 preview gives 176*144*12/8 = 38016
        	// bytes.
        	bufSize = mWidth * mHeight * pxlfmtInfo.bitsPerPixel / 8;
        }

        Log.d(TAG, "bufSize=" + bufSize);
        
        // Supply two buffers
        for (int i = 0; i < 2; ++i) {
            mCamera.addCallbackBuffer(new byte[bufSize]);    
        }

        // Runs on every camera rebuild, so the handler is re-initialised after toggles and size
        // changes; the handler must be set beforehand.
        videoFrameHandler.init(bufSize, mWidth, mHeight, mFormat);
    }

    /**
     * NV21 is reported with the label "I420"; any other format becomes "unk" followed by its
     * numeric constant.
     */
    private String translatePixFmt(int frmt) {
        String strFormat;

        switch (frmt) {
        case ImageFormat.NV21:
            strFormat = "I420";
            break;
        default:
            strFormat = "unk" + frmt;
        }
        return strFormat;
    }

	private void setPreviewCallbackWithBuffer() {
        Log.d(TAG, "setPreviewCallbackWithBuffer");
        // Frames arrive only in buffers queued with addCallbackBuffer; once none are queued,
        // callbacks stop until one is returned.
        mCamera.setPreviewCallbackWithBuffer(this);
        Log.d(TAG, "setPreviewCallbackWithBuffer: done");
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        // The flag is cleared before the callback, so a throwing listener does not make the next
        // frame call it again.
        if (notifyOnNextFrame) {
            notifyOnNextFrame = false;
            if (videoInListener != null) {
                try {
                	videoInListener.onCameraReady();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        if (videoFrameHandler != null) {
            final boolean usingFrontCamera = useFrontCamera;
            // Computed for every frame, so orientation changes apply from the next frame.
            int videoInRotation = getVideoInRotation();
            videoFrameHandler.onVideoFrame(frame, true, videoInRotation, usingFrontCamera ?  1 : 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The same array goes back to the camera queue once the handler returns, so a later
            // frame can overwrite its contents.
            camera.addCallbackBuffer(frame);
        }
    }

    @Override
    public void onPhoneOrientationChanged(int activityRotation) {
        // Only stores the value for getVideoInRotation; the rest is logging.
        this.activityRotation = activityRotation;
        final int displayRotation = getDisplayRotation();
        Log.d(TAG, " onPhoneOrientationChanged : activityRotation=" + this.activityRotation + ", useFrontCamera=" + useFrontCamera + ", cameraRotation=" + cameraRotation + ", videoInRotation=" + getVideoInRotation() + ", displayOrientation=" + displayRotation + ", videoInListener=" + videoInListener);
    }
    
    private int getDisplayRotation() {
        return (videoInListener == null) ? 0 : videoInListener.getDisplayRotation();
    }
    
    public int getVideoInRotation() {
        final int displayRotation = getDisplayRotation();
        
        // Handles landscape orientation of the device
        int phoneRotation;
        if (Surface.ROTATION_90 == displayRotation) {
            // With display ROTATION_90, activity rotations 0 and 180 gain 90 and the others lose
            // 90, e.g. 270 gives 180.
            phoneRotation = ((0 == activityRotation || (180 == activityRotation))) ? (activityRotation + 90) : (activityRotation - 90);
        } else {
            phoneRotation = activityRotation;

            if (useFrontCamera) {
                if ((0 != activityRotation) && (180 != activityRotation)) {
                    // Front camera, activity rotation 90: phoneRotation becomes 270; with
                    // cameraRotation 270 the result is 0.
                    phoneRotation = (phoneRotation + 180) % 360; // calculate camera rotation of the front camera
                }
            }
        }
       
        // Calculate video rotation
        int rotation = cameraRotation - phoneRotation;
        // The result stays in 0..359 when both inputs do, e.g. cameraRotation 0 minus
        // phoneRotation 90 gives -90, which becomes 270.
        if(rotation < 0){
            rotation += 360; 
        }

        return rotation;
    }
}
