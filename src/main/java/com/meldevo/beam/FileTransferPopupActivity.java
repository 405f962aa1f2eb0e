/*
 * Declares a swipe-enabled activity shown in a transparent window whose click handler ignores all
 * clicks. Its four flags are final constants fixed at their declaration.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;

public class FileTransferPopupActivity extends OblafenActivity implements View.OnClickListener {

    private final boolean dismissible = true;
    
    private final boolean locked = false;
    private final boolean sticky = false;
    
    private final boolean keepScreenOn = false;
    
    @Override
    public boolean supportsSwipe() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }
    
    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.TRANSPARENT;
    }

}
