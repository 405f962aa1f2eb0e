package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

// Holds the views of one contact row
class AvatarHolder
{
	TextView nameView, detailView;
	/**
	 * avatarView is the view AvatarLoadTask2 fills once loading ends.
	 */
	ImageView statusView, presenceView, avatarView;
}
