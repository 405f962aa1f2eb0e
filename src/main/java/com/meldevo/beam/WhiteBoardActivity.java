/*
 * Standalone whiteboard screen that is started for a result. The user draws on the board, with a
 * menu fragment in a sliding-up panel, and then either cancels or sends. Sending exports the board
 * to a bitmap, writes it as a PNG to a new file, and adds a copy to the media store. It then
 * returns the file's absolute path in the result intent and finishes. The panel's drag handle is
 * looked up in onResume, inside the fragment placed in the panel container.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldevo.beam.views.SlidingUpPanelLayout;
import com.meldevo.beam.views.WhiteBoardView;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;

public class WhiteBoardActivity extends OblafenFragmentActivity	implements View.OnClickListener 
{

	/**
	 * Listener built with this activity and handed to the menu fragment as its callback.
	 */
	private final WhiteboardCallback whiteBoardListener = new WhiteBoardRefreshListener(this);
	private WhiteBoardView whiteBoardView;

	SlidingUpPanelLayout slidingPanel;
	WhiteboardMenuFragment panelFragment;

	/**
	 * resultCode is passed to startActivityForResult as the request code, so the caller gets it
	 * back with the result.
	 */
	public static void start(Activity activity, int resultCode) {
		
		Intent i;
		
		i = new Intent(activity, WhiteBoardActivity.class);
		
		activity.startActivityForResult(i, resultCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.whiteboard_extension);
		
		findViewById(R.id.whiteboard_send_button).setOnClickListener(this);
		findViewById(R.id.whiteboard_cancel_button).setOnClickListener(this);
		
		whiteBoardView = (WhiteBoardView) findViewById(R.id.whiteboard);
		
		panelFragment = WhiteboardMenuFragment.newInstance();
		panelFragment.setCallback(whiteBoardListener);
		this.launchFragment(panelFragment, R.id.panel);
		
		setupSlidingPanel();
	}
	
	private void setupSlidingPanel(){
		
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		
		if (slidingPanel != null) {
			// The shadow and slide listener are set only when the layout has a sliding panel.
			slidingPanel.setShadowDrawable(this.getResources().getDrawable(R.drawable.above_shadow));
			slidingPanel.setPanelSlideListener(new WhiteBoardPanelSlideListener(this));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The drag view lives inside the fragment's layout. onResume uses slidingPanel without the
		// null check done in setupSliding Panel, so the layout must contain both views.
		View slidableLayout = findViewById(R.id.panel).findViewById(R.id.slidable_area);
		slidingPanel.setDragView(slidableLayout);
	}

	@Override
	public void onClick(View v) {
		
		if( v.getId() == R.id.whiteboard_send_button ) {
			
			try {
				Bitmap bitmap;
				
				bitmap = whiteBoardView.exportBitmap();
				
				// saveBitmapAndFinish catches its own errors, so the error message below only
				// covers export, recycling and finishing. If saving fails, finish still runs
				// without RESULT_OK.
				saveBitmapAndFinish(bitmap);
				
				// Recycled once saved; the bitmap must not be touched after this.
				bitmap.recycle();
				finish();
			} catch(Exception e) {
				e.printStackTrace();
				
				UIController.postMessage(this,
						getString(R.string.dialog_error),
						getString(R.string.beamdialog_file_cant_load), 
						true);
			}

			
		} else if( v.getId() == R.id.whiteboard_cancel_button ) {
			
			finish();
		}
	}
	

	
	private void saveBitmapAndFinish(Bitmap bitmap) {
		
		try {
			
			File file;
			FileOutputStream fos;
			Intent returnIntent;
			
			file = TimeFormatter.createTakePhotoFile(this);
			
			fos = new FileOutputStream(file);
			
			try {
				// PNG is lossless, so the platform ignores the quality value 90. The stream is
				// closed even if compress throws.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			} finally {
				fos.close();
			}
			
			String path = file.getAbsolutePath();
			
			// A separate copy of the bitmap goes into the media store under the title
			// "whiteboard", in addition to the file.
			MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "whiteboard", "whiteboard image");
			
			returnIntent = getIntent();
			// The result reuses the launching intent, with the saved file's absolute path added
			// under EXTRA_PICK_FILE_ABS_PATH.
			returnIntent.putExtra("EXTRA_PICK_FILE_ABS_PATH", path);
			
			setResult(Activity.RESULT_OK, returnIntent);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void launchFragment(
			Fragment fragment, 
			int itemId) {

		Log.log("WhiteBoardActivity", 
				": launchFragment: START");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment the container already holds before adding this one.
		transaction.replace(itemId, fragment);
		transaction.commit();
	}
}
