package com.oblafen.service.flootingwindow;

import android.view.View;

class IncomingWindowClickListener implements View.OnClickListener
{
    final FloatingIncomingEnrichedWindow window;

    IncomingWindowClickListener(FloatingIncomingEnrichedWindow paramFloatingIncomingEnrichedWindow)
    {
        this.window = paramFloatingIncomingEnrichedWindow;
    }

    /**
     * Any click hides the window through the static hideWindow, passing the application context.
     */
    public void onClick(View paramView)
    {
        FloatingIncomingEnrichedWindow.hideWindow(this.window.getApplicationContext());
    }
}
