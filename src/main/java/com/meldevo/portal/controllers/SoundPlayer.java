package com.meldevo.portal.controllers;

import android.media.MediaPlayer;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.io.IOException;

/**
 * Plays one URI once. Construction starts playback, and the player is released when the sound
 * completes.
 */
class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	final SoundEffectController owner;

	/**
	 * player.
	 */
	private MediaPlayer player;

	private final Uri uri;
	/**
	 * Play the uri sound on the audio stream.
	 *
	 * @param owner        controller
	 * @param uri          sound
	 * @param audioStream  stream
	 * @throws IOException if the data source cannot be set
	 */
	public SoundPlayer(SoundEffectController owner, Uri uri, int audioStream) throws IOException {
		this.owner = owner;
		Log.info("SoundEffectController: SoundPlayer: soundURI=", uri, ", audioStreamType=", audioStream);
		this.uri = uri;
		player = new MediaPlayer();
		try {
			player.setDataSource(UIController.getAppContext(), uri);
		} catch (IOException e) {
			player.release();
			player = null;
			throw e;
		}
		player.setAudioStreamType(audioStream);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		// Asynchronous preparation keeps the caller's thread free. Playback starts in onPrepared.
		player.prepareAsync(); // Prepare async to not block main thread
	}

	// Called when the MediaSource is ready for playback.
	@Override
	public void onPrepared(MediaPlayer player) {
		// The parameter shadows the field but is the same MediaPlayer, since this listener is
		// registered only on it.
		player.start();
	}

	// called when the sound stops playing
	@Override
	public void onCompletion(MediaPlayer mp) {
		player.release();
		player = null;
	}
}
