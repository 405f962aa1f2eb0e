package com.meldevo.beam.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to a square: the picture named by the "image-path" extra is shown with a frame
 * the user moves; Save writes the framed part over a copy next to it and returns its path under
 * "image-path" with RESULT_OK; Discard returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_IMAGE_PATH = "image-path";

    private CropImageView cropView;
    private String imagePath;

    /** Writes the bitmap as a JPEG to path and returns the path. */
    public static String saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        cropView = (CropImageView) findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_save).setOnClickListener(this);
        findViewById(R.id.crop_discard).setOnClickListener(this);

        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            Log.log("CropImageActivity: cannot read ", imagePath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_save) {
            save();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    void save() {
        Bitmap cropped = cropView.getCroppedImage();
        try {
            String out = saveBitmap(cropped, new File(getCacheDir(), "cropped_" + new File(imagePath).getName()).getAbsolutePath());
            Intent result = new Intent();
            result.putExtra(EXTRA_IMAGE_PATH, out);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.logStackTrace(e, "CropImageActivity: save failed");
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
