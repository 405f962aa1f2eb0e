package com.meldevo.portal.android.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import oblafen.history.ThumbnailsEntry;

/**
 * A map thumbnail of a shared location, kept in the {@link AvatarCache} and stored as a
 * {@link ThumbnailsEntry} under its location id.
 */
public class AvatarCache$LocationCache
{
	public final String id;
	public final Bitmap bitmap;

	public AvatarCache$LocationCache(double latitude, double longitude, Bitmap bitmap)
	{
		this.id = buildId(latitude, longitude);
		this.bitmap = bitmap;
	}

	public AvatarCache$LocationCache(ThumbnailsEntry entry)
	{
		this.id = entry.ftId;
		this.bitmap = entry.thumb == null ? null : BitmapFactory.decodeByteArray(entry.thumb, 0, entry.thumb.length);
	}

	/**
	 * @return the id of a location, e.g. "location:52.5,13.4"
	 */
	public static String buildId(double latitude, double longitude)
	{
		return "location:" + latitude + "," + longitude;
	}

	public ThumbnailsEntry toThumbnailsEntry()
	{
		ThumbnailsEntry entry = new ThumbnailsEntry();
		entry.ftId = id;
		entry.contentType = "image/png";
		if (bitmap != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			entry.thumb = out.toByteArray();
		}
		return entry;
	}

	@Override
	public String toString()
	{
		return "LocationCache [id=" + id + " bitmap=" + bitmap + "]";
	}
}
