package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The photo capture screen held in landscape, for devices whose front camera preview is only
 * right that way. It returns its result like CameraCaptureActivity.
 */
public class CameraCaptureLandscapeActivity extends CameraCaptureActivity {

    public static void launch(Activity activity, boolean isImageShare, int requestCode) {
        Intent intent = new Intent(activity, CameraCaptureLandscapeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_IS_IMAGE_SHARE, isImageShare);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
