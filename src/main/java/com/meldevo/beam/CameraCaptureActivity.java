/*
 * Shows a camera preview, takes one photo and returns the stored image's content Uri to the caller
 * as the activity result. launch starts it for result with an image-share flag, onCreate picks the
 * camera and sets up the buttons, takePicture hands this activity to the CameraView as the picture
 * callback, and onPictureTaken fills the shared picture field and posts a task that shows the
 * result. While picture is non-null, the take-photo button saves and returns instead of shooting
 * again; resetCapture clears it to go back to the preview. For image shares outside call mode, a
 * call-state listener is registered from onStart to onStop.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.CameraView;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import oblafen.device.DeviceQuirks;

import java.io.ByteArrayOutputStream;

public class CameraCaptureActivity extends OblafenActivity
implements Camera.PictureCallback, View.OnClickListener {
    /**
     * Intent extra key read in onCreate; when the extra is absent it defaults to true, so a launch
     * without it behaves as an image share.
     */
    static final String EXTRA_IS_IMAGE_SHARE = "EXTRA_IS_IMAGE_SHARE";

    private boolean isImageShare;
    /**
     * True only for an image share while VoiceCallHandler reports an active call and UIController
     * does not report being in a call; in that mode onStart and onStop skip the call-state
     * listener.
     */
    private boolean isWiFiCallMode;

    private CameraView cameraView;
    View snapAgainButton;
    View buttonSeparator;
    Button takePhotoButton;
    private View switchCameraButton;
    /**
     * Starts true, then onCreate sets it from front-camera presence and clears it when the front
     * camera is forced; resetCapture and the takePicture failure path re-enable the switch button
     * only while this is still true.
     */
    private boolean switchCameraAvailable = true;

    ImageView pictureView;
    /**
     * Null means no photo is pending: onClick shoots when it is null and saves when it is set.
     */
    Bitmap picture;

    /**
     * Built with this activity; registered with TelephonyManager in onStart and unregistered in
     * onStop under the same condition.
     */
    private final CameraCaptureCallStateListener phoneStateListener =
        new CameraCaptureCallStateListener(this);

    private int cameraOrientation;
    private int displayRotation;

    public static void launch(Activity activity,
        boolean isImageShare, int requestCode) {

        // Devices matched by this DeviceQuirks check get the landscape capture activity, started
        // with the same arguments.
        if (DeviceQuirks.isGtS5830mGroupAlt()) {

            CameraCaptureLandscapeActivity.launch(
                activity, isImageShare, requestCode);

        } else {

            Intent intent = new Intent(activity, CameraCaptureActivity.class);

            // NO_HISTORY removes the screen once the user leaves it, and EXCLUDE_FROM_RECENTS
            // keeps it out of the recent-tasks list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            intent.putExtra(EXTRA_IS_IMAGE_SHARE, isImageShare);

            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the capture screen appear over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        cameraOrientation = CameraSwitcher.getFrontCameraOrientation();

        Intent intent = getIntent();
        isImageShare = intent.getBooleanExtra(EXTRA_IS_IMAGE_SHARE, true);

        // enter WiFi call mode?
        if (isImageShare &&
            ! UIController.isInCall(this) &&
            VoiceCallHandler.getInstance().isCallActive()) {

            isWiFiCallMode = true;
        }
        Log.logDebug("CameraCaptureActivity: onCreate: isWiFiCallMode=",
            isWiFiCallMode);

        // check camera orientation and have front cam
        boolean isCameraLandscape =
            (CameraSwitcher.getFrontCameraOrientation() == 2);
        boolean hasFrontCamera = CameraSwitcher.hasFrontCamera(0);

        setContentView(R.layout.camera_capture);

        findViewById(R.id.camera_capture_close_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_snap_again_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_take_photo_button).setOnClickListener(this);

        buttonSeparator = findViewById(R.id.camera_capture_button_separator);
        snapAgainButton = findViewById(R.id.camera_capture_snap_again_button);
        takePhotoButton = (Button) findViewById(R.id.camera_capture_take_photo_button);
        switchCameraButton = findViewById(R.id.camera_capture_switch_camera_button);

        cameraView = (CameraView) findViewById(R.id.camera_capture_camera_view);

        // Requested preview size in pixels, 640 by 480.
        cameraView.setPreviewSize(640, 480);

        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        Log.logDebug("CameraCaptureActivity: displayRotation=" +
            displayRotation);

        // The preview layout follows the current screen orientation as UIController reports it.
        if (UIController.isPortraitOrientation(CameraCaptureActivity.this)) {
            cameraView.setPortraitMode();
        } else {
            cameraView.setLandscapeMode();
        }

        cameraView.setContainerView(findViewById(R.id.camera_capture_camera_view_area));

        Log.logDebug("CameraCaptureActivity: isCameraLandscape=" +
            isCameraLandscape);

        // Example: a front camera whose orientation value is 2 leaves this true and shows the
        // switch button below; any other value forces the front camera and clears it; with no
        // front camera it is false and the button is hidden.
        switchCameraAvailable = hasFrontCamera;

        if (hasFrontCamera && ! isCameraLandscape) {

            // front-cam has portrait orientation

            cameraView.setUseBackCamera(false); // use front cam
            switchCameraAvailable = false;
        }

        pictureView = (ImageView) findViewById(R.id.camera_capture_picture);

        if (hasFrontCamera && isCameraLandscape) {
            switchCameraButton.setOnClickListener(this);
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setEnabled(true);
        } else {
            switchCameraButton.setEnabled(false);
            switchCameraButton.setVisibility(View.GONE);
        }

        // Snap-again and its separator belong to the result view, so they start hidden.
        snapAgainButton.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);
    }

    /**
     * Returns to live preview after a shot: it hides the result controls and image, drops the
     * bitmap so the next take-photo click shoots again, restores the button label and restarts the
     * camera preview.
     */
    private void resetCapture() {
        snapAgainButton.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);
        picture = null;
        pictureView.setVisibility(View.GONE);
        takePhotoButton.setText(getString(R.string.avatar_capture_snap_photo));
        if (switchCameraAvailable) {
            switchCameraButton.setEnabled(true);
        }
        cameraView.startPreview();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.camera_capture_close_button) {

            // Closing reports RESULT_CANCELED, so the caller gets no image Uri.
            setResult(Activity.RESULT_CANCELED);
            finish();

        } else if (id == R.id.camera_capture_take_photo_button) {

            // One button serves both steps: the first click shoots, and a click after a successful
            // capture saves.
            if (picture == null) {
                takePicture();
            } else {
                saveAndReturnPicture();
            }

        } else if (id == R.id.camera_capture_snap_again_button) {

            resetCapture(); // take one more picture

        // switch cameras? (landscape-mode front cam devices only)
        } else if (id == R.id.camera_capture_switch_camera_button) {
            switchCamera();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop checks the same condition, so registering and unregistering the listener stay
        // paired.
        if (isImageShare && ! isWiFiCallMode) {
            TelephonyManager tm = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);

            tm.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onStop() {
        // Dropping the bitmap on stop means a returning user starts at take-photo rather than
        // save.
        picture = null;

        if (isImageShare && ! isWiFiCallMode) {
            TelephonyManager tm = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);

            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        super.onStop();
    }

    private void switchCamera() {
        cameraView.switchCamera();
    }

    // Stores the captured picture and returns its uri as result
    private void saveAndReturnPicture() {
        // insertImage writes the bitmap into the shared image store and returns its content Uri as
        // a string, which becomes the result data; any exception keeps the activity open and posts
        // an error dialog so the user can try again.
        if (picture != null) {
            try {

                String pictureUriStr = MediaStore.Images.Media.insertImage(
                    getContentResolver(), picture, null, null);

                Uri uri = Uri.parse(pictureUriStr);

                Intent intent = new Intent();
                intent.setData(uri);
                setResult(Activity.RESULT_OK, intent);

                finish();

            } catch (Exception e) {
                e.printStackTrace();

                String msg = getString(R.string.avatar_capture_error);

                UIController.postMessage(
                    this, getString(R.string.dialog_error), msg, true);
            }
        }
    }

    private void takePicture() {
        try {
            // Both buttons are disabled so no second shot or camera switch starts while the
            // capture runs; here they are re-enabled only if starting the capture throws.
            takePhotoButton.setEnabled(false);
            switchCameraButton.setEnabled(false);
            cameraView.takePicture(this); // take the picture
        } catch (Throwable t) {
            t.printStackTrace();
            takePhotoButton.setEnabled(true);
            if (switchCameraAvailable) {
                switchCameraButton.setEnabled(true);
            }
            UIController.postMessage(this, getString(R.string.dialog_error),
                getString(R.string.avatar_capture_error), true);
        }
    }

    @Override
    public synchronized void onPictureTaken(byte[] data, Camera camera) {
        // Null or empty data clears picture and shows an error instead; in either case the preview
        // task is posted at the end.
        if (data != null && data.length != 0) {

            // 1. Process the received image for the current camera

            picture = UIController.processCapturedAvatar(
                this, cameraView.getCurrentCamera(), data);

            // 2. Re-encode the bitmap as JPEG and decode it again

            ByteArrayOutputStream bos =
                new ByteArrayOutputStream(data.length);

            // Round trip: the processed bitmap is compressed to JPEG at quality 90 into a buffer
            // sized to the input length, then decoded again, so the bitmap kept in picture is the
            // decoded JPEG.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            final byte[] bitmapdata = bos.toByteArray();

            if (bitmapdata != null) {
                picture = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
            }

            // Width and height are only logged.
            int width = picture.getWidth();
            int height = picture.getHeight();

            Log.log("CameraCaptureActivity: picture res: ",
                width, "x", height);

        } else {

            picture = null;

            String dialogName = getString(R.string.dialog_error);
            String msg = getString(R.string.avatar_capture_error);

            UIController.showMessage(dialogName, msg);
        }
        // Posting to the handler lets CameraCaptureShowPreviewTask, given this activity, update
        // the views after this callback has returned.
        handler.post(new CameraCaptureShowPreviewTask(this));
    }
}
