/*
 * Any click on the view it is set on hides the incoming window through the static hideWindow,
 * using the application context.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

class IncomingWindowClickListener implements View.OnClickListener
{
    final FloatingIncomingEnrichedWindow window;

    IncomingWindowClickListener(FloatingIncomingEnrichedWindow window)
    {
        this.window = window;
    }

    public void onClick(View view)
    {
        FloatingIncomingEnrichedWindow.hideWindow(this.window.getApplicationContext());
    }
}
