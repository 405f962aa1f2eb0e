package com.meldevo.beam.sketch.drawing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds two same-sized ARGB_8888 bitmaps, each with its own Canvas bound to it. Index i of bitmaps
 * and canvases always refers to the same frame.
 */
public class Layer {

    /**
     * Tag for logging purposes
     */
    private final static String TAG = Layer.class.getSimpleName();

    /** the bound width of the layer */
    private int width = 0;

    /** the bound height of the layer */
    private int height = 0;

    /** the full frame of the layer */
    private Bitmap bitmaps[];

    /** the rendering canvases of all the layers */
    private Canvas canvases[];

    /**
     * Make a copy of yourself
     * 
     * @return new Layer instance as copy
     */
    @Override
    public Object clone() {
        // Returns a deep copy: the bitmaps are duplicated, not shared.
        return copy();
    }

    /**
     * Default constructor
     */
    private Layer() {
        // NOP
    }

    /**
     * Constructor from size
     * 
     * @param boundWidth
     * @param boundHeigth
     */
    public Layer(int boundWidth, int boundHeigth) {
        // Sizes are not checked; Bitmap.createBitmap throws for a width or height of zero or less.
        this.width = boundWidth;
        this.height = boundHeigth;

        // create and initialize all the bitmaps
        bitmaps = new Bitmap[2];
        canvases = new Canvas[2];
        int index = 0;
        for (index = 0; index < bitmaps.length; index++) {
            bitmaps[index] = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            canvases[index] = new Canvas(bitmaps[index]);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("[Layer :").append(" mBoundWidth = ").append(width).append(", mBoundHeigth = ").append(height).append(", mBitmaps = ").append(bitmaps == null ? 0 : bitmaps.length).append(", mCanvas = ").append(canvases == null ? 0 : canvases.length).append("] ");

        return builder.toString();
    }

    /**
     * @return the copied Layer
     */
    public Layer copy() {
        // Each bitmap is copied as a mutable ARGB_8888 bitmap and gets a new Canvas. Drawing on
        // the copy leaves this layer untouched. Throws if the layer was already released.
        Layer copyLayer = new Layer();
        copyLayer.width = width;
        copyLayer.height = height;

        copyLayer.bitmaps = new Bitmap[bitmaps.length];
        copyLayer.canvases = new Canvas[canvases.length];
        for (int i = 0; i < bitmaps.length; i++) {
            copyLayer.bitmaps[i] = bitmaps[i].copy(Bitmap.Config.ARGB_8888, true);
            copyLayer.canvases[i] = new Canvas(copyLayer.bitmaps[i]);
        }

        return copyLayer;
    }

    /**
     * Get the canvas of the indexed layer
     * 
     * @param index
     * @return
     */
    public Canvas getCanvas(int index) {
        return canvases[index];
    }

    /**
     * Get the bitmap of the indexed layer
     * 
     * @param index
     * @return
     */
    public Bitmap getBitmap(int index) {
        return bitmaps[index];
    }

    /** replace the frames with the given non-null bitmaps */
    public void setFrames(Bitmap newFrames[]) {
        Log.log(TAG, " setFrames: bitmaps = ", newFrames == null ? 0 : newFrames.length, ", mBitmaps = ", bitmaps == null ? 0 : bitmaps.length);
        // Only the first min(canvases, newFrames) slots are replaced. A null newFrames array
        // throws NullPointerException, and null entries keep their old frame.
        for (int i = 0; i < Math.min(canvases.length, newFrames.length); i++) {
            if (newFrames[i] == null) {
                continue;
            }
            // The old frame is recycled before replacing it, so the layer takes ownership of the
            // given bitmaps. Callers must not reuse a frame they passed in earlier.
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
            bitmaps[i] = newFrames[i];
            // A new Canvas is needed because a Canvas stays bound to the bitmap it was created
            // with.
            canvases[i] = new Canvas(bitmaps[i]);
        }
    }

    /**
     * Release the bitmaps and related resources.
     */
    public void release() {
        // After this the arrays are null, so any further call, including a second release, throws
        // NullPointerException.
        for (int index = 0; index < bitmaps.length; index++) {
            Bitmap bitmap = bitmaps[index];
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmaps[index] = null;
        }
        bitmaps = null;
        canvases = null;
    }
    
    /**
     * Get the cache directory
     * 
     * @param context the context for accessing the application private data
     * @return the cache directory
     */
    private static File getCacheDirectory(Context context) {
        return context.getDir("sketch_cache", Context.MODE_PRIVATE);
    }

    /**
     * Clear the cache folder.
     * 
     * @param context the context to get the context related resources.
     */
    public static void clearCache(Context context) {
        // Deletes only the direct entries of the cache directory. Failures are printed and never
        // thrown.
        try {
            File path = getCacheDirectory(context);
            File files[] = path.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * it overwrites the existing one, but the responsibility of its life belongs to the user.
     * 
     * @param imageName
     * @return
     */
    public String[] storeFrames(String imageName, Context context) {
        // Writes each frame as PNG into the private cache directory and returns the paths in frame
        // order. An existing file with the same name is overwritten.
        Log.log(TAG, " storeFrame:");

        String[] paths = new String[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {

            // For imageName "a" this gives "JPEG_a_0.png" and "JPEG_a_1.png".
            String imageFileName = "JPEG_" + imageName + "_" + i + ".png";

            Log.log(TAG, " storeFrame: imageFileName = ", imageFileName);
            // store file in the cache directory
            File imageFile = getCacheDirectory(context);
            imageFile = new File(imageFile, imageFileName);

            if (storeBitmap(context, bitmaps[i], imageFile) == null) {
                return null;
            }

            paths[i] = imageFile.getPath();

            // A media scan broadcast is sent for every stored file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }

        return paths;
    }

    /**
     * 
     * Store the given image into a new file.
     */
    private File storeBitmap(Context context, Bitmap image, File imageFile) {

        // The old file is removed first, so a shorter image never leaves stale trailing bytes.
        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Get the byte array of the bitmap
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 90 has no effect. The whole image is encoded in
        // memory before the file is opened.
        image.compress(Bitmap.CompressFormat.PNG, 90, bos);
        byte[] data = bos.toByteArray();

        Log.log(TAG, " storeBitmap: file = ", imageFile);

        // Write errors are printed, the file is removed and null is returned.
        boolean stored = false;
        FileOutputStream output = null;
        try {
            Log.log(TAG, " storeBitmap: data = ", data.length);
            output = new FileOutputStream(imageFile);
            output.write(data);
            stored = true;

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable t) {
                    stored = false;
                    t.printStackTrace();
                }
            }
        }
        if (!stored) {
            imageFile.delete();
            return null;
        }
        return imageFile;
    }

}
