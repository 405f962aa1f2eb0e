package com.oblafen.service.flootingwindow;

/**
 * Closes the floating video window once its call is over.
 */
class CallCallbackImpl implements CallCallback {

    final SmartVideoWindow window;

    CallCallbackImpl(SmartVideoWindow window) {
        this.window = window;
    }

    @Override
    public void onCallFinished() {
        SmartVideoWindow.finish(window);
    }
}
