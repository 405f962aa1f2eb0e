/*
 * Hosts ContactPickerFragment2 as the screen's only content, opening with a slide-up animation and
 * closing with a slide-down. The static launch methods pack a ContactPickerBuilder, plus an
 * optional Uri list, into the intent and use the builder's maxSelection as the request code, so
 * callers receive the picker's result under that number. Completion and service capability
 * callbacks are forwarded to the fragment, and onContentLoaded closes the picker.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;

public class ContactPickerActivity extends OblafenFragmentActivity implements ContentLoadedListener, ActionCallback {

    private ContactPickerFragment2 contentFragment;

    /**
     * Static, so it is shared by all instances. Set in onCreate and onStart, cleared only in onStop.
     */
    private static boolean active;

    private static Intent createIntent(Activity activity, ContactPickerBuilder builder, ArrayList contacts) {
        Intent intent = new Intent(activity, ContactPickerActivity.class);
        intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        // Both launch methods pass null here; only launchWithUris supplies a list.
        intent.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_REMOTEURI", contacts);
        return intent;
    }

    public static void launch(Activity activity, ContactPickerBuilder builder) {
        Intent intent = createIntent(activity, builder, null);
        // maxSelection serves as the request code; ContactGroupCardActivity passes 257 and handles
        // that code in onActivityResult.
        activity.startActivityForResult(intent, builder.maxSelection);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    public static void launch(Fragment fragment, ContactPickerBuilder builder) {
        Intent intent = createIntent(fragment.getActivity(), builder, null);
        // Starting from the fragment sends the result to that fragment's onActivityResult.
        fragment.startActivityForResult(intent, builder.maxSelection);
        fragment.getActivity().overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    public static void launchWithUris(Activity activity, ContactPickerBuilder builder, ArrayList contacts) {
        Intent intent = createIntent(activity, builder, contacts);
        activity.startActivityForResult(intent, builder.maxSelection);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        setContentView(R.layout.panel);
        contentFragment = ContactPickerFragment2.newInstance(savedInstanceState);
        launchFragment(contentFragment, R.id.panel);
    }

    private void launchFragment(Fragment jobFragment, int fragmentContainer) {
        Log.log("ContactPickerActivity", ": launchFragment: START");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace drops any fragment already in the container, so after the activity is recreated
        // only the new instance remains.
        fragmentTransaction.replace(
                fragmentContainer,
                jobFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the exit uses a slide-down instead of the default
        // transition.
        overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
    }

    @Override
    public void onComplete() {
        contentFragment.onComplete();
    }

    @Override
    public void onServiceCapsUpdated(boolean isMsrp, Uri uri, int type) {
        Log.logDebug("ContactPickerActivity", ": onServiceCapsUpdated");
        contentFragment.onServiceCapsUpdated(isMsrp, uri, type);
    }

    @Override
    public void onContentLoaded() {
        finish();
    }

    /**
     * The flag is shared, so any instance that stops clears it, even if another instance is still
     * visible.
     */
    public static boolean isActive() {
        return active;
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        active = false;
        super.onStop();
    }


}
