// Stand-in for the Facebook SDK (com.meldevo.facebook.api): told the outcome of a sign-in.
package com.meldevo.facebook.api;

import android.os.Bundle;

public interface LoginListener
{
	void onLoginSuccess(Bundle values);

	void onLoginFacebookError(ApiException error);

	void onLoginDialogError(DialogException error);

	void onLoginCancel();
}
