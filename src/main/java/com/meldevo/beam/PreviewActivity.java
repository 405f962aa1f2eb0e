/*
 * Hosts a MediaPreviewFragment and hands its outcome back to the activity that opened it. show()
 * packs the image path, group flag and remote URIs into an argument bundle and starts this
 * activity for a result. onCreate passes that bundle to a new fragment placed in the panel
 * container. onResult copies the code, plus data when present, into this activity's result and
 * finishes.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class PreviewActivity extends OblafenFragmentActivity implements ActivityResultCallback {

    private MediaPreviewFragment previewFragment;

    /**
     * remoteUris must not be null, since its size is logged before launch; requestCode comes back
     * in the caller's onActivityResult.
     */
    public static void show(Activity activity, int requestCode, String imagePath, boolean group, ArrayList remoteUris) {

        Intent intent = new Intent(activity, PreviewActivity.class);

        Log.log(new Object[]{"PreviewActivity show imagePath: " + imagePath});
        Log.log(new Object[]{"PreviewActivity show remoteUris: " + remoteUris.size() + " > " + remoteUris.toString()});

        intent.putExtra("EXTRA_BUNDLE", MediaPreviewFragment.buildArguments(imagePath, group, remoteUris));

        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Lets the preview appear over the lock screen and dismiss a non-secure one.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.panel);

        // The key matches the one show() writes; a launch that bypasses show() passes a null
        // bundle to newInstance.
        Bundle extra = getIntent().getBundleExtra("EXTRA_BUNDLE");

        previewFragment = MediaPreviewFragment.newInstance(extra);
        launchFragment(previewFragment, R.id.panel);
    }

    private void launchFragment(Fragment fragment, int containerId) {
        Log.log("PreviewActivity", ": launchFragment: START");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace() removes whatever fragment already occupies the container, so the panel holds
        // this fragment alone.
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    @Override
    public void onResult(int result, Intent data) {

        if (data != null)
            setResult(result, data);
        else
            setResult(result);
        finish();
    }

    /**
     * Calls made before onCreate has created the fragment are dropped.
     */
    public void updateImagePath(String path) {

        if (previewFragment != null)
            previewFragment.onVideoCompressed(path);
    }
}
