/*
 * Shows a static map image for a coordinate pair in a view that is either a plain ImageView or a
 * layout with map, map_default and map_default_icon children. download tries the app's avatar
 * location cache, then the stored thumbnails read through HistoryHandler, and shows a hit at once.
 * On a miss it shows the placeholder state and starts a BitmapDownloaderTask for a Google Static
 * Maps URL. onImageDownloaded shows a downloaded bitmap and saves a non-null one to both the
 * memory cache and the thumbnails store.
 */
package com.meldevo.beam.views;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache$LocationCache;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.history.HistoryHandler;
import oblafen.history.ThumbnailsEntry;

public class ImageDownloader
{		
	private final double latitude;
	private final double longitude;
	private final int height;
	private final int width;
	/**
	 * Weak, so a download that is still running does not keep the view alive. Each use reads it
	 * again and stops on null.
	 */
	private final WeakReference mapViewRef;
	/**
	 * Only used to save a downloaded thumbnail. The lookup in download uses the view context's
	 * resolver instead.
	 */
	private final ContentResolver resolver;
	
	
	public ImageDownloader(View mapView, double latitude, double longitude, int width, int height, ContentResolver resolver)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.width = width;
		this.height = height;
		
		mapViewRef = new WeakReference(mapView);
		
		this.resolver = resolver;
	}
	
    public void download() {
    	try
    	{
    		Log.log("ImageDownloader: download:");
    		View mapView = (View)mapViewRef.get();
    		if (mapView != null)
    		{
    			Context context = mapView.getContext();
    			
    			// This id keys both the memory cache and the stored thumbnails lookup.
    			String locationId = AvatarCache$LocationCache.buildId(latitude, longitude);
    			AvatarCache$LocationCache locationCache = BeamApp.getAvatarCache().getLocationCache(locationId);
    			
    			Log.log("ImageDownloader: download: 1 locationCache =", locationCache);
    			
    			// A stored thumbnail found on a memory miss is put into the memory cache, so later
    			// rows for the same coordinates skip the stored lookup.
    			if (locationCache == null)
    			{
    				ThumbnailsEntry thumbnailsEntry = HistoryHandler.getThumbnailsEntry(context.getContentResolver(), locationId);
    				if (thumbnailsEntry != null)
    				{
    					locationCache = new AvatarCache$LocationCache(thumbnailsEntry);
    					BeamApp.getAvatarCache().putLocationCache(locationCache);
    				}
    			}
    			
    			
    			Log.log("ImageDownloader: download: 2 locationCache =", locationCache);
    			
    			if (locationCache != null)
    			{
    				displayBitmap(locationCache.bitmap);
    			}
    			else
    			{
    				//show the default map view
    				if(mapView instanceof android.widget.ImageView){
    					mapView.setVisibility(View.GONE);
    				}
    				else{
    					mapView.findViewById(R.id.map_default).setVisibility(View.VISIBLE);
    					mapView.findViewById(R.id.map_default_icon).setVisibility(View.VISIBLE);
    					mapView.findViewById(R.id.map).setVisibility(View.GONE);
    				}
    				
    				String url = buildMapUrl();
    				
    				BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(this);
    		        bitmapDownloaderTask.execute(url);
    			}
    		}
    		else
    		{
    			Log.log("ImageDownloader: download: error mapView = null");
    		}
    	}
    	catch (Exception e) 
    	{
    		// Any exception, such as a child id missing from a non-ImageView layout, is only
    		// logged. The view keeps whatever state the earlier steps gave it.
    		Log.log("ImageDownloader: download: error =", e.toString());
		}
    }
    
    /**
     * A null result changes nothing and caches nothing, so the view stays in the placeholder state
     * download gave it.
     */
    public void onImageDownloaded(Bitmap bitmap) {
    	try
    	{
    		Log.log("ImageDownloader: onImageDownloaded: bitmap =", bitmap);
    		
    		displayBitmap(bitmap);
    		
    		if (bitmap != null)
    		{
    			AvatarCache$LocationCache locationCache = new AvatarCache$LocationCache(latitude, longitude, bitmap);
        		BeamApp.getAvatarCache().putLocationCache(locationCache);
        		
        		HistoryHandler.addThumbnailsEntry(resolver, locationCache.toThumbnailsEntry());
    		}
    		
    	}
    	catch (Exception e) 
    	{
    		Log.log("ImageDownloader: onImageDownloaded: error =", e.toString());
		}
    }
	
    /**
     * Does nothing for a null bitmap or a collected view. Otherwise it shows the bitmap in the
     * ImageView itself, or in the map child after hiding the placeholders.
     */
    private void displayBitmap(Bitmap bitmap) {
    	Log.log("ImageDownloader: displayBitmap: bitmap =", bitmap);
    	
    	if (mapViewRef != null && bitmap != null)
    	{
    		View mapView = (View)mapViewRef.get();
    		
    		Log.log("ImageDownloader: displayBitmap: mapView =", mapView);
    		
	        if (mapView != null)
	        {
	        	if(mapView instanceof android.widget.ImageView){
	    			mapView.setVisibility(View.VISIBLE);
	    			((ImageView)mapView).setImageBitmap(bitmap);
	    			mapView.invalidate();
	    		}
	    		else{
	    			mapView.findViewById(R.id.map_default).setVisibility(View.GONE);
	    			mapView.findViewById(R.id.map_default_icon).setVisibility(View.GONE);
	    			((ImageView)mapView.findViewById(R.id.map)).setVisibility(View.VISIBLE);
	        		((ImageView)mapView.findViewById(R.id.map)).setImageBitmap(bitmap);
	        		mapView.invalidate();
	            }
	        }
    	}
    }
    
    /**
     * Build URL for map
     */
	private String buildMapUrl()
	{
		// Zoom 15 with a red marker at the centre. Width and height set the pixel size, so 320 and
		// 160 give size=320x160.
		return "http://maps.googleapis.com/maps/api/staticmap?center="+latitude+","+longitude+
		"&zoom=15&size="+width+"x"+height+"&sensor=false&markers=color:red%7Clabel:%7C"+latitude+","+longitude;
	}
}
