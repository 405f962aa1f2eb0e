package com.meldevo.portal.android.views;

import android.graphics.Bitmap;

/**
 * One cached avatar (or thumbnail): the bitmap when one was found, else the placeholder to
 * draw, and the load state.
 * <p>
 * state: 0 not loaded, 1 loading, 2 load failed, 4 bitmap loaded, 5 no bitmap (use the
 * placeholder).
 */
public class AvatarWrapper
{
	/** uid of the contact (or the key of the thumbnail) the avatar belongs to */
	public String uid;
	public Bitmap bitmap;
	/** bitmap of a file thumbnail */
	public Bitmap thumbnail;
	/** what the row shows (contact, group, file...) */
	public int type;
	/** drawable resource shown when there is no bitmap (e.g. the placeholder of
	 * UIController.getDefaultAvatarId) */
	public int resourceId;
	public int state;

	@Override
	public String toString()
	{
		return "AvatarWrapper [uid=" + uid + " type=" + type + " state=" + state + " bitmap=" + bitmap + "]";
	}
}
