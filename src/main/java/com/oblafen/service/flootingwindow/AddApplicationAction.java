package com.oblafen.service.flootingwindow;

import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * "Add Application" menu action: brings the application itself up over the floating window.
 */
class AddApplicationAction implements Runnable {

    final StandOutWindow window;

    AddApplicationAction(StandOutWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        Intent intent = window.getPackageManager().getLaunchIntentForPackage(window.getPackageName());
        Log.log("AddApplicationAction: run: intent=", intent);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            window.startActivity(intent);
        }
    }
}
