/*
 * Adds the app's sync account to AccountManager when the activity is created, reports success to
 * the authenticator caller when one is present, and then closes.
 */
package com.meldevo.beam;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.sync.SyncAdapterHelper;
import oblafen.device.DeviceQuirks;

/**
 * Handles the account service initialization and setup
 */
public class BeamAccountSyncActivity extends AccountAuthenticatorActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			registerAccount(this, getIntent());
		} finally {
			// The finally block closes the activity even if registration throws.
			finish();
		}
	}

	private void registerAccount(Context context, Intent intent) {

		Account account = SyncAdapterHelper.buildAccount(context);
		AccountManager accountManager = AccountManager.get(this);
		boolean createdAccount = false;
		if (DeviceQuirks.supportsJoynSyncAccount()) {
            // addAccountExplicitly returns false if the account already exists, so createdAccount
            // is true only for a new account on supported devices.
            createdAccount = accountManager.addAccountExplicitly(account, SyncAdapterHelper.accountType, null);
		}

		AccountAuthenticatorResponse accountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		// Without an authenticator response or a newly created account, no result is set.
		if (accountAuthenticatorResponse != null && createdAccount) {
			accountAuthenticatorResponse.onRequestContinued();
			Intent resultIntent = new Intent();
			resultIntent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
			setAccountAuthenticatorResult(resultIntent.getExtras());
			setResult(RESULT_OK, intent);
		}
	}
}
