package com.meldevo.beam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.meldevo.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the map image of an {@link ImageDownloader} off the UI thread and hands it back to
 * onImageDownloaded; a failed fetch hands back null.
 */
class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>
{
	private final ImageDownloader downloader;

	BitmapDownloaderTask(ImageDownloader downloader)
	{
		this.downloader = downloader;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.log("BitmapDownloaderTask: doInBackground: response =", connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try
			{
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			Log.log("BitmapDownloaderTask: doInBackground: error =", e.toString());
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		downloader.onImageDownloaded(bitmap);
	}
}
