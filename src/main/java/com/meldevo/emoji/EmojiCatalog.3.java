package com.meldevo.emoji;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.NamedCount;
import java.util.ArrayList;

/**
 * Static holder for emoji data with no instance state; everything here is reached through the
 * class itself.
 */
public class EmojiCatalog {
	
	/**
	 * Public, mutable and shared by every caller, and it starts false. buildObjectEmojiList does
	 * not read it and returns the full list whatever its value, so checking it is left to callers.
	 */
	public static boolean enabled = false;
	
	// Food, object, sport and celebration emojis paired with their drawables
	public static ArrayList buildObjectEmojiList() {
		// A new list is built on every call and nothing is cached. Callers may add or remove
		// entries without affecting other callers, but each call re-creates every string and every
		// NamedCount.
		ArrayList<NamedCount> tempList = new ArrayList<NamedCount>();
		// Character.toChars encodes a code point as UTF-16, so every value above 0xFFFF becomes a
		// surrogate pair and the resulting string has length 2. For 0x1F345: 0x1F345 - 0x10000 =
		// 0xF345, the high unit is 0xD800 + (0xF345 >> 10) = 0xD83C and the low unit is 0xDC00 +
		// (0xF345 & 0x3FF) = 0xDF45. toChars throws IllegalArgumentException for a value that is
		// not a valid code point, so a mistyped constant fails when the list is built, not when
		// the code compiles.
		tempList.add(new NamedCount(new String(Character.toChars(0x01F345)), R.drawable.emo_1f345_40));
		// Each drawable name repeats the entry's code point in lower-case hex, without the leading
		// zero, followed by _40; 0x01F346 pairs with emo_1f346_40. A new entry needs both halves
		// to name the same code point, or the image shown will not match the text inserted.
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
		// The R.drawable values are int constants from the generated Android resource class.
		// Renaming or removing one of these image files stops this class from compiling, so the
		// images and this list have to change together.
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
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4F9)), R.drawable.emo_1f4f9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4FA)), R.drawable.emo_1f4fa_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4FB)), R.drawable.emo_1f4fb_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F4FC)), R.drawable.emo_1f4fc_40));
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
		// Entries keep this insertion order, not code-point order. This block in the 0x1F3A3 to
		// 0x1F3CA range comes after the 0x1F500 block, and the 0x1F380 block comes later still.
		// Anything that picks entries by position gets this order, so moving a block changes what
		// sits at each index.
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
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C6)), R.drawable.emo_1f3c6_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C7)), R.drawable.emo_1f3c7_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C8)), R.drawable.emo_1f3c8_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3C9)), R.drawable.emo_1f3c9_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3CA)), R.drawable.emo_1f3ca_40));
		// These four code points are below 0x10000, so toChars yields a single char and the string
		// has length 1, unlike the two-char entries around them. Code that measures, compares or
		// slices this text cannot assume every emoji is two chars long.
		tempList.add(new NamedCount(new String(Character.toChars(0x26AB)), R.drawable.emo_26ab_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x26BD)), R.drawable.emo_26bd_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x26BE)), R.drawable.emo_26be_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x26C4)), R.drawable.emo_26c4_40));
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
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A0)), R.drawable.emo_1f3a0_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A1)), R.drawable.emo_1f3a1_40));
		tempList.add(new NamedCount(new String(Character.toChars(0x01F3A2)), R.drawable.emo_1f3a2_40));
		// The declared return type is a raw ArrayList. The elements are always NamedCount, so a
		// caller assigning the result to a typed list gets an unchecked conversion rather than a
		// compile-time check.
		return tempList;
	}
	
}
