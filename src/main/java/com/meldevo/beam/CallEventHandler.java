package com.meldevo.beam;

import android.os.Handler;

import com.meldevo.portal.controllers.CallEventListener;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.voicemail.Videocast;

/**
 * The app's receiver of the call events UIController passes on. A video offered on a call going
 * on (UIController.notifyMMtelSession, with the offered video type) opens the offer popup on the
 * UI thread; the other events have nothing to show here.
 */
public class CallEventHandler implements CallEventListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNotice(String status) {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onVideocast(String targetUri, Videocast videocast) {
    }

    @Override
    public void onSessionState(final MMtelSession session, final int videoType) {
        Log.logDebug("CallEventHandler: onSessionState: videoType=", videoType);
        Runnable offer = new Runnable() {
            @Override
            public void run() {
                VideoOfferActivity.launch(session, videoType);
            }
        };
        Handler handler = UIController.getUiHandler();
        if (handler != null) {
            handler.post(offer);
        } else {
            offer.run();
        }
    }
}
