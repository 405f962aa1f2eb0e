/*
 * Shows a preview of one file before it is sent and reports the user's decision back to the
 * hosting activity. The bundle from buildArguments supplies the path and the remote targets.
 * onCreateView picks an image, video, audio, vCard or generic layout from the MIME type, and each
 * init method ends in updatePreviewLayout, which records previewType. Video compression is started
 * by a broadcast from compressVideoFile and finished when onVideoCompressed is called; the
 * compressing and compressed flags are shared between them and endActivity. Audio playback keeps
 * one MediaPlayer, a 0–100 seek bar and pause/seek flags, which the playback methods and the
 * SeekBar callbacks update together.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardUtils;
import com.meldevo.utils.scheduling.ThreadManager;
import oblafen.vcard.VCard;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MediaPreviewFragment extends Fragment
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Host activity, cast in onAttach; endActivity reports through it either RESULT_OK with the
	 * chosen path or RESULT_CANCELED.
	 */
	private ActivityResultCallback listener;
	String filePath;
	boolean isSendToMultiple;
	ArrayList remoteUris;

	View rootView;
	/**
	 * Layout type last applied by updatePreviewLayout: 0 loading, 1 image, 2 video, 3 vCard, 4
	 * file, 5 audio. onResume and the compression dialog branch on the value 2.
	 */
	int previewType;

	private TextView previewTitle;
	private TextView compressText;

	ImageView compressCheckBox;
	/**
	 * Whether the file should be sent compressed. Each init method resets it for its own type,
	 * from preferences for images and video or to false for vCards and files, and it becomes true
	 * again when a compressed video arrives.
	 */
	boolean compressEnabled;

	/**
	 * True from the compression broadcast until onVideoCompressed. It blocks a second broadcast
	 * and makes onVideoCompressed ignore calls when no compression is running.
	 */
	private boolean compressing;
	private boolean compressed;
	/**
	 * Set by onVideoCompressed; endActivity sends this path instead of filePath only when
	 * compressed and compressEnabled are both true.
	 */
	private String compressedFilePath;

	/**
	 * Becomes 2 in onCreate when the path contains "_compressed"; the compression dialog then
	 * shows the size-based video message instead of the resolution message.
	 */
	private int compressMode = 1;

	VideoView videoView;

	MediaPlayer mediaPlayer;
	SeekBar audioSeekBar;

	ImageView audioPlayButton;

	private TextView minCounter;

	private TextView secCounter;

	private TextView msecCounter;

	private TextView recordedTimeText;


	/**
	 * Created on the thread that constructs the fragment, so the progress updater posted through
	 * it runs on that thread's looper.
	 */
	Handler handler = new Handler();

    /**
     * Seek bar scale: progress runs from 0 to 100, so one step is 1% of the track.
     */
    private final int maxProgress = 100; 
    /**
     * Set when the user paused playback, not when playback pauses for a drag. It stops
     * updateAudioProgress from moving the bar and makes startPlayingRecordAudio resume from
     * playPosition.
     */
    private boolean pausedPlayback = false;
    /**
     * True while the user drags the seek bar, from onStartTrackingTouch until
     * startPlayingRecordAudio clears it.
     */
    private boolean seekChanging = false;
    /**
     * Set only after a successful prepare; while it is false, playback prepares the file again
     * before starting.
     */
    private boolean audioPrepared = false;
    /**
     * Playback position in milliseconds used when resuming. It is written on pause and on every
     * seek bar progress change.
     */
    int playPosition = 0;

	/**
	 * Posted with a 50 ms delay each time updateAudioProgress runs, and removed in onDestroy.
	 */
	Runnable progressUpdater = new MediaPreviewRunnable(this);


	public MediaPreviewFragment() {
	}

	/**
	 * Builds the arguments bundle for a new fragment.
	 */
	public static Bundle buildArguments(String filePath, boolean isSendToMultiple, ArrayList remoteUris) {	
		// remoteUris must not be null, because its size is logged before the bundle is filled. The
		// keys must match the ones read in onCreate.
		Bundle arguments = new Bundle();
		Log.debug("PreviewActivity show imagePath: " + filePath);
		Log.debug("PreviewActivity show remoteUris: " + remoteUris.size() + " > " + remoteUris.toString());
		arguments.putString("com.meldevo.beam.PreviewActivity.image_path", filePath);
		arguments.putBoolean("EXTRA_IS_SEND_TO_MULTIPLE", isSendToMultiple);
		arguments.putParcelableArrayList("EXTRA_REMOTE_URI", remoteUris);
		return arguments;
	}

	/**
	 * Instantiate a new fragment with the given arguments bundle.
	 */
	public static MediaPreviewFragment newInstance(final Bundle arguments) {
		// Android recreates fragments through the public no-argument constructor, so the values
		// travel in setArguments rather than as constructor parameters.
		MediaPreviewFragment f = new MediaPreviewFragment();
        f.setArguments(arguments);
		return f;
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any failure to cast is rethrown as a ClassCastException naming the activity, so a host
        // without the callback fails at attach time rather than on the first result.
        try {
        	listener = (ActivityResultCallback) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement PreviewFragmentListener");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get arguments if they exist.
		if (getArguments() != null) {
			Bundle arguments = getArguments();
			filePath = arguments.getString("com.meldevo.beam.PreviewActivity.image_path");
			if (filePath != null && filePath.contains("_compressed")) {
				compressMode = 2;
			}
			remoteUris = arguments.getParcelableArrayList("EXTRA_REMOTE_URI");
			isSendToMultiple = arguments.getBoolean("EXTRA_IS_SEND_TO_MULTIPLE", false);
		}
		
		// Defaults before a layout is chosen; the init methods overwrite compressEnabled for their
		// own type.
		compressEnabled = true;
		compressing = false;
	}

	/**
	 * Initialize the fragment layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.preview_fragment, container, false);

		// Check that a file path and remote URIs were given
		try {
			// With no path or no remote target there is nothing to preview, so the host is told
			// the preview was cancelled and no view is returned.
			if (TextUtils.isEmpty(filePath) || remoteUris == null || remoteUris.size() == 0) {
				endActivity(false);
				return null;
			} else {
				Button ok = (Button) rootView.findViewById(R.id.btn_ok);
				// For several recipients the confirm button is relabelled with the select string;
				// its action is still endActivity(true).
				if(isSendToMultiple) {
					ok.setText(getString(R.string.dialog_select));
				}
				ok.setOnClickListener(this);
								
				rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);

				previewTitle = (TextView) rootView.findViewById(R.id.title);
				previewTitle.setEllipsize(TextUtils.TruncateAt.END);
				
				compressCheckBox = (ImageView) rootView.findViewById(R.id.compress_file_image_checkbox);
				compressText = (TextView) rootView.findViewById(R.id.compress_file_text);		
				compressCheckBox.setOnClickListener(this);
				compressText.setOnClickListener(this);

				// Detect the file type and inflate the good template for this views content.	
				String mimeType = UIController.getMimeTypeFromPath(filePath);
				Log.debug("PreviewActivity: onCreate mimeType=" + mimeType);
				
				// These are substring checks, so any "image", "video" or "audio" type matches,
				// while only the two exact vCard types reach initAsVcard. A null type or anything
				// else falls through to the generic file layout.
				if (mimeType != null && mimeType.contains("image")) {
					return initAsImageAsync(rootView);
				} else if (mimeType != null && mimeType.contains("video")) {
					return initAsVideo(rootView);
				} else if (mimeType != null && mimeType.contains("audio")) {
					return initAsAudio(rootView);
				} else if (mimeType != null && (mimeType.equals("text/vcard") || mimeType.equals("text/x-vcard"))) {
					return initAsVcard(rootView);
				} else {
					return initAsFile(rootView);
				}
			}		
		} catch (Exception e) {
			// A failure while building the layout shows an info message on the hosting activity
			// and still returns the inflated view.
			e.printStackTrace();
			UIController.postMessage((Activity) rootView.getContext(), getString(R.string.dialog_info), getString(R.string.camera_integration_failed_to_load_files), true);
		}
		return rootView;
	}


	final void playVideo(){ 
		// Starts only when the video is not already playing, so repeated calls from the layout and
		// compression paths do not restart it.
		if(!videoView.isPlaying()){ 
			videoView.requestFocus(); 
			videoView.start(); 
		}
	}

	/**
	 * Used instead of pause on the special device. stopPlayback ends playback entirely rather than
	 * holding the current frame.
	 */
	private void pauseVideo(){
		if(videoView.isPlaying()){
			videoView.stopPlayback(); 
			videoView.clearFocus(); 
		}
	}

	/**
	 * Release the audio player and stop the progress updates.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			// The player exists only if an audio preview was prepared. The pending progress update
			// is removed so the runnable does not run after destruction.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			if (progressUpdater != null) {
				handler.removeCallbacks(progressUpdater);
			}
			Log.info("PreviewActivity: onDestroy: run gc");
			System.gc();
			System.gc();
			Log.info("PreviewActivity: onDestroy: run gc done");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	/**
	 * Configure the preview for images, loading the bitmap in the background
	 */
	private View initAsImageAsync(View rootView) {
		if (rootView != null) {
			Log.info("PreviewActivity: initAsImageAsync: getApplicationContext()=", rootView.getContext().getApplicationContext());
			Log.info("PreviewActivity: initAsImageAsync: remoteUris.size()=", remoteUris.size());

			previewTitle.setText(getString(R.string.preview_activity_title_share_photo));

			// The picture compression preference decides the initial checkbox; only the unchecked
			// state needs a different drawable.
			compressEnabled = PreferencesController.isPictureCompressEnabled(getActivity().getApplicationContext());
			if(!compressEnabled){
				compressCheckBox.setImageResource(R.drawable.contact_picker_unchecked_white);
			}

			Log.debug("PreviewActivity: initAsImageAsync: displaying image");
			// The bitmap is loaded off the calling thread with no delay, while the layout switches
			// to the loading state (type 0) at once.
			ThreadManager.post(new LoadPreviewBitmapTask(this), 0);
			// load preview
			return updatePreviewLayout(false, 0, rootView);
		} else {
			return rootView;
		}
	}

	/**
	 * Configure the preview for images
	 */
	View initAsImage(Bitmap bitmap, View rootView) {
		// Package-private counterpart of initAsImageAsync. It receives an already decoded bitmap
		// and switches the layout from loading to image (type 1).
		if (rootView != null) {
			previewTitle.setText(getString(R.string.preview_activity_title_share_photo));
			Log.info("PreviewActivity: initAsImage: previewTitle.getText()=", previewTitle.getText());

			compressEnabled = PreferencesController.isPictureCompressEnabled(getActivity().getApplicationContext());
			if(!compressEnabled){
				compressCheckBox.setImageResource(R.drawable.contact_picker_unchecked_white);
			}

			ImageView mainImage = (ImageView) rootView.findViewById(R.id.image);			
			mainImage.setImageBitmap(bitmap);
			mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			return updatePreviewLayout(false, 1, rootView);
		} else {
			return rootView;
		}
	}

	/**
	 * Matches one device code from Build.DEVICE; video pause and resume take a different path on
	 * that device.
	 */
	private boolean isSpecialDevice() {
		return "l0".equals(Build.DEVICE);
	}


	/**
	 * Configure the preview for audio files
	 */
	private View initAsAudio(View rootView) {
		Log.debug("PreviewActivity: initAsAudio");
		if (rootView != null) {
			previewTitle.setText(getString(R.string.preview_activity_title_share_audio));

			// Image replacing
			ImageView mainImage = (ImageView) rootView.findViewById(R.id.image);
			mainImage.setImageResource(R.drawable.icon_share_music);

			// The size comes from File.length, which gives 0 for a missing file. The name is the
			// text after the last separator, so "/sdcard/a/song.mp3" shows "song.mp3".
			String fileSize = TimeFormatter.formatFileSize(new File(filePath).length());
			TextView fileNameView = (TextView) rootView.findViewById(R.id.file_name);
			TextView fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
			fileNameView.setText(filePath.substring(filePath.lastIndexOf(File.separator)+1));
			fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			fileNameView.setSingleLine();

			fileSizeView.setText(fileSize);
			
			audioSeekBar = (SeekBar) rootView.findViewById(R.id.audio_recorder_seek_bar);
			audioSeekBar.setOnSeekBarChangeListener(this);
			minCounter = (TextView) rootView.findViewById(R.id.audio_recorder_min_counter);
			secCounter = (TextView) rootView.findViewById(R.id.audio_recorder_sec_counter);
			msecCounter = (TextView) rootView.findViewById(R.id.audio_recorder_100msec_counter);
			recordedTimeText = (TextView) rootView.findViewById(R.id.audio_recorder_recorded_time);
			// Prepares the player unless it is already prepared, then schedules the first progress
			// update with the bar at the current position.
			if(((filePath.trim().length() == 0) || (filePath != null)) && (!audioPrepared || mediaPlayer == null)) {
				prepareAudio(filePath);
			}
			updateAudioProgress();
			
			// The play button toggles playback through MediaPlayPauseListener, which is given this
			// fragment.
			audioPlayButton = (ImageView) rootView.findViewById(R.id.audio_preview);
			audioPlayButton.setOnClickListener(new MediaPlayPauseListener(this));			
			
			return updatePreviewLayout(false, 5, rootView);
		} else {
			return rootView;
		}
	}
	
	/**
	 * Configure the preview for video
	 */
	private View initAsVideo(View rootView) {
		if (rootView != null) {
			ImageView mainImage = (ImageView) rootView.findViewById(R.id.image);
			ImageView icon = (ImageView) rootView.findViewById(R.id.image_icon);
			boolean isSpecialDevice = isSpecialDevice();

			previewTitle.setText(getString(R.string.preview_activity_title_share_video));
			compressText.setText(R.string.preview_activity_compress_video);

			Log.info("PreviewActivity: initAsVideo: previewTitle.getText()=", previewTitle.getText());

			// The VideoView stays invisible until playback is requested; the thumbnail image and
			// the play icon are shown in its place.
			videoView = (VideoView) rootView.findViewById( R.id.video );					
			videoView.setVisibility(View.INVISIBLE);
			
			// The media controller is anchored to a fixed view of this layout and drives the
			// VideoView.
			FixedAnchorMediaController mediaController = new FixedAnchorMediaController(this, rootView.getContext(),
					rootView.findViewById(R.id.media_controller_anchor));
			mediaController.setMediaPlayer(videoView);
			
			videoView.setVideoPath(filePath);
			videoView.setMediaController(mediaController);

			// Get thumbnail associated with the file path
			Bitmap b = ThumbnailUtils.createVideoThumbnail(filePath,
					Thumbnails.FULL_SCREEN_KIND);
			
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point screenSize = new Point();
			display.getSize(screenSize);
			if (b != null) {
				// The thumbnail is stretched to the full screen width and three quarters of the
				// height, computed as (y*3)/4: on a 1080x1920 screen it becomes 1080x1440. Without
				// a thumbnail the image keeps its layout drawable.
				mainImage.setImageBitmap(Bitmap.createScaledBitmap(b, screenSize.x, screenSize.y * 3/4, false));
			}
			mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			icon.setImageResource(R.drawable.icon_play_btn_big);
			// Tapping the play icon hands the image and the icon to MediaAttachClickListener
			// together with this fragment.
			icon.setOnClickListener(new MediaAttachClickListener(this, mainImage, icon));

			// compressed is reset, so on resume a newly shown video is compressed again if
			// compression is enabled.
			compressEnabled = PreferencesController.isVideoCompressEnabled(getActivity().getApplicationContext());
			if(!compressEnabled){
				compressCheckBox.setImageResource(R.drawable.contact_picker_unchecked_white);
			}
			compressed = false;

			// Only on the special device is the layout applied with the playing flag set, which
			// hides the thumbnail and starts the video at once.
			return updatePreviewLayout(isSpecialDevice, 2, rootView);
		} else {
			return rootView;
		}
	}

	/**
	 * Configure the preview for vcard share
	 */
	private View initAsVcard(View rootView) {
		// A file that does not parse as a vCard is shown with the generic file layout instead.
		VCard card = VCardUtils.parseVCardFile(filePath);
		if(card == null) {
			return initAsFile(rootView);
		}
				
		if (rootView != null) {
			previewTitle.setText(getString(R.string.preview_activity_title_share_vcard));
			Log.info("PreviewActivity: initAsVcard: previewTitle.getText()=", previewTitle.getText());

			String fileSize = TimeFormatter.formatFileSize(new File(filePath).length());
			TextView fileNameView = (TextView) rootView.findViewById(R.id.file_name);
			TextView fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
			ImageView fileThumbView = (ImageView) rootView.findViewById(R.id.vcard_thumbnail);

			// The edit button layout is shown only for vCards; the edit button is handled by
			// VCardViewClickListener.
			View btnEditLayout = rootView.findViewById(R.id.btn_edit_layout);
			btnEditLayout.setVisibility(View.VISIBLE);

			LinearLayout textZone = (LinearLayout) rootView.findViewById(R.id.preview_text_zone);
			textZone.setGravity(Gravity.LEFT);

			View mainImage = rootView.findViewById(R.id.image);
			mainImage.setBackgroundResource(R.drawable.icon_vcard_big);

			// Check for screen size and set visibility
			// If wide display, hide the image content part
			boolean wideScreen = UIController.isLandscapeDisplay(getActivity());
			Log.info("PreviewActivity: initAsVcard: isWideScreen=", wideScreen);
			// In landscape the large vCard image is hidden; updatePreviewLayout applies the same
			// rule again.
			if (wideScreen) {
				mainImage.setVisibility(View.GONE);
			}

			fileSizeView.setText(fileSize);

			// Compression starts out disabled for vCards, so a direct confirm reports
			// compress_file as false.
			compressEnabled = false;

			Bitmap photo = VCardUtils.getPhoto(card);

			// The displayed name is the card's FN value rather than the file name. Without a photo
			// a generic avatar is shown.
			fileNameView.setText(card.getValue("FN"));
			fileNameView.setEllipsize(TextUtils.TruncateAt.END);
			fileNameView.setSingleLine();
			if (photo != null) {
				fileThumbView.setImageBitmap(photo);
			} else {
				fileThumbView.setImageResource(R.drawable.avatar_gen_small);
			}

			// Tapping the large image is handled by VCardSendClickListener.
			rootView.findViewById(R.id.image).setOnClickListener(new VCardSendClickListener(this));
			rootView.findViewById(R.id.btn_edit).setOnClickListener(new VCardViewClickListener(this));

			return updatePreviewLayout(false, 3, rootView);

		} else {
			return rootView;
		}
	}

	/**
	 * Configure the preview for generic files
	 */
	final View initAsFile(View rootView) {
		if (rootView != null) {
			previewTitle.setText(getString(R.string.preview_activity_title));
			Log.info("PreviewActivity: initAsFile: previewTitle.getText()=", previewTitle.getText());

			ImageView mainImage = (ImageView) rootView.findViewById(R.id.image);

			String fileSize = TimeFormatter.formatFileSize(new File(filePath).length());
			TextView fileNameView = (TextView) rootView.findViewById(R.id.file_name);
			TextView fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
			// The name and size are displayed the same way as in the audio layout, and compression
			// starts out disabled for generic files.
			fileNameView.setText(filePath.substring(filePath.lastIndexOf(File.separator)+1));
			fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			fileNameView.setSingleLine();

			fileSizeView.setText(fileSize);	
			compressEnabled = false;
			mainImage.setImageResource(R.drawable.icons_sending_file_big);

			return updatePreviewLayout(false, 4, rootView);

		} else {
			return rootView;
		}
	}


	/**
	 * Hide or unhide the views depending on the file type 
	 * @param isVideoPlaying whether the video should start playing right away
	 * @param type 0 loading, 1 image, 2 video, 3 vcard, 4 file, 5 audio
	 */
	private View updatePreviewLayout(boolean isVideoPlaying, int type, View rootView) {
		// Every known type first makes layout_file visible. Any other value only records
		// previewType and shows layout_file.
		if (rootView != null) 
		{
			previewType = type;

			rootView.findViewById(R.id.layout_file).setVisibility(View.VISIBLE);

			switch (type) {
			case 0: // loading
				rootView.findViewById(R.id.preview_loading).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				break;
			case 1: // image
				rootView.findViewById(R.id.preview_loading).setVisibility(View.GONE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				break;
			case 2: // video
				ImageView mainImage = (ImageView) rootView.findViewById(R.id.image);
				ImageView icon = (ImageView) rootView.findViewById(R.id.image_icon);

				// With isVideoPlaying, the thumbnail and the icon are hidden and playback starts.
				// Otherwise the video is moved to 2 ms and paused while the thumbnail stays on
				// top.
				if (isVideoPlaying) {
					mainImage.setVisibility(View.GONE);
					icon.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					playVideo();
				} else {
					mainImage.setVisibility(View.VISIBLE);
					icon.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.layout_video).setVisibility(View.GONE);
					videoView.seekTo(2);
					videoView.pause();
				}

				// The compression controls are hidden when the application config disables video
				// compression, even if the user preference enables it.
				if (!BeamApp.getConfig().videoCompressionEnabled) {
					rootView.findViewById(R.id.layout_compress).setVisibility(View.GONE);
				}
				break;
			case 5: // audio
				rootView.findViewById(R.id.preview_text_zone).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.image_separator).setVisibility(View.GONE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.preview_loading).setVisibility(View.GONE);
				rootView.findViewById(R.id.layout_compress).setVisibility(View.GONE);
				rootView.findViewById(R.id.layout_audio).setVisibility(View.VISIBLE);

				break;
			case 3: // vcard
				rootView.findViewById(R.id.preview_text_zone).setVisibility(View.VISIBLE);
				// In landscape the large image is hidden; the separator is hidden in both
				// orientations.
				if (UIController.isLandscapeDisplay(getActivity())) {
					rootView.findViewById(R.id.image).setVisibility(View.GONE);
					rootView.findViewById(R.id.image_separator).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.image_separator).setVisibility(View.GONE);
				}
				rootView.findViewById(R.id.vcard_thumbnail).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.layout_compress).setVisibility(View.GONE);
				rootView.findViewById(R.id.preview_loading).setVisibility(View.GONE);
				break;
			case 4: // generic file
				rootView.findViewById(R.id.preview_text_zone).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.image_separator).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.preview_loading).setVisibility(View.GONE);
				rootView.findViewById(R.id.layout_compress).setVisibility(View.GONE);
				break;
			}
		}
		return rootView;
	}

	/**
	 * Check view id to do corresponding actions.
	 */
	@Override
	public void onClick(View v) {
		// Both compression views open the same choice dialog; clicks from other ids do nothing.
		int id = v.getId();
		if(id == R.id.btn_ok) {
			endActivity(true);
		} else if(id == R.id.btn_cancel) {
			endActivity(false);
		} else if(id == R.id.compress_file_image_checkbox || id == R.id.compress_file_text) {
			onCompressClick(v);
		}
	}


	/**
	 * Compresses the video file
	 */
	final void compressVideoFile() {
		// Guarded by compressing, so a second call while a compression runs sends nothing. The
		// video is paused, a progress overlay is brought to the front, and OK and the compression
		// controls are disabled until onVideoCompressed turns them back on.
		if(!compressing) {
			if (isSpecialDevice()) {
				pauseVideo();
			} else {
				videoView.pause();
			}
			getView().findViewById(R.id.progress_compress_video).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.progress_compress_video_overlay).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.progress_compress_video_overlay).bringToFront();
			getView().findViewById(R.id.progress_compress_video).bringToFront();

			getView().findViewById(R.id.layout_compress).setEnabled(false);
			getView().findViewById(R.id.btn_ok).setEnabled(false);

			// Send an intent to compress the video
			final Intent intent = new Intent("com.meldevo.ffmpeg4android.COMPRESS_VIDEO");
			intent.putExtra("filepath", filePath);

			Log.debug("PreviewFragment: compressVideoFile: intent.action=" + intent.getAction());
			getActivity().sendBroadcast(intent);

			compressing = true;
		}
	}


	final void startPlayingRecordAudio() {		
		Log.debug("PreviewFragment", ": startPlayingRecordAudio : filePath=" + filePath );
		try {
			// Prepares the player on first use or after a failed prepare, and schedules progress
			// updates.
			if ((filePath.trim().length() == 0) || (filePath != null)) {
				if (!audioPrepared || mediaPlayer == null) {
					prepareAudio(filePath);
					updateAudioProgress();
				}
				Log.debug("PreviewFragment", ": startPlayingRecordAudio: isPausePlayingRecordAudio=" + pausedPlayback + " isSeekChangePlace=" + seekChanging);

				// After a user pause or a seek, playback resumes from playPosition and both flags
				// are cleared. Otherwise it starts from 0, with the bar reset and its maximum set
				// to 100.
				if (pausedPlayback || seekChanging) {
					// Enable the seek bar and update the player seek position if changed by user.
					//If a pause action has been done, relocate the player position.
					seekChanging = false;
					pausedPlayback = false;
					audioSeekBar.setProgress(getPlayingProgress(playPosition));

				} else {
					// If from scratch (or end), initialize the player.
					playPosition = 0;
					audioSeekBar.setProgress(0);
					audioSeekBar.setMax(maxProgress);
				}
				Log.debug("PreviewFragment", ": startPlayingRecordAudio: SEEK_BAR_FRAGMENT=" + maxProgress);
				// Start the player.
				mediaPlayer.seekTo(playPosition);
				audioSeekBar.setEnabled(true);
				Log.debug("PreviewFragment", ": startPlayingRecordAudio : mp.getDuration() =" + mediaPlayer.getDuration());
				mediaPlayer.start();
				audioPlayButton.setImageResource(R.drawable.audio_recorder_pause_preview_button);
			}
		} 
		catch (final Exception ex) {
			ex.printStackTrace();
			Log.debug("PreviewFragment", ": Click: audio_recorder_play_button ERROR");
		}
	}
	
	
	private void displayPlayTime(final int playTime) {
		Log.debug("PreviewFragment", ": displayPlayTime: playTime=" + playTime);
		Log.debug("PreviewFragment", ": displayPlayTime: String.format playTime=" + 
				String.format("%d min, %d sec", 
						TimeUnit.MILLISECONDS.toMinutes(playTime),
						TimeUnit.MILLISECONDS.toSeconds(playTime) - 
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime))
						));
		try {
			// Splits milliseconds into tenths, seconds within the minute and whole minutes: 75430
			// ms gives tenths 4, seconds 15 and minutes 1, shown as minutes ":" seconds ":"
			// tenths.
			int tenthSecsPlayTime = (playTime / 100) % 10;
			int secsPlayTime = (playTime / 1000) % 60;
			int minPlayTime = (playTime / 1000) / 60;
			String strMillisecond = Integer.toString(tenthSecsPlayTime);
			String strSecond = Integer.toString(secsPlayTime);
			String strMinute = Integer.toString(minPlayTime);
			strSecond = AudioRecorderActivity.padTwoDigits(strSecond);
			strMinute = AudioRecorderActivity.padTwoDigits(strMinute);
			minCounter.setText(strMinute+":");
			secCounter.setText(strSecond);
			msecCounter.setText(":"+strMillisecond);
		} 
		catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private String getDurationTime(final int duration) {
		Log.debug("PreviewFragment", ": getDurationTime: duration=" + duration);
		Log.debug("PreviewFragment", ": displayPlayTime: String.format duration="
				+ String.format("%d min, %d sec", 
						TimeUnit.MILLISECONDS.toMinutes(duration),
						TimeUnit.MILLISECONDS.toSeconds(duration) - 
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
						));
		try {
			// 125000 ms gives 2 minutes and 5 seconds. The text starts with " / " so that it reads
			// after the elapsed time, and "?" is returned if formatting fails.
			int secsDur = (duration / 1000) % 60;
			int minDur = (duration / 1000) / 60;
			String strSecond = Integer.toString(secsDur);
			String strMinute = Integer.toString(minDur);
			strSecond = AudioRecorderActivity.padTwoDigits(strSecond);
			strMinute = AudioRecorderActivity.padTwoDigits(strMinute);
			return " / "+strMinute+":"+strSecond;
		} 
		catch (final Exception ex) {
			ex.printStackTrace();
			return "?";
		}
	}
		
	private void prepareAudio(final String audioPath) {
		Log.debug("PreviewFragment", ": prepareAudio: audioPath=" + audioPath);
		try {
			// The fragment keeps one player: it is created once, then reset before each new data
			// source so it can be prepared again.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new MediaProgressCompletionListener(this));
			} else {
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(audioPath);
			// prepare is synchronous, so the duration read right after it is ready for the
			// total-time text. Any failure leaves audioPrepared false.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(new MediaResetCompletionListener(this));
			recordedTimeText.setText(getDurationTime(mediaPlayer.getDuration()));
			audioPrepared = true;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}	
	

    public void updateAudioProgress() {
        if (mediaPlayer != null) {
        	// Update the seekbar position if not paused.
            if (!pausedPlayback) {
                // While the user has paused, the bar keeps its position; otherwise it follows the
                // player position.
                audioSeekBar.setProgress(getPlayingProgress(mediaPlayer.getCurrentPosition()));
            }
            // Update the player progress after each XX milliseconds
            handler.postDelayed(progressUpdater, 50);
        }
        
    }

    private int getPlayingProgress(final int playTime) {
    	int progress = 0;
        try {
        	// Integer arithmetic scales the position to the 0–100 bar: 30000 ms of a 120000 ms
        	// track gives 3000000/120000 = 25. A zero duration throws, which is caught and returns
        	// 0. The time counters are refreshed here as well.
        	progress = Math.round(playTime * maxProgress / mediaPlayer.getDuration());
        	displayPlayTime(playTime);
            Log.debug("PreviewFragment", ": getPlayingProgress: progress = ",progress);
        } catch (final Exception ex) {

            ex.printStackTrace();
            Log.debug("PreviewFragment", ": getPlayingProgress ERROR");
        }
        return progress;
    }	
    
    public int computeSeekPosition(final int progress, final int duration) {
        // Inverse of getPlayingProgress: progress 25 on a 120000 ms track gives 0.25 * 120000 =
        // 30000 ms.
        return (int)(((double) progress / (double) maxProgress) * duration);
    }	
    
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        try {
            // fromUser is not checked, so programmatic setProgress calls also rewrite
            // playPosition, rounded to the 1% step of the bar.
            playPosition = computeSeekPosition(audioSeekBar.getProgress(), mediaPlayer.getDuration());
            displayPlayTime(playPosition);
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.debug("PreviewFragment", ": onProgressChanged ERROR");
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    	Log.debug("PreviewFragment", ": onStartTrackingTouch");
        try {	        	
            // Set before pausing so that pausePlayingRecordAudio does not treat the drag as a user
            // pause.
            seekChanging = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePlayingRecordAudio();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.debug("PreviewFragment", ": onStartTrackingTouch ERROR");
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    	Log.debug("PreviewFragment", ": onStopTrackingTouch: audioSeekBar.getProgress()=" + audioSeekBar.getProgress());
        try {
            displayPlayTime(playPosition);
            // Playback resumes after a drag unless the user had paused it before; in that case the
            // new position waits for the next play.
            if (!pausedPlayback) {
                startPlayingRecordAudio();
            }            
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.debug("PreviewFragment", ": onStopTrackingTouch ERROR");
        }
    }

    final void pausePlayingRecordAudio() {
    	Log.debug("PreviewFragment", ": pausePlayingRecordAudio");
        try {	        	
            if (mediaPlayer != null) {
                // The current position is saved before pausing so a later start resumes there.
                // During a drag, pausedPlayback is left unchanged.
                playPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                if (!seekChanging) {
                    pausedPlayback = true;
                }
                audioPlayButton.setImageResource(R.drawable.audio_recorder_preview_button);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /* ***************************************************************************************************************************************
     * Events
     * ****************************************************************************************************************************************/

    // If the compress button is clicked, offer the compression choice dialog.
	private void onCompressClick(final View view){
		// The current compressEnabled decides which choice is preselected in the dialog.
		showOfferCompressionChoiceDialog(view.getContext(), filePath, compressEnabled);

	}

	/**
	 * Notify parent component that the operation is done or canceled.
	 * @param sendFile true to return the file, false to cancel
	 */
	private void endActivity(boolean sendFile) {
		// Nothing is reported if the fragment is no longer attached to an activity.
		if(getActivity() != null) {
			if(sendFile) {
				// The compressed video replaces the original path only if compression finished and
				// is still enabled.
				if(compressed && compressEnabled){
					filePath = compressedFilePath;
				}
				Log.debug("PreviewFragment: endActivity: filePath=" + filePath);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.meldevo.beam.PreviewActivity.image_path", filePath);
				resultIntent.putExtra("compress_file", compressEnabled);
				listener.onResult(Activity.RESULT_OK, resultIntent);
			} else {
				listener.onResult(Activity.RESULT_CANCELED, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.debug("PreviewActivity : onResume");

		// The vCard layout is rebuilt on every resume, reading the file again.
		String mimeType = UIController.getMimeTypeFromPath(filePath);
		if (mimeType != null && (mimeType.equals("text/vcard") || mimeType.equals("text/x-vcard"))) {
			// Refresh the vcard layout.
			initAsVcard(rootView);
		}
		
		// Video preview
		if (BeamApp.getConfig().videoCompressionEnabled && previewType == 2) {
			// onResume runs after onCreateView, so previewType is already set. For a video,
			// resuming with compression enabled and no result yet starts compression. With
			// compression disabled, the choice dialog is offered if the preference asks for it.
			if (compressEnabled) {
				if (!compressed) {
					compressVideoFile();
				}
			} else if (PreferencesController.isShowOfferCompressionAccreditation(getActivity())) {
				showOfferCompressionChoiceDialog(getActivity(), filePath, compressEnabled);
			}
		}
	}

	/**
	 * Shows a dialog message asking the user to choose between sending the file as is or sending the compressed version of it.
	 */
	private void showOfferCompressionChoiceDialog(final Context context, final String filepath, final boolean compressed) {
		Log.debug("PReviewFragment : showOfferCompressionChoiceDialog : filepath = ", filePath, ", isCompress = ", compressed);

		String filesize = TimeFormatter.formatFileSize((new File(filepath)).length());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.dialog_info));
		// The message depends on the type and compressMode: a video whose path lacks "_compressed"
		// gets the resolution message, and the other cases include the formatted file size.
		if (previewType == 2) {
			if (compressMode != 2) {
				builder.setMessage(String.format(context.getString(R.string.beamdialog_compress_video_resolution_msg)));
			} else {
				builder.setMessage(String.format(context.getString(R.string.beamdialog_compress_video_msg), filesize));
			}            	
		} else {
			builder.setMessage(String.format(context.getString(R.string.beamdialog_compress_file_msg), filesize));
		}
		// Two radio choices, where index 0 is compress and index 1 is keep as is; the preselected
		// one follows the compressed argument. CompressionPreferenceListener receives the group,
		// the buttons and the default-action checkbox to apply the choice.
		RadioButton choiceRb[] = new RadioButton[2];

		String choiceText[] = new String[2];
		if (previewType == 2) {
			choiceText[0] = context.getString(R.string.preview_activity_compress_video);
		} else {    			
			choiceText[0] = context.getString(R.string.beamdialog_imageshare_compress_file);
		}
		choiceText[1] = String.format(context.getString(R.string.beamdialog_compress_file_keep), filesize);
		RadioGroup choiceRg = new RadioGroup(context); 
		for (int i = 0; i < choiceText.length; i++){
			choiceRb[i] = new RadioButton(context);
			choiceRg.addView(choiceRb[i]);            
			choiceRb[i].setText(choiceText[i]);
		}
		if (compressed) {
			choiceRb[0].setChecked(true);	
		} else {
			choiceRb[1].setChecked(true);
		}
		// Stacks the two radio buttons.
		choiceRg.setOrientation(LinearLayout.VERTICAL);

		final CheckBox checkbox = new CheckBox(context);
		checkbox.setText(String.format(context.getString(R.string.beamdialog_default_action), filesize));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, 0, 10, 0);
		choiceRg.setPadding(0, 10, 0, 10);
		layout.addView(choiceRg);
		layout.addView(checkbox);

		builder.setView(layout);             
		// Not cancelable, so the dialog closes only through OK or Cancel; Cancel is handled by
		// MediaDismissListener.
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.dialog_ok), new CompressionPreferenceListener(this, choiceRg, choiceRb, checkbox));
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), new MediaDismissListener(this));
		builder.show();
	}


	public void onVideoCompressed(String pathToCompressedFile) {
		// Ignored unless a compression started by compressVideoFile is running. In that case the
		// overlay is hidden, OK and the compression controls are turned back on, and the
		// compressed path is stored for endActivity.
		if (compressing) {
			Log.debug("PreviewFragment: onVideoCompressed");
			getView().findViewById(R.id.progress_compress_video).setVisibility(View.GONE);
			getView().findViewById(R.id.progress_compress_video_overlay).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_compress).setEnabled(true);
			getView().findViewById(R.id.btn_ok).setEnabled(true);

			compressCheckBox.setImageResource(R.drawable.contact_picker_checked);

			compressedFilePath = pathToCompressedFile;
			compressed = true;
			compressEnabled = true;
			compressing = false;

			// On the special device playback is started again, since pauseVideo stopped it;
			// elsewhere the video returns to 2 ms and pauses.
			if (isSpecialDevice()) {
				playVideo();
			} else {
				videoView.seekTo(2);
				videoView.pause();
			}
		}
	}
}
