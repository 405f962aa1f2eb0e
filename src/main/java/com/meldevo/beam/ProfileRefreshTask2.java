/*
 * Refreshes the profile header of the vcard fragment from the stored profile: the avatar (or a
 * default round image when none is saved), the full name, and the phone line. The name is also
 * pushed to the client as its display name when a client exists. The phone line shows the username
 * from the local user URI, falls back to the device phone number, and is hidden when the text
 * contains unknown.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.OblafenClient;
import oblafen.Uri;

class ProfileRefreshTask2 extends SafeRunnable {
    final ProfileVcardFragment screen;

    ProfileRefreshTask2(ProfileVcardFragment profileVcardFragment) {
        this.screen = profileVcardFragment;
    }

    @Override
    public void doRun() {
        MyProfile.Profile profile = MyProfile.getInstance(BeamApp.getInstance()).getProfile();
        Bitmap bitmap = profile.getAvatar();
        Log.log("ProfileVcardScreen: RefreshUI: run: name = ", profile.getFullName(), ", bitmap =", bitmap);
        if (bitmap != null) {
            screen.avatarView.setImageBitmap(bitmap);
        } else {
            screen.avatarView.setImageResource(R.drawable.avatar_round_big);
        }
        String fullName = profile.getFullName();
        // With no stored name while online, the username part of the local user URI stands in, so
        // the header is not left blank.
        if (TextUtils.isEmpty(fullName) && OblafenController.isOnline()) {
            String localUserUri = OblafenController.getInstance().getLocalUserUri();
            fullName = new Uri(localUserUri).getUsername();
        }
        screen.profileNameView.setText(fullName);
        // A failure while setting the display name is printed and does not stop the phone line
        // from refreshing.
        try {
            OblafenClient oblafenClient = OblafenController.getOblafenClient();
            if (oblafenClient != null) {
                oblafenClient.setDisplayName(fullName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phone = OblafenController.getInstance().getLocalUserUri();
        String username = new Uri(phone).getUsername();
        if (TextUtils.isEmpty(username)) {
            username = TimeFormatter.getDevicePhoneNumber(screen.getActivity());
        }
        //Avoid text unknown
        if (username!= null && username.toLowerCase().contains("unknown"))
            screen.profilePhoneView.setVisibility(View.GONE);
        else{
            screen.profilePhoneView.setVisibility(View.VISIBLE);
            screen.profilePhoneView.setText(username);
        }
    }
}
