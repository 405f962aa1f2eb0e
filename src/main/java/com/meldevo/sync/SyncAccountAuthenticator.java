/*
 * Account authenticator for the app's sync account type. Only addAccount does work: it returns a
 * bundle whose intent opens BeamAccountSyncActivity and carries the response object, so that
 * activity can finish the request. The other six callbacks return null, so no credentials, tokens,
 * labels, features or properties are offered. The account type is read once from resources when
 * the authenticator is built.
 */
package com.meldevo.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.BeamAccountSyncActivity;
import com.meldevo.beam.R;

public class SyncAccountAuthenticator extends AbstractAccountAuthenticator{

    private final Context context;
    private final String accountType;

    public SyncAccountAuthenticator(Context c) {
      super(c);
      this.context = c;
      this.accountType = c.getString(R.string.sync_adapter_account_type);
    }

    @Override
    public Bundle addAccount(
            AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures,
            Bundle options) {
        // Putting an intent under KEY_INTENT makes AccountManager launch that activity instead of
        // treating the account as added. The response extra lets the activity report success or
        // cancellation.
        final Intent intent = new Intent(this.context, BeamAccountSyncActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }


    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        return null;
    }


    /**
     * No token is issued; accounts created by SyncAdapterHelper.createAccount have a null
     * password.
     */
    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }


    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }


    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response, Account account,
            String[] features) {
        return null;
    }


    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }


    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
            String accountType) {
        return null;
    }
}
