/*
 * Hides the parent AddressLookupTask's address view; it is posted to the UI thread when no usable
 * address is found.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class HideAddressTask2 extends SafeRunnable {
    final AddressLookupTask parent;

    HideAddressTask2(AddressLookupTask parent) {
        this.parent = parent;
    }

    @Override
    public void doRun() {
        this.parent.addressView.setVisibility(View.GONE);
    }
}
