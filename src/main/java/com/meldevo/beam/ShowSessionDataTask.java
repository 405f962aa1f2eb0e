/*
 * Shows session data received from the remote side in the medical text area, expecting two fields
 * separated by '#'.
 */
package com.meldevo.beam;

import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ShowSessionDataTask extends SafeRunnable {
    final VideoCallActivity activity;
    final String sessionId;
    final byte[] data; 
    ShowSessionDataTask(VideoCallActivity activity, String sessionId, byte[] data) {
      this.activity = activity;
      this.sessionId = sessionId;
      this.data = data;
    }
    
    
    @Override
    public void doRun() {
      try {
        Log.log("VideoCallActivity: onSessionDataReceived: sessionId= ", sessionId,
            " data =", new String(data));
        // The bytes are decoded with the platform default charset. For example, "A#B" puts A in
        // the display-name label and B in the phone label. Data without '#' throws at splitMsg[1],
        // and the exception is only printed.
        String splitMsg[] = new String(data).split("#");
        TextView displayNameText = (TextView) activity.findViewById(R.id.video_call_medical_lsb_text);
        TextView phoneNoText = (TextView) activity.findViewById(R.id.video_call_medical_sp_text);
        displayNameText.setText(splitMsg[0]);
        phoneNoText.setText(splitMsg[1]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
}
