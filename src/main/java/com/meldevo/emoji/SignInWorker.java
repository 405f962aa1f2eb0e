package com.meldevo.emoji;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

/**
 * Work done off the main thread once signed in: loads the avatars the screens show first.
 */
class SignInWorker implements Runnable {
    final EmojiCatalog catalog;

    SignInWorker(EmojiCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void run() {
        Log.log("StartupController: SignInWorker: start");
        UIController.preloadAvatars(UIController.getAppContext());
        Log.log("StartupController: SignInWorker: done");
    }
}
