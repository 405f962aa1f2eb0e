/*
 * Serves stub avatar bitmaps by turning a buddy's avatar URL, a known prefix followed by an index,
 * into a resource from StubData. The buddy list service is looked up once at construction, and
 * postAvatarPhoto, getAvatarPath and removeAvatar use it afterwards. The methods that would fetch
 * from a URL return null.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import java.util.Hashtable;

import oblafen.OblafenException;
import oblafen.avatar.AvatarService;
import oblafen.buddylist.Buddy;
import oblafen.OblafenClient;
import com.meldevo.utils.SafeRunnable;

public class AvatarServiceStub implements AvatarService {

    private final Hashtable imageCache = new Hashtable();
    BuddyListServiceStub buddyListService;

    public AvatarServiceStub(OblafenClient client) {
        try {
            // If the lookup throws, the exception is swallowed and the field stays null.
            buddyListService = (BuddyListServiceStub) client.getService("buddylist");
        }
        catch (OblafenException ne) {
        }
    }

    public String getName() {
        return "avatar";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
    }

    public Bitmap getAvatar(Buddy buddy) {
        Bitmap bm = null;
        try {
            if (buddy.avatarURL != null) {
                int resId = -1;
                String prefix;
                int index;
                if (buddy.avatarURL.startsWith("STUB_AVATAR_MALE_")) {
                    prefix = "STUB_AVATAR_MALE_";
                    // For example "STUB_AVATAR_FEMALE_1" yields index 1. A non-numeric suffix or
                    // an index outside the array throws, is caught below, and the method returns
                    // null.
                    index = Integer.parseInt(buddy.avatarURL.substring(prefix.length()));
                    resId = StubData.avatarsMale[index];
                } else if (buddy.avatarURL.startsWith("STUB_AVATAR_FEMALE_")) {
                    prefix = "STUB_AVATAR_FEMALE_";
                    index = Integer.parseInt(buddy.avatarURL.substring(prefix.length()));
                    resId = StubData.avatarsFemale[index];
                }

                // A URL that matches neither prefix, such as the one the buddy list stub gives to
                // myself, leaves resId at -1 and still reaches loadBitmap.
                bm = StubData.getInstance().loadBitmap(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

	public Bitmap getAvatarFromUrl(String url) {
		return null;
	}

	public byte[] getAvatarDataFromUrl(String url)
	{
		return null;
	}

    public void setAvatar(String type, String text, boolean hardState) {
    }

    public void removeAvatar() {
        try {
            // Delegates only when the buddy list service also implements AvatarService; otherwise
            // nothing happens.
            if (buddyListService instanceof AvatarService) {
                ((AvatarService)buddyListService).removeAvatar();
            }
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    public void postAvatarPhoto(final byte[] pngBytes) {
        new Thread(new SafeRunnable() {
            public void doRun() {
                try {
                    // Simulates upload latency; an interrupt just ends the wait early.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                // A fresh ETag taken from the current time, followed by the hardstate presence
                // event, lets listeners see that the local avatar changed.
                buddyListService.getMyself().avatarETag = String.valueOf(System.currentTimeMillis());
                buddyListService.fireOnGotPresenceFromHardstate();
            }
        }).start();
    }

    public String getAvatarPath(String uri) {
        // Neither creates an unknown buddy nor treats the uri as a chat, so an unknown uri gives
        // null.
        Buddy buddy = buddyListService.getBuddy(uri, false, false);
        if (buddy == null) {
            return null;
        }
        return buddy.avatarURL;
    }
}
