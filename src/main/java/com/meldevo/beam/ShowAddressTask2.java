/*
 * Makes the parent's address view visible and shows the comma-joined address that
 * AddressLookupTask built; it is posted to the UI thread.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowAddressTask2 extends SafeRunnable {
    final AddressLookupTask parent;
    final StringBuilder address;

    ShowAddressTask2(AddressLookupTask parent, StringBuilder address) {
        this.parent = parent;
        this.address = address;
    }

    @Override
    public void doRun() {
        this.parent.addressView.setVisibility(View.VISIBLE);
        this.parent.addressView.setText(this.address.toString());
    }
}
