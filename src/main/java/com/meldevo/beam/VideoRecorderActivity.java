/*
 * Hosts a VideoRecorderFragment in a panel layout for a caller that started it with
 * startActivityForResult. The fragment ends the screen through setResultAndFinish, which forwards
 * its result code and optional data, or through onClose, which finishes without setting a result.
 * The back key is offered to the fragment first.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import java.util.ArrayList;

/**
 * Hosts a VideoRecorderFragment and passes its outcome back to the activity that started it for a
 * result.
 */
public class VideoRecorderActivity extends OblafenFragmentActivity implements VideoRecorderFragmentListener {
    private VideoRecorderFragment fragment;
    
    public static void start(Activity activity, int requestCode, ArrayList resultUris) {
        final Intent intent = new Intent(activity, VideoRecorderActivity.class);
        // The URI list travels as a string array list extra; the request code comes back with the
        // result in the caller's onActivityResult.
        intent.putStringArrayListExtra("EXTRA_URIS", resultUris);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.panel);
        
        // Built from the saved state bundle and kept in a field so that onKeyDown can hand back
        // presses to it.
        fragment = VideoRecorderFragment.newInstance(savedInstanceState);
        showFragment(fragment, R.id.panel);
    }
    
    private void showFragment(Fragment fragment, int layoutId) {
        Log.log("VideoRecorderActivity", ": launchFragment: START");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(layoutId, fragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment may consume the back press; returning true skips the default handling,
            // which would close the activity.
            if (fragment.handleBackKey(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setResultAndFinish(int resultCode, Intent data) {
        // A null data intent uses the code-only form of setResult.
        if (data != null) {
            setResult(resultCode, data);
        }
        else {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    public void onClose() {
        // No result is set here, so the caller receives any result set earlier, or RESULT_CANCELED
        // if none was set.
        finish();
    }
}
