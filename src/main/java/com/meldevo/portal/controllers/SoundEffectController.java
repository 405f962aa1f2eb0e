package com.meldevo.portal.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import oblafen.device.DeviceQuirks;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays and stops sound effects, ringtones and vibration.
 */
public class SoundEffectController {

	/**
	 * Resource ids indexed by sound id; null until setSoundIds runs, and any sound-id lookup
	 * before then throws.
	 */
	private static int[] soundIds;
	private static SoundEffectController instance;
	private int currentSoundId = -1;
	private Uri currentUri = null;
	private final ReentrantLock lock = new ReentrantLock();
	private MediaPlayer loopPlayer;
	private static Vibrator vibrator;
	private AsyncPlayer player;
	private Context context;
	private AsyncPlayer  outgoingPlayer;
	/**
	 * Keeps its own copy, so later changes to the caller's array do not change which resources
	 * play.
	 */
	public static void setSoundIds(final int[] soundIds) {
		SoundEffectController.soundIds = new int[soundIds.length];
		System.arraycopy(soundIds, 0, SoundEffectController.soundIds, 0, soundIds.length);
	}

	private SoundEffectController() {
		// Singleton, created through init()
	}

	/**
	 * Must run before any static play or stop method, since those go through the instance field. A
	 * second call replaces the instance without releasing the old one's players.
	 */
	public static void init(final Context context) {
		instance = new SoundEffectController();
		instance.context = context;
		instance.player = new AsyncPlayer("SoundEffectController");
		instance.outgoingPlayer = new AsyncPlayer("SoundEffectController_outgoing_call");
	}


	public static SoundEffectController getInstance() {
		return instance;
	}

	/**
	 * Call when finished with this object residing in memory. Frees allocated resources.
	 */
	public static void release() {
		// The instance is cleared only if releaseResources returns normally. If it throws,
		// getInstance still returns the old object.
		if (instance != null) {
			try {
				instance.releaseResources();
				instance = null;
			} catch (Exception e) {
				// ignore it
			}
		}
	}

	/**
	 * Releases system resources.
	 */
	private void releaseResources() {
		if (loopPlayer != null) {
			loopPlayer.release();
			loopPlayer = null;
		}
		if (player != null){
		    player.stop();
		}
		if (outgoingPlayer != null) {
			outgoingPlayer.stop();
		}
		context = null;
	}

	/**
	 * Play sound by soundId from resources. If soundId is negative then the request is ignored. Sound ids start from 0.
	 *
	 * @param soundId Sound id starts from 0
	 */
	public void playSound(final int soundId) {
		// Playback is posted to the UI handler so all MediaPlayer work for this controller runs in
		// posting order on one thread.
		if ((soundId >= 0)) {
			UIController.getUiHandler().post(new InternalPlaySoundTask(this, soundId));
		}
	}

	/**
	 * Returns null for unknown or missing contacts, when the contact has no custom ringtone, or when the
	 * query fails. The cursor is always closed.
	 */
	private static Uri queryContactRingtone(Context context, Contact contact) {
		Uri   ringToneUri = null;
		if (contact != null && !contact.isUnknown) {
			ContentResolver cResolver = context.getContentResolver();
			String[] projection = new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE };
			String   selection  = ContactsContract.Contacts.LOOKUP_KEY + " =?";
			String[] args       = new String[] {contact.lookupKey};
			Cursor cursor = null;
			try {
				cursor = cResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, args, null);
				if ((cursor != null) && cursor.moveToFirst()) {
					String ringtone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
					if (ringtone != null) {
						ringToneUri = Uri.parse(ringtone);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return ringToneUri;
	}

	/**
	 * Falls back to the system default ringtone URI when the contact has none.
	 */
	public static Uri getRingtoneUri(Context context, Contact contact){
		Uri ringtoneUri = SoundEffectController.queryContactRingtone(context, contact);
		Log.info("SoundEffectController: getRingToneUri: ringtoneUri=", ringtoneUri);
		if(ringtoneUri == null){
			// Use the default ringtone
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			Log.info("SoundEffectController: getRingToneUri: default Uri=", ringtoneUri);
		}
		return ringtoneUri;
	}

	/**
	 * This function plays a sound effect without vibration on the ring stream. PreferencesController is checked
	 * for user preference settings.
	 *
	 * @param soundId
	 *            valid index to a sound file
	 */
	public static void playSoundNoVibrate(final int soundId) {
		playSoundEffect(soundId, false, AudioManager.STREAM_RING);
	}

	/**
	 * Play sound effect with vibration. PreferencesController is checked for user preference settings.
	 *
	 * @param soundId valid index to a sound file
	 */
	public static void playSoundWithVibration(final int soundId) {
		playSoundEffect(soundId, true, AudioManager.STREAM_RING);
	}

	/**
	 * Plays and loops a sound effect. PreferencesController is checked for user preference settings.
	 *
	 * @param soundId valid index to a sound file
	 * @param vibrate whether to vibrate as well
	 * @param stream audio stream type
	 */
	private static void playSoundEffect(final int soundId, boolean vibrate, int stream) {

		// Uses the static instance, so init must have been called first.
		final Context context = UIController.getAppContext();
		final  AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		boolean vibrationEnabled = PreferencesController.getBooleanPreference(context,
				"USER_PREF_VIBRATION", true);

		// Vibration needs three things: the caller asks for it, the ringer and notification
		// settings both allow it, and USER_PREF_VIBRATION is on (it defaults to true).
		if (vibrate && audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) &&
				audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION) && vibrationEnabled) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Values are delay/on/off milliseconds: three 500 ms buzzes 200 ms apart, then 1000 ms
			// quiet. One cycle is 2900 ms. Repeat index 0 loops until cancel().
			long[] pattern = {0, 500, 200, 500, 200, 500, 1000};
			vibrator.vibrate(pattern, 0);
		}

