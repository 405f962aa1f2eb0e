/*
 * Saves the decoded image of a sketch directive as a JPEG in the public Pictures directory, asks
 * the media scanner to index it, and records it as a file-transfer history entry for each remote
 * contact. The work runs on its own thread. run keeps only the two image-bearing directive types,
 * storeFile writes the bytes, and addToChat then updates the gallery and loops over the contacts.
 * If the directive is another type or storing fails, nothing is written to history.
 */
package com.meldevo.oblafen.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import oblafen.history.HistoryEntry;

/**
 * Display DTV image in the saved album
 */
public class StoreInChatTask extends Thread {

    public static final String TAG = StoreInChatTask.class.getSimpleName();

    private final HistoryServiceImpl mHistoryServiceImpl;
    private final SketchDirective mSketchDirective;
    /**
     * Each URI in this array gets its own history entry that points to the same stored file.
     */
    private final String[] mRemoteUris;
    private final Context mContext;

    public StoreInChatTask(Context context, HistoryServiceImpl historyServiceImpl, SketchDirective sketchDirective, String[] remoteUris) {
        mSketchDirective = sketchDirective;
        mHistoryServiceImpl = historyServiceImpl;
        mContext = context;
        mRemoteUris = remoteUris;
    }

    @Override
    public void run() {
        // Directives other than background and slideshow images fall through, so the thread ends
        // without storing anything.
        if (mSketchDirective instanceof SketchDtvBackgroundImage) {
            byte[] bytes = ((SketchDtvBackgroundImage) mSketchDirective).decodeImage();
            addToChat(bytes);
        } else if (mSketchDirective instanceof SketchDtvSlideShowImage) {
            byte[] bytes = ((SketchDtvSlideShowImage) mSketchDirective).decodeImage();
            addToChat(bytes);
        }
    }

    private void addToChat(byte[] byteImage) {
        File file = storeFile(byteImage);

        // storeFile returns null on any failure, which skips both the gallery update and every
        // history entry.
        if (file != null) {
            //update gallery
            addMediaToGallery(mContext, file.getPath());

            for (String remoteUri : mRemoteUris) {
                boolean isOutgoing = false;
                // Type 0 marks the entry as outgoing and any other type as incoming. The result is
                // the same for every contact in the loop.
                if (mSketchDirective.getType() == 0) {
                    isOutgoing = true;
                }
                Log.log(TAG, " run: add in chat file = ", file,
                        ", remoteUri = ", remoteUri, ", isOutgoing = ", isOutgoing);

                HistoryEntry historyEntry = createHistory(isOutgoing, remoteUri, file);
                mHistoryServiceImpl.addToHistory(remoteUri, historyEntry);
            }
        }
    }

    private File storeFile(byte[] byteImage) {
        File photoFile = null;
        try {
            // The name has one-second resolution, so an image saved within the same second as an
            // earlier one gets a numbered suffix instead of overwriting it.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_SKETCH_" + timeStamp + ".jpg";

            photoFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), imageFileName);
            Log.log(TAG, " createImageFile: photoFile = ", photoFile.getPath());
            int suffix = 1;
            // createNewFile returns false when the name is taken, so the suffix grows through _1,
            // _2 and so on until a free name is created. If the directory is missing it throws
            // instead, and the catch below handles that.
            while (!photoFile.createNewFile()) {
                photoFile = new File(photoFile.getParentFile(),
                        "JPEG_SKETCH_" + timeStamp + "_" + suffix++ + ".jpg");
            }

            FileOutputStream stream = new FileOutputStream(photoFile);
            try {
                stream.write(byteImage);
            } finally {
                stream.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            photoFile = null;
        }
        return photoFile;
    }

    private HistoryEntry createHistory(boolean isOutgoing, String remoteUri, File photoFile) {
        HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.isRead = true;
        historyEntry.rowId = -1L;
        historyEntry.content2 = null;
        historyEntry.type = HistoryEntry.TYPE_FILE_TRANSFER;
        historyEntry.isOutgoing = isOutgoing;
        historyEntry.remoteUri = remoteUri;
        historyEntry.content = photoFile.getPath();
        historyEntry.extraFlags = 4;
        // The message id and the timestamp each read the clock separately, so they can differ by a
        // millisecond.
        historyEntry.msgId = Long.toString(System.currentTimeMillis());
        // The size is the byte count as a decimal string, for example "20480" for a 20 KiB file.
        historyEntry.fileSizeText = Long.toString(photoFile.length());
        historyEntry.timestamp = System.currentTimeMillis();
        historyEntry.isJunk = false;

        return historyEntry;
    }

    private final void addMediaToGallery(Context context, String photoPath) {
        // This broadcast asks the media scanner to index the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}
