package com.meldevo.emoji;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.WaveAudio;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.LocationTracker;
import com.meldevo.portal.controllers.NamedCount;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import oblafen.config.AppSettings;

/**
 * Holds static startup and shutdown wiring for the app's controllers plus the sticker and emoticon
 * lists. A single instance is kept and replaced on each initialize call.
 */
public class EmojiCatalog {

	public static boolean isEnabled				= true;
	public static boolean DEBUG					= false;
	public static boolean D						= false;

	private static EmojiCatalog instance;

	private MemoryMonitor delegate;

	private static final int avatarIcons[] =
	{R.drawable.contacts_icon_profile_black,
		R.drawable.contacts_icon_profile_black,
		R.drawable.avatar_default_comm,
		R.drawable.avatar_default_comm,
		R.drawable.avatar_default_comm
	};

	public static ArrayList pendingItems = new ArrayList();

	public static ArrayList createEmptyList() {
		return new ArrayList();
	}

	/**
	 * List order is insertion order. Names that don't resolve are left out, and English locales
	 * get four extra stickers at the end.
	 */
	public static ArrayList loadStickers(Context context) {
		ArrayList list = new ArrayList();
		addStickerResource(context, list, "sticker_spanish_quetal");
		addStickerResource(context, list, "sticker_spanish_vengahombre");
		addStickerResource(context, list, "sticker_spanish_nifunifa");
		addStickerResource(context, list, "sticker_spanish_ole");
		addStickerResource(context, list, "sticker_spanish_darseprisa");
		addStickerResource(context, list, "sticker_spanish_soylaleche");
		addStickerResource(context, list, "sticker_german_bye");
		addStickerResource(context, list, "sticker_german_cheers");
		addStickerResource(context, list, "sticker_german_crossingfingers");
		addStickerResource(context, list, "sticker_german_lol");
		addStickerResource(context, list, "sticker_german_smile");
		addStickerResource(context, list, "sticker_german_thankyou");
		addStickerResource(context, list, "sticker_german_noichzock");
		addStickerResource(context, list, "sticker_german_halt");
		addStickerResource(context, list, "sticker_german_whazzup");
		addStickerResource(context, list, "sticker_german_gediegen");
		addStickerResource(context, list, "sticker_german_wasgehtnalder");
		addStickerResource(context, list, "sticker_german_geil");
		addStickerResource(context, list, "sticker_german_gehirnfasching");
		addStickerResource(context, list, "sticker_german_swag");

		addStickerResource(context, list, "sticker_mexican_porfavor");
		addStickerResource(context, list, "sticker_mexican_salud");
		addStickerResource(context, list, "sticker_mexican_chido2");
		addStickerResource(context, list, "sticker_mexican_estacanon");
		addStickerResource(context, list, "sticker_mexican_encanta");
		addStickerResource(context, list, "sticker_mexican_hola");

		addStickerResource(context, list, "sticker_que_onda_a02a");
		addStickerResource(context, list, "sticker_no_hay_bronca_a03b");
		addStickerResource(context, list, "sticker_mx_party");
		addStickerResource(context, list, "sticker_mx_smiling");

		addStickerResource(context, list, "sticker_smiley_mexican_bye");
		addStickerResource(context, list, "sticker_smiley_mexican_cheers");
		addStickerResource(context, list, "sticker_smiley_mexican_fingerscrossed");
		addStickerResource(context, list, "sticker_smiley_mexican_lol");
		addStickerResource(context, list, "sticker_smiley_mexican_smile");
		addStickerResource(context, list, "sticker_smiley_mexican_thankyou");

		addStickerResource(context, list, "sticker_russian_hardcore_a07b");
		addStickerResource(context, list, "sticker_russian_surprised_a");
		addStickerResource(context, list, "sticker_kitten_a02");

		addStickerResource(context, list, "sticker_beleza");
		addStickerResource(context, list, "sticker_muito_louco");
		addStickerResource(context, list, "sticker_nossa");

		// These use compile-time ids, so they are always included regardless of lookup.
		list.add(new NamedCount("", R.drawable.sticker_character_soccer_smaller));
		list.add(new NamedCount("", R.drawable.sticker_character_storm_smaller));

		list.add(new NamedCount("", R.drawable.sticker_character_sunny_smaller));

		list.add(new NamedCount("", R.drawable.sticker_character_omg_smaller));

		// English locales only
		try {
			String localStr = Locale.getDefault().toString();
			Log.log("StartupController: localStr=", localStr);
			// Matches any locale string beginning with "en", such as "en_US" or "en_GB"; "es_ES"
			// does not match.
			boolean isEnglish = (localStr != null && localStr.startsWith("en"));
			if (isEnglish) {
				list.add(new NamedCount("", R.drawable.i_love_it_a05));
				list.add(new NamedCount("", R.drawable.hey_there_a04));
				list.add(new NamedCount("", R.drawable.amazing_a03));
				list.add(new NamedCount("", R.drawable.sticker_bee_a02));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void addStickerResource(Context ctx, ArrayList list, String resName) {
		try {
			int resId = TimeFormatter.getDrawableIdForName(ctx, resName, 0);
			// Zero is never a valid Android resource id, so a name with no matching drawable is
			// skipped rather than stored.
			if (resId != 0) {
				list.add(new NamedCount("", resId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initialize(Context context) {
		// Clears the previous instance and controllers first, so a repeated initialize starts from
		// fresh controller state.
		resetControllers();

		CameraSwitcher.allowSamsungFrontCamForStreaming = true;
		instance = new EmojiCatalog(context);
		PortalPreferences.init(context);
		PortalPreferences.getInstance().putTransientValue("SETTING_NETWORK_CONFIG", "0");
		PortalPreferences.getInstance().putTransientValue("SETTING_PUBLISH_TO_FACEBOOK", "false");
		PortalPreferences.getInstance().putTransientValue("SETTING_PUBLISH_TO_TWITTER", "false");
		PortalPreferences.getInstance().putTransientValue("SETTING_PHONE_TAB", "true");
		ContactHelper.unknownNameResId = R.string.contact_unknown;

		File sdFilesDir = new File(BeamApp.getInstance().getTag());
		if (!sdFilesDir.exists()) {
			sdFilesDir.mkdirs();
		}

		boolean useLogs = !BeamApp.getConfig().loggingDisabled;
		Log.log("StartupController: useLogs=" + useLogs);
		Log.setEnabled(useLogs);

		Log.log("pathThumbs = ", context.getDir("thumbs", Context.MODE_PRIVATE).getAbsolutePath() + "/");

		OblafenController.shutdown();

		if (BeamApp.getConfig().messagingEnabled) {
			MessagingManager.getInstance(context);
		}

		ChatHistoryManager.init();
		VoiceCallHandler.init(context);
		SoundEffectController.init(context);

		AvatarConfig avatarConfig = new AvatarConfig();
		avatarConfig.load();

		// The width, height and radius arrays share one index order (small, medium, big, huge) and
		// must stay aligned.
		int sizesWidth[] =
		{(int) context.getResources().getDimension(R.dimen.avatar_small_w),
			(int) context.getResources().getDimension(R.dimen.avatar_medium_w),
			(int) context.getResources().getDimension(R.dimen.avatar_big_w),
			(int) context.getResources().getDimension(R.dimen.avatar_huge_w)
		};
		int sizesHeight[] =
		{(int) context.getResources().getDimension(R.dimen.avatar_small_h),
			(int) context.getResources().getDimension(R.dimen.avatar_medium_h),
			(int) context.getResources().getDimension(R.dimen.avatar_big_h),
			(int) context.getResources().getDimension(R.dimen.avatar_huge_h)
		};
		// Each dimension is cast to int before being stored as float, so fractions are dropped:
		// 4.5px becomes 4.0.
		float cernerRadiuses[] =
		{(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_small),
			(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_medium),
			(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_big),
			(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_huge)
		};

		UIController.setAvatarConfig(avatarConfig);
		UIController.setAvatarSizes(sizesWidth, sizesHeight);
		UIController.setCornerRadii(cernerRadiuses, 1);
		UIController.setBorderWidth(0);
		UIController.setSizeOffsets(avatarIcons);
		UIController.setRecordCount(R.drawable.icon_voice_clip_play);

		// pendingItems is static and resetControllers does not clear it, so each initialize call
		// appends to what is already there.
		pendingItems.addAll(getEmoticons());
		pendingItems.addAll(emoticons());
		if (CustomerVariations.isEmojiVariant(BeamApp.getConfig()))
		{
			pendingItems.addAll(createEmptyList());
		}
		UIController.addIconSpans(pendingItems);
		UIController.setMainHandler(BeamApp.getInstance().getHandler());
		UIController.setAppContext(context);
		UIController.preloadAvatars(context);
		UIController.pendingCount = R.drawable.icon_play_btn;
		StyleHelper.preferDisplayName = BeamApp.getConfig().preferDisplayName;

		SoundEffectController.playSound(Bubble.defaultSoundId);

		ChatHistoryManager.getInstance().setState(3, 3, 10, -1);
		VoiceCallHandler.getInstance().setNotificationIds(4, 5, 6, 7, 15, 16);
	}

	public static boolean containsSticker(String text) {
		// Null or empty text returns false without scanning the list.
		if (text == null || text.length() == 0) {
			return false;
		}
		Iterator it = pendingItems.iterator();
		while (it.hasNext()) {
			NamedCount item = (NamedCount) it.next();
			// Every element of pendingItems must be a NamedCount, or this cast throws
			// ClassCastException.
			if (text.contains(item.name)) {
				return true;
			}
		}
		return false;
	}

	private final Context appContext;

	private EmojiCatalog(Context ctx) {
		this.appContext = ctx;

		// The monitor thread starts only when enabled. Otherwise delegate stays null, which
		// shutdown checks.
		if (BeamApp.getConfig().memoryMonitorEnabled) {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			String appName = ctx.getPackageName();
			delegate = new MemoryMonitor(am, appName);
			new Thread(delegate).start();
		}
	}

	private PowerManager.WakeLock powerLock;

	public void performSignInActions() {

		AppSettings settings = BeamApp.getConfig();
		String abi2 = Build.CPU_ABI2;
		String abi = Build.CPU_ABI;
		// For example, "armeabi-v7a" matches. The result is only logged.
		boolean isArm7 = abi.startsWith("armeabi-v7");
		Log.log("StartupController: CPU info: ", abi, ", abi2=", abi2, ", isArm7=", isArm7);

		if (settings.maxEnabledDevice) {
			if (settings.isMaxBuild()) {
				Log.log("StartupController: performSignInActions: open max enabled device and build, use CIF");
				// 352x288 is the CIF video resolution. It is applied only when both the device
				// flag and the max build hold.
				OblafenController.getInstance().getMediaService().setVideoInResolution(352, 288);
			}
		}

		if (settings.signInWorkerEnabled) {
			new Thread(new SignInWorker(this)).start();
		}

		if (settings.orientationEnabled) {
			String forceDisable = OblafenController.getInstance().getConfig("MEDIADIALOG_FORCE_DISABLE_ORIENTATION");
			// The orientation setting is written unless the config value is exactly "1". A null
			// value also enables it.
			if (!"1".equals(forceDisable)) {
				OblafenController.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");
			}
		}
		boolean isPersonaBuild = CustomerVariations.isPersonaBuild(BeamApp.getConfig());

		Log.log("StartupController performSignInAction() isVideoCallEnabled:" + TimeFormatter.isVideoCallEnabled());
		Log.log("StartupController performSignInAction() isSmartCallEnabled:" + TimeFormatter.isSmartCallEnabled());
		Log.log("StartupController performSignInAction() BeamApp.isConnected():" + BeamApp.isConnected());

		Log.log("StartupController performSignInAction() isPersonaBuild:" + isPersonaBuild);
		Log.log("StartupController performSignInAction() OblafenController.isInitialized():" + OblafenController.isInitialized());
		// Requires all three: integration not disabled, smart call on, and not an enterprise
		// build.
		boolean isVoiceCallIntegrationEnabled = !BeamApp.getConfig().voiceIntegrationDisabled
				&& TimeFormatter.isSmartCallEnabled()
				&& !CustomerVariations.isEnterpriseBuild(settings);
		Log.log("StartupController performSignInAction() isVoiceCallIntegrationEnabled=" + isVoiceCallIntegrationEnabled);
		// On persona builds, or with the voice badge disabled, neither badge setting is touched.
		if (!isPersonaBuild && !BeamApp.getConfig().voiceBadgeDisabled) {
			UIController.setVoiceCallBadgeEnabled(UIController.getAppContext(), isVoiceCallIntegrationEnabled);
			UIController.setSmsBadgeEnabled(UIController.getAppContext(), true);
		}

		if (BeamApp.getConfig().nfcEnabled) {
			UIController.setNfcActivityEnabled(UIController.getAppContext(), true);
		}
		if (CustomerVariations.isPersona(BeamApp.getConfig())) {
			UIController.setPersonaEnabled(UIController.getAppContext(), true);
		}

		boolean isDefaultSmsApp = AddressbookUtil.isDefaultSmsAppEnabled(appContext);

		UIController.setDefaultSmsAppFeature(UIController.getAppContext(), isDefaultSmsApp);
		Log.log("StartupController performSignInAction() isDefaultSmsAppEnabled=", isDefaultSmsApp);
	}

	/**
	 * Nulling the field makes a second call a no-op. Catching Throwable keeps a failed release
	 * from aborting shutdown.
	 */
	private void releasePowerLock() {
		try {
			if (this.powerLock != null) {
				this.powerLock.release();
				this.powerLock = null;
				Log.log("StartupController: SCREEN_BRIGHT_WAKE_LOCK released");
			}
		} catch (Throwable t) {
			Log.logStackTrace(t, "StartupController: releasePowerLock: EXCEPTION");
		}
	}

	/**
	 * Returns null before initialize and after resetControllers or shutdown.
	 */
	public static EmojiCatalog getInstance() {
		return instance;
	}

	public static void resetControllers() {
		instance = null;
		LocationTracker.release();
		VoiceCallHandler.destroy();
		SoundEffectController.release();
		UIController.clearState();
	}

	public void shutdown() {
		releasePowerLock();
		if (delegate != null) {
			// This only signals the monitor thread to stop; shutdown does not wait for it to
			// finish.
			delegate.running = false;
			delegate = null;
		}
		// Nulls the static instance, so getInstance returns null from here on.
		resetControllers();
		WaveAudio.terminate();
		OblafenController.getInstance().signOut();
	}

}
