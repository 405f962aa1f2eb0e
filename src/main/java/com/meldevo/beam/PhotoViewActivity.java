/*
 * Full-screen viewer for one image, given as a file path or an MMS content URI, shown over the
 * lock screen. show() connects to the app service and passes the path and a finish-on-call-end
 * flag as extras. onCreate reads these and loads the bitmap, showing an error dialog on any
 * failure. The options menu shares the image or opens it in another app, both using the same
 * path-to-URI rule. onDisplayReady closes the viewer when the flag was set.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import a.a.a.a.c_2;
import a.a.a.a.i;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoViewActivity extends OblafenActivity implements i
{
	private ImageView imageView;
	private c_2 photoViewAttacher;
	private boolean finishOnCallEnd = false;
	private String filePath;
	
	public static void show(Context context, String filePath, boolean finishOnCallEnd)
	{
		BeamApp.getInstance().connectToService(true);
		
		Log.log("PhotoViewActivity: show() file path: ", filePath, ", isFinishOnCallEnd=", finishOnCallEnd);
		
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra("EXTRA_FILE_PATH", filePath);
		intent.putExtra("EXTRA_FINISH_ON_CALL_END", finishOnCallEnd);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_view_layout);
		
		// Lets the viewer appear over the lock screen and dismiss a non-secure keyguard.
		int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		
		WindowManager.LayoutParams winParams = getWindow().getAttributes();
		winParams.flags |= flags;
		getWindow().setAttributes(winParams);

		
		Intent intent = getIntent();
		
		finishOnCallEnd = intent.getBooleanExtra("EXTRA_FINISH_ON_CALL_END", false);
		
		this.filePath = intent.getStringExtra("EXTRA_FILE_PATH");
		
		Log.log("PhotoViewActivity: file path: ", this.filePath);
		
		imageView = (ImageView) findViewById(R.id.photo);
			
		// Throwable is caught so that any failure ends in the error dialog rather than a crash.
		// This includes a null path, which fails on startsWith, and the IllegalStateException from
		// a failed decode.
		try{
			loadImage(filePath);
		}catch(Throwable e){	
			Log.logStackTrace(e, new String[] { " open image file error" });
			
			e.printStackTrace();
			
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
			
			errorDialog.setTitle(getString(R.string.dialog_error));
			errorDialog.setMessage(getString(R.string.photo_view_file_not_found_error));
	        // OK goes to PhotoViewCloseListener, which gives the user one way out of the error.
	        errorDialog.setPositiveButton(getString(R.string.dialog_ok), new PhotoViewCloseListener(this));
	        errorDialog.create().show();	

		}

	}

	public void onStop()
	{
		super.onStop();
		
		// Releases the screen lock each time the viewer leaves the foreground.
		UIController.releaseScreenLock();

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// photoViewAttacher is still null if loadImage failed before creating it.
		if (photoViewAttacher != null) {
			photoViewAttacher.a();
		}
	}
	    
    private void loadImage(String filePath) throws FileNotFoundException{
    	Bitmap bitmap = null;

			
		// MMS content URIs go to loadBitmapFromUri with no existence or size check. Any other
		// string is treated as a file path.
		if (filePath.startsWith("content://mms/"))
		{
			bitmap = UIController.loadBitmapFromUri(Uri.parse(filePath));

			this.imageView.setImageBitmap(bitmap);
		}
		else
		{
			File file = new File(filePath);		

			if (!file.exists())
				throw new FileNotFoundException();
			
			// The display's pixel size is passed as the decode bounds, so a 1080x1920 screen hands
			// 1080 and 1920 to loadBitmap.
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    
			bitmap = UIController.loadBitmap(filePath, dm.widthPixels, dm.heightPixels );
			
			if (bitmap == null)
				throw new IllegalStateException();
			
			this.imageView.setImageBitmap(bitmap);
		}
		
    	// Created only after a bitmap has been set, with this activity passed in through a(this).
    	photoViewAttacher = new c_2(this.imageView);
        photoViewAttacher.a(this);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {

		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(0, 1, 0, getString(R.string.photo_view_file_menu_share));
		menu.add(0, 2, 0, getString(R.string.photo_view_file_menu_view));
    	    	
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {

    	try 
    	{
    		int itemId = item.getItemId();

    		if (itemId == 1) 
    		{
    			File imageToSend = new File(filePath);

    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
    			sendIntent.setType("image/*");
    			// Uses the same URI rule as viewing: MMS content URIs pass through unchanged and
    			// file paths become file URIs.
    			sendIntent.putExtra(Intent.EXTRA_STREAM, toContentOrFileUri(imageToSend));
    			startActivity(Intent.createChooser(sendIntent, getString(R.string.photo_view_file_menu_share)));
    		}
    		else if (itemId == 2)
    		{
    			File fileToOpen = new File(filePath);
    			String extension = UIController.getFileExtension(fileToOpen.getName());
    			// MMS content takes its type from the content resolver. A file takes a type looked
    			// up from its extension, so a name ending in .png is looked up by png.
    			String mimeType = filePath.startsWith("content://mms/") ? getContentResolver().getType(Uri.parse(filePath)) : UIController.getMimeTypeFromExtension(extension);
    			
    			Intent viewIntent = new Intent();
    			viewIntent.setAction(Intent.ACTION_VIEW);
    			viewIntent.setDataAndType(toContentOrFileUri(fileToOpen),mimeType);

    			viewIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    			
    			// The external viewer is kept out of recents and off the back stack once the user
    			// leaves it.
    			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			
    			startActivity(viewIntent);
    		}
    	} 
    	catch (Exception e) 
    	{
    		// Failures such as no app handling the intent are printed, and the item still counts
    		// as handled.
    		e.printStackTrace();
    	}

		return true;
	}

	private Uri toContentOrFileUri(File file)
	{
		if (filePath.startsWith("content://mms/"))
			return Uri.parse(filePath);
		return Uri.fromFile(file);
	}

	@Override
	public void a(View view, float x, float y) 
	{
	    // Callback of interface i, for which this activity was registered in loadImage. Any call
	    // closes the viewer.
	    finish();
	}

	@Override
	public void onDisplayReady()
	{
		try
		{
			Log.logDebug("IncomingFileTransferActivity: onPhoneCallTerminated: isFinishOnCallEnd=", finishOnCallEnd);

			// Closing is posted to the handler rather than done inline, and skipped if the
			// activity is already finishing.
			if (finishOnCallEnd && !isFinishing())
			{
				handler.post(new PhotoViewCloseTask(this));
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
