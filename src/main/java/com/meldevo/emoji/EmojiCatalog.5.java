package com.meldevo.emoji;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.EmojiItem;
import java.util.ArrayList;

/**
 * Static table of emoji entries, each pairing a text form with a drawable resource. Nothing here
 * depends on instance state, so the class is only used through its static method. Each drawable
 * name spells the entry's code points in lowercase hex, separated by underscores and followed by
 * _40. For example, 0x0023 followed by 0x20E3 maps to emo_0023_20e3_40. Keep the code points and
 * the resource name in step when adding or editing an entry, because nothing here checks that they
 * agree.
 */
public class EmojiCatalog
{
    // Builds the list of emoji entries, each pairing a character string with a drawable resource.
    public static ArrayList createEmojiList()
    {
        // A new list is built on every call, so a caller may add, remove or reorder entries
        // without affecting the list another caller got. There are 240 entries, and their order is
        // their index in the returned list. The list is raw-typed, so callers must cast each
        // element to EmojiItem themselves.
        ArrayList list = new ArrayList();

        // These eleven keycap entries join two code points: a base character followed by the
        // combining enclosing keycap U+20E3. Each resulting string has length 2, even though both
        // parts are in the Basic Multilingual Plane. The base characters appear only in this
        // keycap form, never on their own. For example, 0x0031 alone has no entry, only 0x0031
        // plus 0x20E3 does.
        list.add( new EmojiItem( new String( Character.toChars( 0x0023 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0023_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0030 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0030_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0031 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0031_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0032 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0032_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0033 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0033_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0034 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0034_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0035 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0035_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0036 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0036_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0037 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0037_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0038 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0038_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x0039 ) ) + new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_0039_20e3_40 ));
        // From here each entry holds a single code point. Entries are ordered by resource name as
        // text, not by numeric value. That is why 00a9 and 00ae come right after the keycaps, and
        // the five-digit 1f... points come before 203c even though they are numerically larger. A
        // new entry placed by numeric value would break this ordering.
        list.add( new EmojiItem( new String( Character.toChars( 0x00A9 ) ), R.drawable.emo_00a9_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x00AE ) ), R.drawable.emo_00ae_40 ));
        // Code points above 0xFFFF, like every 0x1F... value below, come back from
        // Character.toChars as a two-char surrogate pair. The resulting String then has length 2,
        // not 1. For example, 0x1F004 minus 0x10000 gives 0xF004. The high surrogate is 0xD800 +
        // (0xF004 >> 10) = 0xD83C, and the low surrogate is 0xDC00 + (0xF004 & 0x3FF) = 0xDC04. A
        // one-char string therefore always means a BMP entry, but a two-char string may be either
        // a keycap pair or a single supplementary code point.
        list.add( new EmojiItem( new String( Character.toChars( 0x1F004 ) ), R.drawable.emo_1f004_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F0CF ) ), R.drawable.emo_1f0cf_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F170 ) ), R.drawable.emo_1f170_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F171 ) ), R.drawable.emo_1f171_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F17E ) ), R.drawable.emo_1f17e_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F17F ) ), R.drawable.emo_1f17f_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F18E ) ), R.drawable.emo_1f18e_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F191 ) ), R.drawable.emo_1f191_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F192 ) ), R.drawable.emo_1f192_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F193 ) ), R.drawable.emo_1f193_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F194 ) ), R.drawable.emo_1f194_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F195 ) ), R.drawable.emo_1f195_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F196 ) ), R.drawable.emo_1f196_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F197 ) ), R.drawable.emo_1f197_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F198 ) ), R.drawable.emo_1f198_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F199 ) ), R.drawable.emo_1f199_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F19A ) ), R.drawable.emo_1f19a_40 ));
        // The next 26 entries are the regional indicator letters 0x1F1E6 through 0x1F1FF, one per
        // letter A to Z. Each entry holds a single letter only. No two of them are combined into a
        // pair anywhere in this list.
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1E6 ) ), R.drawable.emo_1f1e6_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1E7 ) ), R.drawable.emo_1f1e7_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1E8 ) ), R.drawable.emo_1f1e8_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1E9 ) ), R.drawable.emo_1f1e9_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1EA ) ), R.drawable.emo_1f1ea_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1EB ) ), R.drawable.emo_1f1eb_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1EC ) ), R.drawable.emo_1f1ec_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1ED ) ), R.drawable.emo_1f1ed_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1EE ) ), R.drawable.emo_1f1ee_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1EF ) ), R.drawable.emo_1f1ef_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F0 ) ), R.drawable.emo_1f1f0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F1 ) ), R.drawable.emo_1f1f1_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F2 ) ), R.drawable.emo_1f1f2_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F3 ) ), R.drawable.emo_1f1f3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F4 ) ), R.drawable.emo_1f1f4_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F5 ) ), R.drawable.emo_1f1f5_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F6 ) ), R.drawable.emo_1f1f6_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F7 ) ), R.drawable.emo_1f1f7_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F8 ) ), R.drawable.emo_1f1f8_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1F9 ) ), R.drawable.emo_1f1f9_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1FA ) ), R.drawable.emo_1f1fa_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1FB ) ), R.drawable.emo_1f1fb_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1FC ) ), R.drawable.emo_1f1fc_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1FD ) ), R.drawable.emo_1f1fd_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1FE ) ), R.drawable.emo_1f1fe_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F1FF ) ), R.drawable.emo_1f1ff_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F201 ) ), R.drawable.emo_1f201_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F202 ) ), R.drawable.emo_1f202_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F21A ) ), R.drawable.emo_1f21a_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F22F ) ), R.drawable.emo_1f22f_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F232 ) ), R.drawable.emo_1f232_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F233 ) ), R.drawable.emo_1f233_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F234 ) ), R.drawable.emo_1f234_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F235 ) ), R.drawable.emo_1f235_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F236 ) ), R.drawable.emo_1f236_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F237 ) ), R.drawable.emo_1f237_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F238 ) ), R.drawable.emo_1f238_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F239 ) ), R.drawable.emo_1f239_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F23A ) ), R.drawable.emo_1f23a_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F250 ) ), R.drawable.emo_1f250_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F251 ) ), R.drawable.emo_1f251_40 ));
        // 0x1F300 sits alone between the 0x1F2.. and 0x1F53. ranges. The name order still holds
        // here, since 1f251 < 1f300 < 1f532 as text.
        list.add( new EmojiItem( new String( Character.toChars( 0x1F300 ) ), R.drawable.emo_1f300_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F532 ) ), R.drawable.emo_1f532_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F533 ) ), R.drawable.emo_1f533_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F534 ) ), R.drawable.emo_1f534_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F535 ) ), R.drawable.emo_1f535_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F536 ) ), R.drawable.emo_1f536_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F537 ) ), R.drawable.emo_1f537_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F538 ) ), R.drawable.emo_1f538_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F539 ) ), R.drawable.emo_1f539_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F53A ) ), R.drawable.emo_1f53a_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F53B ) ), R.drawable.emo_1f53b_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F53C ) ), R.drawable.emo_1f53c_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F53D ) ), R.drawable.emo_1f53d_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F550 ) ), R.drawable.emo_1f550_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F551 ) ), R.drawable.emo_1f551_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F552 ) ), R.drawable.emo_1f552_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F553 ) ), R.drawable.emo_1f553_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F554 ) ), R.drawable.emo_1f554_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F555 ) ), R.drawable.emo_1f555_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F556 ) ), R.drawable.emo_1f556_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F557 ) ), R.drawable.emo_1f557_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F558 ) ), R.drawable.emo_1f558_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F559 ) ), R.drawable.emo_1f559_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F55A ) ), R.drawable.emo_1f55a_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F55B ) ), R.drawable.emo_1f55b_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F55C ) ), R.drawable.emo_1f55c_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F55D ) ), R.drawable.emo_1f55d_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F55E ) ), R.drawable.emo_1f55e_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F55F ) ), R.drawable.emo_1f55f_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F560 ) ), R.drawable.emo_1f560_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F561 ) ), R.drawable.emo_1f561_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F562 ) ), R.drawable.emo_1f562_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F563 ) ), R.drawable.emo_1f563_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F564 ) ), R.drawable.emo_1f564_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F565 ) ), R.drawable.emo_1f565_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F566 ) ), R.drawable.emo_1f566_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F567 ) ), R.drawable.emo_1f567_40 ));
        // The 0x1F6.. run is listed in steps of one from 0x1F6AA to 0x1F6C5. It then jumps to
        // 0x1F6C7, 0x1F6E7 and 0x1F6EA, so 0x1F6C6 has no entry.
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6AA ) ), R.drawable.emo_1f6aa_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6AB ) ), R.drawable.emo_1f6ab_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6AC ) ), R.drawable.emo_1f6ac_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6AD ) ), R.drawable.emo_1f6ad_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6AE ) ), R.drawable.emo_1f6ae_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6AF ) ), R.drawable.emo_1f6af_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B0 ) ), R.drawable.emo_1f6b0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B1 ) ), R.drawable.emo_1f6b1_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B2 ) ), R.drawable.emo_1f6b2_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B3 ) ), R.drawable.emo_1f6b3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B4 ) ), R.drawable.emo_1f6b4_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B5 ) ), R.drawable.emo_1f6b5_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B6 ) ), R.drawable.emo_1f6b6_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B7 ) ), R.drawable.emo_1f6b7_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B8 ) ), R.drawable.emo_1f6b8_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6B9 ) ), R.drawable.emo_1f6b9_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6BA ) ), R.drawable.emo_1f6ba_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6BB ) ), R.drawable.emo_1f6bb_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6BC ) ), R.drawable.emo_1f6bc_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6BD ) ), R.drawable.emo_1f6bd_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6BE ) ), R.drawable.emo_1f6be_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6BF ) ), R.drawable.emo_1f6bf_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C0 ) ), R.drawable.emo_1f6c0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C1 ) ), R.drawable.emo_1f6c1_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C2 ) ), R.drawable.emo_1f6c2_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C3 ) ), R.drawable.emo_1f6c3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C4 ) ), R.drawable.emo_1f6c4_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C5 ) ), R.drawable.emo_1f6c5_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6C7 ) ), R.drawable.emo_1f6c7_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6E7 ) ), R.drawable.emo_1f6e7_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x1F6EA ) ), R.drawable.emo_1f6ea_40 ));
        // The remaining entries are all in the Basic Multilingual Plane. Character.toChars returns
        // one char for each of them, so every string from here on has length 1.
        list.add( new EmojiItem( new String( Character.toChars( 0x203C ) ), R.drawable.emo_203c_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2049 ) ), R.drawable.emo_2049_40 ));
        // This lone U+20E3 is also the last char of each of the eleven keycap strings at the top.
        // Any text that holds a keycap therefore also holds this entry's string as a substring. It
        // still sorts here, after 2049, because the name order is by the first code point's hex
        // text.
        list.add( new EmojiItem( new String( Character.toChars( 0x20E3 ) ), R.drawable.emo_20e3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2122 ) ), R.drawable.emo_2122_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2139 ) ), R.drawable.emo_2139_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2194 ) ), R.drawable.emo_2194_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2195 ) ), R.drawable.emo_2195_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2196 ) ), R.drawable.emo_2196_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2197 ) ), R.drawable.emo_2197_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2198 ) ), R.drawable.emo_2198_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2199 ) ), R.drawable.emo_2199_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x21A9 ) ), R.drawable.emo_21a9_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x21AA ) ), R.drawable.emo_21aa_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x231A ) ), R.drawable.emo_231a_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x231B ) ), R.drawable.emo_231b_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x23E9 ) ), R.drawable.emo_23e9_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x23EA ) ), R.drawable.emo_23ea_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x23EB ) ), R.drawable.emo_23eb_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x23EC ) ), R.drawable.emo_23ec_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x23F0 ) ), R.drawable.emo_23f0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x23F3 ) ), R.drawable.emo_23f3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x24C2 ) ), R.drawable.emo_24c2_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25AA ) ), R.drawable.emo_25aa_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25AB ) ), R.drawable.emo_25ab_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25B6 ) ), R.drawable.emo_25b6_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25C0 ) ), R.drawable.emo_25c0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25FB ) ), R.drawable.emo_25fb_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25FC ) ), R.drawable.emo_25fc_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25FD ) ), R.drawable.emo_25fd_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x25FE ) ), R.drawable.emo_25fe_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x260E ) ), R.drawable.emo_260e_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2611 ) ), R.drawable.emo_2611_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2615 ) ), R.drawable.emo_2615_40 ));
        // Twelve consecutive code points, 0x2648 through 0x2653, are listed without gaps. Adding
        // or removing one shifts the list index of every entry after it.
        list.add( new EmojiItem( new String( Character.toChars( 0x2648 ) ), R.drawable.emo_2648_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2649 ) ), R.drawable.emo_2649_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x264A ) ), R.drawable.emo_264a_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x264B ) ), R.drawable.emo_264b_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x264C ) ), R.drawable.emo_264c_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x264D ) ), R.drawable.emo_264d_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x264E ) ), R.drawable.emo_264e_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x264F ) ), R.drawable.emo_264f_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2650 ) ), R.drawable.emo_2650_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2651 ) ), R.drawable.emo_2651_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2652 ) ), R.drawable.emo_2652_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2653 ) ), R.drawable.emo_2653_40 ));
        // Only 0x2660, 0x2663, 0x2665 and 0x2666 are listed from this run. The intermediate values
        // 0x2661, 0x2662 and 0x2664 have no entry.
        list.add( new EmojiItem( new String( Character.toChars( 0x2660 ) ), R.drawable.emo_2660_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2663 ) ), R.drawable.emo_2663_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2665 ) ), R.drawable.emo_2665_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2666 ) ), R.drawable.emo_2666_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2668 ) ), R.drawable.emo_2668_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x267B ) ), R.drawable.emo_267b_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x267F ) ), R.drawable.emo_267f_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2693 ) ), R.drawable.emo_2693_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26A0 ) ), R.drawable.emo_26a0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26AA ) ), R.drawable.emo_26aa_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26CE ) ), R.drawable.emo_26ce_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26D4 ) ), R.drawable.emo_26d4_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26EA ) ), R.drawable.emo_26ea_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26F2 ) ), R.drawable.emo_26f2_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26F3 ) ), R.drawable.emo_26f3_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26F5 ) ), R.drawable.emo_26f5_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x26FD ) ), R.drawable.emo_26fd_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2702 ) ), R.drawable.emo_2702_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2705 ) ), R.drawable.emo_2705_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2708 ) ), R.drawable.emo_2708_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2709 ) ), R.drawable.emo_2709_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x270F ) ), R.drawable.emo_270f_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2712 ) ), R.drawable.emo_2712_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2714 ) ), R.drawable.emo_2714_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2716 ) ), R.drawable.emo_2716_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2728 ) ), R.drawable.emo_2728_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2733 ) ), R.drawable.emo_2733_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2734 ) ), R.drawable.emo_2734_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2744 ) ), R.drawable.emo_2744_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2747 ) ), R.drawable.emo_2747_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x274C ) ), R.drawable.emo_274c_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x274E ) ), R.drawable.emo_274e_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2753 ) ), R.drawable.emo_2753_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2754 ) ), R.drawable.emo_2754_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2755 ) ), R.drawable.emo_2755_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2757 ) ), R.drawable.emo_2757_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2764 ) ), R.drawable.emo_2764_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2795 ) ), R.drawable.emo_2795_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2796 ) ), R.drawable.emo_2796_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2797 ) ), R.drawable.emo_2797_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x27A1 ) ), R.drawable.emo_27a1_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x27B0 ) ), R.drawable.emo_27b0_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x27BF ) ), R.drawable.emo_27bf_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2934 ) ), R.drawable.emo_2934_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2935 ) ), R.drawable.emo_2935_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B05 ) ), R.drawable.emo_2b05_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B06 ) ), R.drawable.emo_2b06_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B07 ) ), R.drawable.emo_2b07_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B1B ) ), R.drawable.emo_2b1b_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B1C ) ), R.drawable.emo_2b1c_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B50 ) ), R.drawable.emo_2b50_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x2B55 ) ), R.drawable.emo_2b55_40 ));
        // 0x3030 and the entries after it are the largest BMP values listed. 0x3299 is the last
        // entry both by name and by numeric value within the BMP part.
        list.add( new EmojiItem( new String( Character.toChars( 0x3030 ) ), R.drawable.emo_3030_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x303D ) ), R.drawable.emo_303d_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x3297 ) ), R.drawable.emo_3297_40 ));
        list.add( new EmojiItem( new String( Character.toChars( 0x3299 ) ), R.drawable.emo_3299_40 ));

        // Every code point above is a valid Unicode value. Character.toChars throws
        // IllegalArgumentException for an out-of-range value, so none of these calls can fail that
        // way. No two entries share a string or a drawable.
        return list;
    }
}
