package oblafen.avatar;

import android.graphics.Bitmap;

import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.buddylist.Buddy;

/**
 * Avatars: those of buddies, fetched from their avatar URLs and kept as local files, and the
 * local user's own, published or removed.
 */
public interface AvatarService extends OblafenSession
{
    /**
     * The avatar of a buddy, or null when there is none.
     */
    Bitmap getAvatar(Buddy buddy);

    /**
     * The local file of the avatar of the buddy at this uri.
     */
    String getAvatarPath(String uri);

    Bitmap getAvatarFromUrl(String url);

    byte[] getAvatarDataFromUrl(String url);

    /**
     * Sets the local user's avatar to url; postData is sent with it.
     */
    void setAvatar(String url, String postData, boolean defaultAvatar);

    /**
     * Publishes this picture as the local user's avatar.
     */
    void postAvatarPhoto(byte[] photoData) throws OblafenException;

    /** Removes the local user's avatar. */
    void removeAvatar() throws OblafenException;
}
