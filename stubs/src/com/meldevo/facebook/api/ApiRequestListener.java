// Stand-in for the Facebook SDK (com.meldevo.facebook.api): told the outcome of an asynchronous
// request.
package com.meldevo.facebook.api;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface ApiRequestListener
{
	void onComplete(String response, Object state);

	void onIOError(IOException e, Object state);

	void onFileNotFound(FileNotFoundException e, Object state);

	void onMalformedUrl(MalformedURLException e, Object state);

	void onFacebookError(ApiException e, Object state);
}
