/*
 * Reports step 1 to the profile activity on both success and error, so the activity receives the
 * same step however the task ends.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.facebook.tool.FaceBookContent;

class ProfileFacebookTaskCallback extends FaceBookCallback {
    
    ProfileActivity activity;
    
    ProfileFacebookTaskCallback(ProfileActivity activity, FaceBookContent content) {
        super(content);
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(Bundle values) {
        activity.publishStep(1);
    }
    
    @Override
    public void onError(String error) {
        activity.publishStep(1);
    }
}
