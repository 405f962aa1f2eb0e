// Part of the libBeamMeTo stand-in (see ImsEngine): the local subscriber as the engine knows it.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.List;

public final class Local {

    String domain;
    String port;
    String transport;
    final List<String> proxies = new ArrayList<String>();
    String publicId;
    String username;
    String password;
    String displayName;
    String msisdn;
    String expectedOtp;
    /** Terms (subject, text) the autoconfiguration server shows before it provisions, or null. */
    String[] terms;
    boolean provisioned;
    int provisioningStep;
    int state;
    boolean wifiCalling;
    String pcapFile;
    int lastUserAction;
    /**
     * Services the subscriber's client registers (the app's capability bits): image share, video
     * share, file transfer, chat, presence, RCS, location push. IP voice and video calls come on
     * top where provisioning authorises them (ShadowBuddyListServiceImpl.nativeGetMyCaps).
     */
    public int caps = 8 | 16 | 32 | 64 | 128 | 2048 | 65536;
    /** Feature tags the subscriber's client registers with besides them, as a party's. */
    public String[] featureTags = { Network.CALL_COMPOSER_TAG };
    int presenceStatus;
    String presenceNote;
    /** The location the user published: "lat,lng", a place, or null. */
    String presenceLocation;
    byte[] avatar;
    String avatarUrl;

    /** The local user's SIP URI, or null while no identity is set. */
    public String uri() {
        if (publicId == null || publicId.length() == 0) {
            return null;
        }
        return Uris.toSip(publicId, domain);
    }

    /** The tel URI when the identity is a phone number. */
    String telUri() {
        String u = publicId == null ? null : Uris.user(publicId);
        return u != null && u.matches("\\+[0-9]+") ? "tel:" + u : null;
    }

    /** Why the network refuses the registration, or null when it accepts it. */
    String registrationRefusal() {
        if (domain == null || domain.length() == 0) {
            return "no domain";
        }
        if (uri() == null) {
            return "no identity";
        }
        if (password == null || password.length() == 0) {
            return "Forbidden";
        }
        return null;
    }

    /**
     * What the autoconfiguration server hands a newly provisioned subscriber: the home domain (its
     * own host, where the stack has none yet) and a password of its own making.
     */
    void issueCredentials() {
        if (domain == null || domain.length() == 0) {
            domain = "localhost";
        }
        if (password == null || password.length() == 0) {
            password = java.util.UUID.randomUUID().toString();
        }
    }

    public boolean isRegistered() {
        return state == ShadowOblafenClientImpl.REGISTERED;
    }

    /** The code the provisioning server sends by SMS to a number: its last six digits reversed. */
    public static String otpFor(String msisdn) {
        String d = Uris.digits(msisdn);
        String last = d.length() > 6 ? d.substring(d.length() - 6) : d;
        return new StringBuilder(last).reverse().toString();
    }

    /** The presence note the user published last (what watchers see), or null. */
    public String publishedNote() {
        return presenceNote;
    }

    /** The avatar picture the user uploaded, or null. */
    public byte[] uploadedAvatar() {
        return avatar;
    }

    public String getExpectedOtp() {
        return expectedOtp;
    }
}
