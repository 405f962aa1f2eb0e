// Part of the libBeamMeTo stand-in (see ImsEngine): how the engine reads and forms SIP/tel URIs.
package com.meldevo.standin.engine;

import android.telephony.PhoneNumberUtils;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;

final class Uris {

    private Uris() {
    }

    /** "Bob <sip:+4912@ims.example;user=phone>" gives "+4912"; "tel:+4912" gives "+4912". */
    static String user(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        int lt = s.indexOf('<');
        int gt = s.indexOf('>');
        if (lt >= 0 && gt > lt) {
            s = s.substring(lt + 1, gt);
        }
        int colon = s.indexOf(':');
        if (s.startsWith("sip:") || s.startsWith("sips:") || s.startsWith("tel:")) {
            s = s.substring(colon + 1);
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        return s;
    }

    static String digits(String number) {
        StringBuilder b = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (Character.isDigit(c)) {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** A number, tel or sip URI as "sip:user@domain" (separators taken out of a number). */
    static String toSip(String numberOrUri, String domain) {
        if (numberOrUri.startsWith("sip:") && numberOrUri.indexOf('@') > 0) {
            return numberOrUri;
        }
        String u = user(numberOrUri);
        if (u.matches("[+0-9 ()./-]+")) {
            u = (u.startsWith("+") ? "+" : "") + digits(u);
        }
        return "sip:" + u + "@" + (domain == null ? "localhost" : domain);
    }

    /**
     * A number dialled in its national form, read as the home network reads it: with the country
     * code of the subscriber's own number. "06 11 11 11 11" at home in +33 gives "+33611111111".
     * Anything else stays as it is.
     */
    static String international(String number, String home) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            String e164 = number.matches("[0-9 ()./-]+") ? PhoneNumberUtils.formatNumberToE164(number,
                    util.getRegionCodeForCountryCode(util.parse(user(home), null).getCountryCode())) : null;
            return e164 == null ? number : e164;
        } catch (NumberParseException | NullPointerException e) {
            return number; // no home number yet
        }
    }

    /** Whether two URIs name the same user (numbers compare by their digits). */
    static boolean sameUser(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String ua = user(a);
        String ub = user(b);
        if (ua.matches("\\+?[0-9]+") && ub.matches("\\+?[0-9]+")) {
            return digits(ua).equals(digits(ub));
        }
        return ua.equalsIgnoreCase(ub);
    }
}
