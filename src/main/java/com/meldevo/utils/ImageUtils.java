/*
 * Turns drawable resources or image files into PNG bytes that fit within a size-by-size square,
 * reads whole files into memory, writes large strings to the app cache directory, and formats
 * colors as hex. Both scale methods follow one path: a decode of the bounds only, a sample size
 * from ImageDiskLoader.calculateInSampleSize, a full decode, then compressBitmap for exact
 * downscaling and encoding. Each I/O or decode method catches Throwable and returns null instead
 * of throwing.
 */
package com.meldevo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.tool.ImageDiskLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtils {

	private static final String TAG = ImageUtils.class.getSimpleName();

	public static byte[] scaleResource(Resources res, int drawableRes, int size) {
		byte[] byteArray = null;
		try {
			Log.log(TAG, " scaleImage: drawableRes = ", drawableRes);
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// The first decode only fills in the outWidth and outHeight fields, so the sample size
			// can be chosen before any pixels are allocated. inJustDecodeBounds must be reset
			// before the second decode, or no bitmap is returned.
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, drawableRes, bitmapOptions);
			bitmapOptions.inSampleSize = ImageDiskLoader.calculateInSampleSize(bitmapOptions, size, size);
			bitmapOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(res, drawableRes, bitmapOptions);
			// If the decode returns null, compressBitmap fails, and the catch below turns that,
			// like any other failure, into a null result.
			byteArray = compressBitmap(bitmap, size);

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return byteArray;
	}

	public static byte[] scaleFile(String filePath, int size) {
		byte[] byteArray = null;
		try {
			Log.log(TAG, " scaleImage: filePath = ", filePath);
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, bitmapOptions);
			bitmapOptions.inSampleSize = ImageDiskLoader.calculateInSampleSize(bitmapOptions, size, size);
			bitmapOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
			byteArray = compressBitmap(bitmap, size);

		} catch (Throwable t) {
			t.printStackTrace();

		}
		return byteArray;
	}

	public static File cacheIfLarge(Context context, String extraInfo) {
		// The threshold counts characters, not encoded bytes. A string of 50,000 characters or
		// fewer gives null and is not written.
		File outPutFile = extraInfo.length() > 50 * 1000 ? writeToCache(context, extraInfo) : null;
		return outPutFile;
	}

	public static File writeToCache(Context context, String extraInfo) {
		FileOutputStream out = null;
		File cacheDir = context.getCacheDir();
		File outPutFile = new File(cacheDir, "" + System.currentTimeMillis() + ".sth");
		try {
			out = new FileOutputStream(outPutFile);
			out.write(extraInfo.getBytes());
		} catch (Throwable th) {
			th.printStackTrace();
			// On any failure the partly written file is deleted and null is returned, so callers
			// get either a full file or nothing. The stream is still closed in finally.
			outPutFile.delete();
			outPutFile = null;
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
		return outPutFile;
	}

	private static byte[] compressBitmap(Bitmap bitmap, int scaleSize) {
		// Scaling divides the target by the longer side, which keeps the aspect ratio. A 1000x500
		// bitmap with scaleSize 200 gets scale 0.2 and becomes 200x100. Bitmaps already inside the
		// square are encoded as they are.
		if (bitmap.getWidth() > scaleSize || bitmap.getHeight() > scaleSize) {
			// Scale down...
			float screenSize = scaleSize;
			float scale = screenSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
			int finalWidth = (int) (bitmap.getWidth() * scale);
			int finalHeight = (int) (bitmap.getHeight() * scale);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
			// The input is recycled once the scaled copy exists, so it cannot be used after this
			// call.
			bitmap.recycle();
			bitmap = scaledBitmap;
			Log.log(TAG, " formatImage: finalWidth = ", finalWidth, ", finalHeight = ", finalHeight);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 90 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
		byte[] byteArray = baos.toByteArray();
		Log.log(TAG, " scaleImage: byteArray = ", byteArray.length, ", bitmap.getWidth() = ", bitmap.getWidth(), ", bitmap.getHeight() = ", bitmap.getHeight());
		return byteArray;
	}

	public static byte[] readFileBytes(String filePath) {
		byte[] byteArray = null;
		FileInputStream inputStream = null;
		try {
			try {
				inputStream = new FileInputStream(filePath);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// buffer to put cached data
				byte[] buff = new byte[1024];
				int readed;
				// Reads in 1024-byte chunks until end of stream. Any failure leaves the result
				// null rather than partly filled.
				while ((readed = inputStream.read(buff)) > 0)
					outputStream.write(buff, 0, readed);
				byteArray = outputStream.toByteArray();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return byteArray;
	}

	/**
	 * Formats the RGB part of a color as a "#RRGGBB" string.
	 * 
	 * @param color
	 *            - color in int representation
	 * @return hex color string
	 */
	public static String toHexColor(int color) {
		// The mask drops the alpha byte, so 0xFF336699 gives "#336699".
		return String.format("#%06X", (0xFFFFFF & color));

	}
}
