/*
 * Hands the launching intent to NativeAddressBookActivity.open with a null MIME filter, so
 * whichever known MIME type the row has is dispatched.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NativeAddressBookFileTransferActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        NativeAddressBookActivity.open(this, intent, null);
    }
}
