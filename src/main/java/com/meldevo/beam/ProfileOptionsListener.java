/*
 * Handles the profile avatar options list by index: 0 starts avatar capture, passing false and
 * 100; 1 picks an existing image; and 2 removes the avatar. Any other index does nothing.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ProfileOptionsListener implements DialogInterface.OnClickListener {
    
    ProfileActivity activity;
    
    ProfileOptionsListener(ProfileActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Each branch catches and prints its own exception, so a failing option does not throw out
        // of the dialog handler.
        switch (which) {
            case 0:
                try {
                    ProfileAvatarCaptureActivity.start(activity, false, 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 1:
                try {
                    activity.pickAvatarImage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 2:
                try {
                    activity.removeAvatar();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }                
                break;
        }
    }
}
