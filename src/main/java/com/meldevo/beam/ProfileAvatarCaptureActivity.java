/*
 * Captures a profile photo with the device camera, lets the user crop it and uploads the result as
 * the avatar. The first press of the take-photo button calls takePhoto. The camera answers in
 * onPictureTaken, which processes the JPEG into capturedBitmap and posts an
 * AvatarCapturePreviewTask. A second press saves that bitmap to a cache file and opens
 * CropImageActivity for request 150. onActivityResult decodes the cropped file back into
 * capturedBitmap, and uploadPhoto hands it to PresenceAvatarProcedure. capturedBitmap is the
 * shared state: null means no shot is pending, and resetCapture clears it to restart the preview.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.CameraView;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.emoji.PresenceAvatarProcedure;
import com.meldevo.utils.Log;

import java.io.File;

public class ProfileAvatarCaptureActivity extends OblafenActivity implements PictureCallback, OnClickListener {

    private final byte[] imageBuffer = null;
    private CameraView cameraView;
    private View switchCameraButton;

    View buttonSeparator;
    /**
     * Null until a picture is processed; the take-photo button branches on it to decide between
     * shooting and using the shot.
     */
    Bitmap capturedBitmap;
    ProgressDialog progressDialog;
    View snapAgainButton;
    Button takePhotoButton;
    ImageView previewImage;

    /**
     * True only when a front camera exists and the orientation is landscape; takePhoto and
     * resetCapture re-enable the switch button only when it is set.
     */
    private boolean canSwitchCamera = true;
    /**
     * onCreate compares this value with 2 to decide whether the camera is landscape.
     */
    private int cameraOrientation;

    /**
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the capture screen out of the
     * recent-apps list.
     */
    public static void start(Activity origin, boolean newTask, int requestCode) {
        Intent intent = new Intent(origin, ProfileAvatarCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        origin.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dismiss-keyguard and show-when-locked let the capture screen appear over the lock
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        this.cameraOrientation = CameraSwitcher.getFrontCameraOrientation();
        boolean isCameraLandscape = this.cameraOrientation == 2;
        boolean hasFrontCamera = CameraSwitcher.hasFrontCamera(0);
        Log.logDebug(new Object[]{"ProfileAvatarCaptureActivity: orientation=" + this.cameraOrientation + ", hasFrontCam=", Boolean.valueOf(hasFrontCamera)});

        setContentView(R.layout.camera_capture);

        findViewById(R.id.camera_capture_close_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_snap_again_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_take_photo_button).setOnClickListener(this);
        this.buttonSeparator = findViewById(R.id.camera_capture_button_separator);
        this.snapAgainButton = findViewById(R.id.camera_capture_snap_again_button);
        this.takePhotoButton = ((Button)findViewById(R.id.camera_capture_take_photo_button));
        this.switchCameraButton = findViewById(R.id.camera_capture_switch_camera_button);
        this.cameraView = ((CameraView)findViewById(R.id.camera_capture_camera_view));
        // The preview size is set before initialize() so the camera view starts with 640x480.
        this.cameraView.setPreviewSize(640, 480);
        this.cameraView.initialize();
        this.cameraView.setContainerView(findViewById(R.id.camera_capture_camera_view_area));
        if (CameraSwitcher.hasBuggyPixelOnLeftOfCamera()) {
            findViewById(R.id.camera_capture_frame).setVisibility(View.VISIBLE);
        }
        Log.logDebug(new Object[]{"CameraCaptureActivity: isCameraLandscape=" + isCameraLandscape});

        // Starts from whether a front camera exists. With a front camera but a non-landscape
        // orientation, the back camera is forced and switching is turned off. For example,
        // hasFrontCamera true and orientation 1 gives the back camera, canSwitchCamera false and a
        // hidden switch button.
        this.canSwitchCamera = hasFrontCamera;
        if ((hasFrontCamera)&&(!isCameraLandscape)) {
            cameraView.setUseBackCamera(true);
            this.canSwitchCamera = false;
        }

        this.previewImage = ((ImageView)findViewById(R.id.camera_capture_picture));
        // The switch button is shown and wired only when a front camera exists and the orientation
        // is landscape, which matches canSwitchCamera.
        if ((!hasFrontCamera) || (!isCameraLandscape)) {
            this.switchCameraButton.setEnabled(false);
            this.switchCameraButton.setVisibility(View.GONE);
        } else {
            this.switchCameraButton.setOnClickListener(this);
            this.switchCameraButton.setVisibility(View.VISIBLE);
            this.switchCameraButton.setEnabled(true);
        }
        // Snap-again and its separator stay hidden until a picture has been taken.
        this.snapAgainButton.setVisibility(View.GONE);
        this.buttonSeparator.setVisibility(View.GONE);

        if ((CameraSwitcher.forceTakePhotoToBeLandscape())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Returns to live preview: hides the retake controls and the preview image, and drops
     * capturedBitmap so the take-photo button shoots again. It also restores the button label and
     * restarts the camera preview.
     */
    private void resetCapture() {
        this.snapAgainButton.setVisibility(View.GONE);
        this.buttonSeparator.setVisibility(View.GONE);
        this.capturedBitmap = null;
        this.previewImage.setVisibility(View.GONE);
        this.takePhotoButton.setText(getString(R.string.avatar_capture_snap_photo));
        if (this.canSwitchCamera) {
            this.switchCameraButton.setEnabled(true);
        }
        this.cameraView.startPreview();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.camera_capture_close_button) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (i == R.id.camera_capture_take_photo_button) {
            // The same button takes a photo when nothing is captured yet and otherwise sends the
            // current capture on to cropping.
            if (this.capturedBitmap == null) {
                takePhoto();
                return;
            }
            try {
                // The bitmap is written to avatarTemp.jpg in the cache dir and the returned path
                // goes to the crop screen as image-path. FLAG_ACTIVITY_NO_HISTORY keeps the crop
                // screen off the back stack.
                String filePath = CropImageActivity.saveBitmap(this.capturedBitmap, getCacheDir() + File.separator + "avatarTemp.jpg");
                Log.log("ProfileAvatarCaptureActivity: ", "usePicture filePath=" + filePath);
                Intent cropIntent = new Intent(this, CropImageActivity.class);
                Bundle extras = new Bundle();
                extras.putString("image-path", filePath);
                cropIntent.putExtras(extras);
                cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(cropIntent, 150);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (i == R.id.camera_capture_snap_again_button) {
            resetCapture();
            return;
        }
        if (i == R.id.camera_capture_switch_camera_button) {
            switchCamera();
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Kept while the screen is only stopped (crop screen, home), as the preview still shows it;
        // after cropping the bitmap is reloaded from the cropped file in onActivityResult.
        this.capturedBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.log(new Object[]{"ProfileAvatarCaptureActivity: onResume"});
    }

    private void switchCamera() {
        this.cameraView.switchCamera();
    }

    /**
     * Does nothing without a bitmap; otherwise PresenceAvatarProcedure submits the picture and
     * reports back through an AvatarCaptureListener holding this activity.
     */
    private void uploadPhoto() {
        if (capturedBitmap != null) {
            PresenceAvatarProcedure procedure = new PresenceAvatarProcedure(this, imageBuffer, capturedBitmap, new AvatarCaptureListener(this));
            procedure.submitPicture();
        }
    }

    private void takePhoto() {
        try {
            // Both buttons are disabled before takePicture so a second capture cannot start while
            // the camera works.
            this.takePhotoButton.setEnabled(false);
            this.switchCameraButton.setEnabled(false);
            this.cameraView.takePicture(this);
        } catch (Throwable t) {
            t.printStackTrace();
            this.takePhotoButton.setEnabled(true);
            if (this.canSwitchCamera) {
                this.switchCameraButton.setEnabled(true);
            }
            UIController.postMessage(this, getString(R.string.dialog_error),
                getString(R.string.avatar_capture_error), true);
            return;
        }
    }

    @Override
    public synchronized void onPictureTaken(byte[] data, Camera camera) {
        // Runs as the camera's PictureCallback. Null or empty data and any processing failure
        // leave capturedBitmap null, and the preview task is posted on the handler in every case.
        if (data == null || data.length == 0) {
            this.capturedBitmap = null;
        } else {
            try {
                this.capturedBitmap = UIController.processCapturedAvatar(this, this.cameraView.getCurrentCamera(), data);
                int width = this.capturedBitmap.getWidth();
                int height = this.capturedBitmap.getHeight();
                Log.log(new Object[]{"CameraCaptureActivity: picture res: ", Integer.valueOf(width), "x", Integer.valueOf(height)});
            } catch (Throwable t) {
                t.printStackTrace();
                this.capturedBitmap = null;
            }
        }

        this.handler.post(new AvatarCapturePreviewTask(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log(new Object[]{"ProfileAvatarCaptureActivity: requestCode= ", Integer.valueOf(requestCode)});


        // Only the crop result is handled. A null data intent throws inside the try and is
        // printed; a null path makes decodeFile return null, so uploadPhoto does nothing.
        if (requestCode == 150) {

            try {
                String filePath = data.getStringExtra("image-path");
                Log.log(new Object[]{"ProfileAvatarCaptureActivity: filePath= ", filePath});
                capturedBitmap = BitmapFactory.decodeFile(filePath);
                uploadPhoto();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showProgress(int messageResId) {
        // Runs the dialog task on the UI thread, so this can be called from background callbacks.
        runOnUiThread(new ProgressDialogTask(this, messageResId));
    }

    protected void dismissProgress() {
        // Does nothing when no dialog exists or it is not showing; after dismissing, the field is
        // cleared so a repeated call also does nothing.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
