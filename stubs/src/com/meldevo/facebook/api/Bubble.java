// Stand-in for the Facebook SDK (com.meldevo.facebook.api): runs FacebookClient requests on a
// background thread and reports to an ApiRequestListener.
package com.meldevo.facebook.api;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Bubble
{
	private final FacebookClient client;

	public Bubble(FacebookClient client)
	{
		this.client = client;
	}

	public void request(String graphPath, ApiRequestListener listener)
	{
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle params, ApiRequestListener listener)
	{
		request(graphPath, params, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle params, final String method,
			final ApiRequestListener listener, final Object state)
	{
		new Thread("Bubble.request " + graphPath)
		{
			@Override
			public void run()
			{
				try
				{
					String response = client.request(graphPath, params, method);
					listener.onComplete(response, state);
				}
				catch (FileNotFoundException e)
				{
					listener.onFileNotFound(e, state);
				}
				catch (MalformedURLException e)
				{
					listener.onMalformedUrl(e, state);
				}
				catch (IOException e)
				{
					listener.onIOError(e, state);
				}
				catch (ApiException e)
				{
					listener.onFacebookError(e, state);
				}
			}
		}.start();
	}

	public void logout(final Context context, final ApiRequestListener listener)
	{
		new Thread("Bubble.logout")
		{
			@Override
			public void run()
			{
				String response = client.logout(context, null);
				listener.onComplete(response, null);
			}
		}.start();
	}
}
