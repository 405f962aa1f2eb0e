package com.meldevo.emoji;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.NamedCount;
import java.util.ArrayList;

/**
 * Builds fixed emoji lists on demand. Each entry pairs the string form of one Unicode code point
 * with a drawable whose name carries the same hex digits, for example 0x1f600 with emo_1f600_40.
 * When adding or removing an entry, change both halves together or the text and the picture will
 * disagree.
 */
public class EmojiCatalog {

  public static boolean enabled = true;
  public static boolean debugMode = false;

  /**
   * Returns a new list on every call, so a caller may sort, filter or append to it without
   * changing what later calls return. The raw ArrayList type hides that every element is a
   * NamedCount, and callers must cast elements to that type. The list holds 55 entries in the
   * order of the add calls below.
   */
  public static ArrayList faceEmojis() {
    ArrayList<NamedCount> faces = new ArrayList<NamedCount>();
    // Code points at or below 0xFFFF, such as 0x263a, become a single char, so this string has
    // length 1. Every other code point in this list is above 0xFFFF and becomes a surrogate pair
    // of length 2. Code that measures or cuts text by char count must allow for both lengths.
    faces.add(new NamedCount(new String(Character.toChars(0x263a)), R.drawable.emo_263a_40));
    // Character.toChars throws IllegalArgumentException for a value outside the valid code point
    // range. That aborts the whole method rather than skipping one entry, so any new value must be
    // a real code point.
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
    // The run is not contiguous. 0x1f615 has no entry here and 0x1f629 is absent further down, so
    // the size cannot be worked out from the first and last code points. 0x1f637 - 0x1f600 + 1
    // gives 56, minus the two gaps gives 54, plus 0x263a gives the actual 55.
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
    faces.add(new NamedCount(new String(Character.toChars(0x1f637)), R.drawable.emo_1f637_40));
    // The caller receives the only reference to this list, since nothing in the class keeps it.
    return faces;
  }

  /**
   * Same contract as faceEmojis: a fresh list of NamedCount on each call, here with 116 entries.
   * The entries are grouped rather than sorted by code point, so a search by code point must scan
   * the list instead of using binary search or assuming numeric order.
   */
  public static ArrayList natureEmojis() {
    ArrayList<NamedCount> nature = new ArrayList<NamedCount>();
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
    // A second block starts here at a lower code point than the one before it. Within this block
    // 0x1f336 has no entry between 0x1f335 and 0x1f337, so this run also cannot be sized from its
    // end points.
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
    // These six code points are all at or below 0xFFFF, so each string is one char long, unlike
    // the surrogate pairs around them. Any code that groups or indexes entries by string length
    // sees a mix of lengths 1 and 2 in this list.
    nature.add(new NamedCount(new String(Character.toChars(0x26fa)), R.drawable.emo_26fa_40));
    nature.add(new NamedCount(new String(Character.toChars(0x26a1)), R.drawable.emo_26a1_40));
    nature.add(new NamedCount(new String(Character.toChars(0x2614)), R.drawable.emo_2614_40));
    nature.add(new NamedCount(new String(Character.toChars(0x2600)), R.drawable.emo_2600_40));
    nature.add(new NamedCount(new String(Character.toChars(0x2601)), R.drawable.emo_2601_40));
    nature.add(new NamedCount(new String(Character.toChars(0x26c5)), R.drawable.emo_26c5_40));
    // 0x1f30a and 0x1f30b come before 0x1f301 to 0x1f309, and 0x1f5fb sits between 0x1f309 and
    // 0x1f30c. Position in the list therefore does not follow numeric order even inside this
    // block. Moving an entry changes its index for every caller that relies on list position.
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
    nature.add(new NamedCount(new String(Character.toChars(0x1f320)), R.drawable.emo_1f320_40));
    // The returned order is exactly the order of the add calls above, so reordering lines here
    // changes what callers see at each index.
    return nature;
  }

}
