// Stand-in for the Facebook SDK (com.meldevo.facebook.api) and the service behind it, a sign-in
// and social service that can't be had here. Sign-in grants a local session at once (there is no
// sign-in dialog); requests are answered by a small in-process graph that keeps, per app id, what
// the user posted (status messages, photos), so every answer is computed from what was sent.
package com.meldevo.facebook.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookClient
{
	private static final long SESSION_LIFETIME_MS = 60L * 24 * 3600 * 1000;

	/** What the service keeps for one user of one app. */
	private static class Account
	{
		final String userId;
		final List<String[]> feed = new ArrayList<String[]>();   // {id, message}
		final List<Object[]> photos = new ArrayList<Object[]>(); // {id, bytes}
		int nextId = 1;

		Account(String userId)
		{
			this.userId = userId;
		}
	}

	private static final HashMap<String, Account> accounts = new HashMap<String, Account>();

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public FacebookClient(String appId)
	{
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, LoginListener listener)
	{
		accessToken = appId + ":" + Long.toHexString(System.currentTimeMillis());
		accessExpires = System.currentTimeMillis() + SESSION_LIFETIME_MS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LIFETIME_MS / 1000));
		listener.onLoginSuccess(values);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// no sign-in dialog activity here
	}

	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String logout(Context context, Object unused)
	{
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	/**
	 * Runs a graph request. Paths: "me" (GET), "me/feed" (GET, POST with "message"),
	 * "me/photos" (GET, POST with "source" bytes), "me/permissions" (DELETE ends the session).
	 */
	public String request(String graphPath, Bundle params, String method) throws IOException, ApiException
	{
		if (!isSessionValid())
			return error("OAuthException", "no valid session");
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (method == null)
			method = "GET";
		Account account;
		synchronized (accounts)
		{
			account = accounts.get(appId);
			if (account == null)
			{
				account = new Account(String.valueOf(Math.abs((long) appId.hashCode())));
				accounts.put(appId, account);
			}
		}
		try
		{
			synchronized (account)
			{
				if (path.equals("me") && method.equals("GET"))
				{
					return new JSONObject().put("id", account.userId).toString();
				}
				if (path.equals("me/feed") && method.equals("POST"))
				{
					String message = params == null ? null : params.getString("message");
					if (message == null)
						return error("GraphMethodException", "message missing");
					String id = account.userId + "_" + account.nextId++;
					account.feed.add(0, new String[] { id, message });
					return new JSONObject().put("id", id).toString();
				}
				if (path.equals("me/feed") && method.equals("GET"))
				{
					JSONArray data = new JSONArray();
					for (String[] post : account.feed)
						data.put(new JSONObject().put("id", post[0]).put("message", post[1]));
					return new JSONObject().put("data", data).toString();
				}
				if (path.equals("me/photos") && method.equals("POST"))
				{
					byte[] source = params == null ? null : params.getByteArray("source");
					if (source == null || source.length == 0)
						return error("GraphMethodException", "source missing");
					String id = account.userId + "_" + account.nextId++;
					account.photos.add(0, new Object[] { id, source });
					return new JSONObject().put("id", id).toString();
				}
				if (path.equals("me/photos") && method.equals("GET"))
				{
					JSONArray data = new JSONArray();
					for (Object[] photo : account.photos)
						data.put(new JSONObject().put("id", photo[0])
								.put("source", Base64.encodeToString((byte[]) photo[1], Base64.NO_WRAP)));
					return new JSONObject().put("data", data).toString();
				}
				if (path.equals("me/permissions") && method.equals("DELETE"))
				{
					logout(null, null);
					return "true";
				}
			}
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		throw new FileNotFoundException(method + " " + graphPath);
	}

	private static String error(String type, String message)
	{
		try
		{
			return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
		}
		catch (JSONException e)
		{
			return "{}";
		}
	}
}
