package com.meldevo.emoji;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.NamedCount;
import java.util.ArrayList;

/** Emoticon and avatar image resources. */
public class EmojiCatalog {
    /**
     * There are five slots. Slots 0 and 1 share one drawable and slots 2 to 4 share another. The
     * repeats are separate positions, so removing one shifts every later index, and valid indexes
     * run from 0 to 4.
     */
    private static final int[] avatarIcons = {
            R.drawable.contacts_icon_profile_black,
            R.drawable.contacts_icon_profile_black,
            R.drawable.avatar_default_comm,
            R.drawable.avatar_default_comm,
            R.drawable.avatar_default_comm,
    };

    /** Return a list of <text, image id> tuples */
    public static ArrayList getEmoticons() {
        // Each call builds a new list, so a caller can change its copy without affecting other
        // callers. The list is a raw type holding only NamedCount entries, so callers must cast
        // each element. Each entry pairs a text with a drawable id, and many texts share one
        // drawable.
        ArrayList ret = new ArrayList();
        ret.add(new NamedCount(":-)", R.drawable.emo_happy1));
        ret.add(new NamedCount(":)", R.drawable.emo_happy1));
        ret.add(new NamedCount(":-[", R.drawable.emo_sad1));
        ret.add(new NamedCount(":-C", R.drawable.emo_sad1));
        ret.add(new NamedCount(":(", R.drawable.emo_sad1));
        ret.add(new NamedCount(":-(", R.drawable.emo_sad1));
        ret.add(new NamedCount(";-)", R.drawable.emo_wink));
        ret.add(new NamedCount(";)", R.drawable.emo_wink));
        ret.add(new NamedCount(";o)", R.drawable.emo_wink));
        ret.add(new NamedCount(";O)", R.drawable.emo_wink));
        ret.add(new NamedCount(":-D", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":D", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":oD", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":-d", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":d", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":od", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":Od", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":OD", R.drawable.emo_biggrin1));
        ret.add(new NamedCount("XD", R.drawable.emo_biggrin1));
        ret.add(new NamedCount(":-/", R.drawable.emo_confused));
        // In Java source, "\\" is one backslash, so this text is the three characters colon,
        // hyphen, backslash.
        ret.add(new NamedCount(":-\\", R.drawable.emo_confused));
        ret.add(new NamedCount("o_O", R.drawable.emo_confused));
        ret.add(new NamedCount(":\"-)", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":\")", R.drawable.emo_embarrassed));
        ret.add(new NamedCount(":\">", R.drawable.emo_embarrassed));
        // The text ":-" is a prefix of many other entries, such as ":-)", ":-P", ":-*" and ":-O".
        // Several of those come after it in the list, so any consumer that takes the first
        // matching entry in list order will match ":-" before ":-P", ":-*" and the rest. Moving or
        // removing this entry changes which image those texts get.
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
        // ":))" and ":-))" extend the earlier ":)" and ":-)", and ":-SS" later extends ":-S". A
        // consumer that takes the first match in list order reads the shorter text before these
        // longer ones.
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
        // "@):-" ends with ":-". It is a separate entry whose whole text must appear, not a use of
        // the ":-" entry.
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
        ret.add(new NamedCount("\\Z/", R.drawable.emo_heartbroken));
        ret.add(new NamedCount("\\m/", R.drawable.emo_rockon));
        ret.add(new NamedCount(":ar!", R.drawable.emo_pirate));
        ret.add(new NamedCount("8-}", R.drawable.emo_silly));
        ret.add(new NamedCount("=D>", R.drawable.emo_applause));
        ret.add(new NamedCount("<(\")", R.drawable.emo_penguin));
        ret.add(new NamedCount("(music)", R.drawable.emo_musicnote));
        ret.add(new NamedCount("(*)", R.drawable.emo_star));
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
        // This is the last entry. Entries keep insertion order, so the position of a new line
        // decides where it sits relative to the prefix overlaps noted above.
        ret.add(new NamedCount(">:D<", R.drawable.emo_bighug));
        return ret;
    }

}
