/*
 * Shows LocationPopupFragment in a dimmed dialog window. createIntent puts the remote URI and the
 * history entry into the intent as extras and starts the activity in a separate task. onCreate
 * places the fragment in the panel container, and dismiss, the listener callback, finishes the
 * activity.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/*
 *  The activity that shows the location in a popup dialog
 */

public class LocationPopupActivity extends OblafenFragmentActivity implements LocationPopupFragmentListener {
    /**
     * Public keys for the two extras that createIntent sets.
     */
    public static String extraUriKey = "EXTRA_URI";
    public static String extraHistoryEntryKey = "EXTRA_HISTORY_ENTRY";
    private LocationPopupFragment popupFragment;

    public static Intent createIntent(Context packageContext, Uri remoteUriI, HistoryEntry entry) {
        Intent intent = new Intent(packageContext, LocationPopupActivity.class);
        // The cast selects the Serializable overload of putExtra for the URI.
        intent.putExtra(extraUriKey, (Serializable)remoteUriI);
        intent.putExtra(extraHistoryEntryKey, entry);

        // Combined with MULTIPLE_TASK, each launch starts a fresh task instead of bringing an
        // existing one forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 0x10000000
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);  // 0x08000000

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel);
        popupFragment = LocationPopupFragment.newInstance(savedInstanceState);
        launchFragment(popupFragment, R.id.panel);
    }

    private void launchFragment(Fragment fragment, int container) {
        Log.log("LocationPopupActivity", ": launchFragment: START");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();  // android.support.v4.app.FragmentTransaction
        // replace swaps out whatever the panel container currently holds for the new fragment.
        ft.replace(container, fragment);
        ft.commit();
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        // dim the background
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dimming, with an amount of 0.7, is applied here whenever the base class asks for the
        // window type.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp);
        return ThemeWrapper.WindowType.DIALOG;
    }

    @Override
    public void dismiss() {
        finish();
    }
}
