package com.meldevo.emoji;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.NamedCount;
import java.util.ArrayList;

// Maps text emoticons and emoji characters to their drawable resources.
public class EmojiCatalog{

	private static EmojiCatalog instance;

	// Builds the full list of text emoticons and emoji, each paired with its drawable.
	public static ArrayList emoticons(){
		// The list is typed here but returned as a raw ArrayList. Callers get plain Object
		// elements and must cast each one to NamedCount; a wrong cast fails only when that element
		// is read.
		ArrayList<NamedCount> list=new ArrayList<NamedCount>();
		// The first section pairs plain ASCII emoticons with drawables, and many spellings share
		// one drawable. Matching is by exact characters, so each upper-case and lower-case form
		// that should work needs its own entry. Several keys are prefixes or substrings of other
		// keys, and the shorter key often comes first. A consumer that takes the first entry
		// matching at a position therefore gets the shorter key: ":-)" here is hit before ":-))"
		// further down.
		list.add(new NamedCount(":-)",R.drawable.emo_happy1));
		// ":)" is a prefix of ":))" and sits inside ">:)" and "O:)". All of those are added later,
		// so under a first-match scan in list order, ":)" wins wherever one of them occurs.
		list.add(new NamedCount(":)",R.drawable.emo_happy1));
		list.add(new NamedCount(":-[",R.drawable.emo_sad1));
		// Only the upper-case form ":-C" is listed; ":-c" has no entry.
		list.add(new NamedCount(":-C",R.drawable.emo_sad1));
		list.add(new NamedCount(":(",R.drawable.emo_sad1));
		list.add(new NamedCount(":-(",R.drawable.emo_sad1));
		list.add(new NamedCount(";-)",R.drawable.emo_wink));
		list.add(new NamedCount(";)",R.drawable.emo_wink));
		list.add(new NamedCount(";o)",R.drawable.emo_wink));
		list.add(new NamedCount(";O)",R.drawable.emo_wink));
		// The big-grin set lists ":-D", ":D", ":-d" and ":d" separately, plus all four case mixes
		// of the "o" nose form (":oD", ":od", ":Od", ":OD"), because matching is case-sensitive.
		list.add(new NamedCount(":-D",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":D",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":oD",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":-d",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":d",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":od",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":Od",R.drawable.emo_biggrin1));
		list.add(new NamedCount(":OD",R.drawable.emo_biggrin1));
		// "XD" begins with the letter X, as do the angry forms "X(" and "XO(" below. None of the
		// three is a prefix of another, so their order does not matter.
		list.add(new NamedCount("XD",R.drawable.emo_biggrin1));
		// The emoticon text is ":-/", which ":-" further down is also a prefix of.
		list.add(new NamedCount(":-/",R.drawable.emo_confused));
		// The Java literal ":-\\" holds three characters, colon, hyphen and a single backslash,
		// because the doubled backslash is an escape.
		list.add(new NamedCount(":-\\",R.drawable.emo_confused));
		// Only "o_O" is listed; the mirrored form with the capital first has no entry.
		list.add(new NamedCount("o_O",R.drawable.emo_confused));
		// The escaped quote makes this key four characters: colon, double quote, hyphen, close
		// paren. The next two lines use the same escape for three-character keys.
		list.add(new NamedCount(":\"-)",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":\")",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":\">",R.drawable.emo_embarrassed));
		// This two-character key is a prefix of every key that starts with colon-hyphen, such as
		// ":-)", ":-P", ":-S" and ":-h". The keys above this line come first and are found before
		// it in list order. Every colon-hyphen key added after this line, starting with ":-$" and
		// ":-P", is preceded by this shorter one.
		list.add(new NamedCount(":-",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":$",R.drawable.emo_embarrassed));
		list.add(new NamedCount(":-$",R.drawable.emo_embarrassed));
		// Tongue forms are listed with hyphen, without a nose, and with an "o" or "O" nose, in
		// both letter cases. The "o"-nosed keys do not start with ":-", but ":oP" and ":op" start
		// with ":o", which is added later in the shocked group.
		list.add(new NamedCount(":-P",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":P",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":oP",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":-p",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":p",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":op",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":OP",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":Op",R.drawable.emo_stickouttongue));
		list.add(new NamedCount(":-Q",R.drawable.emo_stickouttongue));
		// ":-*" and ":*" both map to the kiss drawable. The star key "(*)" is separate and has no
		// overlap with them.
		list.add(new NamedCount(":-*",R.drawable.emo_kiss));
		list.add(new NamedCount(":*",R.drawable.emo_kiss));
		list.add(new NamedCount(":-V",R.drawable.emo_kiss));
		list.add(new NamedCount(":-v",R.drawable.emo_kiss));
		// ":o" and ":O" on the next lines are prefixes of many later keys: ":oS", ":o))", ":o|",
		// ":o&", ":O))", ":O|" and ":O&". They are also prefixes of the earlier ":oD", ":oP" and
		// their case variants. The earlier ones come before these two short keys; the later ones
		// come after them.
		list.add(new NamedCount(":-O",R.drawable.emo_shocked));
		list.add(new NamedCount(":-o",R.drawable.emo_shocked));
		list.add(new NamedCount(":o",R.drawable.emo_shocked));
		list.add(new NamedCount(":O",R.drawable.emo_shocked));
		// "=-O" is the only shocked form that starts with an equals sign, and no other key starts
		// with "=-".
		list.add(new NamedCount("=-O",R.drawable.emo_shocked));
		list.add(new NamedCount(":-!",R.drawable.emo_shocked));
		// The angry set mixes ":-@" and ":@" with "X"- and "x"-led forms. Both cases are listed
		// for each "X" form because matching is case-sensitive.
		list.add(new NamedCount(":-@",R.drawable.emo_angry));
		list.add(new NamedCount(":@",R.drawable.emo_angry));
		list.add(new NamedCount("X-(",R.drawable.emo_angry));
		list.add(new NamedCount("X(",R.drawable.emo_angry));
		list.add(new NamedCount("x-(",R.drawable.emo_angry));
		list.add(new NamedCount("x(",R.drawable.emo_angry));
		list.add(new NamedCount("XO(",R.drawable.emo_angry));
		list.add(new NamedCount("xo(",R.drawable.emo_angry));
		// "B)" is the last two characters of the beer key "(B)" added later. Text containing "(B)"
		// also contains this earlier cool key.
		list.add(new NamedCount("B)",R.drawable.emo_cool));
		list.add(new NamedCount("B-)",R.drawable.emo_cool));
		// Both "(H)" and "(h)" are listed here, unlike the heart key "(L)", which has only an
		// upper-case form.
		list.add(new NamedCount("(H)",R.drawable.emo_cool));
		list.add(new NamedCount("(h)",R.drawable.emo_cool));
		list.add(new NamedCount("Bo)",R.drawable.emo_cool));
		list.add(new NamedCount("BO)",R.drawable.emo_cool));
		// ":-S" and ":S" are prefixes of the sealed-lips keys ":-SS" and ":SS". The same holds for
		// the lower-case pairs. In each case the shorter worried key is added first, so a
		// first-match scan over ":-SS" hits ":-S".
		list.add(new NamedCount(":-S",R.drawable.emo_worried));
		list.add(new NamedCount(":S",R.drawable.emo_worried));
		list.add(new NamedCount(":-s",R.drawable.emo_worried));
		list.add(new NamedCount(":s",R.drawable.emo_worried));
		list.add(new NamedCount(":oS",R.drawable.emo_worried));
		// ">:-)" contains ":-)" and ">:)" contains ":)", and both shorter keys come earlier in the
		// list.
		list.add(new NamedCount(">:-)",R.drawable.emo_devilish));
		list.add(new NamedCount(">:)",R.drawable.emo_devilish));
		list.add(new NamedCount(">:o)",R.drawable.emo_devilish));
		list.add(new NamedCount(">:O)",R.drawable.emo_devilish));
		// The crying set is listed with both a comma and an apostrophe as the tear. The apostrophe
		// needs no escape inside a Java string, so ":'-(" is four characters.
		list.add(new NamedCount(":,-(",R.drawable.emo_crying));
		list.add(new NamedCount(":,(",R.drawable.emo_crying));
		list.add(new NamedCount(":,o(",R.drawable.emo_crying));
		list.add(new NamedCount(":,O(",R.drawable.emo_crying));
		list.add(new NamedCount(":'-(",R.drawable.emo_crying));
		list.add(new NamedCount(":'(",R.drawable.emo_crying));
		list.add(new NamedCount(":'o(",R.drawable.emo_crying));
		list.add(new NamedCount(":'O(",R.drawable.emo_crying));
		// ":-))" starts with ":-)" and ":))" starts with ":)". The shorter keys come earlier, so
		// the laughing drawable is reached only if the longer key is tried first.
		list.add(new NamedCount(":-))",R.drawable.emo_laughing));
		list.add(new NamedCount(":))",R.drawable.emo_laughing));
		list.add(new NamedCount(":o))",R.drawable.emo_laughing));
		list.add(new NamedCount(":O))",R.drawable.emo_laughing));
		// ":O|" and ":o|" below both start with the shocked keys ":O" and ":o", which are added
		// earlier.
		list.add(new NamedCount(":-|",R.drawable.emo_straightface));
		list.add(new NamedCount(":|",R.drawable.emo_straightface));
		list.add(new NamedCount(":O|",R.drawable.emo_straightface));
		list.add(new NamedCount(":o|",R.drawable.emo_straightface));
		list.add(new NamedCount("O:-)",R.drawable.emo_angel));
		list.add(new NamedCount("O:)",R.drawable.emo_angel));
		list.add(new NamedCount("o:-)",R.drawable.emo_angel));
		list.add(new NamedCount("o:)",R.drawable.emo_angel));
		// The first character here is the digit zero, not the letter O, so this key and "O:)" are
		// distinct strings.
		list.add(new NamedCount("0:)",R.drawable.emo_angel));
		list.add(new NamedCount(":-B",R.drawable.emo_nerd));
		list.add(new NamedCount(":B",R.drawable.emo_nerd));
		// The sleepy keys start with a vertical bar, and no other key does, so none of them
		// overlaps another key.
		list.add(new NamedCount("|-O",R.drawable.emo_sleepy));
		list.add(new NamedCount("|O",R.drawable.emo_sleepy));
		list.add(new NamedCount("|-o",R.drawable.emo_sleepy));
		list.add(new NamedCount("|o",R.drawable.emo_sleepy));
		// "8)" is the last two characters of the pig key ":8)" added later.
		list.add(new NamedCount("8-)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount("8)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount("8O)",R.drawable.emo_rollingeyes));
		list.add(new NamedCount("8o)",R.drawable.emo_rollingeyes));
		// The sick forms follow the same nose pattern as other groups: hyphen, none, "o" and "O".
		list.add(new NamedCount(":-&",R.drawable.emo_sick));
		list.add(new NamedCount(":&",R.drawable.emo_sick));
		list.add(new NamedCount(":o&",R.drawable.emo_sick));
		list.add(new NamedCount(":O&",R.drawable.emo_sick));
		// ":-SS" and ":SS" contain the earlier worried keys ":-S" and ":S" as prefixes. The
		// lower-case pairs behave the same way.
		list.add(new NamedCount(":-SS",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":SS",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-ss",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":ss",R.drawable.emo_sealedlips));
		// ":-X" and ":-x" are both listed because matching is case-sensitive.
		list.add(new NamedCount(":-X",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-x",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-#",R.drawable.emo_sealedlips));
		list.add(new NamedCount(":-?",R.drawable.emo_thinking));
		list.add(new NamedCount(":?",R.drawable.emo_thinking));
		// Each sarcastic key contains a shorter key listed earlier, for example "/:-)" contains
		// ":-)".
		list.add(new NamedCount("/:-)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("/:)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("/:o)",R.drawable.emo_sarcastic));
		list.add(new NamedCount("/:O)",R.drawable.emo_sarcastic));
		// "@):-" ends with the two-character key ":-", and "@-}--" contains no other key.
		list.add(new NamedCount("@):-",R.drawable.emo_rose));
		list.add(new NamedCount("@-}--",R.drawable.emo_rose));
		list.add(new NamedCount("~o)",R.drawable.emo_coffee));
		list.add(new NamedCount(")-|",R.drawable.emo_cocktail));
		// "*-:-)" contains ":-)" and "*-:)" contains ":)", both listed earlier.
		list.add(new NamedCount("*-:-)",R.drawable.emo_lightbulb));
		list.add(new NamedCount("*-:)",R.drawable.emo_lightbulb));
		// Only the upper-case "(L)" is listed. A lower-case form has no entry, unlike most
		// parenthesised keys below.
		list.add(new NamedCount("(L)",R.drawable.emo_heart));
		list.add(new NamedCount("<3",R.drawable.emo_heart));
		// "(B)" ends with the cool key "B)", which comes earlier. Under a first-match scan
		// starting at the "B", the cool drawable is found.
		list.add(new NamedCount("(B)",R.drawable.emo_beer));
		list.add(new NamedCount("(b)",R.drawable.emo_beer));
		// Heartbroken maps from "(u)", "(U)" and a backslash form.
		list.add(new NamedCount("(u)",R.drawable.emo_heartbroken));
		list.add(new NamedCount("(U)",R.drawable.emo_heartbroken));
		// The doubled backslash is one character, so "\\Z/" here and "\\m/" on the next line are
		// both three-character keys.
		list.add(new NamedCount("\\Z/",R.drawable.emo_heartbroken));
		list.add(new NamedCount("\\m/",R.drawable.emo_rockon));
		// ":ar!" starts with a colon and a letter that no other key starts with, so no other key
		// is a prefix of it.
		list.add(new NamedCount(":ar!",R.drawable.emo_pirate));
		list.add(new NamedCount("8-}",R.drawable.emo_silly));
		// "=D>" and ">:D<" below both contain a "D", but only ">:D<" contains the big-grin key
		// ":D".
		list.add(new NamedCount("=D>",R.drawable.emo_applause));
		// With the escaped quote, this key is four characters: less-than, open paren, double
		// quote, close paren.
		list.add(new NamedCount("<(\")",R.drawable.emo_penguin));
		// This key is two characters, a hyphen and the digit eight, and it starts with no other
		// key.
		list.add(new NamedCount("-8",R.drawable.emo_musicnote));
		
		// The parenthesised keys from here on mostly come in lower-case and upper-case pairs, such
		// as "(pi)" and "(PI)". Mixed case such as "(Pi)" has no entry.
		list.add(new NamedCount("(*)",R.drawable.emo_star));
		// "(o)" and "(O)" both map to the clock drawable, while ":o" and ":O" map to shocked. The
		// paren is what keeps them apart.
		list.add(new NamedCount("(o)",R.drawable.emo_clock));
		list.add(new NamedCount("(O)",R.drawable.emo_clock));
		list.add(new NamedCount("(pi)",R.drawable.emo_pizza));
		list.add(new NamedCount("(PI)",R.drawable.emo_pizza));
		list.add(new NamedCount("(mo)",R.drawable.emo_money));
		list.add(new NamedCount("(MO)",R.drawable.emo_money));
		list.add(new NamedCount("(bah)",R.drawable.emo_sheep));
		list.add(new NamedCount("(BAH)",R.drawable.emo_sheep));
		// ":8)" contains the rolling-eyes key "8)", which is added earlier.
		list.add(new NamedCount(":8)",R.drawable.emo_pig));
		list.add(new NamedCount("(#)",R.drawable.emo_sun));
		list.add(new NamedCount("(st)",R.drawable.emo_raincloud));
		list.add(new NamedCount("(ST)",R.drawable.emo_raincloud));
		list.add(new NamedCount("(UM)",R.drawable.emo_umbrella));
		list.add(new NamedCount("(um)",R.drawable.emo_umbrella));
		list.add(new NamedCount("(PL)",R.drawable.emo_aeroplane));
		list.add(new NamedCount("(pl)",R.drawable.emo_aeroplane));
		list.add(new NamedCount("(^)",R.drawable.emo_cake));
		// "<:o)" contains ":o", which is added earlier.
		list.add(new NamedCount("<:o)",R.drawable.emo_party));
		list.add(new NamedCount("(~)",R.drawable.emo_film));
		list.add(new NamedCount("(g)",R.drawable.emo_gift));
		list.add(new NamedCount("(G)",R.drawable.emo_gift));
		list.add(new NamedCount("(e)",R.drawable.emo_email));
		list.add(new NamedCount("(E)",R.drawable.emo_email));
		list.add(new NamedCount("(t)",R.drawable.emo_phone));
		list.add(new NamedCount("(T)",R.drawable.emo_phone));
		// ":-h" starts with ":-", which is added earlier.
		list.add(new NamedCount(":-h",R.drawable.emo_wave));
		// ">:D<" contains ":D", which is added earlier.
		list.add(new NamedCount(">:D<",R.drawable.emo_bighug));
		
		// From here on, every key is built from Unicode code points with Character.toChars. A
		// value up to 0xFFFF gives one char, and a larger value gives a surrogate pair of two
		// chars. For example, 0x263a here gives a string of length 1, and 0x1f600 on the next line
		// gives length 2. A value outside the valid code point range would make toChars throw, and
		// that would stop the whole list from being built. Drawables are named "emo_" plus the
		// lower-case hex value plus "_40". A missing drawable is a compile error, because
		// R.drawable fields are generated at build time.
		list.add(new NamedCount(new String(Character.toChars(0x263a)),R.drawable.emo_263a_40));
		// This run goes up by one code point per line, and each key is a two-char surrogate pair.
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

		// The run resumes here and again gives two-char keys, one per code point.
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
        
		// These four values are below 0x10000, so each key is a single char, even though the rest
		// of this group is two-char surrogate pairs. Key length cannot be assumed from a key's
		// neighbours.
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
		// 0x1f4aa sits between 0x1f44a and 0x1f44b. The list is not sorted by code point, so it
		// cannot be binary-searched by key.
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

		
		// Two-char keys, and the order here again does not follow code point order.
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


		// Two-char keys, added after the 0x1f4xx group rather than in code point order.
		list.add(new NamedCount(new String(Character.toChars(0x1f5fc)),R.drawable.emo_1f5fc_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5fd)),R.drawable.emo_1f5fd_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5fe)),R.drawable.emo_1f5fe_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f5ff)),R.drawable.emo_1f5ff_40));

		// The same code point is added again further down with the same drawable, so the list
		// holds two equal entries. Lookups give the same drawable either way, but counting or
		// indexing the list sees both.
		list.add(new NamedCount(new String(Character.toChars(0x1f6aa)),R.drawable.emo_1f6aa_40));

		// This run covers 0x1f400 through 0x1f438 with no repeats, each key two chars.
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

		// Plant and nature code points, each a two-char key.
		list.add(new NamedCount(new String(Character.toChars(0x1f330)),R.drawable.emo_1f330_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f331)),R.drawable.emo_1f331_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f332)),R.drawable.emo_1f332_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f333)),R.drawable.emo_1f333_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f334)),R.drawable.emo_1f334_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f335)),R.drawable.emo_1f335_40));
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

		// 0x26fa is below 0x10000, so this key is one char. The same holds for the BMP values on
		// the next lines up to 0x26c5.
		list.add(new NamedCount(new String(Character.toChars(0x26fa)),R.drawable.emo_26fa_40));

		list.add(new NamedCount(new String(Character.toChars(0x26a1)),R.drawable.emo_26a1_40));
		list.add(new NamedCount(new String(Character.toChars(0x2614)),R.drawable.emo_2614_40));
		list.add(new NamedCount(new String(Character.toChars(0x2600)),R.drawable.emo_2600_40));
		list.add(new NamedCount(new String(Character.toChars(0x2601)),R.drawable.emo_2601_40));
		list.add(new NamedCount(new String(Character.toChars(0x26c5)),R.drawable.emo_26c5_40));
		// These return to two-char keys above 0xFFFF.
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
		// 0x1f5fb is placed among the 0x1f30x values and is out of code point order.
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

		list.add(new NamedCount(new String(Character.toChars(0x1f320)),R.drawable.emo_1f320_40));
		
		// Food code points, each a two-char key.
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
		
		// 0x1f4af is placed after the food group rather than among the other 0x1f4xx values.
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
		list.add(new NamedCount(new String(Character.toChars(0x1f4f9)),R.drawable.emo_1f4f9_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f4fa)),R.drawable.emo_1f4fa_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4fb)),R.drawable.emo_1f4fb_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f4fc)),R.drawable.emo_1f4fc_40));

		// Two-char keys running from 0x1f500 upward in steps of one.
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

		// Two-char keys from the 0x1f3xx range, added after the 0x1f5xx values.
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
		
		// These four values are below 0x10000, so each key is one char.
		list.add(new NamedCount(new String(Character.toChars(0x26ab)),R.drawable.emo_26ab_40));
		list.add(new NamedCount(new String(Character.toChars(0x26bd)),R.drawable.emo_26bd_40));
		list.add(new NamedCount(new String(Character.toChars(0x26be)),R.drawable.emo_26be_40));
		list.add(new NamedCount(new String(Character.toChars(0x26c4)),R.drawable.emo_26c4_40));


		// Two-char keys, back in the 0x1f3xx range.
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
		list.add(new NamedCount(new String(Character.toChars(0x1f3a2)),R.drawable.emo_1f3a2_40));
		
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

		// Two-char keys from the 0x1f6xx range.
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

		// Each flag key joins two regional indicator code points, so the string is four chars: two
		// surrogate pairs. The drawable name joins both hex values with an underscore. Every
		// single regional indicator also has its own two-char entry, added later in the list. A
		// flag key therefore contains two shorter keys that come after it in list order.
		list.add(new NamedCount(new String(Character.toChars(0x1f1e8))+ new String(Character.toChars(0x1f1e6)),R.drawable.emo_1f1e8_1f1e6_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1e8))+ new String(Character.toChars(0x1f1f3)),R.drawable.emo_1f1e8_1f1f3_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1e9))+ new String(Character.toChars(0x1f1ea)),R.drawable.emo_1f1e9_1f1ea_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ea))+ new String(Character.toChars(0x1f1f8)),R.drawable.emo_1f1ea_1f1f8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1eb))+ new String(Character.toChars(0x1f1ee)),R.drawable.emo_1f1eb_1f1ee_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1eb))+ new String(Character.toChars(0x1f1f7)),R.drawable.emo_1f1eb_1f1f7_40));
		
		list.add(new NamedCount(new String(Character.toChars(0x1f1ec))+ new String(Character.toChars(0x1f1e7)),R.drawable.emo_1f1ec_1f1e7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ee))+ new String(Character.toChars(0x1f1ea)),R.drawable.emo_1f1ee_1f1ea_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ee))+ new String(Character.toChars(0x1f1f9)),R.drawable.emo_1f1ee_1f1f9_40));

		// The flag pairs are not in any sorted order; this line and the next three jump between
		// first-letter values.
		list.add(new NamedCount(new String(Character.toChars(0x1f1f7))+ new String(Character.toChars(0x1f1fa)),R.drawable.emo_1f1f7_1f1fa_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1fa))+ new String(Character.toChars(0x1f1f8)),R.drawable.emo_1f1fa_1f1f8_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1f0))+ new String(Character.toChars(0x1f1f7)),R.drawable.emo_1f1f0_1f1f7_40));
		list.add(new NamedCount(new String(Character.toChars(0x1f1ef))+ new String(Character.toChars(0x1f1f5)),R.drawable.emo_1f1ef_1f1f5_40));



		// Keycap keys pair an ASCII character with 0x20e3, the combining enclosing keycap. 0x0023
		// is '#', and 0x0030 to 0x0039 are the digits '0' to '9'. Both code points are below
		// 0x10000, so "1" plus 0x20e3 is a two-char key. No variation selector U+FE0F is included,
		// so text carrying the base, then U+FE0F, then 0x20e3 does not hold these two chars side
		// by side.
		list.add(new NamedCount(new String(Character.toChars(0x0023))+new String(Character.toChars(0x20e3)),R.drawable.emo_0023_20e3_40));
		// The digit keycaps run 0x0030 through 0x0039 in order, ten entries.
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
		

       
        // 0x00a9 and 0x00ae are in the Latin-1 range, so each key is one char. These characters
        // also occur in ordinary text, not only in emoji input.
        list.add(new NamedCount(new String(Character.toChars(0x00a9)),R.drawable.emo_00a9_40));
        list.add(new NamedCount(new String(Character.toChars(0x00ae)),R.drawable.emo_00ae_40));
        // Values from 0x1f004 up are above 0xFFFF, so each key is two chars.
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
        
        // These are the single regional indicators, 0x1f1e6 through 0x1f1ff. That is 0x1ff - 0x1e6
        // = 0x19 = 25, plus one, so 26 entries of two chars each. They come after the four-char
        // flag keys that are built from them.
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
        
        // Enclosed ideographic code points above 0xFFFF, each a two-char key.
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

        // Two-char keys, not in code point order: 0x1f300 is followed by 0x1f532.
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
        // The clock run covers 0x1f550 through 0x1f567, which is 0x17 = 23, plus one, so 24
        // consecutive entries.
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
        // This repeats the 0x1f6aa entry added earlier, with the same drawable.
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
        // 0x1f6e7 and 0x1f6ea are added out of step with the 0x1f6c7 before them, and each gives a
        // two-char key.
        list.add(new NamedCount(new String(Character.toChars(0x1f6e7)),R.drawable.emo_1f6e7_40));
        list.add(new NamedCount(new String(Character.toChars(0x1f6ea)),R.drawable.emo_1f6ea_40));
        // Every value from here to the end is below 0x10000, so each key is a single char. None
        // includes the variation selector U+FE0F. In text where one of these characters is
        // followed by U+FE0F, the key covers only the first char.
        list.add(new NamedCount(new String(Character.toChars(0x203c)),R.drawable.emo_203c_40));
        list.add(new NamedCount(new String(Character.toChars(0x2049)),R.drawable.emo_2049_40));
        // This lone 0x20e3 key is also the second char of every keycap key added earlier.
        list.add(new NamedCount(new String(Character.toChars(0x20e3)),R.drawable.emo_20e3_40));
        // 0x2122 is one char and also occurs in ordinary text.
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
        // The zodiac run covers 0x2648 through 0x2653: 0x53 - 0x48 = 11, plus one, so 12
        // consecutive entries.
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
        // 0x2764 is a single char here, with no variation selector after it.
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
        // 0x3030 and 0x303d are single chars from the CJK symbols range.
        list.add(new NamedCount(new String(Character.toChars(0x3030)),R.drawable.emo_3030_40));
        list.add(new NamedCount(new String(Character.toChars(0x303d)),R.drawable.emo_303d_40));
        list.add(new NamedCount(new String(Character.toChars(0x3297)),R.drawable.emo_3297_40));
        list.add(new NamedCount(new String(Character.toChars(0x3299)),R.drawable.emo_3299_40));
		
		// The returned list is referenced only by the caller, so changes the caller makes to it do
		// not reach any later call.
		return list;
	}


}
