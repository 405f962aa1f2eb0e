package com.meldevo.emoji;

import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.NamedCount;
import java.util.ArrayList;

/**
 * Groups shared static settings, a fixed color palette, icon ids and the emoji table. The static
 * members can be used without creating an instance, while the three instance fields belong to each
 * object on its own.
 */
public class EmojiCatalog {
    /**
     * A static field keeps whatever it references reachable for as long as the class stays loaded,
     * including any Context held by that object.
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
    
    /**
     * Starts true. As a public static field, a change made anywhere applies to every user of the
     * class in the process, and no lock guards reads or writes.
     */
    public static boolean enabled = true;
    
    public static boolean debugMode = false;
    
    public static boolean flagD = false;
    public static boolean flagE = false;
    
    /**
     * Five slots, indexes 0 to 4. Indexes 0 and 1 give the same drawable, and so do 2, 3 and 4. An
     * index of 5 or more, or a negative one, throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] avatarIcons = {
            R.drawable.contacts_icon_profile_black, R.drawable.contacts_icon_profile_black,
            R.drawable.avatar_default_comm, R.drawable.avatar_default_comm,
            R.drawable.avatar_default_comm
    };

    /**
     * This list is static and shared by every user of the class. ArrayList is not synchronized, so
     * adding or removing from more than one thread needs outside locking. The raw type lets any
     * element type in, so readers must cast.
     */
    public static ArrayList pendingItems = new ArrayList<>();
    
    /**
     * Being final, this field must be assigned exactly once in every constructor and cannot be
     * changed afterward.
     */
    private final Context appContext;
    /**
     * An Android wake lock that is acquired keeps the device awake until it is released. Every
     * acquire on this lock needs a matching release, including on error paths.
     */
    private PowerManager.WakeLock powerLock;
    private MemoryMonitor delegate;

    /**
     * Builds the list of supported emoji, each paired with its drawable.
     */
    public static ArrayList buildEmojiList() {
        // A fresh list is built on every call, so one caller can change its copy without touching
        // another's. The raw type means elements come out as Object and need a cast to NamedCount.
        ArrayList list = new ArrayList();

        // Character.toChars gives one char for a code point up to 0xFFFF and a surrogate pair
        // above that, so string lengths differ by entry. 0x263A gives a one-char string, while
        // 0x1F600 gives two chars, 0xD83D then 0xDE00. Code that reads only charAt(0) gets just
        // the high surrogate for every entry above 0xFFFF.
        list.add(new NamedCount(new String(Character.toChars(0x263a)), R.drawable.emo_263a_40));
        // Each drawable name repeats its code point in lowercase hex, as with 0x1F600 and
        // emo_1f600_40. Nothing here checks that the two agree, so an added or edited row must
        // keep them matching by hand.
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
        // The sequence jumps from 0x1F640 to 0x1F645. The points 0x1F641 to 0x1F644 have no entry.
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
        // These four code points are below 0x10000, so each string is a single char. They follow
        // 0x1F64F rather than leading the list, which is another place where list position does
        // not track code point order.
        list.add(new NamedCount(new String(Character.toChars(0x270A)), R.drawable.emo_270a_40));
        list.add(new NamedCount(new String(Character.toChars(0x270B)), R.drawable.emo_270b_40));
        list.add(new NamedCount(new String(Character.toChars(0x270C)), R.drawable.emo_270c_40));
        list.add(new NamedCount(new String(Character.toChars(0x261D)), R.drawable.emo_261d_40));
        // 0x1F442 and 0x1F443 are added here, ahead of 0x1F440 and 0x1F444 further down. 0x1F441
        // never appears.
        list.add(new NamedCount(new String(Character.toChars(0x1F442)), R.drawable.emo_1f442_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F443)), R.drawable.emo_1f443_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F446)), R.drawable.emo_1f446_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F447)), R.drawable.emo_1f447_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F448)), R.drawable.emo_1f448_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F449)), R.drawable.emo_1f449_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44A)), R.drawable.emo_1f44a_40));
        // 0x1F4AA sits out of sequence, between 0x1F44A and 0x1F44B. It is not added again where
        // 0x1F4A9 meets 0x1F4AB, so the list holds it once. Inserting it there as well would
        // create a duplicate.
        list.add(new NamedCount(new String(Character.toChars(0x1F4AA)), R.drawable.emo_1f4aa_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44B)), R.drawable.emo_1f44b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44C)), R.drawable.emo_1f44c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44D)), R.drawable.emo_1f44d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44E)), R.drawable.emo_1f44e_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F44F)), R.drawable.emo_1f44f_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F450)), R.drawable.emo_1f450_40));
        // The order drops back here from 0x1F450 to 0x1F439. The list is not sorted by code point,
        // so a binary search or any sorted lookup over it would miss entries.
        list.add(new NamedCount(new String(Character.toChars(0x1F439)), R.drawable.emo_1f439_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43A)), R.drawable.emo_1f43a_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43B)), R.drawable.emo_1f43b_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43C)), R.drawable.emo_1f43c_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43D)), R.drawable.emo_1f43d_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F43E)), R.drawable.emo_1f43e_40));
        // 0x1F43F is absent, so 0x1F440 follows 0x1F43E directly. 0x1F441 to 0x1F443 are skipped
        // next because two of them were added earlier.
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
        list.add(new NamedCount(new String(Character.toChars(0x1F4A9)), R.drawable.emo_1f4a9_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AB)), R.drawable.emo_1f4ab_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AC)), R.drawable.emo_1f4ac_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AD)), R.drawable.emo_1f4ad_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F4AE)), R.drawable.emo_1f4ae_40));
        // The run jumps from 0x1F4AE to 0x1F5FC, and after 0x1F5FF the list ends with a lone
        // 0x1F6AA.
        list.add(new NamedCount(new String(Character.toChars(0x1F5FC)), R.drawable.emo_1f5fc_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F5FD)), R.drawable.emo_1f5fd_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F5FE)), R.drawable.emo_1f5fe_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F5FF)), R.drawable.emo_1f5ff_40));
        list.add(new NamedCount(new String(Character.toChars(0x1F6AA)), R.drawable.emo_1f6aa_40));

        // The list always holds 202 entries, indexes 0 to 201, in insertion order. Code that maps
        // a position back to an emoji depends on that order and count staying as they are, so rows
        // should be appended rather than inserted.
        return list;
    }
}
