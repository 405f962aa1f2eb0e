/*
 * A timer task that copies a video file into the public Movies directory under the same file name.
 * It then registers the copy with the media scanner, using a MIME type derived from the extension,
 * posts a success message and deletes the source. On an IOException it shows an error dialog
 * instead, and the source file stays where it was.
 */
package com.meldevo.beam;

import android.os.Environment;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.MediaScanClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

class VideoCopyTask extends TimerTask {
    private final VideoShareActivity activity;
    private final String filePath;


    public VideoCopyTask(VideoShareActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }


    @Override
    public void run() {
        File src = new File(filePath);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File dest = new File(dir, src.getName());
        try {
            // If the directory still does not exist after this, opening the output stream throws
            // FileNotFoundException, an IOException that ends up in the catch below.
            dir.mkdirs();

            // The file is copied a buffer at a time, until the end of the source.
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();

            String ext = UIController.getFileExtension(dest.getAbsolutePath());
            String mimeType = UIController.getMimeTypeFromExtension(ext);
            MediaScanClient.scanFile(activity, dest.getAbsolutePath(), mimeType);
            UIController.postPendingTask(activity.getString(R.string.dialog_store_video_success), true, true);
            // Deletion comes last, so any exception raised earlier leaves the original file in
            // place.
            src.delete();
        }
        catch (IOException ex) {
            String title = activity.getString(R.string.dialog_info);
            String message = activity.getString(R.string.dialog_store_file_error);
            UIController.showMessage(title, message);
        }
    }
} // end-class: VideoCopyTask
