/*
 * Builds catalogs of text emoticons and emoji, each a NamedCount pairing a key string with a
 * drawable id, and runs the app's start-up and shutdown steps. The list builders are static and
 * return a new list per call. initialize stops any previous memory monitor, resets the shared
 * controllers, creates the single instance, and configures preferences, logging, messaging, chat,
 * call, sound and UIController state. It then fills the static pendingItems from getEmoticons and
 * emoticons, and containsSticker scans that list. performSignInActions works on the instance
 * initialize created, and shutdown releases what initialize set up, after which getInstance
 * returns null.
 */
package com.meldevo.emoji;

import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import com.meldevo.beam.CallEventHandler;
import com.meldevo.beam.R;
import com.meldevo.portal.controllers.NamedCount;
import java.util.ArrayList;
import android.app.ActivityManager;
import android.os.Build;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.WaveAudio;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.LocationTracker;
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
import java.util.Iterator;
import java.util.Locale;
import oblafen.config.AppSettings;

/**
 * Most members are static. The one object created by initialize holds the application context, an
 * optional memory monitor and a wake lock slot. getInstance hands that object out, and
 * resetControllers drops it, so code holding an older reference keeps a stale object.
 */
public class EmojiCatalog {
    /**
     * Set by initialize and cleared to null by resetControllers, which both initialize and
     * shutdown call. Before the first initialize and after a shutdown it is null.
     */
    private static EmojiCatalog instance;
    
    /**
     * Color palette.
     */
    public static final int[] palette = {
            Color.parseColor("#0066cc"), Color.parseColor("#cc0000"), Color.parseColor("#76c014"),
            Color.parseColor("#cc66cc"), Color.parseColor("#ff9933"), Color.parseColor("#33cccc"),
            Color.parseColor("#999999"), Color.parseColor("#cc9900"), Color.parseColor("#000000"),
            Color.parseColor("#339966")
    };
    
    public static boolean enabled = true;
    
    public static boolean debugMode = false;
    
    public static boolean flagD = false;
    public static boolean flagE = false;
    
    /**
     * Five default avatar drawables passed unchanged to UIController.setDefaultAvatarIds in
     * initialize. The first two entries share one drawable and the last three share another, so
     * several positions give the same image.
     */
    private static final int[] avatarIcons = {
            R.drawable.contacts_icon_profile_black, R.drawable.contacts_icon_profile_black,
            R.drawable.avatar_default_comm, R.drawable.avatar_default_comm,
            R.drawable.avatar_default_comm
    };

    /**
     * Shared list of NamedCount entries that initialize appends to with addAll and then hands to
     * UIController.addIconSpans. containsSticker reads this same list, so it finds nothing until
     * initialize has run. It is raw-typed, and the cast in containsSticker expects only NamedCount
     * elements here.
     */
    public static ArrayList pendingItems = new ArrayList<>();
    
    /**
     * Context given to the constructor. performSignInActions reads it for the default SMS app
     * check, while UIController gets its own copy from initialize.
     */
    private final Context appContext;
    /**
     * Wake lock slot that releasePowerLock releases and sets back to null, so a second release
     * call does nothing.
     */
    private PowerManager.WakeLock powerLock;
    /**
     * Memory monitor runnable started on its own thread by the constructor when the config enables
     * it. initialize and shutdown stop it by setting its running field to false and then dropping
     * the reference here.
     */
    private MemoryMonitor delegate;

