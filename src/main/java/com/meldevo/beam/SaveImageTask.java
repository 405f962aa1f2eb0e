/*
 * Writes a board bitmap to a new PNG file, then registers the file with the MediaStore image
 * collection. It posts a SaveSuccessToast with the file path back to the UI thread. The bitmap is
 * recycled after writing, so callers must not draw it again. Any exception is only printed, and no
 * toast is shown then.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.meldevo.utils.SafeRunnable;

import java.io.File;
import java.io.FileOutputStream;

class SaveImageTask extends SafeRunnable {
    final WhiteboardMenuFragment fragment;
    final Activity activity;
    final Bitmap bitmap;
    final View view;

    SaveImageTask(WhiteboardMenuFragment fragment, Activity activity, Bitmap bitmap, View view) {
        this.fragment = fragment;
        this.activity = activity;
        this.bitmap = bitmap;
        this.view = view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void doRun() {
        try {
            File file = TimeFormatter.createTakePhotoFile(activity);
            FileOutputStream fileoutputstream = new FileOutputStream(file);

            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileoutputstream);
            } finally {
                // Closing in finally releases the file handle even when compress throws.
                fileoutputstream.close();
            }
            String saveFilePath = file.getAbsolutePath();
            bitmap.recycle();

            // Registration uses the file path and name as both title and description, so the image
            // shows up in gallery apps.
            MediaStore.Images.Media.insertImage(view.getContext().getContentResolver(), file.getAbsolutePath(),
                    file.getName(),
                    file.getName());

            activity.runOnUiThread(new SaveSuccessToast(this, saveFilePath));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
