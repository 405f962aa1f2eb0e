package com.meldevo.beam.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.meldevo.beam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * A picture is cropped to the square the user moved the frame to, saved, and its path returned.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    private String widePicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        return CropImageActivity.saveBitmap(bitmap, file.getAbsolutePath());
    }

    private CropImageActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("image-path", path);
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    @Test
    public void savedCropIsTheFramedSquare() throws Exception {
        CropImageActivity activity = start(widePicture());
        CropImageView view = (CropImageView) activity.findViewById(R.id.crop_image_view);
        assertEquals(50, view.getCropRect().left);

        view.moveCrop(500, 0);
        assertEquals(100, view.getCropRect().left);
        activity.findViewById(R.id.crop_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String out = shadow.getResultIntent().getStringExtra("image-path");
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(out);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertTrue(activity.isFinishing());
    }

    /** A picture shown larger than it is: a slow drag, a pixel a move, still moves the frame. */
    @Test
    public void slowDragMovesTheFrame() throws Exception {
        CropImageActivity activity = start(widePicture());
        CropImageView view = (CropImageView) activity.findViewById(R.id.crop_image_view);
        view.layout(0, 0, 800, 400); // four screen pixels a picture pixel
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 400 + i, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 41, MotionEvent.ACTION_UP, 440, 200, 0));
        assertEquals(60, view.getCropRect().left);
    }
}
