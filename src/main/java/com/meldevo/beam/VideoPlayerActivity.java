/*
 * Opens a full-screen activity that carries the video URI as its intent data and hosts a
 * VideoPlayerFragment in its panel layout. The fragment reports back through onDisplayReady.
 * There, the activity posts a VideoPlayerFinishTask if it was started with finish-on-call-end set
 * and is not already finishing.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

/**
 * Hosts a VideoPlayerFragment for the given URI and can finish itself when a phone call ends.
 */
public class VideoPlayerActivity extends OblafenFragmentActivity implements VideoPlayerFragmentListener {
    private boolean finishOnCallEnd;

    private VideoPlayerFragment fragment;

    public static void start(Context context, String uri, boolean isFinishOnCallEnd) {
        final Intent i = new Intent(context, VideoPlayerActivity.class);
        i.setData(Uri.parse(uri));
        // The flag is read back in onCreate and defaults to false when absent.
        i.putExtra("EXTRA_FINISH_ON_CALL_END", isFinishOnCallEnd);
        context.startActivity(i);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel);

        finishOnCallEnd = getIntent().getBooleanExtra("EXTRA_FINISH_ON_CALL_END", false);
        
        // The fragment is created from the saved state bundle, which is null on a first launch. It
        // is placed with replace, so a recreated activity still leaves a single fragment in the
        // panel.
        fragment = VideoPlayerFragment.newInstance(savedInstanceState);
        showFragment(fragment, R.id.panel);
    }
    
    private void showFragment(Fragment fragment, int layoutId) {
        Log.log("VideoPlayerActivity", ": launchFragment: START");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(layoutId, fragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.FULLSCREEN;
    }

    @Override
    public void onDisplayReady() {
        try {
            Log.logDebug("VideoPlayerActivity: onPhoneCallTerminated: isFinishOnCallEnd=", finishOnCallEnd);
            // Finishing is posted to the handler rather than done inline, and it is skipped when
            // the activity is already finishing. Any exception is only printed.
            if (finishOnCallEnd && !isFinishing()) {
                handler.post(new VideoPlayerFinishTask(this));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
