/*
 * This fragment is the setup page for picking an avatar. It shows a scrolling row of tiles, with
 * an optional synced avatar first and then the bundled defaults, each default with a dot;
 * take-photo and camera-roll buttons sit beside the row. AvatarExamplesTask and AvatarExampleAdder
 * build the default tiles after onCreateView into the shared avatarViews and dotViews lists. Every
 * generated view takes its id from nextViewId, so selectAvatar can match a tapped tile. Camera
 * results pass through the crop screen (request 9988, then 9999). Gallery results are resolved
 * inline or on a loader thread. Each chosen image ends in saveAvatar, which tints it and uploads
 * it on a new thread.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.RoundedImageView;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import oblafen.device.DeviceQuirks;

import java.io.File;
import java.util.ArrayList;

public class OutTheBoxProfilePicFragment extends OutTheBoxFragment implements View.OnClickListener {
	/**
	 * Dot i belongs to the i-th default avatar in avatarViews. Dots are only added alongside default
	 * avatars, so a synced avatar at index 0 has no dot of its own.
	 */
	ArrayList avatarViews;
	ArrayList dotViews;
	private View nextButton;
	/**
	 * Counter for the ids of generated tiles and dots. It is reset to 9000 in onCreate and
	 * pre-incremented, so with no synced avatar the first tile gets 9001, its dot 9002 and the
	 * next tile 9003.
	 */
	private int nextViewId;
	/**
	 * Output path of the last camera launch, or null when the camera was started without
	 * EXTRA_OUTPUT. The result branch reads the copy stored in preferences, not this field.
	 */
	private String takePhotoFilePath;
	/**
	 * Replaced on each showProgress call; dismissProgress closes only the latest one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request code for the gallery picker; the camera uses 9988 and the crop screen 9999.
	 */
	private final int galleryRequestCode = 1;
	private final int noSelection = -1;
	/**
	 * Set to 0 when a synced avatar is placed first. AvatarExamplesTask reads it only to decide
	 * whether to run its initial selectAvatar call.
	 */
	int selectedIndex = -1;
	/**
	 * Dim color for every dot except the selected one, which selectAvatar turns white.
	 */
	private static final int inactiveDotColor = Color.parseColor("#33FFFFFF");
	
	/**
	 * AvatarUploadTask2 posts these to the main looper after an upload succeeds or throws
	 * OblafenException. Each is created once per fragment and reused for every upload.
	 */
	final Runnable publishSuccessHandler = new PublishSuccessTask(this);
	final Runnable publishFailureHandler = new PublishFailureTask(this);
	
	/**
	 * Drawable ids of the 36 bundled avatars in display order. Each one becomes one tile and one
	 * dot.
	 */
	public static final int[] avatarDefaults = {
		R.drawable.avatar_default_1,R.drawable.avatar_default_2,
		R.drawable.avatar_default_3,R.drawable.avatar_default_4,
		R.drawable.avatar_default_5,R.drawable.avatar_default_6,
		R.drawable.avatar_default_7,R.drawable.avatar_default_8,
		R.drawable.avatar_default_9,R.drawable.avatar_default_10,
		R.drawable.avatar_default_11,R.drawable.avatar_default_12,
		R.drawable.avatar_default_13,R.drawable.avatar_default_14,
		R.drawable.avatar_default_15,R.drawable.avatar_default_16,
		R.drawable.avatar_default_17,R.drawable.avatar_default_18,
		R.drawable.avatar_default_19,R.drawable.avatar_default_20,
		R.drawable.avatar_default_21,R.drawable.avatar_default_22,
		R.drawable.avatar_default_23,R.drawable.avatar_default_24,
		R.drawable.avatar_default_25,R.drawable.avatar_default_26,
		R.drawable.avatar_default_27,R.drawable.avatar_default_28,
		R.drawable.avatar_default_29,R.drawable.avatar_default_30,
		R.drawable.avatar_default_31,R.drawable.avatar_default_32,
		R.drawable.avatar_default_33,R.drawable.avatar_default_34,
		R.drawable.avatar_default_35,R.drawable.avatar_default_36		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids restart here, so each fragment instance numbers its generated views from 9001.
		nextViewId = 9000;
		takePhotoFilePath = null;		
		avatarViews = new ArrayList();
		dotViews = new ArrayList();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.out_the_box_profile_pic, container, false);
		nextButton = view.findViewById(R.id.otb_profile_pic_next);
		nextButton.setOnClickListener(this);
		
		//back
		view.findViewById(R.id.otb_profile_pic_back).setOnClickListener(this);
		view.findViewById(R.id.otb_profile_pic_take_photo).setOnClickListener(this);
		view.findViewById(R.id.otb_profile_pic_camera_roll).setOnClickListener(this);
		
		//keep parent views from intercepting touches meant for the scroller
		((HorizontalScrollView)view.findViewById(R.id.otb_profile_pic_scroll)).requestDisallowInterceptTouchEvent(true);
		
		// When sync is on and an own avatar exists, it is shown as a rounded tile at position 0,
		// ahead of the defaults and with no dot. Setting selectedIndex to 0 then stops
		// AvatarExamplesTask from making its initial selection.
		if (BeamApp.getConfig().avatarSyncEnabled) {
			Bitmap avatar = UIController.getOwnAvatar();

			if (avatar != null) {
				RoundedImageView avatarView;
				
				avatarView = createRoundedImageView(avatar);
				((LinearLayout)view.findViewById(R.id.examples_container)).addView(avatarView);			
				avatarViews.add(avatarView);
				selectedIndex = 0;
			}
		}
		
		// Square 120dp tiles with 5dp side margins and 15dp bottom padding, shared by every
		// default tile through AvatarExamplesTask.
		LayoutParams exampleParams = new LayoutParams(TimeFormatter.dpToPx(getActivity(), 120.0F), TimeFormatter.dpToPx(getActivity(), 120.0F));
		exampleParams.setMargins(TimeFormatter.dpToPx(getActivity(), 5.0F), 0, TimeFormatter.dpToPx(getActivity(), 5.0F), 0);
		int bottomPadding = TimeFormatter.dpToPx(getActivity(), 15.0F);		
		// Posted rather than run inline, so the default tiles are built after this view has been
		// returned. They are appended after the synced avatar when one was added.
		new Handler(getActivity().getMainLooper()).post(new AvatarExamplesTask(this, exampleParams, bottomPadding, view));

		return view;
	}
	
	/**
	 * Decodes the drawable resource and wraps it in a tile. AvatarExampleAdder then overrides the
	 * tile's layout params and padding.
	 */
	public ImageView createAvatarView (int resourceId) {
		Bitmap bitmap;
		
		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);		
		return createImageView(bitmap);
	}
	
	/**
	 * Takes the next id from nextViewId so selectAvatar can find the tile. The tile reports its
	 * clicks to this fragment's onClick.
	 */
	public ImageView createImageView (Bitmap bitmap) {
		ImageView imageView;
		LayoutParams exampleParams;
		
		imageView = new ImageView(getActivity());
		//unique id, matched in selectAvatar()
		imageView.setId(++nextViewId);
		exampleParams = new LayoutParams(TimeFormatter.dpToPx(getActivity(), 120.0F), TimeFormatter.dpToPx(getActivity(), 120.0F));
		exampleParams.setMargins(TimeFormatter.dpToPx(getActivity(), 5.0F), 0, TimeFormatter.dpToPx(getActivity(), 5.0F), 0);
		imageView.setLayoutParams(exampleParams);
		// The bottom padding is 9dp here, against 15dp for the rounded tile and for default tiles
		// once AvatarExampleAdder resets it.
		imageView.setPadding(0, 0, 0, TimeFormatter.dpToPx(getActivity(), 9.0F));
		imageView.setBackgroundResource(R.drawable.otb_profile_container_sel);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(this);
		
		return imageView;
	}
	
	/**
	 * Same as createImageView but uses a RoundedImageView with 15dp bottom padding. In this code
	 * it is used only for the synced avatar.
	 */
	public RoundedImageView createRoundedImageView(Bitmap bitmap) {
		RoundedImageView imageView;
		LayoutParams exampleParams;
		
		imageView = new RoundedImageView(getActivity());
		//unique id, matched in selectAvatar()
		imageView.setId(++nextViewId);
		exampleParams = new LayoutParams(TimeFormatter.dpToPx(getActivity(), 120.0F), TimeFormatter.dpToPx(getActivity(), 120.0F));
		exampleParams.setMargins(TimeFormatter.dpToPx(getActivity(), 5.0F), 0, TimeFormatter.dpToPx(getActivity(), 5.0F), 0);
		imageView.setLayoutParams(exampleParams);
		imageView.setPadding(0, 0, 0, TimeFormatter.dpToPx(getActivity(), 15.0F));
		imageView.setBackgroundResource(R.drawable.otb_profile_container_sel);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(this);
		
		return imageView;
	}	
	
	/**
	 * Dots take ids from the same counter as tiles but get no click listener. selectAvatar finds
	 * them by their position in dotViews, not by id.
	 */
	public TextView createDotView () {
		TextView dotView;
		LayoutParams dotParams;
		
		dotView = new TextView(getActivity());
		dotView.setId(++nextViewId);
		dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotParams.gravity = Gravity.TOP;
		dotView.setLayoutParams(dotParams);			
		// The dotless variant still adds an empty TextView, so dotViews stays aligned one-to-one
		// with the default tiles.
		if (CustomerVariations.isDotlessVariant(BeamApp.getConfig())) {
			dotView.setText("");
		} else {
			dotView.setText(".");
		}
		dotView.setTextColor(inactiveDotColor);
		dotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45.0F);
		
		return dotView;
	}
	
	/**
	 * Selects the tile with this id, deselects all others and lights the dot of that default
	 * avatar. An unknown id leaves nothing selected and every dot dim. Next is still enabled either
	 * way.
	 */
	public void selectAvatar(int id) {
		ImageView imageView;
		TextView dotView;
		int selectedAvatarIndex;
		
		selectedAvatarIndex = -1;
		
		// The loop keeps going after a match so that every other tile is deselected.
		for (Object imageObject : avatarViews) {
			imageView = (ImageView) imageObject;
			
			if (imageView.getId() == id) {
				imageView.setSelected(true);
				// Subtracting the number of dotless tiles maps a tile to its dot. With a synced
				// avatar at index 0, the tile at index 5 lights dot 4. The synced tile itself
				// gives -1, so no dot lights.
				selectedAvatarIndex = avatarViews.indexOf(imageView) - (avatarViews.size() - dotViews.size());
			}
			else {
				imageView.setSelected(false);
			}
		}
		
		for (int i=0; i<dotViews.size(); i++) {
			dotView = (TextView) dotViews.get(i);
			
			if (selectedAvatarIndex == i) {
				dotView.setTextColor(Color.WHITE);
			}
			else { 
				dotView.setTextColor(inactiveDotColor);
			}
		}
		
		//enable 'next' button after they've interacted w/ something
		if (!nextButton.isEnabled()) nextButton.setEnabled(true);
	}
	
	/**
	 * Asks an image picker for one image under galleryRequestCode. If starting the picker throws,
	 * the exception is only logged and the page stays as it is.
	 */
	private void openGallery() {
		try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, galleryRequestCode);
		}
		catch (Exception ex) {
			Log.logStackTrace(ex, "OutTheBoxProfilePicFragment: openGallery: exception");
		}
	}

	/**
	 * Handles the four buttons and every tile. All clicks, tile clicks included, are ignored
	 * unless the host is OutTheBoxActivity.
	 */
	@Override	
	public void onClick(View view) {		
		int viewId;
		
		viewId = view.getId();
		
		if (!(getActivity() instanceof OutTheBoxActivity))
			return;
			
		if (viewId == R.id.otb_profile_pic_next) {
		    // If no avatar has been saved yet, the first tile's bitmap is saved before the page
		    // advances. That tile is the synced avatar when one is present, otherwise the first
		    // default.
		    if (MyProfile.getInstance(getActivity().getApplicationContext()).getProfile().getAvatar() == null) {
				Bitmap avatar = ((BitmapDrawable)((ImageView) avatarViews.get(0)).getDrawable()).getBitmap();
				saveAvatar(avatar);
			}
			((OutTheBoxActivity) getActivity()).nextPage();
		}
		else if (view.getId() == R.id.otb_profile_pic_back) {
			((OutTheBoxActivity) getActivity()).previousPage();
		}
		else if (view.getId() == R.id.otb_profile_pic_take_photo) {
			// The returned path is null unless a file was created for EXTRA_OUTPUT. It is stored
			// in preferences because the 9988 result branch reads it from there.
			takePhotoFilePath = startTakePhotoActivity(false);
			BeamPreferenceController.putString(getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", takePhotoFilePath);
		}
		else if (view.getId() == R.id.otb_profile_pic_camera_roll) {			
			openGallery();
		}
		
		// Tiles fall through the button checks. The tapped tile is selected first, so isSelected
		// is true and its bitmap is tinted and uploaded at once.
		if (avatarViews.contains(view)) {
			selectAvatar(view.getId());
			
			if (view.isSelected()) {
			    saveAvatar(((BitmapDrawable) ((ImageView)view).getDrawable()).getBitmap());
			}
		}
	}
	
	/**
	 * Dispatches on the request code: galleryRequestCode for picked images, 9988 for the camera
	 * and 9999 for the crop screen. Any exception not handled by an inner catch is only printed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		
		Log.log("OutTheBoxProfilePicFragment, onActivityResult, requestCode:", requestCode, " resultCode:", resultCode);
		
		try {
			if (requestCode == galleryRequestCode) {
				if (resultCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
					if (data != null) {	
					    Uri selectedFile = data.getData();
						String[] filePathColumn = {MediaStore.Images.Media.DATA, android.provider.MediaStore.MediaColumns.DISPLAY_NAME};
						Cursor cursor = null;
            
						// A missing URI shows the error dialog; closing that dialog in any way
						// finishes the activity.
						if (selectedFile == null) {
							Log.log("FileTransferActivity: selectedFile is NULL");
							showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
							return;
						}
						
						// An empty URI string only posts an info message. No image is loaded and
						// the page does not advance.
						if (selectedFile.toString().length() == 0) {
						    UIController.postMessage(getActivity(), getString(R.string.dialog_info), getString(R.string.beamdialog_gallery_invalid_intent), true);		
						}
						else {							
							// The query runs on the URI as returned. The gallery3d rewrite below
							// changes only which branch handles the URI and which URI the loader
							// receives.
							cursor = getActivity().getContentResolver().query(selectedFile, filePathColumn, null, null, null);
						  Log.logIntent(data);		
						  Log.logDebug("FiletransferActivity: onActivityResult: selectedFile=", selectedFile);
							if (selectedFile.toString().startsWith("content://com.android.gallery3d.provider"))
								selectedFile = Uri.parse(selectedFile.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
							Log.logDebug("FileTransferActivity: onActivityResult: cursor=", cursor);
							
							if (cursor != null) {
							    // The cursor only shows that the provider answered; it is closed
							    // without reading any column.
							    cursor.moveToFirst();
							    cursor.close();
							    
							    //Google and Samsung gallery URIs are resolved on a background thread
							    if (selectedFile.toString().startsWith("content://com.google.android") ||
							        selectedFile.toString().startsWith("content://com.sec.android")) {
                
							        try {
							            // The page advances at once while UriFileLoaderThread
							            // copies, resizes and saves the image. The non-cancelable
							            // spinner stays up until that thread's finally block
							            // dismisses it.
							            showProgress();							                                                            
							            new UriFileLoaderThread(this, selectedFile).start();
								        ((OutTheBoxActivity)getActivity()).nextPage();
							        } 
							        catch (Exception ex) {						            
							            Log.logStackTrace(ex,"FileTransferActivity: failed to handle selected file");
							            FileTransferActivity.showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
							        }		            
							    }
							    else {							        
						            try {						                	    
												String selectedFilePath;
						            
					                // Other providers are resolved inline. The DATA column gives a
					                // file path, which is resized and saved before the page
					                // advances. Exceptions from getPathFromUri reach the catch
					                // below and show the error dialog.
					                selectedFilePath = getPathFromUri(getActivity(), selectedFile);
					                Log.log("OutTheBoxProfilePicFragment: selected path = ", selectedFilePath);
					            
					                if (getActivity() instanceof OutTheBoxActivity) {
    				                final OutTheBoxActivity parentActivity = (OutTheBoxActivity) getActivity();
    
    				                Bitmap image = UIController.resizeForFileTransfer(selectedFilePath);
    						    			    	saveAvatar(image);	
    					        		parentActivity.nextPage();	
					                }					              
						            }         
						            catch (Exception ex) {						            
						                Log.logStackTrace(ex,"OutTheBoxProfilePicFragment: failed to handle selected file");
							              showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));    
		    		                return;
						            }						            
							    }   
					    	}
								else if (selectedFile != null && selectedFile.toString().length() > 0) {
									// A null cursor with a non-empty URI is handled like the
									// prefixed case above, but through UriFileLoaderTask on a
									// plain Thread.
									showProgress();									
									Thread uriFileLoader = new Thread(new UriFileLoaderTask(this, selectedFile));
									uriFileLoader.start();
					        	((OutTheBoxActivity)getActivity()).nextPage();
								}								
					        else {						            
					            Log.logDebug("FileTransferActivity: onActivityResult: unhandled case");
					            showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
					        }		            
						}
					}
				}
			}
			else if (requestCode == 9988) {
				if (resultCode == Activity.RESULT_OK) {
					String filePath;
					Bitmap image;
					String newPhotoFilePath;
					
					// This is the path saved when the camera was launched. When it is null the
					// camera had no output file, so the small bitmap in the result's "data" extra
					// is used instead.
					filePath = BeamPreferenceController.getString(getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", null);
					image = filePath != null ? UIController.resizeForFileTransfer(filePath) : (Bitmap) data.getExtras().get("data");
					Log.log("OutTheBoxProfilePicFragment: usePicture: path=", filePath);
					// The image is rewritten to avatarTemp.jpg in the cache dir, so the crop
					// screen reads from one fixed path that each capture overwrites.
					newPhotoFilePath = CropImageActivity.saveBitmap(image, getActivity().getCacheDir() + File.separator + "avatarTemp.jpg");
					Log.log("OutTheBoxProfilePicFragment: usePicture: filePath=", newPhotoFilePath);
					
					//start crop activity
					Intent i = new Intent(getActivity(), CropImageActivity.class);			
					Bundle extras = new Bundle();
					extras.putString("image-path", newPhotoFilePath);
					i.putExtras(extras);
					// With this flag, the crop screen is not kept in the back stack once the user
					// leaves it.
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivityForResult(i, 9999);
				}
			}
			else if (requestCode == 9999) {			
				if (resultCode == Activity.RESULT_OK) {
					if (getActivity() instanceof OutTheBoxActivity) {
					    final OutTheBoxActivity parentActivity = (OutTheBoxActivity) getActivity();
					    // The crop screen returns the path of its output under the same
					    // "image-path" key that was used to send the input.
					    final String savedImagePath = data.getExtras().getString("image-path");
					    final Bitmap image = BitmapFactory.decodeFile(savedImagePath);
				    	Log.log("OutTheBoxProfilePicFragment: usePicture: image=", image);
						    			    	
			    		// The image is saved and the page advanced only when the host is
			    		// OutTheBoxActivity; otherwise the cropped image is dropped.
			    		saveAvatar(image);	
		        		parentActivity.nextPage();	
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
  /**
   * Posts the dialog to the given activity's UI thread, so the loader threads can call this.
   * Closing the dialog finishes that activity.
   */
  public void showErrorDialog(final Activity activity, final String title, final String message) {
    activity.runOnUiThread(new ErrorDialogTask2(this, activity, title, message));
  }
  
  /**
   * Returns the DATA column of the first row for the URI. When the query gives no cursor and the
   * URI string is empty, it returns an empty string. A com.google.android.gallery3d URI, or a
   * non-empty URI with no cursor, throws an undeclared Exception with the not-supported message
   * through sneakyThrow. The finally block closes the cursor on every path, the throws included.
   */
  public String getPathFromUri(final Activity activity, final Uri uri) {
      String[] projection = { Media.DATA }; 
      Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
      try {
          String imageFilePath;

          if (cursor != null) {
              cursor.moveToFirst();
          
              int columnIndex = cursor.getColumnIndex(Media.DATA);
              
              if (uri.toString().startsWith("content://com.google.android.gallery3d")) {//this eliminates Picasa                             
                  // The throw keyword is there only for the compiler; sneakyThrow itself throws
                  // and never returns.
                  throw sneakyThrow(new Exception(activity.getString(R.string.filetransfer_picasa_not_supported)));
              }
              
              imageFilePath = cursor.getString(columnIndex); 
          }
          else {			    
            if (uri != null) {
                if (uri.toString().length() > 0) {
                     //If here, since cursor is NULL, it means user activated Picasa
                    throw sneakyThrow(new Exception(activity.getString(R.string.filetransfer_picasa_not_supported)));
                }
            }
            imageFilePath = "";          
          }
          return imageFilePath;
      }
      finally {
          if (cursor != null) {
              cursor.close();
              cursor = null;
          }
      }
  }
  
  /**
   * Starts either CameraCaptureActivity (request 9977) or the system camera (request 9988) and
   * returns the output file path, or null when none was set. CameraCaptureActivity is used when
   * isHwm920Or931Device() holds, or for in-call capture when the camera app is disabled in calls.
   * onClick passes false, so for that caller only the device check applies.
   */
  public String startTakePhotoActivity(boolean inCallCamera) {
      String takePhotoFilePath = null;
      
      if (DeviceQuirks.isHwm920Or931Device() || (inCallCamera && !CameraSwitcher.isCameraAppEnabledInCall())) {
			CameraCaptureActivity.launch(getActivity(), inCallCamera, 9977);
		}
		else {
			Intent cameraIntent;
			Uri fileUri;
			File photo;
						    
			cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");

			// A file is created and passed as EXTRA_OUTPUT only on devices matched by
			// isIcsOrSonyJellyBean. Elsewhere the camera returns its picture in the result's data
			// extra and this method returns null.
			if (DeviceQuirks.isIcsOrSonyJellyBean()) {			    			    
				try {
					photo = TimeFormatter.createTakePhotoFile(getActivity());
					
					takePhotoFilePath = photo.getAbsolutePath();
					BeamApp.getInstance().fileRoot = takePhotoFilePath;
					
					fileUri = Uri.fromFile(photo);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					
					Log.logDebug("OutTheBoxProfilePicFragment: startTakePictureActivity: takePhotoFilePath=", takePhotoFilePath);
				}
		        catch(Exception ex) {
		        	// If creating the file throws, the path stays null and the camera still starts
		        	// without EXTRA_OUTPUT.
		        	ex.printStackTrace();
		        }
			}
			
			startActivityForResult(cameraIntent, 9988);
		}
        
        return takePhotoFilePath;
  }
  
  /**
   * Tints the bitmap with the avatar background color and uploads it on a new thread, so it can be
   * called from the UI thread or from the loader threads. Each call starts its own thread and
   * returns at once.
   */
  public void saveAvatar(Bitmap bitmap) {
    Bitmap squareImage = TimeFormatter.tintBitmapWithColor(bitmap, getResources().getColor(R.color.avatar_bg));

    Log.log("OutTheBoxProfilePicFragment: saveAvatar:");

			new Thread(new AvatarUploadTask2(this, squareImage), "OutTheBoxActivity.setProfilePic()").start();
	}
	
	/**
	 * Non-cancelable spinner that stays up until dismissProgress runs, which the loader threads do
	 * in their finally blocks.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.dialog_loading));
		progressDialog.show();
	}
	
	/**
	 * Package-private so that UriFileLoaderTask and UriFileLoaderThread can call it from their
	 * threads. It does nothing before the first showProgress call.
	 */
	final void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	/**
	 * Same fallback as the Next button: with no saved avatar, the first tile's bitmap is tinted
	 * and uploaded. It reads avatarViews.get(0), so the tiles must already exist.
	 */
	@Override
	public void onNextStep() {
	    if (MyProfile.getInstance(getActivity().getApplicationContext()).getProfile().getAvatar() == null) {
			Bitmap defaultAvatar = ((BitmapDrawable)((ImageView) avatarViews.get(0)).getDrawable()).getBitmap();
			saveAvatar(defaultAvatar);
		}		
	}
	
	//rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call sites T is inferred as RuntimeException, so the cast is unchecked and the
		// original Exception is thrown unchanged.
		throw (T) thrown;
	}
}
