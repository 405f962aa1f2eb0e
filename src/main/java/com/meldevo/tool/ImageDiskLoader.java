/*
 * Loads image files from disk into bitmaps whose sides are at most a given size. Decoding runs on
 * a background Timer thread and results are cached in memory. getInstance keeps loaders in a
 * static LRU cache keyed by tag, and replaces a loader whose size differs. getBitmap answers at
 * once from the loader's 20-entry cache when it can. Otherwise it schedules a task after 100 ms
 * that subsamples, scales, rotates by EXIF orientation, caches, and reports through the Callback.
 * Pending tasks are tracked by path so cancel and cancelAll can stop them. release also cancels
 * the Timer, so a released loader cannot schedule again.
 */
package com.meldevo.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.File;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDiskLoader {
	public static final String TAG = ImageDiskLoader.class.getSimpleName();
	
	/**
	 * Methods called from scheduled loads run on the timer thread. A cache hit in getBitmap calls
	 * onLoaded on the caller's thread instead.
	 */
	public interface Callback {
		public abstract void onLoaded(String path, Bitmap bitmap);
		public abstract void onFailed();
	}

	/**
	 * Loaders by tag. With a capacity of five, a sixth tag evicts the least recently used loader
	 * without calling its release.
	 */
	private static final LruCache mImageDiskLoaders;
	
	static {
		 mImageDiskLoaders  = new LruCache(5);
	}
	
	final LruCache mCache;
	/**
	 * Maximum width and height in pixels of a loaded bitmap. It is also compared in getInstance to
	 * decide whether a cached loader can be reused.
	 */
	final int mSize;
	
	private final String mTag;
	private final Context mContext;
	private final Timer mTimer;
	/**
	 * Maps each path to its scheduled TimerTask. A later getBitmap for the same path replaces the
	 * entry.
	 */
	private final ConcurrentHashMap mTasks;
	
	public static ImageDiskLoader getInstance(Context context, final String tag, final int size) {
		ImageDiskLoader imageDiskLoader = (ImageDiskLoader) mImageDiskLoaders.get(tag);
		// A loader cached under the same tag with a different size is released and replaced.
		// Callers still holding the old instance then have a loader whose timer is stopped.
		if (imageDiskLoader == null || imageDiskLoader.mSize != size) {
			if (imageDiskLoader != null) {
				imageDiskLoader.release();
			}
			imageDiskLoader = new ImageDiskLoader(context, tag, size);
			mImageDiskLoaders.put(tag, imageDiskLoader);
		} 
		return imageDiskLoader;
	}
	
	private ImageDiskLoader(Context context, final String tag, final int size) {
		mContext = context;
		mCache 	 = new LruCache(20);// Cache size is set on 20 pictures
		mTimer = new Timer("ImageDiskLoader");
		mTasks = new ConcurrentHashMap();
		mSize = size;
		mTag = tag;
	}
	
	public void release() {
		Log.log(TAG, " release:");
		cancelAll();
		mTimer.cancel();
		mCache.evictAll();
		mImageDiskLoaders.remove(mTag);
	}
	
	/**
	 * Returns a cached bitmap without touching the disk. Returns null for an empty path or a cache
	 * miss.
	 */
	public synchronized Bitmap getQuickBitmap(final String path) {
		Bitmap bitmap;
		if (TextUtils.isEmpty(path)) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) mCache.get(path);
			Log.log(TAG, " getQuickBitmap: path = ", path, ", bitmap = ", bitmap);
		}

		return bitmap;
	}
	
	public synchronized void getBitmap(final String path, final Callback callback) {
		Log.log(TAG, " getBitmap: path = ", path);
		do {
			if (TextUtils.isEmpty(path)) {
				Log.log(TAG, " getBitmap: return because path is null");
				
				break;
			}
			// A hit calls back synchronously, before getBitmap returns.
			Bitmap bitmap = (Bitmap) mCache.get(path);
			if (bitmap != null) {
				Log.log(TAG, " getBitmap: return because the bitmap is already loaded");
					
				callback.onLoaded(path, bitmap);
				break;
			}
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					File file = new File(path);
					
					// The cache is checked again on the timer thread, because an earlier task for
					// the same path may have filled it in the meantime.
					Bitmap bitmap = (Bitmap) mCache.get(path);
					if (bitmap == null) {
						try {
							do {
								if (!file.exists()) {
									Log.log(TAG, " getBitmap: error the file ", file.getPath(), " do not exist");
									break;
								}
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								// With inJustDecodeBounds set, this fills only outWidth and
								// outHeight and allocates no pixels.
								BitmapFactory.decodeFile(path, options);
								
								// mSize is passed for both sides, so the bound is a square.
								options.inSampleSize = calculateInSampleSize(options, mSize, mSize);
								options.inJustDecodeBounds = false;
								// If decoding returns null, the size check below throws. The
								// Throwable handler catches it, bitmap stays null, and onFailed is
								// called.
								Bitmap inBitmap = BitmapFactory.decodeFile(path, options);

								// The decoded image is kept if scaling fails
								bitmap = inBitmap;
								if (inBitmap.getWidth() > mSize || inBitmap.getHeight() > mSize) {
									// A power-of-two sample can leave a side above mSize. For
									// example, 1500x1000 with mSize 500 gives ratio 1/3, which
									// scales to 500x333.
									float ratio = (float) mSize / Math.max(inBitmap.getWidth(), inBitmap.getHeight());
									bitmap = Bitmap.createScaledBitmap(inBitmap, (int)(inBitmap.getWidth() * ratio), (int)(inBitmap.getHeight() * ratio), true);
									inBitmap.recycle();
								}
								// Rotation is applied after scaling, so it works on the smaller
								// bitmap. A 90 or 270 degree turn swaps width and height.
								Matrix matrix = buildMatrix(path);
								if (matrix != null) {
									inBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									bitmap.recycle();
									bitmap = inBitmap;
								}
								Log.log(TAG, " getBitmap: Width = ", bitmap.getWidth(), ", Height = ", bitmap.getHeight());

							} while (false);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					Log.log(TAG, " getBitmap: finalPath = ", path, " bitmap = ", bitmap);
					// A missing file, a decode failure or any thrown error all arrive here with
					// bitmap null.
					if (bitmap == null) {
						callback.onFailed();
					} else {
						mCache.put(path, bitmap);
						callback.onLoaded(path, bitmap);
					}
				}
			};
			// The task is registered before scheduling. A cancel within the 100 ms delay therefore
			// stops it before decoding starts.
			add(path, task);
			mTimer.schedule(task, 100);
		} while (false);
	}
	
	public synchronized void cancelAll() {
		Log.log(TAG, " cancelAll:");
		for (String key : (Set<String>)mTasks.keySet()) {
			try {
				TimerTask task = (TimerTask)mTasks.get(key);
				task.cancel();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {		
				// Each tracked path's bitmap is also evicted, including one a finished task
				// already stored.
				mCache.remove(key);
			}
		}
		mTasks.clear();
	}
	
	public synchronized void cancel(final String path) {
		Log.log(TAG, " cancel: path = ", path);

		// Removing first means an unknown path does nothing, not even a cache eviction.
		TimerTask task = (TimerTask)mTasks.remove(path);	
		do {
			if (task == null) break;
			try {					
				task.cancel();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {		
				mCache.remove(path);
			}
		} while (false);
	}
	
	private synchronized void add(final String name, final TimerTask timerTask) {
		mTasks.put(name, timerTask);
	}	
	
	private synchronized TimerTask get(final String name) {
		return (TimerTask)mTasks.get(name);
	}

	/**
	 * Takes the smaller rounded side ratio, then raises it until the pixel count is at most twice
	 * the requested area. For 3000x2000 to 500x500 the ratios are 4 and 6, giving 4. Then
	 * 6,000,000/16 = 375,000, which is within the cap of 500,000, so 4 is returned.
	 */
	public static int calculateInSampleSize_old(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float)height / (float)reqHeight);
			final int widthRatio = Math.round((float)width / (float)reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height.		
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	/**
	 * Doubles the sample while both half-sides divided by it still exceed the request, so the
	 * result is a power of two, at least 1. For 3000x2000 to 500, the halves are 1500x1000. At
	 * sample 1 both exceed 500, so it doubles to 2. At 2, 1000/2 = 500 is not above 500, so 2 is
	 * returned and the decode is 1500x1000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
		
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Returns null for normal or any other orientation, or when EXIF cannot be read, so callers
	 * skip rotation.
	 */
	public static Matrix buildMatrix(final String path) {
		Matrix matrix = null;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix = new Matrix();
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix = new Matrix();
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix = new Matrix();
				matrix.postRotate(270);
			}
			Log.log(TAG, " buildMatrix: orientation = ", orientation, " matrix = ", matrix);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return matrix;
	}
}
