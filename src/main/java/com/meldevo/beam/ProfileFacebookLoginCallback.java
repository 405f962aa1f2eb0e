package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;

class ProfileFacebookLoginCallback extends FeedImportCallBack {
    
    ProfileActivity activity3;
    
    ProfileFacebookLoginCallback(ProfileActivity activity, FaceBookContent content) {
        super(activity, content);
        this.activity3 = activity;
    }

    @Override
    public void onSuccess(Bundle values) {
        super.onSuccess(values);
        
        // Runs after the base handler on both outcomes: closes progress and clears the publishing
        // flag.
        activity3.dismissProgress();
        activity3.publishing = false;
    }
    
    @Override
    public void onError(String error) {
        super.onError(error);
        
        activity3.dismissProgress();
        activity3.publishing = false;
    }
}
