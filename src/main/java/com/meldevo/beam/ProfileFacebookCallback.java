/*
 * Avatar import callback for the profile screen. It runs the base handling and then reports step 3
 * to the activity, whether the import succeeded or failed.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;

class ProfileFacebookCallback extends AvatarImportCallBack {
    
    ProfileActivity activity;
    
    ProfileFacebookCallback(ProfileActivity activity, FaceBookContent content, ProfileActivity uiActivity) {
        // The profile activity is passed both as the base activity and as the UI activity.
        super(activity, content, uiActivity);
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(Bundle values) {
        super.onSuccess(values);
        
        activity.publishStep(3);
    }
    
    @Override
    public void onError(String error) {
        super.onError(error);
        
        activity.publishStep(3);
    }

}
