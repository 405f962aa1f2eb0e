/*
 * Refreshes a ProfileSocialFragment from the connection state and the user's own buddy record.
 * Online, the action areas are enabled and fully opaque. Offline, they are disabled, dimmed to 30
 * percent, and a not-connected banner is shown. Unless the fragment is publishing, it then fills
 * the name, tagline, website, presence and location, and queues avatar, flash and enable-controls
 * runnables. While publishing, it posts a fresh copy of itself to the fragment's handler every
 * 3000 ms.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.facebook.tool.FaceBookConnector;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;

import oblafen.buddylist.Buddy;

class RefreshProfileTask2 extends SafeRunnable
{
    final ProfileSocialFragment screen;

    RefreshProfileTask2(ProfileSocialFragment screen)
    {
        super();
        this.screen = screen;
    }

    @Override
	public void doRun()
    {
        // Falls back to UIController's current activity because later steps need an activity for
        // context, resources and runOnUiThread.
        if(screen.activity == null)
            screen.activity = UIController.getCurrentActivity();
        
        if(OblafenController.isOnline())
        {
            screen.notConnectedArea.setVisibility(View.GONE);
            screen.shareProfileArea.setEnabled(true);
            screen.locationArea.setEnabled(true);
            screen.messageButtonArea.setEnabled(true);
            screen.vipContactArea.setEnabled(true);
            screen.favoriteLinkArea.setEnabled(true);
            screen.websiteEdit.setEnabled(true);
            // A zero-duration AlphaAnimation with fillAfter holds the views at the given alpha
            // after it ends. Going from 1.0 to 1.0 undoes an earlier 0.3 dimming.
            AlphaAnimation opaque = new AlphaAnimation(1.0F, 1.0F);
            opaque.setDuration(0L);
            opaque.setFillAfter(true);
            screen.shareProfileArea.startAnimation(opaque);
            screen.locationArea.startAnimation(opaque);
            screen.messageButtonArea.startAnimation(opaque);
            screen.vipContactArea.startAnimation(opaque);
            screen.favoriteLinkArea.startAnimation(opaque);
            if(FaceBookConnector.getInstance(screen.activity).isLoggedIn())
                screen.facebookArea.setVisibility(View.VISIBLE);
            else
                screen.facebookArea.setVisibility(View.GONE);
        } else
        {
            screen.notConnectedArea.setVisibility(View.VISIBLE);
            screen.shareProfileArea.setEnabled(false);
            screen.locationArea.setEnabled(false);
            screen.messageButtonArea.setEnabled(false);
            screen.vipContactArea.setEnabled(false);
            screen.favoriteLinkArea.setEnabled(false);
            screen.websiteEdit.setEnabled(false);
            // An alpha of 0.3 leaves the disabled areas visible at 30 percent opacity.
            AlphaAnimation dimmed = new AlphaAnimation(0.3F, 0.3F);
            dimmed.setDuration(0L);
            dimmed.setFillAfter(true);
            screen.shareProfileArea.startAnimation(dimmed);
            screen.locationArea.startAnimation(dimmed);
            screen.messageButtonArea.startAnimation(dimmed);
            screen.vipContactArea.startAnimation(dimmed);
            screen.favoriteLinkArea.startAnimation(dimmed);
            screen.facebookArea.setVisibility(View.GONE);
        }
        // The static shared profile snapshot is reloaded on every run, including runs that are
        // deferred because of publishing.
        ProfileSocialFragment.myProfile = MyProfile.getInstance(screen.activity.getApplicationContext()).getProfile();
        // While publishing, the whole field refresh is skipped here and retried by the else branch
        // below.
        if(!screen.publishing)
        {
            try
            {
                // If this returns null, the logging block fails inside its own try. The first
                // field access after it then throws into the outer catch, so the rest of the
                // refresh and dismissProgress are skipped.
                Buddy buddy = OblafenController.getInstance().getMyself();
                String displayName;
                // In multi-identity configurations, the display name is combined with the second
                // local user URI via StyleHelper when that URI exists. Otherwise the plain display
                // name is used.
                if(CustomerVariations.isMultiIdentity(BeamApp.getConfig()))
                {
                    String secondLocalUri = TimeFormatter.getSecondLocalUserUri();
                    displayName = TimeFormatter.getDisplayName(screen.activity);
                    if(secondLocalUri != null)
                        displayName = StyleHelper.formatDisplayNumber(secondLocalUri, displayName);
                } else
                {
                    displayName = TimeFormatter.getDisplayName(screen.activity);
                }
                // Logging errors are caught separately so that they cannot abort the field updates
                // that follow.
                try
                {
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: state=").append(buddy.presenceStatus).toString()
                    });
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: tagline=").append(buddy.tagLine).toString()
                    });
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: name=").append(displayName).toString()
                    });
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: myself state=").append(buddy.presenceStatus).toString()
                    });
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: myself tagline=").append(buddy.tagLine).toString()
                    });
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: myself geoValid=").append(buddy.geoValid).toString()
                    });
                    Log.log(new Object[] {
                        (new StringBuilder()).append("ProfileVcardSocialScreen: refreshProfile: myself placeType=").append(buddy.placeType).toString()
                    });
                }
                catch(Exception exception) 
                {
                    Log.log(new Object[] {
                        "ProfileVcardSocialScreen: refreshProfile: is log error only"
                    });
                    exception.printStackTrace();
                }
                screen.nameText.setText(displayName);
                screen.refreshPublishText();
                screen.taglineEdit.setText(buddy.tagLine);
                screen.websiteEdit.setText(buddy.homepageURL);
                screen.setPresenceState(buddy.presenceStatus);
                // runOnUiThread runs the avatar refresh at once when already on the UI thread, and
                // otherwise queues it.
                screen.activity.runOnUiThread(new ProfileAvatarRefreshRunnable(this));
                if(FaceBookConnector.getInstance(screen.activity).isLoggedIn())
                    screen.facebookArea.setVisibility(View.VISIBLE);
                else
                    screen.facebookArea.setVisibility(View.GONE);
                // With a valid location, a known place type is shown and the area is made
                // non-clickable. Without a place type, the generic view-location text is shown and
                // the area stays clickable.
                if(buddy.geoValid)
                {
                    if(buddy.placeType != null)
                    {
                        screen.addressText.setText(buddy.placeType);
                        screen.addressArea.setClickable(false);
                    } else
                    {
                        screen.addressText.setText(screen.getString(R.string.profile_view_location));
                        screen.addressArea.setClickable(true);
                    }
                    screen.addressArea.setVisibility(View.VISIBLE);
                    // The flash runnable is posted to the UI handler and fires 2000 ms after the
                    // address area becomes visible.
                    UIController.getUiHandler().postDelayed(new LocationFlashRunnable(this), 2000L);
                } else
                {
                    screen.addressArea.setVisibility(View.GONE);
                }
                // The presence and status controls are re-enabled only after all the fields above
                // are set.
                screen.activity.runOnUiThread(new EnableControlsRunnable(this));
                // Reached only when no exception occurred. On failure the progress indicator is
                // left for other code to dismiss.
                screen.dismissProgress();
            }
            catch(Exception e)
            {
                Log.log(new Object[] {
                    "ProfileVcardSocialScreen: refreshProfile: error during refresh"
                });
                e.printStackTrace();
            }
        } else
        {
            // A new instance is posted rather than this one, and each retry re-reads the
            // connection state, so online or offline changes are applied during the wait as well.
            screen.handler.postDelayed(new RefreshProfileTask2(screen), 3000L);
        }
    }
}
