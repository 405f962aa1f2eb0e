/*
 * Shows a presence invitation by placing a PresenceInvitationFragment into the panel layout, and
 * closes itself when onInvitationDismissed is called through the PresenceInvitationListener
 * interface. The static helpers build or fire the plain launch intent, which carries no extras.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

public class IncomingPresenceInvitationActivity extends OblafenFragmentActivity implements
		PresenceInvitationListener {

	/**
	 * Set in onCreate to the fragment created there; later code in this class does not read it.
	 */
	private PresenceInvitationFragment invitationFragment;

	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, IncomingPresenceInvitationActivity.class);

		return i;
	}

	public static void start(Context context) {
		context.startActivity(createIntent(context));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel);

		invitationFragment = PresenceInvitationFragment.newInstance(savedInstanceState);
		// replace swaps out any fragment already in the panel container, so a fragment restored by
		// the system after recreation gives way to the new one instead of stacking under it.
		launchFragment(invitationFragment, R.id.panel);
	}

	private void launchFragment(Fragment fragment, int id) {
		Log.log("IncomingPresenceInvitationActivity", ": launchFragment: START");
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(id, fragment);
		ft.commit();
	}

	@Override
	public void onInvitationDismissed() {
		// Ending the activity is the only reaction to a dismissal, so the screen lives exactly as
		// long as the invitation is pending.
		finish();
	}
}
