/*
 * Handles media-button broadcasts. On a key-down it sorts the key code into answer, stop or other,
 * but every branch only logs, so no call is answered or stopped here.
 */
package com.meldevo.oblafen.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.meldevo.utils.Log;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		try {
			Log.logDebug("RemoteControlReceiver: onReceive: action=", intent.getAction());
			Log.logIntent(intent);
            // If the intent carries no key event, k is null and the next line throws. The catch
            // only prints that.
            KeyEvent k = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (k.getAction() == KeyEvent.ACTION_DOWN) {
				final int keyCode = k.getKeyCode();
				Log.logDebug("RemoteControlReceiver: onReceive: keyCode=", keyCode);
				Log.logDebug("RemoteControlReceiver: onReceive: keyCode=", keyCode);
			    // Play/pause and headset hook share one branch.
			    switch (k.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
					Log.logDebug("RemoteControlReceiver: onReceive: answer ringing call");
                    break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					Log.logDebug("RemoteControlReceiver: onReceive: stop clicked");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
