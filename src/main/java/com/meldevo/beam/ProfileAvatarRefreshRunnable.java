/*
 * Redraws the avatar of the fragment held by a RefreshProfileTask2, which posts this to the UI
 * thread. The MyProfile bitmap is shaped by UIController.makeAvatarWithCorners to the
 * avatar_profile width and height. The avatar_round_big drawable is the fallback when that returns
 * null.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ProfileAvatarRefreshRunnable extends SafeRunnable
{
    final RefreshProfileTask2 task;

    ProfileAvatarRefreshRunnable(RefreshProfileTask2 task)
    {
        super();
        this.task = task;
    }

    @Override
	public void doRun()
    {
        Bitmap avatar = MyProfile.getInstance(task.screen.activity).getProfile().getAvatar();
        // Both dimensions are float pixel values truncated by the cast, so 96.5 becomes 96.
        int width = (int)task.screen.getResources().getDimension(R.dimen.avatar_profile_width);
        int height = (int)task.screen.getResources().getDimension(R.dimen.avatar_profile_height);
        Log.log(new Object[] {
            "RefreshMyProfileTask: hellothere:"
        });
        Bitmap roundedAvatar = UIController.makeAvatarWithCorners(avatar, width, height, 0.0F, 0.0F);
        if(roundedAvatar == null)
        {
            task.screen.avatarView.setImageResource(R.drawable.avatar_round_big);
        } else
        {
            task.screen.avatarView.setImageBitmap(roundedAvatar);
        }
    }
}
