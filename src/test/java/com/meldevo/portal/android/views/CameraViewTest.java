package com.meldevo.portal.android.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The capture preview opens the camera facing the wanted way, switches to the other one and
 * hands a taken picture to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    @Before
    public void twoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void frontCameraIsOpenedSwitchedAndPictureTaken() {
        CameraView view = new CameraView(RuntimeEnvironment.getApplication());
        view.setUseBackCamera(false);
        view.startPreview();
        assertTrue(view.getCurrentCamera());

        view.switchCamera();
        assertFalse(view.getCurrentCamera());

        final byte[][] picture = new byte[1][];
        view.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                picture[0] = data;
            }
        });
        assertNotNull(picture[0]);
    }
}
