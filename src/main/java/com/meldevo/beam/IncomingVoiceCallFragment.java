package com.meldevo.beam;

import android.app.Activity;
import android.media.Ringtone;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

/**
 * The ringing voice call: who calls, with answer and decline. The call key answers, the end-call
 * key declines and a volume key silences the ringtone. Once the call is answered, declined or no
 * longer ringing, the hosting screen is closed.
 */
public class IncomingVoiceCallFragment extends Fragment implements View.OnClickListener,
        MMtelSessionListener {

    private IncomingCallListener listener;
    private MMtelSession session;
    Ringtone ringtone;

    public static IncomingVoiceCallFragment newInstance(Bundle savedInstanceState) {
        IncomingVoiceCallFragment fragment = new IncomingVoiceCallFragment();
        if (savedInstanceState != null) fragment.setArguments(new Bundle(savedInstanceState));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IncomingCallListener) listener = (IncomingCallListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incoming_voice_call, container, false);
        view.findViewById(R.id.incoming_call_answer_btn).setOnClickListener(this);
        view.findViewById(R.id.incoming_call_decline_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        session = VoiceCallHandler.getInstance().getRingingSession();
        Log.log("IncomingVoiceCallFragment: onResume: session = ", session);
        if (session == null) {
            close();
            return;
        }
        VoiceCallHandler.getInstance().addSessionListener(this);
        String remoteUri = session.getRemoteURI();
        String name = session.getRemoteDisplayName();
        String number = remoteUri == null ? "" : new Uri(remoteUri).getUsername();
        ((TextView) getView().findViewById(R.id.incoming_call_name)).setText(
                name == null || name.length() == 0 ? number : name);
        ((TextView) getView().findViewById(R.id.incoming_call_number)).setText(number);
        if (ringtone == null) {
            Contact contact = remoteUri == null ? null
                    : ContactHelper.getContactByUri(getActivity().getContentResolver(), new Uri(remoteUri));
            ringtone = SoundEffectController.playIncomingCallRingtone(getActivity(), contact, 4);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VoiceCallHandler.getInstance().removeSessionListener(this);
        silence();
    }

    /** The caller may hang up before an answer: once nothing rings, the screen closes. */
    @Override
    public void onSessionStateChanged(MMtelSession changed, int state) {
        Activity activity = getActivity();
        if (activity != null && VoiceCallHandler.getInstance().getRingingSession() == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    close();
                }
            });
        }
    }

    @Override
    public void onVideoOffered(MMtelSession changed, int mode) {}

    @Override
    public void onVideoRejected(MMtelSession changed) {}

    @Override
    public void onVideoAccepted(MMtelSession changed) {}

    @Override
    public void onVideoRemoved(MMtelSession changed, int reason) {}

    @Override
    public void onCallHealthChanged(MMtelSession changed, int health) {}

    @Override
    public void onCallPropertiesChanged() {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.incoming_call_answer_btn) {
            answer();
        } else if (id == R.id.incoming_call_decline_btn) {
            decline();
        }
    }

    private void answer() {
        silence();
        // A call offering video is taken on the video call screen, which accepts it.
        if (session != null && session.getVideoMediaType() != 0) {
            VideoCallActivity.showAndAcceptSession(getActivity(), session.getRemoteURI(), false);
        } else {
            VoiceCallHandler.getInstance().acceptInvitation(false);
            DialerInCallActivity.launchCall(getActivity());
        }
        close();
    }

    private void decline() {
        silence();
        VoiceCallHandler.getInstance().declineInvitation();
        close();
    }

    private void silence() {
        if (ringtone != null) {
            SoundEffectController.stopRingtone(ringtone);
            ringtone = null;
        }
    }

    private void close() {
        if (listener != null) listener.closeScreen();
    }

    /**
     * Answers the ringing call when accept is true, else declines it.
     */
    public void endCall(boolean accept) {
        if (accept) answer(); else decline();
    }

    /**
     * Handles the call, end-call and volume keys; other keys are left to the screen.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                answer();
                return true;
            case KeyEvent.KEYCODE_ENDCALL:
                decline();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                silence();
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the key belongs to this screen, so its release is not passed on.
     */
    public boolean shouldConsumeKey(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }
}
