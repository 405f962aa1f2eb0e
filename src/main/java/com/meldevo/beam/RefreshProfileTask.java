/*
 * Fills the profile screen from the user's own buddy entry: name, tagline, website, presence,
 * avatar, Facebook area and location area. While the activity is still publishing, it does none of
 * that and re-posts itself every two seconds until publishing ends. It dismisses the progress
 * dialog only after a full refresh.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.facebook.tool.FaceBookConnector;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;

import oblafen.buddylist.Buddy;

class RefreshProfileTask extends SafeRunnable {

  final ProfileActivity activity;

  RefreshProfileTask(ProfileActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // Each retry posts a new instance after 2000 ms, so the refresh waits for as many cycles as
    // publishing lasts.
    if (activity.publishing) {
      activity.handler.postDelayed(new RefreshProfileTask(activity), 2000);
    } else {
      Buddy self = OblafenController.getInstance().getMyself();

      final String name;
      // The enterprise variant shows the second local number formatted together with the display
      // name. It falls back to the name alone when there is no number.
      if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
        String phoneNumber = TimeFormatter.getSecondLocalUserUri();
        String contactName = TimeFormatter.getDisplayName(activity);
        name =
            phoneNumber != null ? StyleHelper.formatDisplayNumber(phoneNumber, contactName)
                : contactName;
      } else {
        name = TimeFormatter.getDisplayName(activity);
      }

      Log.log("ProfileActivity: refreshProfile: state=" + self.presenceStatus);
      Log.log("ProfileActivity: refreshProfile: tagline=" + self.tagLine);
      Log.log("ProfileActivity: refreshProfile: name=" + name);
      Log.log("ProfileActivity: refreshProfile: myself state=" + self.presenceStatus);
      Log.log("ProfileActivity: refreshProfile: myself tagline=" + self.tagLine);
      Log.log("ProfileActivity: refreshProfile: myself geoValid=" + self.geoValid);
      Log.log("ProfileActivity: refreshProfile: myself placeType=" + self.placeType);

      ((TextView)activity.findViewById(R.id.profile_name)).setText(name);
      activity.taglineEdit.setText(self.tagLine);
      activity.websiteEdit.setText(self.homepageURL);
      // Presence is applied through the activity, not set on a view here.
      activity.showPresence(self.presenceStatus);

      // refresh the avatar
      ImageView avatarView = (ImageView)activity.findViewById(R.id.profile_avatar);
      Bitmap avatarPic = UIController.getOwnAvatar();
      int width = (int)activity.getResources().getDimension(R.dimen.avatar_profile_width);
      int height = (int)activity.getResources().getDimension(R.dimen.avatar_profile_height);
      Log.log("ProfileAcivity", " : RefreshMyProfileTask()");
      // The two zero arguments are passed as they stand. The call returns null when there is
      // nothing to show, and the default round avatar is used in that case.
      avatarPic = UIController.makeAvatarWithCorners(avatarPic, width, height, 0F, 0F);
      if (avatarPic == null)
        avatarView.setImageResource(R.drawable.avatar_round_big);
      else
        avatarView.setImageBitmap(avatarPic);

      // The Facebook area is shown only while a Facebook session is logged in.
      if (FaceBookConnector.getInstance(activity).isLoggedIn()) {
        activity.findViewById(R.id.fb_erea).setVisibility(View.VISIBLE);
      } else {
        activity.findViewById(R.id.fb_erea).setVisibility(View.GONE);
      }

      // A valid position with a place type shows that type, and the area is not clickable. Without
      // a place type, a generic "view location" label is shown and the area can be clicked.
      if (self.geoValid) {
        if (self.placeType != null) {
          ((TextView)activity.findViewById(R.id.show_address_text)).setText(self.placeType);
          activity.findViewById(R.id.show_address_area).setClickable(false);
        } else {
          ((TextView)activity.findViewById(R.id.show_address_text)).setText(activity
              .getString(R.string.profile_view_location));
          activity.findViewById(R.id.show_address_area).setClickable(true);
        }
        activity.findViewById(R.id.show_address_area).setVisibility(View.VISIBLE);
        Handler uiHandler = UIController.getUiHandler();
        // The icon flash starts 2000 ms after the area becomes visible, through the shared UI
        // handler.
        uiHandler.postDelayed(new LocationIconAnimator(this), 2000);

      } else {
        activity.findViewById(R.id.show_address_area).setVisibility(View.GONE);
      }
      // The progress dialog is dismissed only on the full-refresh branch, not while waiting on
      // publishing.
      activity.dismissProgress();
    }
  }

}
