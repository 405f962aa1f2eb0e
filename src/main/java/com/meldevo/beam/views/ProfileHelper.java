package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.beam.ProfileActivity;

/**
 * Opens the editor of the user's own profile.
 */
public class ProfileHelper {

    /**
     * Starts the profile editor; its result comes back to the activity under requestCode.
     */
    public static void openProfileEditor(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProfileActivity.class), requestCode);
    }
}
