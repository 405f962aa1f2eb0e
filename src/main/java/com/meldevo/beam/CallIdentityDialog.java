/*
 * Once the user picks an identity to call from, builds a call fragment for the pending call and
 * places it in one of the dialer's three tab slots. An empty identity means none was available, so
 * only an error message is shown. A personal identity goes into slot 0; a business identity takes
 * slot 1 if it is null or a placeholder, otherwise slot 2 under the same test. The pager adapter
 * is then notified so the new fragment is picked up.
 */
package com.meldevo.beam;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallAlreadyActiveException;

class CallIdentityDialog extends BeamDialog.ShowSelectIdentityDialog{
	final DialerActivity activity;
	final String callId;
	final int callType;
	CallIdentityDialog(DialerActivity activity, Context context, String callId, int callType){
		super(context);
		this.activity = activity;
		this.callId = callId;
		this.callType = callType;
	}

	/**
	 * Cancelling does nothing, so the call is simply not placed.
	 */
	@Override
	public void onIdentityCancelled() {
	}

	@Override
	public void onIdentitySelected(String identity) {
		Log.log ("DailerActivity: handleCallAction: onIdentityAvailable: identity =", identity);
		// TextUtils.isEmpty covers both null and a zero-length string.
		if (TextUtils.isEmpty(identity)) {
			// Identities still were no available. Inform user that capabilities
			// are not available yet!
			UIController.showMessage(activity.getString(R.string.dialog_error),
					activity.getString(R.string.dialer_incall_failed_call));
		} else {
			try {
				// Creating the fragment can throw CallAlreadyActiveException or
				// PortalErrorException; both end in the same failed-call message below.
				VoiceCallFragment voiceCallFragment = VoiceCallFragment.newInstanceForAction(activity.getContext(), callId, identity, callType);
				Log.log ("DailerActivity: handleCallAction: voiceCallFragment = ", voiceCallFragment);
				// Logs each current slot before one is replaced, for diagnosis only.
				for(int i=0 ; i<activity.fragments.length ; i++){
					Log.log ("DailerActivity: handleCallAction: i = ",i," fragment = ", activity.fragments[i]);					
				}
				// tab 0 is the personal tab, tabs 1 and 2 are the business tabs
				if (TimeFormatter.isPersonalIdentity(identity)) {
					// Slot 0 is overwritten whatever it held before.
					activity.fragments[0] = voiceCallFragment;
					Log.log ("DailerActivity: handleCallAction: fragments[0]");

				} else if (activity.fragments[1] instanceof PlaceholderFragment || activity.fragments[1] == null) {
					activity.fragments[1] = voiceCallFragment;
					Log.log ("DailerActivity: handleCallAction: fragments[1]");

				} else if (activity.fragments[2] instanceof PlaceholderFragment
						|| activity.fragments[2] == null) {
					activity.fragments[2] = voiceCallFragment;
					Log.log ("DailerActivity: handleCallAction: fragments[2]");
				}

				// Makes the pager ask DialerPagerAdapter.getItemPosition again, which returns
				// POSITION_NONE for any fragment no longer in the array, so the replaced page is
				// dropped.
				activity.pagerAdapter.notifyDataSetChanged();
			} catch (CallAlreadyActiveException e) {
				Log.logStackTrace (e, "DialerActivity: handleCallAction: failed to create call");
				UIController.showMessage(activity.getString(R.string.dialog_error),
						activity.getString(R.string.dialer_incall_failed_call));
			} catch (PortalErrorException e) {
				e.printStackTrace();
				UIController.showMessage(activity.getString(R.string.dialog_error),
						activity.getString(R.string.dialer_incall_failed_call));
			}
		}
	}	
}
