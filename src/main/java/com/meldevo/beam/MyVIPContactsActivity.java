package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

/**
 * Dedicated activity to contain the VIP list (favourites) functionality
 *
 */
public class MyVIPContactsActivity extends OblafenFragmentActivity implements VipContactsListener {

    /**
     * Fragment containing the visible content.
     */
    private VipContactsFragment contactsFragment;

    /**
     * Starts this activity
     *
     * @param context to start the activity from
     */
    public static void start(final Context context) {
        final Intent myContactsIntent = new Intent(context, MyVIPContactsActivity.class);
        context.startActivity(myContactsIntent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.panel);

        // The saved state is passed on so the fragment can restore itself after recreation.
        contactsFragment = VipContactsFragment.newInstance(savedInstanceState);
        launchFragment(contactsFragment, R.id.panel);
    }

    /**
     * Launches the specified fragment in a container
     *
     * @param fragment specifies the fragment to launch
     * @param container id of the view that holds the fragment
     */
    private void launchFragment(final Fragment fragment, final int container) {
        Log.log("MyVIPContactsActivity", ": launchFragment: START");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, including one the
        // FragmentManager restored, instead of stacking a second one.
        ft.replace(container, fragment);
        ft.commit();
    }

    @Override
    public void onBuddiesUpdated(final Buddy[] buddyList) {
        // Both listener callbacks only ask the fragment to reload its list.
        contactsFragment.refresh();
    }

    @Override
    public void onDataChanged() {
        contactsFragment.refresh();
    }

    @Override
    public void close() {
        // A close request from the VIP list ends this activity.
        finish();
    }
}
