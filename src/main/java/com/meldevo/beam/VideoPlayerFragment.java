/*
 * Retained support fragment that plays the video named by its host activity's intent data in a
 * VideoView with a MediaController. The view is built in onCreateView, playback starts in onStart,
 * and the fragment handles its own player callbacks: errors post a dialog and completion shows the
 * controls.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	private VideoView videoView;
	private Uri videoUri;
	private MediaController mediaController;
	private VideoPlayerFragmentListener listener;
	
	boolean autoPlay = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("VideoPlayerFragment", ": onCreate: ");
		super.onCreate(savedInstanceState);
		// Retained so the fragment instance survives configuration changes such as rotation
		// instead of being recreated.
		setRetainInstance(true);
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_player_fragment, container, false);
		
		// The URI is read from the host's intent, not from the arguments set by newInstance.
		videoUri = getActivity().getIntent().getData();

		videoView = (VideoView) v.findViewById(R.id.video_player_video_view);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		
		mediaController = new MediaController(getActivity());
		videoView.setMediaController(mediaController);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		videoView.setVisibility(View.VISIBLE);
		// The URI is set again on every start, so coming back to the fragment loads the video
		// anew.
		videoView.setVideoURI(videoUri);
		if (getActivity() != null) {
			videoView.start();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	        listener = (VideoPlayerFragmentListener) activity;
	    } catch (Exception e) {
	        throw new ClassCastException(activity.toString() + " must implement VideoPlayerFragmentListener");
	    }
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns true only if a host is attached and the error dialog was posted; a detached
		// fragment reports the error as unhandled.
		boolean handled = false;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			UIController.postMessage(activity, getString(R.string.dialog_error), getString(R.string.beamdialog_file_cant_load), true);
			handled = true;
		}
		return handled;
		}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Keeps the controls on screen for 10000 ms after playback ends, so the user can replay or
		// seek.
		mediaController.show(10000);
		}
	
	public static VideoPlayerFragment newInstance(Bundle args) {
		VideoPlayerFragment f = new VideoPlayerFragment();
		f.setArguments(args);
		return f;
	}
}