    /**
     * Builds the list of supported emoji, each paired with its drawable.
     */
    public static ArrayList buildEmojiList() {
        // A new raw ArrayList on each call, so callers may change their copy freely, but they must
        // cast each element to NamedCount. The list order is the only order, and the code points
        // are not sorted.
        ArrayList list = new ArrayList();

        // Code points up to 0xFFFF fit in one UTF-16 char, so Character.toChars returns one char
        // here and the key string has length 1.
        list.add(new NamedCount(new String(Character.toChars(0x263a)), R.drawable.emo_263a_40));
        // Code points above 0xFFFF become a surrogate pair. For 0x1F600, subtract 0x10000 to get
        // 0xF600. The high char is 0xD800 + (0xF600 >> 10) = 0xD83D, and the low char is 0xDC00 +
        // (0xF600 & 0x3FF) = 0xDE00, so the key has length 2. The drawable name repeats the code
        // point in lower-case hex with a _40 suffix. Both parts must change together, because an
        // R.drawable field that does not exist fails to compile.
        list.add(new NamedCount(new String(Character.toChars(0x1F600)), R.drawable.emo_1f600_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F601)), R.drawable.emo_1f601_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F602)), R.drawable.emo_1f602_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F603)), R.drawable.emo_1f603_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F604)), R.drawable.emo_1f604_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F605)), R.drawable.emo_1f605_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F606)), R.drawable.emo_1f606_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F607)), R.drawable.emo_1f607_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F608)), R.drawable.emo_1f608_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F609)), R.drawable.emo_1f609_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F60A)), R.drawable.emo_1f60a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F60B)), R.drawable.emo_1f60b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F60C)), R.drawable.emo_1f60c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F60D)), R.drawable.emo_1f60d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F60E)), R.drawable.emo_1f60e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F60F)), R.drawable.emo_1f60f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F610)), R.drawable.emo_1f610_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F611)), R.drawable.emo_1f611_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F612)), R.drawable.emo_1f612_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F613)), R.drawable.emo_1f613_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F614)), R.drawable.emo_1f614_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F615)), R.drawable.emo_1f615_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F616)), R.drawable.emo_1f616_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F617)), R.drawable.emo_1f617_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F618)), R.drawable.emo_1f618_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F619)), R.drawable.emo_1f619_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F61A)), R.drawable.emo_1f61a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F61B)), R.drawable.emo_1f61b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F61C)), R.drawable.emo_1f61c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F61D)), R.drawable.emo_1f61d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F61E)), R.drawable.emo_1f61e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F61F)), R.drawable.emo_1f61f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F620)), R.drawable.emo_1f620_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F621)), R.drawable.emo_1f621_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F622)), R.drawable.emo_1f622_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F623)), R.drawable.emo_1f623_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F624)), R.drawable.emo_1f624_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F625)), R.drawable.emo_1f625_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F626)), R.drawable.emo_1f626_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F627)), R.drawable.emo_1f627_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F628)), R.drawable.emo_1f628_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F629)), R.drawable.emo_1f629_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F62A)), R.drawable.emo_1f62a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F62B)), R.drawable.emo_1f62b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F62C)), R.drawable.emo_1f62c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F62D)), R.drawable.emo_1f62d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F62E)), R.drawable.emo_1f62e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F62F)), R.drawable.emo_1f62f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F630)), R.drawable.emo_1f630_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F631)), R.drawable.emo_1f631_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F632)), R.drawable.emo_1f632_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F633)), R.drawable.emo_1f633_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F634)), R.drawable.emo_1f634_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F635)), R.drawable.emo_1f635_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F636)), R.drawable.emo_1f636_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F637)), R.drawable.emo_1f637_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F638)), R.drawable.emo_1f638_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F639)), R.drawable.emo_1f639_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F63A)), R.drawable.emo_1f63a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F63B)), R.drawable.emo_1f63b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F63C)), R.drawable.emo_1f63c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F63D)), R.drawable.emo_1f63d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F63E)), R.drawable.emo_1f63e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F63F)), R.drawable.emo_1f63f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F640)), R.drawable.emo_1f640_40));
        // The run goes from 0x1F640 straight to 0x1F645, so 0x1F641 to 0x1F644 are not in this
        // list. Adding one needs both a new line and a matching emo_..._40 drawable.
        list.add(new NamedCount(new String(Character.toChars(0x1F645)), R.drawable.emo_1f645_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F646)), R.drawable.emo_1f646_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F647)), R.drawable.emo_1f647_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F648)), R.drawable.emo_1f648_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F649)), R.drawable.emo_1f649_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F64A)), R.drawable.emo_1f64a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F64B)), R.drawable.emo_1f64b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F64C)), R.drawable.emo_1f64c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F64D)), R.drawable.emo_1f64d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F64E)), R.drawable.emo_1f64e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F64F)), R.drawable.emo_1f64f_40));
        // These four code points are below 0x10000, so each key is a single char, unlike the
        // surrogate-pair keys around them.
        list.add(new NamedCount(new String(Character.toChars(0x270A)), R.drawable.emo_270a_40));
        list.add(new NamedCount(new String(Character.toChars(0x270B)), R.drawable.emo_270b_40));
        list.add(new NamedCount(new String(Character.toChars(0x270C)), R.drawable.emo_270c_40));
        list.add(new NamedCount(new String(Character.toChars(0x261D)), R.drawable.emo_261d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F442)), R.drawable.emo_1f442_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F443)), R.drawable.emo_1f443_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F446)), R.drawable.emo_1f446_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F447)), R.drawable.emo_1f447_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F448)), R.drawable.emo_1f448_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F449)), R.drawable.emo_1f449_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44A)), R.drawable.emo_1f44a_40));
        // 0x1F4AA sits between 0x1F44A and 0x1F44B, out of numeric order. Code that relies on the
        // list index must use this order, and a binary search over the code points would not work.
        list.add(new NamedCount(new String(Character.toChars(0x1F4AA)), R.drawable.emo_1f4aa_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44B)), R.drawable.emo_1f44b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44C)), R.drawable.emo_1f44c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44D)), R.drawable.emo_1f44d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44E)), R.drawable.emo_1f44e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44F)), R.drawable.emo_1f44f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F450)), R.drawable.emo_1f450_40));
        // The run goes back down from 0x1F450 to 0x1F439. Entries are grouped by hand rather than
        // sorted.
        list.add(new NamedCount(new String(Character.toChars(0x1F439)), R.drawable.emo_1f439_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43A)), R.drawable.emo_1f43a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43B)), R.drawable.emo_1f43b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43C)), R.drawable.emo_1f43c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43D)), R.drawable.emo_1f43d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43E)), R.drawable.emo_1f43e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F440)), R.drawable.emo_1f440_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F444)), R.drawable.emo_1f444_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F445)), R.drawable.emo_1f445_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F451)), R.drawable.emo_1f451_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F452)), R.drawable.emo_1f452_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F453)), R.drawable.emo_1f453_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F454)), R.drawable.emo_1f454_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F455)), R.drawable.emo_1f455_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F456)), R.drawable.emo_1f456_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F457)), R.drawable.emo_1f457_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F458)), R.drawable.emo_1f458_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F459)), R.drawable.emo_1f459_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F45A)), R.drawable.emo_1f45a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F45B)), R.drawable.emo_1f45b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F45C)), R.drawable.emo_1f45c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F45D)), R.drawable.emo_1f45d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F45E)), R.drawable.emo_1f45e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F45F)), R.drawable.emo_1f45f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F460)), R.drawable.emo_1f460_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F461)), R.drawable.emo_1f461_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F462)), R.drawable.emo_1f462_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F463)), R.drawable.emo_1f463_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F464)), R.drawable.emo_1f464_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F465)), R.drawable.emo_1f465_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F466)), R.drawable.emo_1f466_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F467)), R.drawable.emo_1f467_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F468)), R.drawable.emo_1f468_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F469)), R.drawable.emo_1f469_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F46A)), R.drawable.emo_1f46a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F46B)), R.drawable.emo_1f46b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F46C)), R.drawable.emo_1f46c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F46D)), R.drawable.emo_1f46d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F46E)), R.drawable.emo_1f46e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F46F)), R.drawable.emo_1f46f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F470)), R.drawable.emo_1f470_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F471)), R.drawable.emo_1f471_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F472)), R.drawable.emo_1f472_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F473)), R.drawable.emo_1f473_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F474)), R.drawable.emo_1f474_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F475)), R.drawable.emo_1f475_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F476)), R.drawable.emo_1f476_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F477)), R.drawable.emo_1f477_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F478)), R.drawable.emo_1f478_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F479)), R.drawable.emo_1f479_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F47A)), R.drawable.emo_1f47a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F47B)), R.drawable.emo_1f47b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F47C)), R.drawable.emo_1f47c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F47D)), R.drawable.emo_1f47d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F47E)), R.drawable.emo_1f47e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F47F)), R.drawable.emo_1f47f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F480)), R.drawable.emo_1f480_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F481)), R.drawable.emo_1f481_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F482)), R.drawable.emo_1f482_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F483)), R.drawable.emo_1f483_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F484)), R.drawable.emo_1f484_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F485)), R.drawable.emo_1f485_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F486)), R.drawable.emo_1f486_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F487)), R.drawable.emo_1f487_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F488)), R.drawable.emo_1f488_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F489)), R.drawable.emo_1f489_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F48A)), R.drawable.emo_1f48a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F48B)), R.drawable.emo_1f48b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F48C)), R.drawable.emo_1f48c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F48D)), R.drawable.emo_1f48d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F48E)), R.drawable.emo_1f48e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F48F)), R.drawable.emo_1f48f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F490)), R.drawable.emo_1f490_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F491)), R.drawable.emo_1f491_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F492)), R.drawable.emo_1f492_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F493)), R.drawable.emo_1f493_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F494)), R.drawable.emo_1f494_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F495)), R.drawable.emo_1f495_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F496)), R.drawable.emo_1f496_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F497)), R.drawable.emo_1f497_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F498)), R.drawable.emo_1f498_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F499)), R.drawable.emo_1f499_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F49A)), R.drawable.emo_1f49a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F49B)), R.drawable.emo_1f49b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F49C)), R.drawable.emo_1f49c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F49D)), R.drawable.emo_1f49d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F49E)), R.drawable.emo_1f49e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F49F)), R.drawable.emo_1f49f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A0)), R.drawable.emo_1f4a0_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A1)), R.drawable.emo_1f4a1_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A2)), R.drawable.emo_1f4a2_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A3)), R.drawable.emo_1f4a3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A4)), R.drawable.emo_1f4a4_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A5)), R.drawable.emo_1f4a5_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A6)), R.drawable.emo_1f4a6_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A7)), R.drawable.emo_1f4a7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4A8)), R.drawable.emo_1f4a8_40));
        // After 0x1F4A9 the list continues at 0x1F4AB. 0x1F4AA was already added earlier in this
        // method, so it appears only once here.
        list.add(new NamedCount(new String(Character.toChars(0x1F4A9)), R.drawable.emo_1f4a9_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AB)), R.drawable.emo_1f4ab_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AC)), R.drawable.emo_1f4ac_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AD)), R.drawable.emo_1f4ad_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AE)), R.drawable.emo_1f4ae_40));
        // A short run from a different block, placed after the 0x1F4AE entry. Its position in the
        // returned list depends only on this line order.
        list.add(new NamedCount(new String(Character.toChars(0x1F5FC)), R.drawable.emo_1f5fc_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F5FD)), R.drawable.emo_1f5fd_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F5FE)), R.drawable.emo_1f5fe_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F5FF)), R.drawable.emo_1f5ff_40));
        // 0x1F6AA is also the first entry of the 0x1F6AA to 0x1F6C5 run in createEmojiList. A
        // caller that merges the two lists gets this key twice.
        list.add(new NamedCount(new String(Character.toChars(0x1F6AA)), R.drawable.emo_1f6aa_40));

        // The caller owns the returned list. No reference to it is kept in this class.
        return list;
    }



  /**
   * Returns 55 face entries in a new list. It is built as ArrayList<NamedCount> but returned raw,
   * so callers still cast. The entries are a subset of the start of buildEmojiList, with new
   * NamedCount objects, so an identity comparison between the two lists finds no shared elements.
   */
  public static ArrayList faceEmojis() {
    ArrayList<NamedCount> faces = new ArrayList<NamedCount>();
    // Same key and drawable as the first entry of buildEmojiList: a one-char BMP key, followed by
    // surrogate-pair keys from 0x1F600 on.
    faces.add(new NamedCount(new String(Character.toChars(0x263a)), R.drawable.emo_263a_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f600)), R.drawable.emo_1f600_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f601)), R.drawable.emo_1f601_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f602)), R.drawable.emo_1f602_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f603)), R.drawable.emo_1f603_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f604)), R.drawable.emo_1f604_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f605)), R.drawable.emo_1f605_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f606)), R.drawable.emo_1f606_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f607)), R.drawable.emo_1f607_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f608)), R.drawable.emo_1f608_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f609)), R.drawable.emo_1f609_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f60a)), R.drawable.emo_1f60a_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f60b)), R.drawable.emo_1f60b_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f60c)), R.drawable.emo_1f60c_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f60d)), R.drawable.emo_1f60d_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f60e)), R.drawable.emo_1f60e_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f60f)), R.drawable.emo_1f60f_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f610)), R.drawable.emo_1f610_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f611)), R.drawable.emo_1f611_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f612)), R.drawable.emo_1f612_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f613)), R.drawable.emo_1f613_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f614)), R.drawable.emo_1f614_40));
    // The sequence steps from 0x1F614 to 0x1F616, so 0x1F615, which buildEmojiList has, is not in
    // this list.
    faces.add(new NamedCount(new String(Character.toChars(0x1f616)), R.drawable.emo_1f616_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f617)), R.drawable.emo_1f617_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f618)), R.drawable.emo_1f618_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f619)), R.drawable.emo_1f619_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f61a)), R.drawable.emo_1f61a_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f61b)), R.drawable.emo_1f61b_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f61c)), R.drawable.emo_1f61c_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f61d)), R.drawable.emo_1f61d_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f61e)), R.drawable.emo_1f61e_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f61f)), R.drawable.emo_1f61f_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f620)), R.drawable.emo_1f620_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f621)), R.drawable.emo_1f621_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f622)), R.drawable.emo_1f622_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f623)), R.drawable.emo_1f623_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f624)), R.drawable.emo_1f624_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f625)), R.drawable.emo_1f625_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f626)), R.drawable.emo_1f626_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f627)), R.drawable.emo_1f627_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f628)), R.drawable.emo_1f628_40));
    // The sequence steps from 0x1F628 to 0x1F62A, so 0x1F629 is not included here either, though
    // buildEmojiList has it.
    faces.add(new NamedCount(new String(Character.toChars(0x1f62a)), R.drawable.emo_1f62a_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f62b)), R.drawable.emo_1f62b_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f62c)), R.drawable.emo_1f62c_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f62d)), R.drawable.emo_1f62d_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f62e)), R.drawable.emo_1f62e_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f62f)), R.drawable.emo_1f62f_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f630)), R.drawable.emo_1f630_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f631)), R.drawable.emo_1f631_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f632)), R.drawable.emo_1f632_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f633)), R.drawable.emo_1f633_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f634)), R.drawable.emo_1f634_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f635)), R.drawable.emo_1f635_40));
    faces.add(new NamedCount(new String(Character.toChars(0x1f636)), R.drawable.emo_1f636_40));
    // The list ends at 0x1F637, while buildEmojiList goes on to 0x1F640. Index 54 is the last
    // valid position.
    faces.add(new NamedCount(new String(Character.toChars(0x1f637)), R.drawable.emo_1f637_40));
    // The typed list is returned through the raw return type. A caller that adds a non-NamedCount
    // object compiles but breaks a later cast.
    return faces;
  }

  /**
   * Returns 116 entries in a new typed list returned raw. The groups are not in numeric order:
   * 0x1F4xx entries come first, then 0x1F33x, then several BMP code points, then 0x1F30x and
   * 0x1F31x.
   */
  public static ArrayList natureEmojis() {
    ArrayList<NamedCount> nature = new ArrayList<NamedCount>();
    // A contiguous run from 0x1F400 to 0x1F438, 57 entries, all surrogate-pair keys of length 2.
    nature.add(new NamedCount(new String(Character.toChars(0x1f400)), R.drawable.emo_1f400_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f401)), R.drawable.emo_1f401_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f402)), R.drawable.emo_1f402_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f403)), R.drawable.emo_1f403_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f404)), R.drawable.emo_1f404_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f405)), R.drawable.emo_1f405_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f406)), R.drawable.emo_1f406_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f407)), R.drawable.emo_1f407_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f408)), R.drawable.emo_1f408_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f409)), R.drawable.emo_1f409_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f40a)), R.drawable.emo_1f40a_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f40b)), R.drawable.emo_1f40b_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f40c)), R.drawable.emo_1f40c_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f40d)), R.drawable.emo_1f40d_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f40e)), R.drawable.emo_1f40e_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f40f)), R.drawable.emo_1f40f_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f410)), R.drawable.emo_1f410_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f411)), R.drawable.emo_1f411_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f412)), R.drawable.emo_1f412_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f413)), R.drawable.emo_1f413_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f414)), R.drawable.emo_1f414_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f415)), R.drawable.emo_1f415_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f416)), R.drawable.emo_1f416_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f417)), R.drawable.emo_1f417_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f418)), R.drawable.emo_1f418_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f419)), R.drawable.emo_1f419_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f41a)), R.drawable.emo_1f41a_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f41b)), R.drawable.emo_1f41b_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f41c)), R.drawable.emo_1f41c_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f41d)), R.drawable.emo_1f41d_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f41e)), R.drawable.emo_1f41e_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f41f)), R.drawable.emo_1f41f_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f420)), R.drawable.emo_1f420_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f421)), R.drawable.emo_1f421_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f422)), R.drawable.emo_1f422_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f423)), R.drawable.emo_1f423_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f424)), R.drawable.emo_1f424_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f425)), R.drawable.emo_1f425_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f426)), R.drawable.emo_1f426_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f427)), R.drawable.emo_1f427_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f428)), R.drawable.emo_1f428_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f429)), R.drawable.emo_1f429_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f42a)), R.drawable.emo_1f42a_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f42b)), R.drawable.emo_1f42b_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f42c)), R.drawable.emo_1f42c_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f42d)), R.drawable.emo_1f42d_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f42e)), R.drawable.emo_1f42e_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f42f)), R.drawable.emo_1f42f_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f430)), R.drawable.emo_1f430_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f431)), R.drawable.emo_1f431_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f432)), R.drawable.emo_1f432_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f433)), R.drawable.emo_1f433_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f434)), R.drawable.emo_1f434_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f435)), R.drawable.emo_1f435_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f436)), R.drawable.emo_1f436_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f437)), R.drawable.emo_1f437_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f438)), R.drawable.emo_1f438_40));
    // The run from 0x1F330 to 0x1F344 has 21 code points but 20 entries, because 0x1F336 is not
    // added. emoticons does include 0x1F336 at this place in its copy of this sequence.
    nature.add(new NamedCount(new String(Character.toChars(0x1f330)), R.drawable.emo_1f330_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f331)), R.drawable.emo_1f331_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f332)), R.drawable.emo_1f332_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f333)), R.drawable.emo_1f333_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f334)), R.drawable.emo_1f334_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f335)), R.drawable.emo_1f335_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f337)), R.drawable.emo_1f337_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f338)), R.drawable.emo_1f338_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f339)), R.drawable.emo_1f339_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f33a)), R.drawable.emo_1f33a_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f33b)), R.drawable.emo_1f33b_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f33c)), R.drawable.emo_1f33c_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f33d)), R.drawable.emo_1f33d_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f33e)), R.drawable.emo_1f33e_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f33f)), R.drawable.emo_1f33f_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f340)), R.drawable.emo_1f340_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f341)), R.drawable.emo_1f341_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f342)), R.drawable.emo_1f342_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f343)), R.drawable.emo_1f343_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f344)), R.drawable.emo_1f344_40));
    // Six BMP code points that are not in ascending order (0x26FA before 0x26A1 and 0x2600). Each
    // key is one char.
    nature.add(new NamedCount(new String(Character.toChars(0x26fa)), R.drawable.emo_26fa_40));
    nature.add(new NamedCount(new String(Character.toChars(0x26a1)), R.drawable.emo_26a1_40));
    nature.add(new NamedCount(new String(Character.toChars(0x2614)), R.drawable.emo_2614_40));
    nature.add(new NamedCount(new String(Character.toChars(0x2600)), R.drawable.emo_2600_40));
    nature.add(new NamedCount(new String(Character.toChars(0x2601)), R.drawable.emo_2601_40));
    nature.add(new NamedCount(new String(Character.toChars(0x26c5)), R.drawable.emo_26c5_40));
    // From here the surrogate-pair entries resume, starting with 0x1F30A and 0x1F30B before the
    // lower 0x1F301 run.
    nature.add(new NamedCount(new String(Character.toChars(0x1f30a)), R.drawable.emo_1f30a_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f30b)), R.drawable.emo_1f30b_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f301)), R.drawable.emo_1f301_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f302)), R.drawable.emo_1f302_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f303)), R.drawable.emo_1f303_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f304)), R.drawable.emo_1f304_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f305)), R.drawable.emo_1f305_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f306)), R.drawable.emo_1f306_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f307)), R.drawable.emo_1f307_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f308)), R.drawable.emo_1f308_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f309)), R.drawable.emo_1f309_40));
    // 0x1F5FB is inserted between 0x1F309 and 0x1F30C, so the 0x1F30x run is split.
    nature.add(new NamedCount(new String(Character.toChars(0x1f5fb)), R.drawable.emo_1f5fb_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f30c)), R.drawable.emo_1f30c_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f30d)), R.drawable.emo_1f30d_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f30e)), R.drawable.emo_1f30e_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f30f)), R.drawable.emo_1f30f_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f310)), R.drawable.emo_1f310_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f311)), R.drawable.emo_1f311_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f312)), R.drawable.emo_1f312_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f313)), R.drawable.emo_1f313_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f314)), R.drawable.emo_1f314_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f315)), R.drawable.emo_1f315_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f316)), R.drawable.emo_1f316_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f317)), R.drawable.emo_1f317_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f318)), R.drawable.emo_1f318_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f319)), R.drawable.emo_1f319_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f31a)), R.drawable.emo_1f31a_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f31b)), R.drawable.emo_1f31b_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f31c)), R.drawable.emo_1f31c_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f31d)), R.drawable.emo_1f31d_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f31e)), R.drawable.emo_1f31e_40));
    nature.add(new NamedCount(new String(Character.toChars(0x1f31f)), R.drawable.emo_1f31f_40));
    // Last entry, at index 115. The following return gives the caller its own list.
    nature.add(new NamedCount(new String(Character.toChars(0x1f320)), R.drawable.emo_1f320_40));
    return nature;
  }


	
	
	// Food, object, sport and celebration emojis paired with their drawables
	public static ArrayList foodAndObjectEmojis() {
		// Returns 249 entries in a new typed list returned raw. The sequence covers the 0x1F345 to
		// 0x1F37C run, then the 0x1F4AF to 0x1F531 run, then 0x1F3A3 to 0x1F3CA, four BMP code
		// points, and finally 0x1F380 to 0x1F393 and 0x1F3A0 to 0x1F3A2.
		ArrayList<NamedCount> tempList = new ArrayList<NamedCount>();
		// The literals here carry a leading zero, as in 0x01F345. With the 0x prefix the value is
		// still hexadecimal 0x1F345, so the key matches the unpadded literals used in other
		// methods.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F345)), R.drawable.emo_1f345_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F346)), R.drawable.emo_1f346_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F347)), R.drawable.emo_1f347_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F348)), R.drawable.emo_1f348_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F349)), R.drawable.emo_1f349_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F34A)), R.drawable.emo_1f34a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F34B)), R.drawable.emo_1f34b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F34C)), R.drawable.emo_1f34c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F34D)), R.drawable.emo_1f34d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F34E)), R.drawable.emo_1f34e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F34F)), R.drawable.emo_1f34f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F350)), R.drawable.emo_1f350_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F351)), R.drawable.emo_1f351_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F352)), R.drawable.emo_1f352_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F353)), R.drawable.emo_1f353_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F354)), R.drawable.emo_1f354_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F355)), R.drawable.emo_1f355_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F356)), R.drawable.emo_1f356_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F357)), R.drawable.emo_1f357_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F358)), R.drawable.emo_1f358_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F359)), R.drawable.emo_1f359_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F35A)), R.drawable.emo_1f35a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F35B)), R.drawable.emo_1f35b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F35C)), R.drawable.emo_1f35c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F35D)), R.drawable.emo_1f35d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F35E)), R.drawable.emo_1f35e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F35F)), R.drawable.emo_1f35f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F360)), R.drawable.emo_1f360_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F361)), R.drawable.emo_1f361_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F362)), R.drawable.emo_1f362_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F363)), R.drawable.emo_1f363_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F364)), R.drawable.emo_1f364_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F365)), R.drawable.emo_1f365_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F366)), R.drawable.emo_1f366_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F367)), R.drawable.emo_1f367_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F368)), R.drawable.emo_1f368_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F369)), R.drawable.emo_1f369_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F36A)), R.drawable.emo_1f36a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F36B)), R.drawable.emo_1f36b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F36C)), R.drawable.emo_1f36c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F36D)), R.drawable.emo_1f36d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F36E)), R.drawable.emo_1f36e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F36F)), R.drawable.emo_1f36f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F370)), R.drawable.emo_1f370_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F371)), R.drawable.emo_1f371_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F372)), R.drawable.emo_1f372_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F373)), R.drawable.emo_1f373_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F374)), R.drawable.emo_1f374_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F375)), R.drawable.emo_1f375_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F376)), R.drawable.emo_1f376_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F377)), R.drawable.emo_1f377_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F378)), R.drawable.emo_1f378_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F379)), R.drawable.emo_1f379_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F37A)), R.drawable.emo_1f37a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F37B)), R.drawable.emo_1f37b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F37C)), R.drawable.emo_1f37c_40));
		// The sequence jumps from the food run ending at 0x1F37C to 0x1F4AF and then runs upward
		// through the 0x1F4Bx to 0x1F4Fx code points.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4AF)), R.drawable.emo_1f4af_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B0)), R.drawable.emo_1f4b0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B1)), R.drawable.emo_1f4b1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B2)), R.drawable.emo_1f4b2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B3)), R.drawable.emo_1f4b3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B4)), R.drawable.emo_1f4b4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B5)), R.drawable.emo_1f4b5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B6)), R.drawable.emo_1f4b6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B7)), R.drawable.emo_1f4b7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B8)), R.drawable.emo_1f4b8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4B9)), R.drawable.emo_1f4b9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4BA)), R.drawable.emo_1f4ba_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4BB)), R.drawable.emo_1f4bb_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4BC)), R.drawable.emo_1f4bc_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4BD)), R.drawable.emo_1f4bd_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4BE)), R.drawable.emo_1f4be_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4BF)), R.drawable.emo_1f4bf_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C0)), R.drawable.emo_1f4c0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C1)), R.drawable.emo_1f4c1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C2)), R.drawable.emo_1f4c2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C3)), R.drawable.emo_1f4c3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C4)), R.drawable.emo_1f4c4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C5)), R.drawable.emo_1f4c5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C6)), R.drawable.emo_1f4c6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C7)), R.drawable.emo_1f4c7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C8)), R.drawable.emo_1f4c8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4C9)), R.drawable.emo_1f4c9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4CA)), R.drawable.emo_1f4ca_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4CB)), R.drawable.emo_1f4cb_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4CC)), R.drawable.emo_1f4cc_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4CD)), R.drawable.emo_1f4cd_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4CE)), R.drawable.emo_1f4ce_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4CF)), R.drawable.emo_1f4cf_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D0)), R.drawable.emo_1f4d0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D1)), R.drawable.emo_1f4d1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D2)), R.drawable.emo_1f4d2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D3)), R.drawable.emo_1f4d3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D4)), R.drawable.emo_1f4d4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D5)), R.drawable.emo_1f4d5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D6)), R.drawable.emo_1f4d6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D7)), R.drawable.emo_1f4d7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D8)), R.drawable.emo_1f4d8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4D9)), R.drawable.emo_1f4d9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4DA)), R.drawable.emo_1f4da_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4DB)), R.drawable.emo_1f4db_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4DC)), R.drawable.emo_1f4dc_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4DD)), R.drawable.emo_1f4dd_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4DE)), R.drawable.emo_1f4de_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4DF)), R.drawable.emo_1f4df_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E0)), R.drawable.emo_1f4e0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E1)), R.drawable.emo_1f4e1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E2)), R.drawable.emo_1f4e2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E3)), R.drawable.emo_1f4e3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E4)), R.drawable.emo_1f4e4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E5)), R.drawable.emo_1f4e5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E6)), R.drawable.emo_1f4e6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E7)), R.drawable.emo_1f4e7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E8)), R.drawable.emo_1f4e8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4E9)), R.drawable.emo_1f4e9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4EA)), R.drawable.emo_1f4ea_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4EB)), R.drawable.emo_1f4eb_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4EC)), R.drawable.emo_1f4ec_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4ED)), R.drawable.emo_1f4ed_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4EE)), R.drawable.emo_1f4ee_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4EF)), R.drawable.emo_1f4ef_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F0)), R.drawable.emo_1f4f0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F1)), R.drawable.emo_1f4f1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F2)), R.drawable.emo_1f4f2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F3)), R.drawable.emo_1f4f3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F4)), R.drawable.emo_1f4f4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F5)), R.drawable.emo_1f4f5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F6)), R.drawable.emo_1f4f6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F7)), R.drawable.emo_1f4f7_40));
		// The run steps from 0x1F4F7 to 0x1F4F9, so 0x1F4F8 has no entry in this list or in the
		// matching part of emoticons.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F9)), R.drawable.emo_1f4f9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4FA)), R.drawable.emo_1f4fa_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4FB)), R.drawable.emo_1f4fb_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4FC)), R.drawable.emo_1f4fc_40));
		// A contiguous run from 0x1F500 to 0x1F531. Every key is a two-char surrogate pair.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F500)), R.drawable.emo_1f500_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F501)), R.drawable.emo_1f501_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F502)), R.drawable.emo_1f502_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F503)), R.drawable.emo_1f503_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F504)), R.drawable.emo_1f504_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F505)), R.drawable.emo_1f505_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F506)), R.drawable.emo_1f506_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F507)), R.drawable.emo_1f507_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F508)), R.drawable.emo_1f508_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F509)), R.drawable.emo_1f509_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F50A)), R.drawable.emo_1f50a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F50B)), R.drawable.emo_1f50b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F50C)), R.drawable.emo_1f50c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F50D)), R.drawable.emo_1f50d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F50E)), R.drawable.emo_1f50e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F50F)), R.drawable.emo_1f50f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F510)), R.drawable.emo_1f510_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F511)), R.drawable.emo_1f511_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F512)), R.drawable.emo_1f512_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F513)), R.drawable.emo_1f513_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F514)), R.drawable.emo_1f514_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F515)), R.drawable.emo_1f515_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F516)), R.drawable.emo_1f516_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F517)), R.drawable.emo_1f517_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F518)), R.drawable.emo_1f518_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F519)), R.drawable.emo_1f519_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F51A)), R.drawable.emo_1f51a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F51B)), R.drawable.emo_1f51b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F51C)), R.drawable.emo_1f51c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F51D)), R.drawable.emo_1f51d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F51E)), R.drawable.emo_1f51e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F51F)), R.drawable.emo_1f51f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F520)), R.drawable.emo_1f520_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F521)), R.drawable.emo_1f521_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F522)), R.drawable.emo_1f522_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F523)), R.drawable.emo_1f523_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F524)), R.drawable.emo_1f524_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F525)), R.drawable.emo_1f525_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F526)), R.drawable.emo_1f526_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F527)), R.drawable.emo_1f527_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F528)), R.drawable.emo_1f528_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F529)), R.drawable.emo_1f529_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F52A)), R.drawable.emo_1f52a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F52B)), R.drawable.emo_1f52b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F52C)), R.drawable.emo_1f52c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F52D)), R.drawable.emo_1f52d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F52E)), R.drawable.emo_1f52e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F52F)), R.drawable.emo_1f52f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F530)), R.drawable.emo_1f530_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F531)), R.drawable.emo_1f531_40));
		// The order returns to lower code points, from 0x1F3A3 upward. Positions in the list do
		// not follow numeric value.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A3)), R.drawable.emo_1f3a3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A4)), R.drawable.emo_1f3a4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A5)), R.drawable.emo_1f3a5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A6)), R.drawable.emo_1f3a6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A7)), R.drawable.emo_1f3a7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A8)), R.drawable.emo_1f3a8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A9)), R.drawable.emo_1f3a9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3AA)), R.drawable.emo_1f3aa_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3AB)), R.drawable.emo_1f3ab_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3AC)), R.drawable.emo_1f3ac_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3AD)), R.drawable.emo_1f3ad_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3AE)), R.drawable.emo_1f3ae_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3AF)), R.drawable.emo_1f3af_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B0)), R.drawable.emo_1f3b0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B1)), R.drawable.emo_1f3b1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B2)), R.drawable.emo_1f3b2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B3)), R.drawable.emo_1f3b3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B4)), R.drawable.emo_1f3b4_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B5)), R.drawable.emo_1f3b5_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B6)), R.drawable.emo_1f3b6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B7)), R.drawable.emo_1f3b7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B8)), R.drawable.emo_1f3b8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3B9)), R.drawable.emo_1f3b9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3BA)), R.drawable.emo_1f3ba_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3BB)), R.drawable.emo_1f3bb_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3BC)), R.drawable.emo_1f3bc_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3BD)), R.drawable.emo_1f3bd_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3BE)), R.drawable.emo_1f3be_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3BF)), R.drawable.emo_1f3bf_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C0)), R.drawable.emo_1f3c0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C1)), R.drawable.emo_1f3c1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C2)), R.drawable.emo_1f3c2_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C3)), R.drawable.emo_1f3c3_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C4)), R.drawable.emo_1f3c4_40));
		// The sequence steps from 0x1F3C4 to 0x1F3C6, with no 0x1F3C5 entry.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C6)), R.drawable.emo_1f3c6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C7)), R.drawable.emo_1f3c7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C8)), R.drawable.emo_1f3c8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C9)), R.drawable.emo_1f3c9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3CA)), R.drawable.emo_1f3ca_40));
		// Four BMP code points, so these keys are a single char each.
		tempList.add(new NamedCount(new String(Character.toChars(0x26AB)), R.drawable.emo_26ab_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x26BD)), R.drawable.emo_26bd_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x26BE)), R.drawable.emo_26be_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x26C4)), R.drawable.emo_26c4_40));
		// 0x1F380 to 0x1F393 come after the 0x1F3xx sports run, although their values are lower.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F380)), R.drawable.emo_1f380_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F381)), R.drawable.emo_1f381_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F382)), R.drawable.emo_1f382_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F383)), R.drawable.emo_1f383_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F384)), R.drawable.emo_1f384_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F385)), R.drawable.emo_1f385_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F386)), R.drawable.emo_1f386_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F387)), R.drawable.emo_1f387_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F388)), R.drawable.emo_1f388_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F389)), R.drawable.emo_1f389_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F38A)), R.drawable.emo_1f38a_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F38B)), R.drawable.emo_1f38b_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F38C)), R.drawable.emo_1f38c_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F38D)), R.drawable.emo_1f38d_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F38E)), R.drawable.emo_1f38e_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F38F)), R.drawable.emo_1f38f_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F390)), R.drawable.emo_1f390_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F391)), R.drawable.emo_1f391_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F392)), R.drawable.emo_1f392_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F393)), R.drawable.emo_1f393_40));
		// 0x1F3A0 to 0x1F3A2 close the list, after 0x1F393. They sit at the end, not next to the
		// 0x1F3A3 run above.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A0)), R.drawable.emo_1f3a0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A1)), R.drawable.emo_1f3a1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A2)), R.drawable.emo_1f3a2_40));
		// Returns the caller's own list of 249 entries.
		return tempList;
	}
	



    // Builds the list of building, transport and flag emoji with their drawable icons.
    public static ArrayList placeAndFlagEmojis() {

        // Returns 72 entries in a new typed list returned raw: 17 single-code-point entries for
        // 0x1F3E0 to 0x1F3F0, 42 for 0x1F680 to 0x1F6A9, then 13 two-code-point flag keys.
        ArrayList<NamedCount> list = new ArrayList<NamedCount>();

        // A contiguous run from 0x1F3E0 to 0x1F3E9. The blank line after it only splits the run
        // visually, and the list continues at 0x1F3EA.
        list.add(new NamedCount(new String(Character.toChars(0x1F3E0)), R.drawable.emo_1f3e0_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E1)), R.drawable.emo_1f3e1_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E2)), R.drawable.emo_1f3e2_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E3)), R.drawable.emo_1f3e3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E4)), R.drawable.emo_1f3e4_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E5)), R.drawable.emo_1f3e5_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E6)), R.drawable.emo_1f3e6_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E7)), R.drawable.emo_1f3e7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E8)), R.drawable.emo_1f3e8_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3E9)), R.drawable.emo_1f3e9_40));

        list.add(new NamedCount(new String(Character.toChars(0x1F3EA)), R.drawable.emo_1f3ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3EB)), R.drawable.emo_1f3eb_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3EC)), R.drawable.emo_1f3ec_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3ED)), R.drawable.emo_1f3ed_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3EE)), R.drawable.emo_1f3ee_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3EF)), R.drawable.emo_1f3ef_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F3F0)), R.drawable.emo_1f3f0_40));

        // Start of the 42-entry run from 0x1F680 to 0x1F6A9. It ends just before 0x1F6AA, which
        // buildEmojiList and createEmojiList hold instead.
        list.add(new NamedCount(new String(Character.toChars(0x1F680)), R.drawable.emo_1f680_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F681)), R.drawable.emo_1f681_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F682)), R.drawable.emo_1f682_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F683)), R.drawable.emo_1f683_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F684)), R.drawable.emo_1f684_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F685)), R.drawable.emo_1f685_40));

        list.add(new NamedCount(new String(Character.toChars(0x1F686)), R.drawable.emo_1f686_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F687)), R.drawable.emo_1f687_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F688)), R.drawable.emo_1f688_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F689)), R.drawable.emo_1f689_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F68A)), R.drawable.emo_1f68a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F68B)), R.drawable.emo_1f68b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F68C)), R.drawable.emo_1f68c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F68D)), R.drawable.emo_1f68d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F68E)), R.drawable.emo_1f68e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F68F)), R.drawable.emo_1f68f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F690)), R.drawable.emo_1f690_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F691)), R.drawable.emo_1f691_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F692)), R.drawable.emo_1f692_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F693)), R.drawable.emo_1f693_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F694)), R.drawable.emo_1f694_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F695)), R.drawable.emo_1f695_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F696)), R.drawable.emo_1f696_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F697)), R.drawable.emo_1f697_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F698)), R.drawable.emo_1f698_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F699)), R.drawable.emo_1f699_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F69A)), R.drawable.emo_1f69a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F69B)), R.drawable.emo_1f69b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F69C)), R.drawable.emo_1f69c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F69D)), R.drawable.emo_1f69d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F69E)), R.drawable.emo_1f69e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F69F)), R.drawable.emo_1f69f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A0)), R.drawable.emo_1f6a0_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A1)), R.drawable.emo_1f6a1_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A2)), R.drawable.emo_1f6a2_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A3)), R.drawable.emo_1f6a3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A4)), R.drawable.emo_1f6a4_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A5)), R.drawable.emo_1f6a5_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A6)), R.drawable.emo_1f6a6_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A7)), R.drawable.emo_1f6a7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6A8)), R.drawable.emo_1f6a8_40));
        // Last single-code-point entry. Everything after it has a key built from two code points.
        list.add(new NamedCount(new String(Character.toChars(0x1F6A9)), R.drawable.emo_1f6a9_40));

        // Flags are pairs of regional indicator symbols.
        list.add(new NamedCount(new String(Character.toChars(0x1F1E8)) + new String(Character.toChars(0x1F1E6)), R.drawable.emo_1f1e8_1f1e6_40));
        // Concatenating two surrogate pairs gives a four-char key, for example 0x1F1E8 followed by
        // 0x1F1F3 is length 4. The drawable name joins both hex values with an underscore. A
        // substring search for the single indicator 0x1F1F3 also finds it inside this key.
        list.add(new NamedCount(new String(Character.toChars(0x1F1E8)) + new String(Character.toChars(0x1F1F3)), R.drawable.emo_1f1e8_1f1f3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1E9)) + new String(Character.toChars(0x1F1EA)), R.drawable.emo_1f1e9_1f1ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1EA)) + new String(Character.toChars(0x1F1F8)), R.drawable.emo_1f1ea_1f1f8_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1EB)) + new String(Character.toChars(0x1F1EE)), R.drawable.emo_1f1eb_1f1ee_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1EB)) + new String(Character.toChars(0x1F1F7)), R.drawable.emo_1f1eb_1f1f7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1EC)) + new String(Character.toChars(0x1F1E7)), R.drawable.emo_1f1ec_1f1e7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1EE)) + new String(Character.toChars(0x1F1EA)), R.drawable.emo_1f1ee_1f1ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1EE)) + new String(Character.toChars(0x1F1F9)), R.drawable.emo_1f1ee_1f1f9_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1F7)) + new String(Character.toChars(0x1F1FA)), R.drawable.emo_1f1f7_1f1fa_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1FA)) + new String(Character.toChars(0x1F1F8)), R.drawable.emo_1f1fa_1f1f8_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F1F0)) + new String(Character.toChars(0x1F1F7)), R.drawable.emo_1f1f0_1f1f7_40));
        // Last of the 13 flag keys. These are the only two-code-point keys in this method.
        list.add(new NamedCount(new String(Character.toChars(0x1F1EF)) + new String(Character.toChars(0x1F1F5)), R.drawable.emo_1f1ef_1f1f5_40));

        // Returns the caller's own list. The flag entries are at indexes 59 to 71.
        return list;
    }

    // Builds the list of emoji entries, each pairing a character string with a drawable resource.
    public static ArrayList createEmojiList()
    {
        // A new list is built on every call, so a caller may add, remove or reorder entries
        // without affecting the list another caller got. There are 240 entries, and their order is
        // their index in the returned list. The list is raw-typed, so callers must cast each
        // element to NamedCount themselves.
        ArrayList list = new ArrayList();

        // Keycap keys join an ASCII character with U+20E3. Both are below 0x10000, so "#" plus
        // U+20E3 is a two-char string, and the drawable name joins the two hex values with an
        // underscore.
        list.add( new NamedCount( new String( Character.toChars( 0x0023 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0023_20e3_40 ));
        // The digit keycaps run from 0x0030 to 0x0039, ten entries, each built the same way as the
        // "#" one above.
        list.add( new NamedCount( new String( Character.toChars( 0x0030 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0030_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0031 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0031_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0032 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0032_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0033 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0033_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0034 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0034_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0035 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0035_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0036 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0036_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0037 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0037_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0038 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0038_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x0039 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0039_20e3_40 ));
        // 0x00A9 and 0x00AE are single chars. The drawable names keep the four-digit padded hex,
        // as in emo_00a9_40.
        list.add( new NamedCount( new String( Character.toChars( 0x00A9 ) ), R.drawable.emo_00a9_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x00AE ) ), R.drawable.emo_00ae_40 ));
        // From 0x1F004 on, keys are surrogate pairs again, two chars each.
        list.add( new NamedCount( new String( Character.toChars( 0x1F004 ) ), R.drawable.emo_1f004_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F0CF ) ), R.drawable.emo_1f0cf_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F170 ) ), R.drawable.emo_1f170_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F171 ) ), R.drawable.emo_1f171_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F17E ) ), R.drawable.emo_1f17e_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F17F ) ), R.drawable.emo_1f17f_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F18E ) ), R.drawable.emo_1f18e_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F191 ) ), R.drawable.emo_1f191_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F192 ) ), R.drawable.emo_1f192_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F193 ) ), R.drawable.emo_1f193_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F194 ) ), R.drawable.emo_1f194_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F195 ) ), R.drawable.emo_1f195_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F196 ) ), R.drawable.emo_1f196_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F197 ) ), R.drawable.emo_1f197_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F198 ) ), R.drawable.emo_1f198_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F199 ) ), R.drawable.emo_1f199_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F19A ) ), R.drawable.emo_1f19a_40 ));
        // Single regional indicators from 0x1F1E6 to 0x1F1FF, 26 entries. Each flag key in
        // placeAndFlagEmojis contains two of these as substrings, so a contains-style search
        // matches both the pair and the single.
        list.add( new NamedCount( new String( Character.toChars( 0x1F1E6 ) ), R.drawable.emo_1f1e6_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1E7 ) ), R.drawable.emo_1f1e7_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1E8 ) ), R.drawable.emo_1f1e8_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1E9 ) ), R.drawable.emo_1f1e9_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1EA ) ), R.drawable.emo_1f1ea_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1EB ) ), R.drawable.emo_1f1eb_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1EC ) ), R.drawable.emo_1f1ec_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1ED ) ), R.drawable.emo_1f1ed_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1EE ) ), R.drawable.emo_1f1ee_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1EF ) ), R.drawable.emo_1f1ef_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F0 ) ), R.drawable.emo_1f1f0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F1 ) ), R.drawable.emo_1f1f1_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F2 ) ), R.drawable.emo_1f1f2_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F3 ) ), R.drawable.emo_1f1f3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F4 ) ), R.drawable.emo_1f1f4_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F5 ) ), R.drawable.emo_1f1f5_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F6 ) ), R.drawable.emo_1f1f6_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F7 ) ), R.drawable.emo_1f1f7_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F8 ) ), R.drawable.emo_1f1f8_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1F9 ) ), R.drawable.emo_1f1f9_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1FA ) ), R.drawable.emo_1f1fa_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1FB ) ), R.drawable.emo_1f1fb_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1FC ) ), R.drawable.emo_1f1fc_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1FD ) ), R.drawable.emo_1f1fd_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1FE ) ), R.drawable.emo_1f1fe_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F1FF ) ), R.drawable.emo_1f1ff_40 ));
        // 0x1F201 and 0x1F202, then scattered values up to 0x1F251. The gaps match the drawables
        // that exist for these names.
        list.add( new NamedCount( new String( Character.toChars( 0x1F201 ) ), R.drawable.emo_1f201_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F202 ) ), R.drawable.emo_1f202_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F21A ) ), R.drawable.emo_1f21a_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F22F ) ), R.drawable.emo_1f22f_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F232 ) ), R.drawable.emo_1f232_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F233 ) ), R.drawable.emo_1f233_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F234 ) ), R.drawable.emo_1f234_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F235 ) ), R.drawable.emo_1f235_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F236 ) ), R.drawable.emo_1f236_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F237 ) ), R.drawable.emo_1f237_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F238 ) ), R.drawable.emo_1f238_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F239 ) ), R.drawable.emo_1f239_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F23A ) ), R.drawable.emo_1f23a_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F250 ) ), R.drawable.emo_1f250_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F251 ) ), R.drawable.emo_1f251_40 ));
        // 0x1F300 stands alone, and 0x1F532 to 0x1F53D follow it as a contiguous twelve-entry run.
        list.add( new NamedCount( new String( Character.toChars( 0x1F300 ) ), R.drawable.emo_1f300_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F532 ) ), R.drawable.emo_1f532_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F533 ) ), R.drawable.emo_1f533_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F534 ) ), R.drawable.emo_1f534_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F535 ) ), R.drawable.emo_1f535_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F536 ) ), R.drawable.emo_1f536_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F537 ) ), R.drawable.emo_1f537_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F538 ) ), R.drawable.emo_1f538_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F539 ) ), R.drawable.emo_1f539_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F53A ) ), R.drawable.emo_1f53a_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F53B ) ), R.drawable.emo_1f53b_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F53C ) ), R.drawable.emo_1f53c_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F53D ) ), R.drawable.emo_1f53d_40 ));
        // A contiguous run from 0x1F550 to 0x1F567, 24 entries.
        list.add( new NamedCount( new String( Character.toChars( 0x1F550 ) ), R.drawable.emo_1f550_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F551 ) ), R.drawable.emo_1f551_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F552 ) ), R.drawable.emo_1f552_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F553 ) ), R.drawable.emo_1f553_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F554 ) ), R.drawable.emo_1f554_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F555 ) ), R.drawable.emo_1f555_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F556 ) ), R.drawable.emo_1f556_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F557 ) ), R.drawable.emo_1f557_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F558 ) ), R.drawable.emo_1f558_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F559 ) ), R.drawable.emo_1f559_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F55A ) ), R.drawable.emo_1f55a_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F55B ) ), R.drawable.emo_1f55b_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F55C ) ), R.drawable.emo_1f55c_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F55D ) ), R.drawable.emo_1f55d_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F55E ) ), R.drawable.emo_1f55e_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F55F ) ), R.drawable.emo_1f55f_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F560 ) ), R.drawable.emo_1f560_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F561 ) ), R.drawable.emo_1f561_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F562 ) ), R.drawable.emo_1f562_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F563 ) ), R.drawable.emo_1f563_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F564 ) ), R.drawable.emo_1f564_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F565 ) ), R.drawable.emo_1f565_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F566 ) ), R.drawable.emo_1f566_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F567 ) ), R.drawable.emo_1f567_40 ));
        // 0x1F6AA is also the last entry of buildEmojiList, so merged lists carry this key twice.
        // The run continues to 0x1F6C5.
        list.add( new NamedCount( new String( Character.toChars( 0x1F6AA ) ), R.drawable.emo_1f6aa_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6AB ) ), R.drawable.emo_1f6ab_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6AC ) ), R.drawable.emo_1f6ac_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6AD ) ), R.drawable.emo_1f6ad_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6AE ) ), R.drawable.emo_1f6ae_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6AF ) ), R.drawable.emo_1f6af_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B0 ) ), R.drawable.emo_1f6b0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B1 ) ), R.drawable.emo_1f6b1_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B2 ) ), R.drawable.emo_1f6b2_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B3 ) ), R.drawable.emo_1f6b3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B4 ) ), R.drawable.emo_1f6b4_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B5 ) ), R.drawable.emo_1f6b5_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B6 ) ), R.drawable.emo_1f6b6_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B7 ) ), R.drawable.emo_1f6b7_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B8 ) ), R.drawable.emo_1f6b8_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6B9 ) ), R.drawable.emo_1f6b9_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6BA ) ), R.drawable.emo_1f6ba_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6BB ) ), R.drawable.emo_1f6bb_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6BC ) ), R.drawable.emo_1f6bc_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6BD ) ), R.drawable.emo_1f6bd_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6BE ) ), R.drawable.emo_1f6be_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6BF ) ), R.drawable.emo_1f6bf_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C0 ) ), R.drawable.emo_1f6c0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C1 ) ), R.drawable.emo_1f6c1_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C2 ) ), R.drawable.emo_1f6c2_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C3 ) ), R.drawable.emo_1f6c3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C4 ) ), R.drawable.emo_1f6c4_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C5 ) ), R.drawable.emo_1f6c5_40 ));
        // The sequence steps from 0x1F6C5 to 0x1F6C7 and then to 0x1F6E7 and 0x1F6EA, with no
        // entries in between.
        list.add( new NamedCount( new String( Character.toChars( 0x1F6C7 ) ), R.drawable.emo_1f6c7_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6E7 ) ), R.drawable.emo_1f6e7_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x1F6EA ) ), R.drawable.emo_1f6ea_40 ));
        // The BMP section begins. From here to the end every key is a single char.
        list.add( new NamedCount( new String( Character.toChars( 0x203C ) ), R.drawable.emo_203c_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2049 ) ), R.drawable.emo_2049_40 ));
        // U+20E3 is listed alone as well as inside the keycap keys above. A text containing the
        // "#" keycap therefore contains this key too, and containsSticker reports a match for
        // either.
        list.add( new NamedCount( new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_20e3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2122 ) ), R.drawable.emo_2122_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2139 ) ), R.drawable.emo_2139_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2194 ) ), R.drawable.emo_2194_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2195 ) ), R.drawable.emo_2195_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2196 ) ), R.drawable.emo_2196_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2197 ) ), R.drawable.emo_2197_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2198 ) ), R.drawable.emo_2198_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2199 ) ), R.drawable.emo_2199_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x21A9 ) ), R.drawable.emo_21a9_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x21AA ) ), R.drawable.emo_21aa_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x231A ) ), R.drawable.emo_231a_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x231B ) ), R.drawable.emo_231b_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x23E9 ) ), R.drawable.emo_23e9_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x23EA ) ), R.drawable.emo_23ea_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x23EB ) ), R.drawable.emo_23eb_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x23EC ) ), R.drawable.emo_23ec_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x23F0 ) ), R.drawable.emo_23f0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x23F3 ) ), R.drawable.emo_23f3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x24C2 ) ), R.drawable.emo_24c2_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25AA ) ), R.drawable.emo_25aa_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25AB ) ), R.drawable.emo_25ab_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25B6 ) ), R.drawable.emo_25b6_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25C0 ) ), R.drawable.emo_25c0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25FB ) ), R.drawable.emo_25fb_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25FC ) ), R.drawable.emo_25fc_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25FD ) ), R.drawable.emo_25fd_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x25FE ) ), R.drawable.emo_25fe_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x260E ) ), R.drawable.emo_260e_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2611 ) ), R.drawable.emo_2611_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2615 ) ), R.drawable.emo_2615_40 ));
        // A contiguous run from 0x2648 to 0x2653, twelve entries.
        list.add( new NamedCount( new String( Character.toChars( 0x2648 ) ), R.drawable.emo_2648_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2649 ) ), R.drawable.emo_2649_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x264A ) ), R.drawable.emo_264a_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x264B ) ), R.drawable.emo_264b_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x264C ) ), R.drawable.emo_264c_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x264D ) ), R.drawable.emo_264d_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x264E ) ), R.drawable.emo_264e_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x264F ) ), R.drawable.emo_264f_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2650 ) ), R.drawable.emo_2650_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2651 ) ), R.drawable.emo_2651_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2652 ) ), R.drawable.emo_2652_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2653 ) ), R.drawable.emo_2653_40 ));
        // 0x2660, 0x2663, 0x2665 and 0x2666 are not consecutive. The list only holds code points
        // that have an emo_..._40 drawable named for them.
        list.add( new NamedCount( new String( Character.toChars( 0x2660 ) ), R.drawable.emo_2660_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2663 ) ), R.drawable.emo_2663_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2665 ) ), R.drawable.emo_2665_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2666 ) ), R.drawable.emo_2666_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2668 ) ), R.drawable.emo_2668_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x267B ) ), R.drawable.emo_267b_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x267F ) ), R.drawable.emo_267f_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2693 ) ), R.drawable.emo_2693_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26A0 ) ), R.drawable.emo_26a0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26AA ) ), R.drawable.emo_26aa_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26CE ) ), R.drawable.emo_26ce_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26D4 ) ), R.drawable.emo_26d4_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26EA ) ), R.drawable.emo_26ea_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26F2 ) ), R.drawable.emo_26f2_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26F3 ) ), R.drawable.emo_26f3_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26F5 ) ), R.drawable.emo_26f5_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x26FD ) ), R.drawable.emo_26fd_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2702 ) ), R.drawable.emo_2702_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2705 ) ), R.drawable.emo_2705_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2708 ) ), R.drawable.emo_2708_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2709 ) ), R.drawable.emo_2709_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x270F ) ), R.drawable.emo_270f_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2712 ) ), R.drawable.emo_2712_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2714 ) ), R.drawable.emo_2714_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2716 ) ), R.drawable.emo_2716_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2728 ) ), R.drawable.emo_2728_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2733 ) ), R.drawable.emo_2733_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2734 ) ), R.drawable.emo_2734_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2744 ) ), R.drawable.emo_2744_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2747 ) ), R.drawable.emo_2747_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x274C ) ), R.drawable.emo_274c_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x274E ) ), R.drawable.emo_274e_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2753 ) ), R.drawable.emo_2753_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2754 ) ), R.drawable.emo_2754_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2755 ) ), R.drawable.emo_2755_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2757 ) ), R.drawable.emo_2757_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2764 ) ), R.drawable.emo_2764_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2795 ) ), R.drawable.emo_2795_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2796 ) ), R.drawable.emo_2796_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2797 ) ), R.drawable.emo_2797_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x27A1 ) ), R.drawable.emo_27a1_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x27B0 ) ), R.drawable.emo_27b0_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x27BF ) ), R.drawable.emo_27bf_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2934 ) ), R.drawable.emo_2934_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2935 ) ), R.drawable.emo_2935_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B05 ) ), R.drawable.emo_2b05_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B06 ) ), R.drawable.emo_2b06_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B07 ) ), R.drawable.emo_2b07_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B1B ) ), R.drawable.emo_2b1b_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B1C ) ), R.drawable.emo_2b1c_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B50 ) ), R.drawable.emo_2b50_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x2B55 ) ), R.drawable.emo_2b55_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x3030 ) ), R.drawable.emo_3030_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x303D ) ), R.drawable.emo_303d_40 ));
        list.add( new NamedCount( new String( Character.toChars( 0x3297 ) ), R.drawable.emo_3297_40 ));
        // Last of the 240 entries. emoticons repeats this whole sequence as its final block.
        list.add( new NamedCount( new String( Character.toChars( 0x3299 ) ), R.drawable.emo_3299_40 ));

        return list;
    }


    /** Return a list of <text, image id> tuples */
    public static ArrayList getEmoticons() {
        // A new raw list of 165 plain-ASCII keys per call. Many keys share one drawable, for
        // example ":-)" and ":)" both map to emo_happy1, so the mapping from key to image is
        // many-to-one and cannot be reversed.
        ArrayList ret = new ArrayList();
        // initialize adds this whole list to pendingItems first, so ":-)" is the first key
        // containsSticker tests.
        ret.add(new NamedCount(":-)", R.drawable.emo_happy1));
        ret.add(new NamedCount(":)", R.drawable.emo_happy1));
        ret.add(new NamedCount(":-[", R.drawable.emo_sad1));
        ret.add(new NamedCount(":-C", R.drawable.emo_sad1));
        // Both ":(" and ":-(" are listed, because a substring search for one does not find the
        // other.
        ret.add(new NamedCount(":(", R.drawable.emo_sad1));
        ret.add(new NamedCount(":-(", R.drawable.emo_sad1));
        ret.add(new NamedCount(";-)", R.drawable.emo_wink));
        ret.add(new NamedCount(";)", R.drawable.emo_wink));
        ret.add(new NamedCount(";o)", R.drawable.emo_wink));
        ret.add(new NamedCount(";O)", R.drawable.emo_wink));
        ret.add(new NamedCount(":-D", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":D", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":oD", R.drawable.emo_biggrin1));
        // Lower-case variants are separate keys. String.contains, used by containsSticker, is
        // case-sensitive, so ":d" and ":D" each need their own line.
        ret.add(new NamedCount(":-d", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":d", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":od", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":Od", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":OD", R.drawable.emo_biggrin1));
        ret.add(new NamedCount("XD", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":-/", R.drawable.emo_confused));
        // The Java literal ":-\\" is the three-char text :-\ because "\\" is one backslash.
        ret.add(new NamedCount(":-\\", R.drawable.emo_confused));
        ret.add(new NamedCount("o_O", R.drawable.emo_confused));
        // The escaped quote makes this key the four-char text :"-) and the next two keys :") and
        // :">.
        ret.add(new NamedCount(":\"-)", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":\")", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":\">", R.drawable.emo_embarrassed));
        // This two-char key ":-" is a prefix of many other keys. A substring search on "a:-b"
        // matches it even though no fuller emoticon is present.
        ret.add(new NamedCount(":-", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":$", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":-$", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":-P", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":P", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":oP", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":-p", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":p", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":op", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":OP", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":Op", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":-Q", R.drawable.emo_stickouttongue));
        ret.add(new NamedCount(":-*", R.drawable.emo_kiss));
        ret.add(new NamedCount(":*", R.drawable.emo_kiss));
        ret.add(new NamedCount(":-V", R.drawable.emo_kiss));
        ret.add(new NamedCount(":-v", R.drawable.emo_kiss));
        ret.add(new NamedCount(":-O", R.drawable.emo_shocked));
        ret.add(new NamedCount(":-o", R.drawable.emo_shocked));
        // ":o" is contained in ":oD", ":op", ":oP" and others, so texts with those keys also
        // contain this one.
        ret.add(new NamedCount(":o", R.drawable.emo_shocked));
        ret.add(new NamedCount(":O", R.drawable.emo_shocked));
        ret.add(new NamedCount("=-O", R.drawable.emo_shocked));
        ret.add(new NamedCount(":-!", R.drawable.emo_shocked));
        ret.add(new NamedCount(":-@", R.drawable.emo_angry));
        ret.add(new NamedCount(":@", R.drawable.emo_angry));
        ret.add(new NamedCount("X-(", R.drawable.emo_angry));
        ret.add(new NamedCount("X(", R.drawable.emo_angry));
        ret.add(new NamedCount("x-(", R.drawable.emo_angry));
        ret.add(new NamedCount("x(", R.drawable.emo_angry));
        ret.add(new NamedCount("XO(", R.drawable.emo_angry));
        ret.add(new NamedCount("xo(", R.drawable.emo_angry));
        ret.add(new NamedCount("B)", R.drawable.emo_cool));
        ret.add(new NamedCount("B-)", R.drawable.emo_cool));
        ret.add(new NamedCount("(H)", R.drawable.emo_cool));
        ret.add(new NamedCount("(h)", R.drawable.emo_cool));
        ret.add(new NamedCount("Bo)", R.drawable.emo_cool));
        ret.add(new NamedCount("BO)", R.drawable.emo_cool));
        ret.add(new NamedCount(":-S", R.drawable.emo_worried));
        ret.add(new NamedCount(":S", R.drawable.emo_worried));
        ret.add(new NamedCount(":-s", R.drawable.emo_worried));
        ret.add(new NamedCount(":s", R.drawable.emo_worried));
        ret.add(new NamedCount(":oS", R.drawable.emo_worried));
        ret.add(new NamedCount(">:-)", R.drawable.emo_devilish));
        ret.add(new NamedCount(">:)", R.drawable.emo_devilish));
        ret.add(new NamedCount(">:o)", R.drawable.emo_devilish));
        ret.add(new NamedCount(">:O)", R.drawable.emo_devilish));
        ret.add(new NamedCount(":,-(", R.drawable.emo_crying));
        ret.add(new NamedCount(":,(", R.drawable.emo_crying));
        ret.add(new NamedCount(":,o(", R.drawable.emo_crying));
        ret.add(new NamedCount(":,O(", R.drawable.emo_crying));
        ret.add(new NamedCount(":'-(", R.drawable.emo_crying));
        ret.add(new NamedCount(":'(", R.drawable.emo_crying));
        ret.add(new NamedCount(":'o(", R.drawable.emo_crying));
        ret.add(new NamedCount(":'O(", R.drawable.emo_crying));
        // ":-))" contains ":-)". Both keys appear, and a substring search on ":-))" finds the
        // earlier ":-)" entry first.
        ret.add(new NamedCount(":-))", R.drawable.emo_laughing));
        ret.add(new NamedCount(":))", R.drawable.emo_laughing));
        ret.add(new NamedCount(":o))", R.drawable.emo_laughing));
        ret.add(new NamedCount(":O))", R.drawable.emo_laughing));
        ret.add(new NamedCount(":-|", R.drawable.emo_straightface));
        ret.add(new NamedCount(":|", R.drawable.emo_straightface));
        ret.add(new NamedCount(":O|", R.drawable.emo_straightface));
        ret.add(new NamedCount(":o|", R.drawable.emo_straightface));
        ret.add(new NamedCount("O:-)", R.drawable.emo_angel));
        ret.add(new NamedCount("O:)", R.drawable.emo_angel));
        ret.add(new NamedCount("o:-)", R.drawable.emo_angel));
        ret.add(new NamedCount("o:)", R.drawable.emo_angel));
        // The first char here is the digit zero, not the letter O used in "O:)" above, so the two
        // are distinct keys.
        ret.add(new NamedCount("0:)", R.drawable.emo_angel));
        ret.add(new NamedCount(":-B", R.drawable.emo_nerd));
        ret.add(new NamedCount(":B", R.drawable.emo_nerd));
        ret.add(new NamedCount("|-O", R.drawable.emo_sleepy));
        ret.add(new NamedCount("|O", R.drawable.emo_sleepy));
        ret.add(new NamedCount("|-o", R.drawable.emo_sleepy));
        ret.add(new NamedCount("|o", R.drawable.emo_sleepy));
        ret.add(new NamedCount("8-)", R.drawable.emo_rollingeyes));
        ret.add(new NamedCount("8)", R.drawable.emo_rollingeyes));
        ret.add(new NamedCount("8O)", R.drawable.emo_rollingeyes));
        ret.add(new NamedCount("8o)", R.drawable.emo_rollingeyes));
        ret.add(new NamedCount(":-&", R.drawable.emo_sick));
        ret.add(new NamedCount(":&", R.drawable.emo_sick));
        ret.add(new NamedCount(":o&", R.drawable.emo_sick));
        ret.add(new NamedCount(":O&", R.drawable.emo_sick));
        ret.add(new NamedCount(":-SS", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":SS", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":-ss", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":ss", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":-X", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":-x", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":-#", R.drawable.emo_sealedlips));
        ret.add(new NamedCount(":-?", R.drawable.emo_thinking));
        ret.add(new NamedCount(":?", R.drawable.emo_thinking));
        ret.add(new NamedCount("/:-)", R.drawable.emo_sarcastic));
        ret.add(new NamedCount("/:)", R.drawable.emo_sarcastic));
        ret.add(new NamedCount("/:o)", R.drawable.emo_sarcastic));
        ret.add(new NamedCount("/:O)", R.drawable.emo_sarcastic));
        // "@):-" ends with ":-", so any text containing it also contains the embarrassed ":-" key.
        ret.add(new NamedCount("@):-", R.drawable.emo_rose));
        ret.add(new NamedCount("@-}--", R.drawable.emo_rose));
        ret.add(new NamedCount("~o)", R.drawable.emo_coffee));
        ret.add(new NamedCount(")-|", R.drawable.emo_cocktail));
        ret.add(new NamedCount("*-:-)", R.drawable.emo_lightbulb));
        ret.add(new NamedCount("*-:)", R.drawable.emo_lightbulb));
        ret.add(new NamedCount("(L)", R.drawable.emo_heart));
        ret.add(new NamedCount("<3", R.drawable.emo_heart));
        ret.add(new NamedCount("(B)", R.drawable.emo_beer));
        ret.add(new NamedCount("(b)", R.drawable.emo_beer));
        ret.add(new NamedCount("(u)", R.drawable.emo_heartbroken));
        ret.add(new NamedCount("(U)", R.drawable.emo_heartbroken));
        // "\\Z/" in source is the three-char text \Z/, and the next key "\\m/" is \m/.
        ret.add(new NamedCount("\\Z/", R.drawable.emo_heartbroken));
        ret.add(new NamedCount("\\m/", R.drawable.emo_rockon));
        ret.add(new NamedCount(":ar!", R.drawable.emo_pirate));
        ret.add(new NamedCount("8-}", R.drawable.emo_silly));
        ret.add(new NamedCount("=D>", R.drawable.emo_applause));
        // The literal "<(\")" is the four-char text <(").
        ret.add(new NamedCount("<(\")", R.drawable.emo_penguin));
        ret.add(new NamedCount("(music)", R.drawable.emo_musicnote));
        ret.add(new NamedCount("(*)", R.drawable.emo_star));
        // "(o)" and "(O)" map to the same drawable. Listing both covers case-sensitive matching.
        ret.add(new NamedCount("(o)", R.drawable.emo_clock));
        ret.add(new NamedCount("(O)", R.drawable.emo_clock));
        ret.add(new NamedCount("(pi)", R.drawable.emo_pizza));
        ret.add(new NamedCount("(PI)", R.drawable.emo_pizza));
        ret.add(new NamedCount("(mo)", R.drawable.emo_money));
        ret.add(new NamedCount("(MO)", R.drawable.emo_money));
        ret.add(new NamedCount("(bah)", R.drawable.emo_sheep));
        ret.add(new NamedCount("(BAH)", R.drawable.emo_sheep));
        ret.add(new NamedCount(":8)", R.drawable.emo_pig));
        ret.add(new NamedCount("(#)", R.drawable.emo_sun));
        ret.add(new NamedCount("(st)", R.drawable.emo_raincloud));
        ret.add(new NamedCount("(ST)", R.drawable.emo_raincloud));
        ret.add(new NamedCount("(UM)", R.drawable.emo_umbrella));
        ret.add(new NamedCount("(um)", R.drawable.emo_umbrella));
        ret.add(new NamedCount("(PL)", R.drawable.emo_aeroplane));
        ret.add(new NamedCount("(pl)", R.drawable.emo_aeroplane));
        ret.add(new NamedCount("(^)", R.drawable.emo_cake));
        ret.add(new NamedCount("<:o)", R.drawable.emo_party));
        ret.add(new NamedCount("(~)", R.drawable.emo_film));
        ret.add(new NamedCount("(g)", R.drawable.emo_gift));
        ret.add(new NamedCount("(G)", R.drawable.emo_gift));
        ret.add(new NamedCount("(e)", R.drawable.emo_email));
        ret.add(new NamedCount("(E)", R.drawable.emo_email));
        ret.add(new NamedCount("(t)", R.drawable.emo_phone));
        ret.add(new NamedCount("(T)", R.drawable.emo_phone));
        ret.add(new NamedCount(":-h", R.drawable.emo_wave));
        // Last of the 165 entries. emoticons starts with these same keys in the same order.
        ret.add(new NamedCount(">:D<", R.drawable.emo_bighug));
        // The caller owns the returned list.
        return ret;
    }




	// Builds the full list of text emoticons and emoji, each paired with its drawable.
	public static ArrayList emoticons(){
		// Returns a new typed list returned raw. It starts with the same 165 text keys, in the
		// same order, as getEmoticons. Then come the emoji of buildEmojiList, natureEmojis with
		// 0x1F336 added, foodAndObjectEmojis, placeAndFlagEmojis and createEmojiList, in that
		// order.
		ArrayList<NamedCount> list=new ArrayList<NamedCount>();
		// From here to ">:D<" the keys and drawables repeat getEmoticons line for line, so the two
		// methods must be edited together.
		list.add(new NamedCount(":-)",R.drawable.emo_happy1));
		list.add(new NamedCount(":)",R.drawable.emo_happy1));
		list.add(new NamedCount(":-[",R.drawable.emo_sad1));
		list.add(new NamedCount(":-C",R.drawable.emo_sad1));
		list.add(new NamedCount(":(",R.drawable.emo_sad1));
		list.add(new NamedCount(":-(",R.drawable.emo_sad1));
		list.add(new NamedCount(";-)",R.drawable.emo_wink));
		list.add(new NamedCount(";)",R.drawable.emo_wink));
		list.add(new NamedCount(";o)",R.drawable.emo_wink));
		list.add(new NamedCount(";O)",R.drawable.emo_wink));
		list.add(new NamedCount(":-D",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":D",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":oD",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":-d",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":d",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":od",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":Od",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":OD",R.drawable.emo_biggrin1));
		list.add(new NamedCount("XD",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":-/",R.drawable.emo_confused));
		list.add(new NamedCount(":-\\",R.drawable.emo_confused));
		list.add(new NamedCount("o_O",R.drawable.emo_confused));
		list.add(new NamedCount(":\"-)",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":\")",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":\">",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":-",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":$",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":-$",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":-P",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":P",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":oP",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":-p",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":p",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":op",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":OP",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":Op",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":-Q",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":-*",R.drawable.emo_kiss));
		list.add(new NamedCount(":*",R.drawable.emo_kiss));
		list.add(new NamedCount(":-V",R.drawable.emo_kiss));
		list.add(new NamedCount(":-v",R.drawable.emo_kiss));
		list.add(new NamedCount(":-O",R.drawable.emo_shocked));
		list.add(new NamedCount(":-o",R.drawable.emo_shocked));
		list.add(new NamedCount(":o",R.drawable.emo_shocked));
		list.add(new NamedCount(":O",R.drawable.emo_shocked));
		list.add(new NamedCount("=-O",R.drawable.emo_shocked));
		list.add(new NamedCount(":-!",R.drawable.emo_shocked));
		list.add(new NamedCount(":-@",R.drawable.emo_angry));
		list.add(new NamedCount(":@",R.drawable.emo_angry));
		list.add(new NamedCount("X-(",R.drawable.emo_angry));
		list.add(new NamedCount("X(",R.drawable.emo_angry));
		list.add(new NamedCount("x-(",R.drawable.emo_angry));
		list.add(new NamedCount("x(",R.drawable.emo_angry));
		list.add(new NamedCount("XO(",R.drawable.emo_angry));
		list.add(new NamedCount("xo(",R.drawable.emo_angry));
		list.add(new NamedCount("B)",R.drawable.emo_cool));
		list.add(new NamedCount("B-)",R.drawable.emo_cool));
		list.add(new NamedCount("(H)",R.drawable.emo_cool));
		list.add(new NamedCount("(h)",R.drawable.emo_cool));
		list.add(new NamedCount("Bo)",R.drawable.emo_cool));
		list.add(new NamedCount("BO)",R.drawable.emo_cool));
		list.add(new NamedCount(":-S",R.drawable.emo_worried));
		list.add(new NamedCount(":S",R.drawable.emo_worried));
		list.add(new NamedCount(":-s",R.drawable.emo_worried));
		list.add(new NamedCount(":s",R.drawable.emo_worried));
		list.add(new NamedCount(":oS",R.drawable.emo_worried));
		list.add(new NamedCount(">:-)",R.drawable.emo_devilish));
		list.add(new NamedCount(">:)",R.drawable.emo_devilish));
		list.add(new NamedCount(">:o)",R.drawable.emo_devilish));
		list.add(new NamedCount(">:O)",R.drawable.emo_devilish));
		list.add(new NamedCount(":,-(",R.drawable.emo_crying));
		list.add(new NamedCount(":,(",R.drawable.emo_crying));
		list.add(new NamedCount(":,o(",R.drawable.emo_crying));
		list.add(new NamedCount(":,O(",R.drawable.emo_crying));
		list.add(new NamedCount(":'-(",R.drawable.emo_crying));
		list.add(new NamedCount(":'(",R.drawable.emo_crying));
		list.add(new NamedCount(":'o(",R.drawable.emo_crying));
		list.add(new NamedCount(":'O(",R.drawable.emo_crying));
		list.add(new NamedCount(":-))",R.drawable.emo_laughing));
		list.add(new NamedCount(":))",R.drawable.emo_laughing));
		list.add(new NamedCount(":o))",R.drawable.emo_laughing));
		list.add(new NamedCount(":O))",R.drawable.emo_laughing));
		list.add(new NamedCount(":-|",R.drawable.emo_straightface));
		list.add(new NamedCount(":|",R.drawable.emo_straightface));
		list.add(new NamedCount(":O|",R.drawable.emo_straightface));
		list.add(new NamedCount(":o|",R.drawable.emo_straightface));
		list.add(new NamedCount("O:-)",R.drawable.emo_angel));
		list.add(new NamedCount("O:)",R.drawable.emo_angel));
		list.add(new NamedCount("o:-)",R.drawable.emo_angel));
		list.add(new NamedCount("o:)",R.drawable.emo_angel));
		list.add(new NamedCount("0:)",R.drawable.emo_angel));
		list.add(new NamedCount(":-B",R.drawable.emo_nerd));
		list.add(new NamedCount(":B",R.drawable.emo_nerd));
		list.add(new NamedCount("|-O",R.drawable.emo_sleepy));
		list.add(new NamedCount("|O",R.drawable.emo_sleepy));
		list.add(new NamedCount("|-o",R.drawable.emo_sleepy));
		list.add(new NamedCount("|o",R.drawable.emo_sleepy));
		list.add(new NamedCount("8-)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount("8)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount("8O)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount("8o)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount(":-&",R.drawable.emo_sick));
		list.add(new NamedCount(":&",R.drawable.emo_sick));
		list.add(new NamedCount(":o&",R.drawable.emo_sick));
		list.add(new NamedCount(":O&",R.drawable.emo_sick));
		list.add(new NamedCount(":-SS",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":SS",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-ss",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":ss",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-X",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-x",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-#",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-?",R.drawable.emo_thinking));
		list.add(new NamedCount(":?",R.drawable.emo_thinking));
		list.add(new NamedCount("/:-)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("/:)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("/:o)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("/:O)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("@):-",R.drawable.emo_rose));
		list.add(new NamedCount("@-}--",R.drawable.emo_rose));
		list.add(new NamedCount("~o)",R.drawable.emo_coffee));
		list.add(new NamedCount(")-|",R.drawable.emo_cocktail));
		list.add(new NamedCount("*-:-)",R.drawable.emo_lightbulb));
		list.add(new NamedCount("*-:)",R.drawable.emo_lightbulb));
		list.add(new NamedCount("(L)",R.drawable.emo_heart));
		list.add(new NamedCount("<3",R.drawable.emo_heart));
		list.add(new NamedCount("(B)",R.drawable.emo_beer));
		list.add(new NamedCount("(b)",R.drawable.emo_beer));
		list.add(new NamedCount("(u)",R.drawable.emo_heartbroken));
		list.add(new NamedCount("(U)",R.drawable.emo_heartbroken));
		list.add(new NamedCount("\\Z/",R.drawable.emo_heartbroken));
		list.add(new NamedCount("\\m/",R.drawable.emo_rockon));
		list.add(new NamedCount(":ar!",R.drawable.emo_pirate));
		list.add(new NamedCount("8-}",R.drawable.emo_silly));
		list.add(new NamedCount("=D>",R.drawable.emo_applause));
		// The text part continues after this entry with "(music)" and then the bracketed keys.
		list.add(new NamedCount("<(\")",R.drawable.emo_penguin));
		// This key is the bracketed word "(music)", and it starts with no other key.
		list.add(new NamedCount("(music)",R.drawable.emo_musicnote));
		
		// "(*)" is a three-char key. The parentheses are plain text, not a pattern.
		list.add(new NamedCount("(*)",R.drawable.emo_star));
		list.add(new NamedCount("(o)",R.drawable.emo_clock));
		list.add(new NamedCount("(O)",R.drawable.emo_clock));
		list.add(new NamedCount("(pi)",R.drawable.emo_pizza));
		list.add(new NamedCount("(PI)",R.drawable.emo_pizza));
		list.add(new NamedCount("(mo)",R.drawable.emo_money));
		list.add(new NamedCount("(MO)",R.drawable.emo_money));
		list.add(new NamedCount("(bah)",R.drawable.emo_sheep));
		list.add(new NamedCount("(BAH)",R.drawable.emo_sheep));
		list.add(new NamedCount(":8)",R.drawable.emo_pig));
		list.add(new NamedCount("(#)",R.drawable.emo_sun));
		list.add(new NamedCount("(st)",R.drawable.emo_raincloud));
		list.add(new NamedCount("(ST)",R.drawable.emo_raincloud));
		list.add(new NamedCount("(UM)",R.drawable.emo_umbrella));
		list.add(new NamedCount("(um)",R.drawable.emo_umbrella));
		list.add(new NamedCount("(PL)",R.drawable.emo_aeroplane));
		list.add(new NamedCount("(pl)",R.drawable.emo_aeroplane));
		list.add(new NamedCount("(^)",R.drawable.emo_cake));
		list.add(new NamedCount("<:o)",R.drawable.emo_party));
		list.add(new NamedCount("(~)",R.drawable.emo_film));
		list.add(new NamedCount("(g)",R.drawable.emo_gift));
		list.add(new NamedCount("(G)",R.drawable.emo_gift));
		list.add(new NamedCount("(e)",R.drawable.emo_email));
		list.add(new NamedCount("(E)",R.drawable.emo_email));
		list.add(new NamedCount("(t)",R.drawable.emo_phone));
		list.add(new NamedCount("(T)",R.drawable.emo_phone));
		list.add(new NamedCount(":-h",R.drawable.emo_wave));
		// End of the 165 text keys. Everything after this is an emoji key built from code points.
		list.add(new NamedCount(">:D<",R.drawable.emo_bighug));
		
		// This block repeats buildEmojiList in its order, from 0x263A through the 0x1F6AA entry.
		list.add(new NamedCount(new String(Character.toChars(0x263a)),R.drawable.emo_263a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f600)),R.drawable.emo_1f600_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f601)),R.drawable.emo_1f601_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f602)),R.drawable.emo_1f602_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f603)),R.drawable.emo_1f603_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f604)),R.drawable.emo_1f604_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f605)),R.drawable.emo_1f605_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f606)),R.drawable.emo_1f606_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f607)),R.drawable.emo_1f607_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f608)),R.drawable.emo_1f608_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f609)),R.drawable.emo_1f609_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f60a)),R.drawable.emo_1f60a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f60b)),R.drawable.emo_1f60b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f60c)),R.drawable.emo_1f60c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f60d)),R.drawable.emo_1f60d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f60e)),R.drawable.emo_1f60e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f60f)),R.drawable.emo_1f60f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f610)),R.drawable.emo_1f610_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f611)),R.drawable.emo_1f611_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f612)),R.drawable.emo_1f612_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f613)),R.drawable.emo_1f613_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f614)),R.drawable.emo_1f614_40));
		// Unlike faceEmojis, this copy includes 0x1F615 and 0x1F629.
		list.add(new NamedCount(new String(Character.toChars(0x1f615)),R.drawable.emo_1f615_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f616)),R.drawable.emo_1f616_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f617)),R.drawable.emo_1f617_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f618)),R.drawable.emo_1f618_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f619)),R.drawable.emo_1f619_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f61a)),R.drawable.emo_1f61a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f61b)),R.drawable.emo_1f61b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f61c)),R.drawable.emo_1f61c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f61d)),R.drawable.emo_1f61d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f61e)),R.drawable.emo_1f61e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f61f)),R.drawable.emo_1f61f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f620)),R.drawable.emo_1f620_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f621)),R.drawable.emo_1f621_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f622)),R.drawable.emo_1f622_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f623)),R.drawable.emo_1f623_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f624)),R.drawable.emo_1f624_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f625)),R.drawable.emo_1f625_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f626)),R.drawable.emo_1f626_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f627)),R.drawable.emo_1f627_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f628)),R.drawable.emo_1f628_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f629)),R.drawable.emo_1f629_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f62a)),R.drawable.emo_1f62a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f62b)),R.drawable.emo_1f62b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f62c)),R.drawable.emo_1f62c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f62d)),R.drawable.emo_1f62d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f62e)),R.drawable.emo_1f62e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f62f)),R.drawable.emo_1f62f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f630)),R.drawable.emo_1f630_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f631)),R.drawable.emo_1f631_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f632)),R.drawable.emo_1f632_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f633)),R.drawable.emo_1f633_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f634)),R.drawable.emo_1f634_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f635)),R.drawable.emo_1f635_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f636)),R.drawable.emo_1f636_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f637)),R.drawable.emo_1f637_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f638)),R.drawable.emo_1f638_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f639)),R.drawable.emo_1f639_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f63a)),R.drawable.emo_1f63a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f63b)),R.drawable.emo_1f63b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f63c)),R.drawable.emo_1f63c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f63d)),R.drawable.emo_1f63d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f63e)),R.drawable.emo_1f63e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f63f)),R.drawable.emo_1f63f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f640)),R.drawable.emo_1f640_40));

		// 0x1F641 to 0x1F644 are skipped here as well, matching buildEmojiList.
		list.add(new NamedCount(new String(Character.toChars(0x1f645)),R.drawable.emo_1f645_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f646)),R.drawable.emo_1f646_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f647)),R.drawable.emo_1f647_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f648)),R.drawable.emo_1f648_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f649)),R.drawable.emo_1f649_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f64a)),R.drawable.emo_1f64a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f64b)),R.drawable.emo_1f64b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f64c)),R.drawable.emo_1f64c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f64d)),R.drawable.emo_1f64d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f64e)),R.drawable.emo_1f64e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f64f)),R.drawable.emo_1f64f_40));
        
		list.add(new NamedCount(new String(Character.toChars(0x270a)),R.drawable.emo_270a_40));
		list.add(new NamedCount(new String(Character.toChars(0x270b)),R.drawable.emo_270b_40));
		list.add(new NamedCount(new String(Character.toChars(0x270c)),R.drawable.emo_270c_40));
		list.add(new NamedCount(new String(Character.toChars(0x261d)),R.drawable.emo_261d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f442)),R.drawable.emo_1f442_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f443)),R.drawable.emo_1f443_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f446)),R.drawable.emo_1f446_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f447)),R.drawable.emo_1f447_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f448)),R.drawable.emo_1f448_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f449)),R.drawable.emo_1f449_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f44a)),R.drawable.emo_1f44a_40));
		// 0x1F4AA sits among the 0x1F44x entries here too, as in buildEmojiList.
		list.add(new NamedCount(new String(Character.toChars(0x1f4aa)),R.drawable.emo_1f4aa_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f44b)),R.drawable.emo_1f44b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f44c)),R.drawable.emo_1f44c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f44d)),R.drawable.emo_1f44d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f44e)),R.drawable.emo_1f44e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f44f)),R.drawable.emo_1f44f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f450)),R.drawable.emo_1f450_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f439)),R.drawable.emo_1f439_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f43a)),R.drawable.emo_1f43a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f43b)),R.drawable.emo_1f43b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f43c)),R.drawable.emo_1f43c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f43d)),R.drawable.emo_1f43d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f43e)),R.drawable.emo_1f43e_40));

		
		list.add(new NamedCount(new String(Character.toChars(0x1f440)),R.drawable.emo_1f440_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f444)),R.drawable.emo_1f444_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f445)),R.drawable.emo_1f445_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f451)),R.drawable.emo_1f451_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f452)),R.drawable.emo_1f452_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f453)),R.drawable.emo_1f453_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f454)),R.drawable.emo_1f454_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f455)),R.drawable.emo_1f455_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f456)),R.drawable.emo_1f456_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f457)),R.drawable.emo_1f457_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f458)),R.drawable.emo_1f458_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f459)),R.drawable.emo_1f459_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f45a)),R.drawable.emo_1f45a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f45b)),R.drawable.emo_1f45b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f45c)),R.drawable.emo_1f45c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f45d)),R.drawable.emo_1f45d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f45e)),R.drawable.emo_1f45e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f45f)),R.drawable.emo_1f45f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f460)),R.drawable.emo_1f460_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f461)),R.drawable.emo_1f461_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f462)),R.drawable.emo_1f462_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f463)),R.drawable.emo_1f463_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f464)),R.drawable.emo_1f464_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f465)),R.drawable.emo_1f465_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f466)),R.drawable.emo_1f466_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f467)),R.drawable.emo_1f467_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f468)),R.drawable.emo_1f468_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f469)),R.drawable.emo_1f469_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f46a)),R.drawable.emo_1f46a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f46b)),R.drawable.emo_1f46b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f46c)),R.drawable.emo_1f46c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f46d)),R.drawable.emo_1f46d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f46e)),R.drawable.emo_1f46e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f46f)),R.drawable.emo_1f46f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f470)),R.drawable.emo_1f470_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f471)),R.drawable.emo_1f471_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f472)),R.drawable.emo_1f472_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f473)),R.drawable.emo_1f473_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f474)),R.drawable.emo_1f474_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f475)),R.drawable.emo_1f475_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f476)),R.drawable.emo_1f476_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f477)),R.drawable.emo_1f477_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f478)),R.drawable.emo_1f478_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f479)),R.drawable.emo_1f479_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f47a)),R.drawable.emo_1f47a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f47b)),R.drawable.emo_1f47b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f47c)),R.drawable.emo_1f47c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f47d)),R.drawable.emo_1f47d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f47e)),R.drawable.emo_1f47e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f47f)),R.drawable.emo_1f47f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f480)),R.drawable.emo_1f480_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f481)),R.drawable.emo_1f481_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f482)),R.drawable.emo_1f482_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f483)),R.drawable.emo_1f483_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f484)),R.drawable.emo_1f484_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f485)),R.drawable.emo_1f485_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f486)),R.drawable.emo_1f486_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f487)),R.drawable.emo_1f487_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f488)),R.drawable.emo_1f488_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f489)),R.drawable.emo_1f489_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f48a)),R.drawable.emo_1f48a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f48b)),R.drawable.emo_1f48b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f48c)),R.drawable.emo_1f48c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f48d)),R.drawable.emo_1f48d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f48e)),R.drawable.emo_1f48e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f48f)),R.drawable.emo_1f48f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f490)),R.drawable.emo_1f490_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f491)),R.drawable.emo_1f491_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f492)),R.drawable.emo_1f492_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f493)),R.drawable.emo_1f493_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f494)),R.drawable.emo_1f494_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f495)),R.drawable.emo_1f495_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f496)),R.drawable.emo_1f496_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f497)),R.drawable.emo_1f497_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f498)),R.drawable.emo_1f498_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f499)),R.drawable.emo_1f499_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f49a)),R.drawable.emo_1f49a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f49b)),R.drawable.emo_1f49b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f49c)),R.drawable.emo_1f49c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f49d)),R.drawable.emo_1f49d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f49e)),R.drawable.emo_1f49e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f49f)),R.drawable.emo_1f49f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4a0)),R.drawable.emo_1f4a0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a1)),R.drawable.emo_1f4a1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a2)),R.drawable.emo_1f4a2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a3)),R.drawable.emo_1f4a3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a4)),R.drawable.emo_1f4a4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a5)),R.drawable.emo_1f4a5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a6)),R.drawable.emo_1f4a6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a7)),R.drawable.emo_1f4a7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a8)),R.drawable.emo_1f4a8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4a9)),R.drawable.emo_1f4a9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ab)),R.drawable.emo_1f4ab_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ac)),R.drawable.emo_1f4ac_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ad)),R.drawable.emo_1f4ad_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ae)),R.drawable.emo_1f4ae_40));


		list.add(new NamedCount(new String(Character.toChars(0x1f5fc)),R.drawable.emo_1f5fc_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5fd)),R.drawable.emo_1f5fd_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5fe)),R.drawable.emo_1f5fe_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5ff)),R.drawable.emo_1f5ff_40));

		// Last entry of the buildEmojiList part. createEmojiList's run later in this method also
		// starts with 0x1F6AA, so this key occurs twice.
		list.add(new NamedCount(new String(Character.toChars(0x1f6aa)),R.drawable.emo_1f6aa_40));

		// The natureEmojis part starts here with the 57-entry run from 0x1F400 to 0x1F438.
		list.add(new NamedCount(new String(Character.toChars(0x1f400)),R.drawable.emo_1f400_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f401)),R.drawable.emo_1f401_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f402)),R.drawable.emo_1f402_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f403)),R.drawable.emo_1f403_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f404)),R.drawable.emo_1f404_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f405)),R.drawable.emo_1f405_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f406)),R.drawable.emo_1f406_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f407)),R.drawable.emo_1f407_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f408)),R.drawable.emo_1f408_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f409)),R.drawable.emo_1f409_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f40a)),R.drawable.emo_1f40a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f40b)),R.drawable.emo_1f40b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f40c)),R.drawable.emo_1f40c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f40d)),R.drawable.emo_1f40d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f40e)),R.drawable.emo_1f40e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f40f)),R.drawable.emo_1f40f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f410)),R.drawable.emo_1f410_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f411)),R.drawable.emo_1f411_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f412)),R.drawable.emo_1f412_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f413)),R.drawable.emo_1f413_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f414)),R.drawable.emo_1f414_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f415)),R.drawable.emo_1f415_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f416)),R.drawable.emo_1f416_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f417)),R.drawable.emo_1f417_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f418)),R.drawable.emo_1f418_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f419)),R.drawable.emo_1f419_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f41a)),R.drawable.emo_1f41a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f41b)),R.drawable.emo_1f41b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f41c)),R.drawable.emo_1f41c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f41d)),R.drawable.emo_1f41d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f41e)),R.drawable.emo_1f41e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f41f)),R.drawable.emo_1f41f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f420)),R.drawable.emo_1f420_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f421)),R.drawable.emo_1f421_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f422)),R.drawable.emo_1f422_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f423)),R.drawable.emo_1f423_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f424)),R.drawable.emo_1f424_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f425)),R.drawable.emo_1f425_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f426)),R.drawable.emo_1f426_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f427)),R.drawable.emo_1f427_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f428)),R.drawable.emo_1f428_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f429)),R.drawable.emo_1f429_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f42a)),R.drawable.emo_1f42a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f42b)),R.drawable.emo_1f42b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f42c)),R.drawable.emo_1f42c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f42d)),R.drawable.emo_1f42d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f42e)),R.drawable.emo_1f42e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f42f)),R.drawable.emo_1f42f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f430)),R.drawable.emo_1f430_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f431)),R.drawable.emo_1f431_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f432)),R.drawable.emo_1f432_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f433)),R.drawable.emo_1f433_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f434)),R.drawable.emo_1f434_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f435)),R.drawable.emo_1f435_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f436)),R.drawable.emo_1f436_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f437)),R.drawable.emo_1f437_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f438)),R.drawable.emo_1f438_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f330)),R.drawable.emo_1f330_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f331)),R.drawable.emo_1f331_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f332)),R.drawable.emo_1f332_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f333)),R.drawable.emo_1f333_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f334)),R.drawable.emo_1f334_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f335)),R.drawable.emo_1f335_40));
		// 0x1F336 is present here but not in natureEmojis, so this block has 21 plant entries
		// where natureEmojis has 20.
		list.add(new NamedCount(new String(Character.toChars(0x1f336)),R.drawable.emo_1f336_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f337)),R.drawable.emo_1f337_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f338)),R.drawable.emo_1f338_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f339)),R.drawable.emo_1f339_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f33a)),R.drawable.emo_1f33a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f33b)),R.drawable.emo_1f33b_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f33c)),R.drawable.emo_1f33c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f33d)),R.drawable.emo_1f33d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f33e)),R.drawable.emo_1f33e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f33f)),R.drawable.emo_1f33f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f340)),R.drawable.emo_1f340_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f341)),R.drawable.emo_1f341_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f342)),R.drawable.emo_1f342_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f343)),R.drawable.emo_1f343_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f344)),R.drawable.emo_1f344_40));

		// BMP code points again, one char each, in the same order as natureEmojis.
		list.add(new NamedCount(new String(Character.toChars(0x26fa)),R.drawable.emo_26fa_40));

		list.add(new NamedCount(new String(Character.toChars(0x26a1)),R.drawable.emo_26a1_40));
		list.add(new NamedCount(new String(Character.toChars(0x2614)),R.drawable.emo_2614_40));
		list.add(new NamedCount(new String(Character.toChars(0x2600)),R.drawable.emo_2600_40));
		list.add(new NamedCount(new String(Character.toChars(0x2601)),R.drawable.emo_2601_40));
		list.add(new NamedCount(new String(Character.toChars(0x26c5)),R.drawable.emo_26c5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f30a)),R.drawable.emo_1f30a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f30b)),R.drawable.emo_1f30b_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f301)),R.drawable.emo_1f301_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f302)),R.drawable.emo_1f302_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f303)),R.drawable.emo_1f303_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f304)),R.drawable.emo_1f304_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f305)),R.drawable.emo_1f305_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f306)),R.drawable.emo_1f306_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f307)),R.drawable.emo_1f307_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f308)),R.drawable.emo_1f308_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f309)),R.drawable.emo_1f309_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5fb)),R.drawable.emo_1f5fb_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f30c)),R.drawable.emo_1f30c_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f30d)),R.drawable.emo_1f30d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f30e)),R.drawable.emo_1f30e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f30f)),R.drawable.emo_1f30f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f310)),R.drawable.emo_1f310_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f311)),R.drawable.emo_1f311_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f312)),R.drawable.emo_1f312_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f313)),R.drawable.emo_1f313_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f314)),R.drawable.emo_1f314_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f315)),R.drawable.emo_1f315_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f316)),R.drawable.emo_1f316_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f317)),R.drawable.emo_1f317_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f318)),R.drawable.emo_1f318_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f319)),R.drawable.emo_1f319_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f31a)),R.drawable.emo_1f31a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f31b)),R.drawable.emo_1f31b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f31c)),R.drawable.emo_1f31c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f31d)),R.drawable.emo_1f31d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f31e)),R.drawable.emo_1f31e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f31f)),R.drawable.emo_1f31f_40));

		// Last entry of the nature part. The food and object part follows.
		list.add(new NamedCount(new String(Character.toChars(0x1f320)),R.drawable.emo_1f320_40));
		
		// The foodAndObjectEmojis part begins, in the same order.
		list.add(new NamedCount(new String(Character.toChars(0x1f345)),R.drawable.emo_1f345_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f346)),R.drawable.emo_1f346_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f347)),R.drawable.emo_1f347_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f348)),R.drawable.emo_1f348_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f349)),R.drawable.emo_1f349_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f34a)),R.drawable.emo_1f34a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f34b)),R.drawable.emo_1f34b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f34c)),R.drawable.emo_1f34c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f34d)),R.drawable.emo_1f34d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f34e)),R.drawable.emo_1f34e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f34f)),R.drawable.emo_1f34f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f350)),R.drawable.emo_1f350_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f351)),R.drawable.emo_1f351_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f352)),R.drawable.emo_1f352_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f353)),R.drawable.emo_1f353_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f354)),R.drawable.emo_1f354_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f355)),R.drawable.emo_1f355_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f356)),R.drawable.emo_1f356_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f357)),R.drawable.emo_1f357_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f358)),R.drawable.emo_1f358_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f359)),R.drawable.emo_1f359_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f35a)),R.drawable.emo_1f35a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f35b)),R.drawable.emo_1f35b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f35c)),R.drawable.emo_1f35c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f35d)),R.drawable.emo_1f35d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f35e)),R.drawable.emo_1f35e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f35f)),R.drawable.emo_1f35f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f360)),R.drawable.emo_1f360_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f361)),R.drawable.emo_1f361_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f362)),R.drawable.emo_1f362_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f363)),R.drawable.emo_1f363_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f364)),R.drawable.emo_1f364_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f365)),R.drawable.emo_1f365_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f366)),R.drawable.emo_1f366_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f367)),R.drawable.emo_1f367_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f368)),R.drawable.emo_1f368_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f369)),R.drawable.emo_1f369_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f36a)),R.drawable.emo_1f36a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f36b)),R.drawable.emo_1f36b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f36c)),R.drawable.emo_1f36c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f36d)),R.drawable.emo_1f36d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f36e)),R.drawable.emo_1f36e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f36f)),R.drawable.emo_1f36f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f370)),R.drawable.emo_1f370_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f371)),R.drawable.emo_1f371_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f372)),R.drawable.emo_1f372_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f373)),R.drawable.emo_1f373_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f374)),R.drawable.emo_1f374_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f375)),R.drawable.emo_1f375_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f376)),R.drawable.emo_1f376_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f377)),R.drawable.emo_1f377_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f378)),R.drawable.emo_1f378_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f379)),R.drawable.emo_1f379_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f37a)),R.drawable.emo_1f37a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f37b)),R.drawable.emo_1f37b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f37c)),R.drawable.emo_1f37c_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f4af)),R.drawable.emo_1f4af_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4b0)),R.drawable.emo_1f4b0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b1)),R.drawable.emo_1f4b1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b2)),R.drawable.emo_1f4b2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b3)),R.drawable.emo_1f4b3_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4b4)),R.drawable.emo_1f4b4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b5)),R.drawable.emo_1f4b5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b6)),R.drawable.emo_1f4b6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b7)),R.drawable.emo_1f4b7_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f4b8)),R.drawable.emo_1f4b8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4b9)),R.drawable.emo_1f4b9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ba)),R.drawable.emo_1f4ba_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4bb)),R.drawable.emo_1f4bb_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4bc)),R.drawable.emo_1f4bc_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4bd)),R.drawable.emo_1f4bd_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4be)),R.drawable.emo_1f4be_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4bf)),R.drawable.emo_1f4bf_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4c0)),R.drawable.emo_1f4c0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c1)),R.drawable.emo_1f4c1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c2)),R.drawable.emo_1f4c2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c3)),R.drawable.emo_1f4c3_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4c4)),R.drawable.emo_1f4c4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c5)),R.drawable.emo_1f4c5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c6)),R.drawable.emo_1f4c6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c7)),R.drawable.emo_1f4c7_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4c8)),R.drawable.emo_1f4c8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4c9)),R.drawable.emo_1f4c9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ca)),R.drawable.emo_1f4ca_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4cb)),R.drawable.emo_1f4cb_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4cc)),R.drawable.emo_1f4cc_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4cd)),R.drawable.emo_1f4cd_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ce)),R.drawable.emo_1f4ce_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4cf)),R.drawable.emo_1f4cf_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4d0)),R.drawable.emo_1f4d0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d1)),R.drawable.emo_1f4d1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d2)),R.drawable.emo_1f4d2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d3)),R.drawable.emo_1f4d3_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4d4)),R.drawable.emo_1f4d4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d5)),R.drawable.emo_1f4d5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d6)),R.drawable.emo_1f4d6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d7)),R.drawable.emo_1f4d7_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4d8)),R.drawable.emo_1f4d8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4d9)),R.drawable.emo_1f4d9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4da)),R.drawable.emo_1f4da_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4db)),R.drawable.emo_1f4db_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4dc)),R.drawable.emo_1f4dc_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4dd)),R.drawable.emo_1f4dd_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4de)),R.drawable.emo_1f4de_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4df)),R.drawable.emo_1f4df_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f4e0)),R.drawable.emo_1f4e0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e1)),R.drawable.emo_1f4e1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e2)),R.drawable.emo_1f4e2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e3)),R.drawable.emo_1f4e3_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4e4)),R.drawable.emo_1f4e4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e5)),R.drawable.emo_1f4e5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e6)),R.drawable.emo_1f4e6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e7)),R.drawable.emo_1f4e7_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4e8)),R.drawable.emo_1f4e8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4e9)),R.drawable.emo_1f4e9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ea)),R.drawable.emo_1f4ea_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4eb)),R.drawable.emo_1f4eb_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4ec)),R.drawable.emo_1f4ec_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ed)),R.drawable.emo_1f4ed_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ee)),R.drawable.emo_1f4ee_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4ef)),R.drawable.emo_1f4ef_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f4f0)),R.drawable.emo_1f4f0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f1)),R.drawable.emo_1f4f1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f2)),R.drawable.emo_1f4f2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f3)),R.drawable.emo_1f4f3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f4)),R.drawable.emo_1f4f4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f5)),R.drawable.emo_1f4f5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f6)),R.drawable.emo_1f4f6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4f7)),R.drawable.emo_1f4f7_40));
		// As in foodAndObjectEmojis, the run steps from 0x1F4F7 to 0x1F4F9.
		list.add(new NamedCount(new String(Character.toChars(0x1f4f9)),R.drawable.emo_1f4f9_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f4fa)),R.drawable.emo_1f4fa_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4fb)),R.drawable.emo_1f4fb_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4fc)),R.drawable.emo_1f4fc_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f500)),R.drawable.emo_1f500_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f501)),R.drawable.emo_1f501_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f502)),R.drawable.emo_1f502_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f503)),R.drawable.emo_1f503_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f504)),R.drawable.emo_1f504_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f505)),R.drawable.emo_1f505_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f506)),R.drawable.emo_1f506_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f507)),R.drawable.emo_1f507_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f508)),R.drawable.emo_1f508_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f509)),R.drawable.emo_1f509_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f50a)),R.drawable.emo_1f50a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f50b)),R.drawable.emo_1f50b_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f50c)),R.drawable.emo_1f50c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f50d)),R.drawable.emo_1f50d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f50e)),R.drawable.emo_1f50e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f50f)),R.drawable.emo_1f50f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f510)),R.drawable.emo_1f510_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f511)),R.drawable.emo_1f511_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f512)),R.drawable.emo_1f512_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f513)),R.drawable.emo_1f513_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f514)),R.drawable.emo_1f514_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f515)),R.drawable.emo_1f515_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f516)),R.drawable.emo_1f516_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f517)),R.drawable.emo_1f517_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f518)),R.drawable.emo_1f518_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f519)),R.drawable.emo_1f519_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f51a)),R.drawable.emo_1f51a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f51b)),R.drawable.emo_1f51b_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f51c)),R.drawable.emo_1f51c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f51d)),R.drawable.emo_1f51d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f51e)),R.drawable.emo_1f51e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f51f)),R.drawable.emo_1f51f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f520)),R.drawable.emo_1f520_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f521)),R.drawable.emo_1f521_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f522)),R.drawable.emo_1f522_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f523)),R.drawable.emo_1f523_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f524)),R.drawable.emo_1f524_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f525)),R.drawable.emo_1f525_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f526)),R.drawable.emo_1f526_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f527)),R.drawable.emo_1f527_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f528)),R.drawable.emo_1f528_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f529)),R.drawable.emo_1f529_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f52a)),R.drawable.emo_1f52a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f52b)),R.drawable.emo_1f52b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f52c)),R.drawable.emo_1f52c_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f52d)),R.drawable.emo_1f52d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f52e)),R.drawable.emo_1f52e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f52f)),R.drawable.emo_1f52f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f530)),R.drawable.emo_1f530_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f531)),R.drawable.emo_1f531_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3a3)),R.drawable.emo_1f3a3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3a4)),R.drawable.emo_1f3a4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3a5)),R.drawable.emo_1f3a5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3a6)),R.drawable.emo_1f3a6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3a7)),R.drawable.emo_1f3a7_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3a8)),R.drawable.emo_1f3a8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3a9)),R.drawable.emo_1f3a9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3aa)),R.drawable.emo_1f3aa_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ab)),R.drawable.emo_1f3ab_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ac)),R.drawable.emo_1f3ac_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ad)),R.drawable.emo_1f3ad_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ae)),R.drawable.emo_1f3ae_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3af)),R.drawable.emo_1f3af_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3b0)),R.drawable.emo_1f3b0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b1)),R.drawable.emo_1f3b1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b2)),R.drawable.emo_1f3b2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b3)),R.drawable.emo_1f3b3_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3b4)),R.drawable.emo_1f3b4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b5)),R.drawable.emo_1f3b5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b6)),R.drawable.emo_1f3b6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b7)),R.drawable.emo_1f3b7_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3b8)),R.drawable.emo_1f3b8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3b9)),R.drawable.emo_1f3b9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ba)),R.drawable.emo_1f3ba_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3bb)),R.drawable.emo_1f3bb_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3bc)),R.drawable.emo_1f3bc_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3bd)),R.drawable.emo_1f3bd_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3be)),R.drawable.emo_1f3be_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3bf)),R.drawable.emo_1f3bf_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3c0)),R.drawable.emo_1f3c0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3c1)),R.drawable.emo_1f3c1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3c2)),R.drawable.emo_1f3c2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3c3)),R.drawable.emo_1f3c3_40));


		list.add(new NamedCount(new String(Character.toChars(0x1f3c4)),R.drawable.emo_1f3c4_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f3c6)),R.drawable.emo_1f3c6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3c7)),R.drawable.emo_1f3c7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3c8)),R.drawable.emo_1f3c8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3c9)),R.drawable.emo_1f3c9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ca)),R.drawable.emo_1f3ca_40));
		
		// Four BMP keys in the middle of the surrogate-pair entries, matching foodAndObjectEmojis.
		list.add(new NamedCount(new String(Character.toChars(0x26ab)),R.drawable.emo_26ab_40));
		list.add(new NamedCount(new String(Character.toChars(0x26bd)),R.drawable.emo_26bd_40));
		list.add(new NamedCount(new String(Character.toChars(0x26be)),R.drawable.emo_26be_40));
		list.add(new NamedCount(new String(Character.toChars(0x26c4)),R.drawable.emo_26c4_40));


		list.add(new NamedCount(new String(Character.toChars(0x1f380)),R.drawable.emo_1f380_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f381)),R.drawable.emo_1f381_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f382)),R.drawable.emo_1f382_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f383)),R.drawable.emo_1f383_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f384)),R.drawable.emo_1f384_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f385)),R.drawable.emo_1f385_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f386)),R.drawable.emo_1f386_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f387)),R.drawable.emo_1f387_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f388)),R.drawable.emo_1f388_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f389)),R.drawable.emo_1f389_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f38a)),R.drawable.emo_1f38a_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f38b)),R.drawable.emo_1f38b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f38c)),R.drawable.emo_1f38c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f38d)),R.drawable.emo_1f38d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f38e)),R.drawable.emo_1f38e_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f38f)),R.drawable.emo_1f38f_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f390)),R.drawable.emo_1f390_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f391)),R.drawable.emo_1f391_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f392)),R.drawable.emo_1f392_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f393)),R.drawable.emo_1f393_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f3a0)),R.drawable.emo_1f3a0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3a1)),R.drawable.emo_1f3a1_40));
		// Last entry of the food and object part, 0x1F3A2.
		list.add(new NamedCount(new String(Character.toChars(0x1f3a2)),R.drawable.emo_1f3a2_40));
		
		// The placeAndFlagEmojis part starts with 0x1F3E0 to 0x1F3F0 and continues with 0x1F680 to
		// 0x1F6A9.
		list.add(new NamedCount(new String(Character.toChars(0x1f3e0)),R.drawable.emo_1f3e0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e1)),R.drawable.emo_1f3e1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e2)),R.drawable.emo_1f3e2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e3)),R.drawable.emo_1f3e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e4)),R.drawable.emo_1f3e4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e5)),R.drawable.emo_1f3e5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e6)),R.drawable.emo_1f3e6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e7)),R.drawable.emo_1f3e7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e8)),R.drawable.emo_1f3e8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3e9)),R.drawable.emo_1f3e9_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ea)),R.drawable.emo_1f3ea_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3eb)),R.drawable.emo_1f3eb_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ec)),R.drawable.emo_1f3ec_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ed)),R.drawable.emo_1f3ed_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ee)),R.drawable.emo_1f3ee_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3ef)),R.drawable.emo_1f3ef_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f3f0)),R.drawable.emo_1f3f0_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f680)),R.drawable.emo_1f680_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f681)),R.drawable.emo_1f681_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f682)),R.drawable.emo_1f682_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f683)),R.drawable.emo_1f683_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f684)),R.drawable.emo_1f684_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f685)),R.drawable.emo_1f685_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f686)),R.drawable.emo_1f686_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f687)),R.drawable.emo_1f687_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f688)),R.drawable.emo_1f688_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f689)),R.drawable.emo_1f689_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f68a)),R.drawable.emo_1f68a_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f68b)),R.drawable.emo_1f68b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f68c)),R.drawable.emo_1f68c_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f68d)),R.drawable.emo_1f68d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f68e)),R.drawable.emo_1f68e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f68f)),R.drawable.emo_1f68f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f690)),R.drawable.emo_1f690_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f691)),R.drawable.emo_1f691_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f692)),R.drawable.emo_1f692_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f693)),R.drawable.emo_1f693_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f694)),R.drawable.emo_1f694_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f695)),R.drawable.emo_1f695_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f696)),R.drawable.emo_1f696_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f697)),R.drawable.emo_1f697_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f698)),R.drawable.emo_1f698_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f699)),R.drawable.emo_1f699_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f69a)),R.drawable.emo_1f69a_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f69b)),R.drawable.emo_1f69b_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f69c)),R.drawable.emo_1f69c_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f69d)),R.drawable.emo_1f69d_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f69e)),R.drawable.emo_1f69e_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f69f)),R.drawable.emo_1f69f_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f6a0)),R.drawable.emo_1f6a0_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a1)),R.drawable.emo_1f6a1_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a2)),R.drawable.emo_1f6a2_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a3)),R.drawable.emo_1f6a3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a4)),R.drawable.emo_1f6a4_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a5)),R.drawable.emo_1f6a5_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a6)),R.drawable.emo_1f6a6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a7)),R.drawable.emo_1f6a7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a8)),R.drawable.emo_1f6a8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f6a9)),R.drawable.emo_1f6a9_40));

		// The 13 flag keys, four chars each, in the same pair order as placeAndFlagEmojis.
		list.add(new NamedCount(new String(Character.toChars(0x1f1e8))+ new String(Character.toChars(0x1f1e6)),R.drawable.emo_1f1e8_1f1e6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1e8))+ new String(Character.toChars(0x1f1f3)),R.drawable.emo_1f1e8_1f1f3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1e9))+ new String(Character.toChars(0x1f1ea)),R.drawable.emo_1f1e9_1f1ea_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ea))+ new String(Character.toChars(0x1f1f8)),R.drawable.emo_1f1ea_1f1f8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1eb))+ new String(Character.toChars(0x1f1ee)),R.drawable.emo_1f1eb_1f1ee_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1eb))+ new String(Character.toChars(0x1f1f7)),R.drawable.emo_1f1eb_1f1f7_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f1ec))+ new String(Character.toChars(0x1f1e7)),R.drawable.emo_1f1ec_1f1e7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ee))+ new String(Character.toChars(0x1f1ea)),R.drawable.emo_1f1ee_1f1ea_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ee))+ new String(Character.toChars(0x1f1f9)),R.drawable.emo_1f1ee_1f1f9_40));

		list.add(new NamedCount(new String(Character.toChars(0x1f1f7))+ new String(Character.toChars(0x1f1fa)),R.drawable.emo_1f1f7_1f1fa_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1fa))+ new String(Character.toChars(0x1f1f8)),R.drawable.emo_1f1fa_1f1f8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1f0))+ new String(Character.toChars(0x1f1f7)),R.drawable.emo_1f1f0_1f1f7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ef))+ new String(Character.toChars(0x1f1f5)),R.drawable.emo_1f1ef_1f1f5_40));



		// The createEmojiList part starts with the eleven keycap keys, two chars each.
		list.add(new NamedCount(new String(Character.toChars(0x0023))+new String(Character.toChars(0x20e3)),R.drawable.emo_0023_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0030))+new String(Character.toChars(0x20e3)),R.drawable.emo_0030_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0031))+new String(Character.toChars(0x20e3)),R.drawable.emo_0031_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0032))+new String(Character.toChars(0x20e3)),R.drawable.emo_0032_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0033))+new String(Character.toChars(0x20e3)),R.drawable.emo_0033_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0034))+new String(Character.toChars(0x20e3)),R.drawable.emo_0034_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0035))+new String(Character.toChars(0x20e3)),R.drawable.emo_0035_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0036))+new String(Character.toChars(0x20e3)),R.drawable.emo_0036_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0037))+new String(Character.toChars(0x20e3)),R.drawable.emo_0037_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0038))+new String(Character.toChars(0x20e3)),R.drawable.emo_0038_20e3_40));
		list.add(new NamedCount(new String(Character.toChars(0x0039))+new String(Character.toChars(0x20e3)),R.drawable.emo_0039_20e3_40));
		

       
        // The single-code-point part of createEmojiList follows, in the same order.
        list.add(new NamedCount(new String(Character.toChars(0x00a9)),R.drawable.emo_00a9_40));
        list.add(new NamedCount(new String(Character.toChars(0x00ae)),R.drawable.emo_00ae_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f004)),R.drawable.emo_1f004_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f0cf)),R.drawable.emo_1f0cf_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f170)),R.drawable.emo_1f170_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f171)),R.drawable.emo_1f171_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f17e)),R.drawable.emo_1f17e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f17f)),R.drawable.emo_1f17f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f18e)),R.drawable.emo_1f18e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f191)),R.drawable.emo_1f191_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f192)),R.drawable.emo_1f192_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f193)),R.drawable.emo_1f193_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f194)),R.drawable.emo_1f194_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f195)),R.drawable.emo_1f195_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f196)),R.drawable.emo_1f196_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f197)),R.drawable.emo_1f197_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f198)),R.drawable.emo_1f198_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f199)),R.drawable.emo_1f199_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f19a)),R.drawable.emo_1f19a_40));
        
        // The 26 single regional indicators. Each flag key added above contains two of them.
        list.add(new NamedCount(new String(Character.toChars(0x1f1e6)),R.drawable.emo_1f1e6_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1e7)),R.drawable.emo_1f1e7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1e8)),R.drawable.emo_1f1e8_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1e9)),R.drawable.emo_1f1e9_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1ea)),R.drawable.emo_1f1ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1eb)),R.drawable.emo_1f1eb_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1ec)),R.drawable.emo_1f1ec_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1ed)),R.drawable.emo_1f1ed_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1ee)),R.drawable.emo_1f1ee_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1ef)),R.drawable.emo_1f1ef_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f0)),R.drawable.emo_1f1f0_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f1)),R.drawable.emo_1f1f1_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f2)),R.drawable.emo_1f1f2_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f3)),R.drawable.emo_1f1f3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f4)),R.drawable.emo_1f1f4_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f5)),R.drawable.emo_1f1f5_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f6)),R.drawable.emo_1f1f6_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f7)),R.drawable.emo_1f1f7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f8)),R.drawable.emo_1f1f8_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1f9)),R.drawable.emo_1f1f9_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1fa)),R.drawable.emo_1f1fa_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1fb)),R.drawable.emo_1f1fb_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1fc)),R.drawable.emo_1f1fc_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1fd)),R.drawable.emo_1f1fd_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1fe)),R.drawable.emo_1f1fe_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f1ff)),R.drawable.emo_1f1ff_40));
        
        list.add(new NamedCount(new String(Character.toChars(0x1f201)),R.drawable.emo_1f201_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f202)),R.drawable.emo_1f202_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f21a)),R.drawable.emo_1f21a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f22f)),R.drawable.emo_1f22f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f232)),R.drawable.emo_1f232_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f233)),R.drawable.emo_1f233_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f234)),R.drawable.emo_1f234_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f235)),R.drawable.emo_1f235_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f236)),R.drawable.emo_1f236_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f237)),R.drawable.emo_1f237_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f238)),R.drawable.emo_1f238_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f239)),R.drawable.emo_1f239_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f23a)),R.drawable.emo_1f23a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f250)),R.drawable.emo_1f250_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f251)),R.drawable.emo_1f251_40));

        list.add(new NamedCount(new String(Character.toChars(0x1f300)),R.drawable.emo_1f300_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f532)),R.drawable.emo_1f532_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f533)),R.drawable.emo_1f533_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f534)),R.drawable.emo_1f534_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f535)),R.drawable.emo_1f535_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f536)),R.drawable.emo_1f536_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f537)),R.drawable.emo_1f537_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f538)),R.drawable.emo_1f538_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f539)),R.drawable.emo_1f539_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f53a)),R.drawable.emo_1f53a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f53b)),R.drawable.emo_1f53b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f53c)),R.drawable.emo_1f53c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f53d)),R.drawable.emo_1f53d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f550)),R.drawable.emo_1f550_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f551)),R.drawable.emo_1f551_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f552)),R.drawable.emo_1f552_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f553)),R.drawable.emo_1f553_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f554)),R.drawable.emo_1f554_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f555)),R.drawable.emo_1f555_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f556)),R.drawable.emo_1f556_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f557)),R.drawable.emo_1f557_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f558)),R.drawable.emo_1f558_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f559)),R.drawable.emo_1f559_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f55a)),R.drawable.emo_1f55a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f55b)),R.drawable.emo_1f55b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f55c)),R.drawable.emo_1f55c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f55d)),R.drawable.emo_1f55d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f55e)),R.drawable.emo_1f55e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f55f)),R.drawable.emo_1f55f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f560)),R.drawable.emo_1f560_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f561)),R.drawable.emo_1f561_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f562)),R.drawable.emo_1f562_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f563)),R.drawable.emo_1f563_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f564)),R.drawable.emo_1f564_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f565)),R.drawable.emo_1f565_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f566)),R.drawable.emo_1f566_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f567)),R.drawable.emo_1f567_40));
        // Second 0x1F6AA entry in this list. containsSticker returns on the first match, so the
        // duplicate does not change its answer.
        list.add(new NamedCount(new String(Character.toChars(0x1f6aa)),R.drawable.emo_1f6aa_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6ab)),R.drawable.emo_1f6ab_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6ac)),R.drawable.emo_1f6ac_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6ad)),R.drawable.emo_1f6ad_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6ae)),R.drawable.emo_1f6ae_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6af)),R.drawable.emo_1f6af_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b0)),R.drawable.emo_1f6b0_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b1)),R.drawable.emo_1f6b1_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b2)),R.drawable.emo_1f6b2_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b3)),R.drawable.emo_1f6b3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b4)),R.drawable.emo_1f6b4_40));
       
        list.add(new NamedCount(new String(Character.toChars(0x1f6b5)),R.drawable.emo_1f6b5_40));
 
        list.add(new NamedCount(new String(Character.toChars(0x1f6b6)),R.drawable.emo_1f6b6_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b7)),R.drawable.emo_1f6b7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b8)),R.drawable.emo_1f6b8_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6b9)),R.drawable.emo_1f6b9_40));
        
        list.add(new NamedCount(new String(Character.toChars(0x1f6ba)),R.drawable.emo_1f6ba_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6bb)),R.drawable.emo_1f6bb_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6bc)),R.drawable.emo_1f6bc_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6bd)),R.drawable.emo_1f6bd_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6be)),R.drawable.emo_1f6be_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6bf)),R.drawable.emo_1f6bf_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c0)),R.drawable.emo_1f6c0_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c1)),R.drawable.emo_1f6c1_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c2)),R.drawable.emo_1f6c2_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c3)),R.drawable.emo_1f6c3_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c4)),R.drawable.emo_1f6c4_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c5)),R.drawable.emo_1f6c5_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6c7)),R.drawable.emo_1f6c7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6e7)),R.drawable.emo_1f6e7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6ea)),R.drawable.emo_1f6ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x203c)),R.drawable.emo_203c_40));
        list.add(new NamedCount(new String(Character.toChars(0x2049)),R.drawable.emo_2049_40));
        // Lone U+20E3, which also forms the second char of each keycap key.
        list.add(new NamedCount(new String(Character.toChars(0x20e3)),R.drawable.emo_20e3_40));
        list.add(new NamedCount(new String(Character.toChars(0x2122)),R.drawable.emo_2122_40));
        list.add(new NamedCount(new String(Character.toChars(0x2139)),R.drawable.emo_2139_40));
        list.add(new NamedCount(new String(Character.toChars(0x2194)),R.drawable.emo_2194_40));
        list.add(new NamedCount(new String(Character.toChars(0x2195)),R.drawable.emo_2195_40));
        list.add(new NamedCount(new String(Character.toChars(0x2196)),R.drawable.emo_2196_40));
        list.add(new NamedCount(new String(Character.toChars(0x2197)),R.drawable.emo_2197_40));
        list.add(new NamedCount(new String(Character.toChars(0x2198)),R.drawable.emo_2198_40));
        list.add(new NamedCount(new String(Character.toChars(0x2199)),R.drawable.emo_2199_40));
        list.add(new NamedCount(new String(Character.toChars(0x21a9)),R.drawable.emo_21a9_40));
        list.add(new NamedCount(new String(Character.toChars(0x21aa)),R.drawable.emo_21aa_40));
        list.add(new NamedCount(new String(Character.toChars(0x231a)),R.drawable.emo_231a_40));
        list.add(new NamedCount(new String(Character.toChars(0x231b)),R.drawable.emo_231b_40));
        list.add(new NamedCount(new String(Character.toChars(0x23e9)),R.drawable.emo_23e9_40));
        list.add(new NamedCount(new String(Character.toChars(0x23ea)),R.drawable.emo_23ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x23eb)),R.drawable.emo_23eb_40));
        list.add(new NamedCount(new String(Character.toChars(0x23ec)),R.drawable.emo_23ec_40));
        list.add(new NamedCount(new String(Character.toChars(0x23f0)),R.drawable.emo_23f0_40));
        list.add(new NamedCount(new String(Character.toChars(0x23f3)),R.drawable.emo_23f3_40));
        list.add(new NamedCount(new String(Character.toChars(0x24c2)),R.drawable.emo_24c2_40));
        list.add(new NamedCount(new String(Character.toChars(0x25aa)),R.drawable.emo_25aa_40));
        list.add(new NamedCount(new String(Character.toChars(0x25ab)),R.drawable.emo_25ab_40));
        list.add(new NamedCount(new String(Character.toChars(0x25b6)),R.drawable.emo_25b6_40));
        list.add(new NamedCount(new String(Character.toChars(0x25c0)),R.drawable.emo_25c0_40));
        list.add(new NamedCount(new String(Character.toChars(0x25fb)),R.drawable.emo_25fb_40));
        list.add(new NamedCount(new String(Character.toChars(0x25fc)),R.drawable.emo_25fc_40));
        list.add(new NamedCount(new String(Character.toChars(0x25fd)),R.drawable.emo_25fd_40));
        list.add(new NamedCount(new String(Character.toChars(0x25fe)),R.drawable.emo_25fe_40));
        list.add(new NamedCount(new String(Character.toChars(0x260e)),R.drawable.emo_260e_40));
        list.add(new NamedCount(new String(Character.toChars(0x2611)),R.drawable.emo_2611_40));
        list.add(new NamedCount(new String(Character.toChars(0x2615)),R.drawable.emo_2615_40));
        list.add(new NamedCount(new String(Character.toChars(0x2648)),R.drawable.emo_2648_40));
        list.add(new NamedCount(new String(Character.toChars(0x2649)),R.drawable.emo_2649_40));
        list.add(new NamedCount(new String(Character.toChars(0x264a)),R.drawable.emo_264a_40));
        list.add(new NamedCount(new String(Character.toChars(0x264b)),R.drawable.emo_264b_40));
        list.add(new NamedCount(new String(Character.toChars(0x264c)),R.drawable.emo_264c_40));
        list.add(new NamedCount(new String(Character.toChars(0x264d)),R.drawable.emo_264d_40));
        list.add(new NamedCount(new String(Character.toChars(0x264e)),R.drawable.emo_264e_40));
        list.add(new NamedCount(new String(Character.toChars(0x264f)),R.drawable.emo_264f_40));
        list.add(new NamedCount(new String(Character.toChars(0x2650)),R.drawable.emo_2650_40));
        list.add(new NamedCount(new String(Character.toChars(0x2651)),R.drawable.emo_2651_40));
        list.add(new NamedCount(new String(Character.toChars(0x2652)),R.drawable.emo_2652_40));
        list.add(new NamedCount(new String(Character.toChars(0x2653)),R.drawable.emo_2653_40));
        list.add(new NamedCount(new String(Character.toChars(0x2660)),R.drawable.emo_2660_40));
        list.add(new NamedCount(new String(Character.toChars(0x2663)),R.drawable.emo_2663_40));
        list.add(new NamedCount(new String(Character.toChars(0x2665)),R.drawable.emo_2665_40));
        list.add(new NamedCount(new String(Character.toChars(0x2666)),R.drawable.emo_2666_40));
        list.add(new NamedCount(new String(Character.toChars(0x2668)),R.drawable.emo_2668_40));
        list.add(new NamedCount(new String(Character.toChars(0x267b)),R.drawable.emo_267b_40));
        list.add(new NamedCount(new String(Character.toChars(0x267f)),R.drawable.emo_267f_40));
        list.add(new NamedCount(new String(Character.toChars(0x2693)),R.drawable.emo_2693_40));
        list.add(new NamedCount(new String(Character.toChars(0x26a0)),R.drawable.emo_26a0_40));
        list.add(new NamedCount(new String(Character.toChars(0x26aa)),R.drawable.emo_26aa_40));
        list.add(new NamedCount(new String(Character.toChars(0x26ce)),R.drawable.emo_26ce_40));
        list.add(new NamedCount(new String(Character.toChars(0x26d4)),R.drawable.emo_26d4_40));
        list.add(new NamedCount(new String(Character.toChars(0x26ea)),R.drawable.emo_26ea_40));
        list.add(new NamedCount(new String(Character.toChars(0x26f2)),R.drawable.emo_26f2_40));
        list.add(new NamedCount(new String(Character.toChars(0x26f3)),R.drawable.emo_26f3_40));
        list.add(new NamedCount(new String(Character.toChars(0x26f5)),R.drawable.emo_26f5_40));
        list.add(new NamedCount(new String(Character.toChars(0x26fd)),R.drawable.emo_26fd_40));
        list.add(new NamedCount(new String(Character.toChars(0x2702)),R.drawable.emo_2702_40));
        list.add(new NamedCount(new String(Character.toChars(0x2705)),R.drawable.emo_2705_40));
        list.add(new NamedCount(new String(Character.toChars(0x2708)),R.drawable.emo_2708_40));
        list.add(new NamedCount(new String(Character.toChars(0x2709)),R.drawable.emo_2709_40));
        list.add(new NamedCount(new String(Character.toChars(0x270f)),R.drawable.emo_270f_40));
        list.add(new NamedCount(new String(Character.toChars(0x2712)),R.drawable.emo_2712_40));
        list.add(new NamedCount(new String(Character.toChars(0x2714)),R.drawable.emo_2714_40));
        list.add(new NamedCount(new String(Character.toChars(0x2716)),R.drawable.emo_2716_40));
        list.add(new NamedCount(new String(Character.toChars(0x2728)),R.drawable.emo_2728_40));
        list.add(new NamedCount(new String(Character.toChars(0x2733)),R.drawable.emo_2733_40));
        list.add(new NamedCount(new String(Character.toChars(0x2734)),R.drawable.emo_2734_40));
        list.add(new NamedCount(new String(Character.toChars(0x2744)),R.drawable.emo_2744_40));
        list.add(new NamedCount(new String(Character.toChars(0x2747)),R.drawable.emo_2747_40));
        list.add(new NamedCount(new String(Character.toChars(0x274c)),R.drawable.emo_274c_40));
        list.add(new NamedCount(new String(Character.toChars(0x274e)),R.drawable.emo_274e_40));
        list.add(new NamedCount(new String(Character.toChars(0x2753)),R.drawable.emo_2753_40));
        list.add(new NamedCount(new String(Character.toChars(0x2754)),R.drawable.emo_2754_40));
        list.add(new NamedCount(new String(Character.toChars(0x2755)),R.drawable.emo_2755_40));
        list.add(new NamedCount(new String(Character.toChars(0x2757)),R.drawable.emo_2757_40));
        list.add(new NamedCount(new String(Character.toChars(0x2764)),R.drawable.emo_2764_40));
        list.add(new NamedCount(new String(Character.toChars(0x2795)),R.drawable.emo_2795_40));
        list.add(new NamedCount(new String(Character.toChars(0x2796)),R.drawable.emo_2796_40));
        list.add(new NamedCount(new String(Character.toChars(0x2797)),R.drawable.emo_2797_40));
        list.add(new NamedCount(new String(Character.toChars(0x27a1)),R.drawable.emo_27a1_40));
        list.add(new NamedCount(new String(Character.toChars(0x27b0)),R.drawable.emo_27b0_40));
        list.add(new NamedCount(new String(Character.toChars(0x27bf)),R.drawable.emo_27bf_40));
        list.add(new NamedCount(new String(Character.toChars(0x2934)),R.drawable.emo_2934_40));
        list.add(new NamedCount(new String(Character.toChars(0x2935)),R.drawable.emo_2935_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b05)),R.drawable.emo_2b05_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b06)),R.drawable.emo_2b06_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b07)),R.drawable.emo_2b07_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b1b)),R.drawable.emo_2b1b_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b1c)),R.drawable.emo_2b1c_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b50)),R.drawable.emo_2b50_40));
        list.add(new NamedCount(new String(Character.toChars(0x2b55)),R.drawable.emo_2b55_40));
        list.add(new NamedCount(new String(Character.toChars(0x3030)),R.drawable.emo_3030_40));
        list.add(new NamedCount(new String(Character.toChars(0x303d)),R.drawable.emo_303d_40));
        list.add(new NamedCount(new String(Character.toChars(0x3297)),R.drawable.emo_3297_40));
        // Final entry. The order of the whole list is fixed by the order of these add calls.
        list.add(new NamedCount(new String(Character.toChars(0x3299)),R.drawable.emo_3299_40));
		
		// Returns the caller's own list. initialize appends it to pendingItems after the
		// getEmoticons entries.
		return list;
	}








	/**
	 * A new empty raw list on each call. initialize passes it to addAll, which then adds zero
	 * entries.
	 */
	public static ArrayList createEmptyList() {
		return new ArrayList();
	}

	/**
	 * Collects sticker entries with empty keys, so the drawable id is the only useful field. Named
	 * drawables are looked up at run time through addStickerResource, which skips names that do
	 * not resolve. Four fixed drawables are added by field reference, and four more only when the
	 * default locale starts with "en". initialize does not add these entries to pendingItems.
	 */
	public static ArrayList loadStickers(Context context) {
		ArrayList list = new ArrayList();
		// Each lookup is independent. A missing or failing name leaves the list one shorter and
		// the rest still load in order.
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

		// The order of these calls is the order of the returned list, so a missing drawable shifts
		// the index of every later sticker.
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

		// Referenced as R.drawable fields, so these compile-time ids are added with no lookup and
		// no zero check.
		list.add(new NamedCount("", R.drawable.sticker_character_soccer_smaller));
		list.add(new NamedCount("", R.drawable.sticker_character_storm_smaller));

		list.add(new NamedCount("", R.drawable.sticker_character_sunny_smaller));

		list.add(new NamedCount("", R.drawable.sticker_character_omg_smaller));

		// English locales only
		try {
			// Locale.toString gives forms like "en_US" or "de_DE", and the check below tests only
			// the first two letters.
			String localStr = Locale.getDefault().toString();
			Log.log("StartupController: localStr=", localStr);
			// "en_GB" and "en" pass while "es_ES" does not. The null check returns false before
			// startsWith is called.
			boolean isEnglish = (localStr != null && localStr.startsWith("en"));
			if (isEnglish) {
				// These four are added only for English locales and always at the end, after the
				// fixed-id stickers.
				list.add(new NamedCount("", R.drawable.i_love_it_a05));
				list.add(new NamedCount("", R.drawable.hey_there_a04));
				list.add(new NamedCount("", R.drawable.amazing_a03));
				list.add(new NamedCount("", R.drawable.sticker_bee_a02));
			}
		} catch (Exception e) {
			// An exception from the locale check is printed, and the method returns the stickers
			// gathered so far without the English extras.
			e.printStackTrace();
		}
		// The caller owns the list. A new one is built, and the named lookups run again, on each
		// call.
		return list;
	}

	/**
	 * Appends one entry when the name resolves. It works only through the passed list and keeps no
	 * state of its own.
	 */
	private static void addStickerResource(Context ctx, ArrayList list, String resName) {
		try {
			// 0 is passed as the fallback value, so an unresolved name gives 0 here.
			int resId = TimeFormatter.getDrawableIdForName(ctx, resName, 0);
			// A result of 0 counts as no drawable, and nothing is added for that name.
			if (resId != 0) {
				list.add(new NamedCount("", resId));
			}
		} catch (Exception e) {
			// Lookup failures are printed and swallowed, so loadStickers continues with the next
			// name.
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the app's controllers and the single instance. The steps are ordered: the old
	 * monitor stops and shared state is reset before the new object exists, preferences are
	 * initialized before they are written, and UIController gets its configuration before
	 * pendingItems is handed over and avatars are preloaded. A second call replaces the instance
	 * and resets the controllers again.
	 */
	public static void initialize(Context context) {
		// A monitor left by an earlier initialize is told to stop through its running field before
		// the old instance is discarded. Otherwise its thread would keep a reference that nothing
		// could reach.
		if (instance != null && instance.delegate != null) {
			instance.delegate.running = false;
			instance.delegate = null;
		}
		// resetControllers also sets instance to null, so getInstance returns null until the
		// constructor below finishes.
		resetControllers();

		CameraSwitcher.allowSamsungFrontCamForStreaming = true;
		// The constructor may start the memory monitor thread, depending on the config.
		instance = new EmojiCatalog(context);
		// init runs before the getInstance calls that follow, which write transient values into
		// the preferences it sets up.
		PortalPreferences.init(context);
		// Transient values passed as strings, including "0", "false" and "true", are written on
		// every start.
		PortalPreferences.getInstance().putTransientValue("SETTING_NETWORK_CONFIG", "0");
		PortalPreferences.getInstance().putTransientValue("SETTING_PUBLISH_TO_FACEBOOK", "false");
		PortalPreferences.getInstance().putTransientValue("SETTING_PUBLISH_TO_TWITTER", "false");
		PortalPreferences.getInstance().putTransientValue("SETTING_PHONE_TAB", "true");
		// ContactHelper reads this static string id when it has no contact name to show.
		ContactHelper.unknownNameResId = R.string.contact_unknown;

		// The app tag is used as a directory path. mkdirs creates missing parent folders, and its
		// result is not checked.
		File sdFilesDir = new File(BeamApp.getInstance().getTag());
		if (!sdFilesDir.exists()) {
			sdFilesDir.mkdirs();
		}

		// Logging is enabled unless the config sets loggingDisabled. The log line before
		// setEnabled still goes out under the previous logging state.
		boolean useLogs = !BeamApp.getConfig().loggingDisabled;
		Log.log("StartupController: useLogs=" + useLogs);
		Log.setEnabled(useLogs);

		// Context.getDir creates the private "thumbs" directory if it is missing. Only its path is
		// logged here.
		Log.log("pathThumbs = ", context.getDir("thumbs", Context.MODE_PRIVATE).getAbsolutePath() + "/");

		OblafenController.shutdown();

		// The messaging manager is created only when the config enables messaging. Otherwise
		// getInstance is not called here.
		if (BeamApp.getConfig().messagingEnabled) {
			MessagingManager.getInstance(context);
		}

		// Chat history, voice call and sound controllers are initialized after resetControllers
		// released the earlier ones.
		ChatHistoryManager.init();
		VoiceCallHandler.init(context);
		SoundEffectController.init(context);

		// The avatar config is loaded before it is handed to UIController below.
		AvatarConfig avatarConfig = new AvatarConfig();
		avatarConfig.load();

		// getDimension returns pixels as a float, and the int cast drops the fraction, so 40.75
		// becomes 40. The four sizes go small, medium, big, huge, the same order as the heights.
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
		// Each radius is cast to int before it is stored as float, so 6.5 pixels becomes 6 and
		// then 6.0.
		float cernerRadiuses[] =
		{(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_small),
			(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_medium),
			(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_big),
			(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_huge)
		};

		// These UIController setters receive the avatar config, size arrays, corner radii, border
		// width and default avatar ids prepared above.
		UIController.setAvatarConfig(avatarConfig);
		UIController.setAvatarSizes(sizesWidth, sizesHeight);
		UIController.setCornerRadii(cernerRadiuses, 1);
		UIController.setBorderWidth(0);
		UIController.setCallEventListener(new CallEventHandler());
		UIController.setDefaultAvatarIds(avatarIcons);
		// Passes a drawable id through the setter as it stands.
		UIController.setRecordCount(R.drawable.icon_voice_clip_play);

		// The getEmoticons keys go first, then the full emoticons list, which repeats those 165
		// text keys. Duplicates do not change containsSticker, which stops at the first match.
		pendingItems.addAll(getEmoticons());
		pendingItems.addAll(emoticons());
		// In this variant createEmptyList's result is added as well. It is empty, so pendingItems
		// keeps the same size.
		if (CustomerVariations.isEmojiVariant(BeamApp.getConfig()))
		{
			pendingItems.addAll(createEmptyList());
		}
		// UIController receives pendingItems only after it has been filled.
		UIController.addIconSpans(pendingItems);
		UIController.setMainHandler(BeamApp.getInstance().getHandler());
		UIController.setAppContext(context);
		// Preloading runs after the avatar config, sizes, radii, default ids and app context are
		// set above.
		UIController.preloadAvatars(context);
		// A static drawable id assigned directly, with no setter.
		UIController.pendingCount = R.drawable.icon_play_btn;
		StyleHelper.preferDisplayName = BeamApp.getConfig().preferDisplayName;

		// Raw sounds indexed by the sound ids the app plays: 3 message, 17 message in the open chat, 8-11
		// and 13 alerts, 4 and 7 ring, 5 ringback, 6 busy, 14 key, 15 call ended, 16 on hold; 0-2 and 12 play nothing.
		SoundEffectController.setSoundIds(new int[] {0, 0, 0, R.raw.tone_message, R.raw.tone_ring,
			R.raw.audio_call_outgoing, R.raw.tone_busy, R.raw.tone_ring, R.raw.tone_message, R.raw.tone_message,
			R.raw.tone_message, R.raw.tone_message, 0, R.raw.tone_message, R.raw.tone_key, R.raw.tone_ended,
			R.raw.tone_hold, R.raw.tone_sent});
		// setSoundIds runs first, so the sound id played here is looked up in the table just
		// installed.
		SoundEffectController.getInstance().playSound(Bubble.defaultSoundId);

		// The values are passed as given, with no check or derivation here.
		ChatHistoryManager.getInstance().setState(3, 3, 10, -1);
		VoiceCallHandler.getInstance().setNotificationIds(4, 5, 6, 7, 15, 16);
	}

	/**
	 * Reports whether text contains any key in pendingItems as a substring. Before initialize has
	 * run the list is empty and the result is false. Null or empty text returns false at once. The
	 * scan runs in list order and stops at the first hit.
	 */
	public static boolean containsSticker(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		// A plain iterator over the shared list. This method does not copy it or lock it.
		Iterator it = pendingItems.iterator();
		while (it.hasNext()) {
			NamedCount item = (NamedCount) it.next();
			// String.contains is case-sensitive and looks for exact substrings. "hi :-b" is true
			// because it contains the ":-" key, while "hi (B" is false.
			if (text.contains(item.name)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Private, so instances come only from initialize. It stores the context and, when the config
	 * enables the memory monitor, starts the monitor with the ActivityManager and package name.
	 */
	private EmojiCatalog(Context ctx) {
		this.appContext = ctx;

		// With the flag off, delegate stays null, and the stop paths in initialize and shutdown
		// skip it.
		if (BeamApp.getConfig().memoryMonitorEnabled) {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			String appName = ctx.getPackageName();
			delegate = new MemoryMonitor(am, appName);
			// The Thread object is not stored. Stopping goes through the running field on the
			// runnable kept in delegate.
			new Thread(delegate).start();
		}
	}


	/**
	 * Applies build- and config-dependent settings on the current instance. It fixes the video
	 * input size, may start a SignInWorker thread, sets the orientation option, and switches
	 * UIController badges and NFC and persona features. It relies on UIController.getAppContext,
	 * which initialize set, and on this object's appContext for the default SMS check.
	 */
	public void performSignInActions() {

		AppSettings settings = BeamApp.getConfig();
		// Both ABI strings are read only for the log line below. isArm7 does not affect any later
		// step.
		String abi2 = Build.CPU_ABI2;
		String abi = Build.CPU_ABI;
		// A prefix test, so "armeabi-v7a" counts as arm7 and "arm64-v8a" does not.
		boolean isArm7 = abi.startsWith("armeabi-v7");
		Log.log("StartupController: CPU info: ", abi, ", abi2=", abi2, ", isArm7=", isArm7);

		// The resolution changes only when both the device flag and isMaxBuild are true.
		if (settings.maxEnabledDevice) {
			if (settings.isMaxBuild()) {
				Log.log("StartupController: performSignInActions: open max enabled device and build, use CIF");
				// 352 by 288 is CIF, as the log text says.
				OblafenController.getInstance().getMediaService().setVideoInResolution(352, 288);
			}
		}

		// The worker gets this instance and runs on its own thread, so this method returns without
		// waiting for it.
		if (settings.signInWorkerEnabled) {
			new Thread(new SignInWorker(this)).start();
		}

		if (settings.orientationEnabled) {
			String forceDisable = OblafenController.getInstance().getConfig("MEDIADIALOG_FORCE_DISABLE_ORIENTATION");
			// "1".equals also handles a null config value: null or any value other than "1" sets
			// the setting, and only "1" skips it.
			if (!"1".equals(forceDisable)) {
				OblafenController.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");
			}
		}
		// When true, the badge setup below is skipped.
		boolean isPersonaBuild = CustomerVariations.isPersonaProduct(BeamApp.getConfig());

		Log.log("StartupController performSignInAction() isVideoCallEnabled:" + TimeFormatter.isVideoCallEnabled());
		Log.log("StartupController performSignInAction() isSmartCallEnabled:" + TimeFormatter.isSmartCallEnabled());
		Log.log("StartupController performSignInAction() OblafenController.isConnected():" + OblafenController.isConnected());

		Log.log("StartupController performSignInAction() isPersonaBuild:" + isPersonaBuild);
		Log.log("StartupController performSignInAction() OblafenController.isInitialized():" + OblafenController.hasClient());
		// True only if voice integration is not disabled, smart call is enabled, and the build is
		// not an enterprise variant. For example, smart call on in an enterprise build gives
		// false.
		boolean isVoiceCallIntegrationEnabled = !BeamApp.getConfig().voiceIntegrationDisabled
				&& TimeFormatter.isSmartCallEnabled()
				&& !CustomerVariations.isEnterpriseVariant(settings);
		Log.log("StartupController performSignInAction() isVoiceCallIntegrationEnabled=" + isVoiceCallIntegrationEnabled);
		// Both badges are set together. The SMS badge is turned on, and the voice badge follows
		// the flag above.
		if (!isPersonaBuild && !BeamApp.getConfig().voiceBadgeDisabled) {
			UIController.setVoiceCallBadgeEnabled(UIController.getAppContext(), isVoiceCallIntegrationEnabled);
			UIController.setSmsBadgeEnabled(UIController.getAppContext(), true);
		}

		// NFC activity is only ever enabled here, not disabled. With nfcEnabled false nothing is
		// called.
		if (BeamApp.getConfig().nfcEnabled) {
			UIController.setNfcActivityEnabled(UIController.getAppContext(), true);
		}
		// Persona features are likewise only ever switched on here.
		if (CustomerVariations.isPersona(BeamApp.getConfig())) {
			UIController.setQuantaPersonaEnabled(UIController.getAppContext(), true);
		}

		// Uses the context stored by the constructor. initialize passes the same context to
		// UIController, so the two refer to the same object on that path.
		boolean isDefaultSmsApp = AddressbookUtil.isDefaultSmsAppEnabled(appContext);

		// The result of the check is applied whether true or false, unlike the NFC and persona
		// switches above.
		UIController.setDefaultSmsAppFeature(UIController.getAppContext(), isDefaultSmsApp);
		Log.log("StartupController performSignInAction() isDefaultSmsAppEnabled=", isDefaultSmsApp);
	}

	/**
	 * Releases the wake lock held in powerLock, if any, and clears the field so later calls do
	 * nothing.
	 */
	private void releasePowerLock() {
		try {
			if (this.powerLock != null) {
				this.powerLock.release();
				// The field is cleared only after release returns. If release throws, the lock
				// reference is kept.
				this.powerLock = null;
				Log.log("StartupController: SCREEN_BRIGHT_WAKE_LOCK released");
			}
		} catch (Throwable t) {
			// Any throwable is logged rather than passed on, so shutdown continues with its later
			// steps.
			Log.logStackTrace(t, "StartupController: releasePowerLock: EXCEPTION");
		}
	}

	/**
	 * Null before initialize and after resetControllers or shutdown, so callers must check.
	 */
	public static EmojiCatalog getInstance() {
		return instance;
	}

	/**
	 * Clears the instance and releases location, voice call, sound and UI controller state. It
	 * does not stop the memory monitor or clear pendingItems. initialize calls it before creating
	 * a new instance, and shutdown calls it after stopping the monitor.
	 */
	public static void resetControllers() {
		instance = null;
		LocationTracker.release();
		VoiceCallHandler.destroy();
		SoundEffectController.release();
		UIController.clearState();
	}

	/**
	 * Tears down in order: wake lock, memory monitor, shared controllers, audio, then sign-out.
	 * After it returns, getInstance gives null, while this object's fields hold no monitor or
	 * lock.
	 */
	public void shutdown() {
		releasePowerLock();
		// The monitor is stopped through its running field before the reference is dropped, the
		// same way initialize stops an old one.
		if (delegate != null) {
			delegate.running = false;
			delegate = null;
		}
		// Sets the static instance to null, so a later initialize builds a new object.
		resetControllers();
		WaveAudio.terminate();
		// Sign-out runs last, after the UI and audio state is cleared. resetControllers does not
		// touch OblafenController, so it is still reachable here.
		OblafenController.getInstance().signOut();
	}

}
