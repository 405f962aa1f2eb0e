/*
 * Feed import callback for the profile screen. After the base handling on either success or error,
 * it dismisses the progress dialog and clears the activity's publishing flag.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;

class ProfileFacebookLoginCallback extends FeedImportCallBack {
    
    ProfileActivity activity;
    
    ProfileFacebookLoginCallback(ProfileActivity activity, FaceBookContent content) {
        super(activity, content);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Bundle values) {
        super.onSuccess(values);
        
        activity.dismissProgress();
        // publishing is reset on both paths, so an error does not leave the flag set.
        activity.publishing = false;
    }
    
    @Override
    public void onError(String error) {
        super.onError(error);
        
        activity.dismissProgress();
        activity.publishing = false;
    }
}