		instance.playSoundWithStream(soundId, stream);
	}

	/**
	 * This function stops an ongoing ringtone.
	 *
	 * @param ringtone the ringtone to stop, may be null
	 */
	public static void stopRingtone(Ringtone ringtone) {
		// -100 means any sound. Stopping the loop is posted, but vibration stops at once on this
		// thread.
		instance.stopSound(-100); // FIXME magic number.
		if (ringtone != null) {
			ringtone.stop();
		}
		instance.stopVibration();
	}

	/**
	 * Plays the contact's ringtone in a loop, vibrating if enabled. If no ringtone is available the
	 * given sound is played with vibration instead.
	 *
	 * @param context the context
	 * @param contact the calling contact
	 * @param soundId fallback sound
	 * @return  media Ringtone instance
	 */
	public static Ringtone playIncomingCallRingtone(Context context, Contact contact, int soundId) {
		// The returned Ringtone is not started here. Playback goes through playSoundInLoop with
		// the same URI. The tone is returned so it can later be handed to stopRingtone.
		Uri ringtoneUri = SoundEffectController.getRingtoneUri(context, contact);
		Log.info("SoundEffectController: playIncomingCallRingtone: ringtoneUri=", ringtoneUri);

		Ringtone tone = null;
		if(ringtoneUri != null){
			tone = RingtoneManager.getRingtone(context, ringtoneUri);
		}


		// No ringtone could be resolved, so the bundled sound loops with vibration and null is
		// returned.
		if(tone == null) {
			SoundEffectController.playSoundWithVibration(soundId);
		}
		else{

			SoundEffectController.vibrateIfEnabled(context);
			SoundEffectController.getInstance().playSoundInLoop(ringtoneUri);
		}

		return tone;
	}

	/**
	 * The function triggers a vibration if user has not disabled it.
	 *
	 * @param context the context
	 */
	private static void vibrateIfEnabled(Context context) {

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		boolean vibrationEnabled = PreferencesController.getBooleanPreference(context,
				"USER_PREF_VIBRATION", true);

		if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) &&
				audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION) &&
				vibrationEnabled) {

			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Same pattern as playSoundEffect: 2900 ms cycles repeating from index 0 until
			// stopVibration cancels them.
			long[] pattern = {0, 500, 200, 500, 200, 500, 1000};
			vibrator.vibrate(pattern, 0);
		}
	}

	/**
	 * This plays the dialing out sound.
	 *
	 * @param soundId valid index to a sound file
	 */
	public static void playOutgoingCallSound(int soundId) {
		// Stops before playing so only one outgoing tone loops on the voice call stream. Errors,
		// including a missing instance, are logged and swallowed.
		try {
			final AsyncPlayer outgoing = getInstance().outgoingPlayer;
			outgoing.stop();
			outgoing.play(getInstance().context, getSoundUri(soundId), true, AudioManager.STREAM_VOICE_CALL);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays a sound in a loop by its soundId from resources on a certain stream. If soundId is negative then
	 * the request is ignored. Sound ids start from 0.
	 *
	 * @param soundId Sound id starts from 0
	 * @param stream  Stream type - e.g. AudioManager.STREAM_...
	 */
	public void playSoundWithStream(final int soundId, final int stream) {
		if ((soundId >= 0))
			UIController.getUiHandler().post(new PlaySoundWithStreamTask(this, soundId, stream));
	}

	/**
	 * Plays continuously the sound at the given uri on STREAM_RING in a loop. A null uri is ignored.
	 *
	 * @param ringToneUri sound url
	 */
	public void playSoundInLoop(Uri ringToneUri) {

		Log.info("SoundEffectController: playSoundInLoop: ringToneUri=", ringToneUri);
		if (ringToneUri != null) {
			// On this device the loop goes through the AsyncPlayer instead of a MediaPlayer.
			// internalStopSoundInLoop stops it only for -100.
			if(DeviceQuirks.hwm920Device.equals(Build.DEVICE))
			{
				player.stop();
				player.play(context, ringToneUri, true, AudioManager.STREAM_RING);
			}
			else
				UIController.getUiHandler().post(new PlayUriInLoopTask(this, ringToneUri));
		}
	}

	/**
	 * Immediately stops vibration and the currently looping sound. The sound is only stopped if soundId
	 * equals -100 (any sound) or the id of the current sound.
	 *
	 * @param soundId Sound id starts from 0
	 */
	public void stopSound(int soundId) {

		stopVibration();

		// currentSoundId is read on the calling thread. Any other id posts nothing, though
		// vibration has already stopped.
		if ((soundId == -100) || (soundId == currentSoundId))
			UIController.getUiHandler().post(new StopSoundTask(this, soundId));
	}

	/**
	 * Immediately stops a currently playing vibration
	 */
	private void stopVibration() {
		if (vibrator != null) {
			try {
				vibrator.cancel();
				vibrator = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void playIncomingIMSound(int soundId) {
		//get the selected sound
		String selected = PortalPreferences.getInstance().get("RINGTONE_SELECTED_KEY");
		Log.debug("SoundEffectController: playIncomingIMSound: selectedName=", selected);

		// selected holds a sound URI string unless it is absent or one of the two marker values.
		// Absent or DEFAULT plays the bundled sound, and MUTE plays nothing.
		if ((selected != null) && !("RINGTONE_SELECTED_KEY_DEFAULT".equals(selected))) {
			if ("RINGTONE_SELECTED_KEY_MUTE".equals(selected)) {
				Log.debug("SoundEffectController: playIncomingIMSound: no notification");
			} else if (!"SETTINGS_MUTE_IM_MESSAGES".equals(PortalPreferences.getInstance().get("IM_SOUND_SETTINGS"))) {
				Uri uri = Uri.parse(selected);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					player.play(context, uri, false, AudioManager.STREAM_MUSIC);
				} else {
					playUriWithSoundPlayer(uri);
				}
			}
		} else {
			playIMSound(soundId);
		}
	}

	/**
	 * <p>This function plays the incoming IM alert sound unless IM sounds are muted
	 * by the <b>IM_SOUND_SETTINGS</b> preference having the value
	 * <code>SETTINGS_MUTE_IM_MESSAGES</code>.</p>
	 *
	 * @param soundId valid index to a sound file
	 */
	public void playIMSound(int soundId) {
		// Only the exact value SETTINGS_MUTE_IM_MESSAGES mutes; an absent setting plays the sound.
		if (!"SETTINGS_MUTE_IM_MESSAGES".equals(PortalPreferences.getInstance().get("IM_SOUND_SETTINGS"))) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				player.play(context, getSoundUri(soundId), false, AudioManager.STREAM_MUSIC);
			} else {
				playUriWithSoundPlayer(getSoundUri(soundId));
			}
		}
	}

	/**
	 * Plays the uri once with its own SoundPlayer on the music stream.
	 *
	 * @param uri sound uri
	 */
	private void playUriWithSoundPlayer(Uri uri) {
		try {
			// The SoundPlayer starts itself once prepared and releases its MediaPlayer on
			// completion.
			new SoundPlayer(this, uri, AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function plays the voice call sound effect without vibration. PreferencesController is checked
	 * for user preference settings.
	 *
	 * @param soundId valid index to a sound file
	 */
	public static void playVoiceSoundNoVibrate(final int soundId) {
		playSoundEffect(soundId, false, AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * Plays sound on voice stream.
	 *
	 * @param soundId valid index to a sound file
	 */
	public void playSoundOnVoiceStream(final int soundId) {
		try {
			new SoundPlayer(this, getSoundUri(soundId), AudioManager.STREAM_VOICE_CALL);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function plays the sound on ring stream.
	 *
	 * @param soundId
	 *            valid index to a sound file
	 */
	public void playSoundOnRingStream(final int soundId) {
		try {
			new SoundPlayer(this, getSoundUri(soundId), AudioManager.STREAM_RING);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function gets the sound Uri by its Id.
	 *
	 * @param soundId valid index to a sound file
	 * @return sound Uri
	 */
	private static Uri getSoundUri(final int soundId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
				BeamApp.getInstance().getPackageName() + "/" + String.valueOf(soundIds[soundId]));
	}

	/**
	 * This block of code is responsible to play the sound. This is a simple play method
	 * with no options for repeating. If you are looking for vibration and sound look at
	 * $link #playSoundEffect.
	 *
	 * @param soundId valid index to a sound file
	 */
	final void internalPlaySound(final int soundId) {
		try {
			// Any looping sound is stopped first, so a one-shot sound never overlaps it.
			internalStopSoundInLoop(-100);

			Log.debug("SoundEffectController: internalPlaySound: soundId=", soundId);

			final int sId = soundIds[soundId];
			// create returns null when the resource cannot be prepared; that case plays nothing.
			final MediaPlayer mp = MediaPlayer.create(UIController.getAppContext(), sId);
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer completed) {
						completed.release();
					}
				});
				mp.start();
			}
		} catch (Throwable e) {
			Log.error(e, "SoundEffectController: internalPlaySound: exception");
		}
	}

	/**
	 * Plays a sound by its sound id from the resources in a loop on the
	 * specified stream. Used in internal functions only and immediately starts
	 * playing a sound if possible. Sound ids start from 0.
	 *
	 * @param soundId valid index to a sound file
	 * @param stream audio stream type
	 */
	void internalPlaySoundInLoop(final int soundId, int stream) {
		try {
			internalStopSoundInLoop(-100);

			Log.debug("SoundEffectController: internalPlaySoundInLoop: soundId=", soundId);

			final int sId = soundIds[soundId];
			// The stream type must be set before prepare() for MediaPlayer to route to it.
			loopPlayer = new MediaPlayer();
			final AssetFileDescriptor afd = UIController.getAppContext().getResources().openRawResourceFd(sId);
			loopPlayer.setAudioStreamType(stream);
			loopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource has returned.
			afd.close();
			loopPlayer.prepare();
			loopPlayer.setLooping(true);
			loopPlayer.start();
			// Set only after start succeeds, so a failed start leaves the old id for stopSound to
			// match.
			currentSoundId = soundId;
		} catch (Throwable e) {
			Log.error(e, "SoundEffectController: internalPlaySoundInLoop: exception");
		}
	}

	/**
	 * Stops playing a sound by its sound id immediatelly. Used internally only.
	 *
	 * @param soundId sound id, or -100 for any sound
	 */
	final void internalStopSoundInLoop(final int soundId) {
		try {
			Log.debug("SoundEffectController: internalStopSoundInLoop: soundId=", soundId);

			if(DeviceQuirks.hwm920Device.equals(Build.DEVICE)) {
				if(soundId == -100)
                {
                    player.stop();
                }
			}

			if ((soundId == -100) || (soundId == currentSoundId)) {
				if (loopPlayer != null) {
					loopPlayer.stop();
					loopPlayer.release();
					loopPlayer = null;
				}
			}
			// Stops the outgoing call tone on every call, whatever soundId is.
			outgoingPlayer.stop();
		} catch (Throwable e) {
			Log.error(e, "SoundEffectController: internalStopSoundInLoop: exception");
		}
	}

	/**
	 * Plays the sound at the given uri in a loop on the ring stream.
	 * Used in an internal runnable only.
	 *
	 * @param uri sound uri
	 */
	void internalPlaySoundInLoopUri(final Uri uri) {
		try {
			internalStopSoundInLoop(-100);

			Log.debug("SoundEffectController: internalPlaySoundInLoop: soundId=", uri.toString());

			loopPlayer = new MediaPlayer();
			final Context context = UIController.getAppContext();
			loopPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			loopPlayer.setDataSource(context, uri);
			loopPlayer.prepare();
			loopPlayer.setLooping(true);
			loopPlayer.start();
			// Stored for reference only; stopping a URI loop is done with -100.
			currentUri = uri;
			currentSoundId = -1;
		} catch (Throwable e) {
			Log.error(e, "SoundEffectController: internalPlaySoundInLoop: exception");
		}
	}
}
