/*
 * Runs on the UI thread on behalf of RingtoneTimerTask. It starts the incoming call ringtone for
 * the caller and stores the returned value in the activity's ringtone field.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.SafeRunnable;

class UpdateRingtoneTask extends SafeRunnable {
    final RingtoneTimerTask outer;
    final EnrichedCallIncomingActivity activity;
    final Context context;
    final Contact callInfo;
    UpdateRingtoneTask(RingtoneTimerTask outer, EnrichedCallIncomingActivity activity, Context context, Contact callInfo) {
        this.outer = outer;
        this.activity = activity;
        this.context = context;
        this.callInfo = callInfo;
    }
    @Override
    public void doRun() {
        activity.ringtone = SoundEffectController.playIncomingCallRingtone(context, callInfo, 4);
    }
}
