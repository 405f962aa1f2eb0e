/*
 * Animation callback that starts the outgoing call once the dial animation ends. It hides the
 * keypad erase button, opens the in-call screen for the stored number with no transition, and
 * marks the keypad as hidden. Start and repeat events do nothing.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallAlreadyActiveException;

final class DialAnimationListener implements Animation.AnimationListener {

    final KeypadScreenFragment owner;
    private final String dialNumber;
    private final Context context;

    public DialAnimationListener(KeypadScreenFragment t, String dialNumberStr, String contact, Context context) {
        this.owner = t;
        this.dialNumber = dialNumberStr;
        this.context = context;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.getView().findViewById(R.id.keypad_erase_button).setVisibility(View.INVISIBLE);
        try {
            DialerInCallActivity.show(context, dialNumber, 1);
            UIController.getCurrentActivity().overridePendingTransition(0, 0);
            // keypadHidden is set only when the in-call screen opened; both failure paths leave it
            // unchanged.
            owner.keypadHidden = true;
        } catch (CallAlreadyActiveException callAlreadyActiveException) {
            // When a call is already in progress, the exception is logged and the UI controller is
            // told to resume instead of dialing again.
            Log.logStackTrace(callAlreadyActiveException, "ActivitiesActivity: already on call");
            UIController.notifyResume();
        } catch (PortalErrorException e) {
            // A portal error shows the service-offline dialog on the keypad screen's activity.
            BeamDialog.showServiceOfflineDialog(owner.getActivity());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
