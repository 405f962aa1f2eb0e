/*
 * Redraws the profile avatar view of the activity held by an AvatarRefreshTimerTask2, which posts
 * this runnable to the UI thread. The bitmap comes from MyProfile and is shaped by
 * UIController.makeAvatarWithCorners to the avatar_profile dimensions.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class AvatarRefreshRunnable extends SafeRunnable
{
    final AvatarRefreshTimerTask2 task;

    AvatarRefreshRunnable(AvatarRefreshTimerTask2 task)
    {
        super();
        this.task = task;
    }

    public void doRun()
    {
        Bitmap bitmap;
        ImageView imageview = (ImageView)task.activity.findViewById(R.id.profile_avatar);
        imageview.setDrawingCacheEnabled(false);
        bitmap = MyProfile.getInstance(task.activity).getProfile().getAvatar();
        // getDimension returns pixels as a float, and the int cast truncates it, so 96.5 becomes
        // 96.
        int width = (int)task.activity.getResources().getDimension(R.dimen.avatar_profile_width);
        int height = (int)task.activity.getResources().getDimension(R.dimen.avatar_profile_height);
        Log.log(new Object[] {
            "ProfileVcardSocialScreen: RefreshMyProfileAvatar: myAvatar=", bitmap
        });
        bitmap = UIController.makeAvatarWithCorners(bitmap, width, height, 0.0F, 0.0F);
        // When makeAvatarWithCorners returns null, the bundled avatar_round_big drawable is shown
        // instead, so the view is never left without an image.
        if(bitmap == null)
        {
            imageview.setImageResource(R.drawable.avatar_round_big);
            return;
        } else
        {
            imageview.setImageBitmap(bitmap);
            return;
        }
    }
}
