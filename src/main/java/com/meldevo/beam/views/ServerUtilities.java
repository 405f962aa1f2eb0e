package com.meldevo.beam.views;

import android.content.Context;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the app's push notification server, whose URL the app keeps in the preference
 * HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL: the device's push registration id is registered and
 * unregistered there, and a push notification asks the server to wake a recipient who seems to be
 * offline. Each call is one form POST; it succeeds on an HTTP 2xx answer.
 */
public final class ServerUtilities {

	private static final int TIMEOUT_MS = 10 * 1000;

	private ServerUtilities() {
	}

	/** Registers the device's push id with the server; true when the server took it. */
	public static boolean registerWithServer(Context context, String registrationId) {
		return post(context, "register", "regId", registrationId);
	}

	/** Removes the device's push id from the server. */
	public static boolean unregisterFromServer(Context context, String registrationId) {
		return post(context, "unregister", "regId", registrationId);
	}

	/** Asks the server to push the message from localUri to remoteUri. */
	public static boolean sendPushNotification(Context context, String remoteUri, String localUri, String message) {
		return post(context, "send", "to", remoteUri, "from", localUri, "message", message);
	}

	private static boolean post(Context context, String action, String... params) {
		String server = PreferencesController.getPreference(context, "HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL", null);
		if (server == null) {
			Log.logDebug("ServerUtilities: ", action, ": no push server");
			return false;
		}
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(server + action).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			Log.logDebug("ServerUtilities: ", action, ": status=", status);
			return status >= 200 && status < 300;
		} catch (IOException e) {
			Log.logException(e, "ServerUtilities: ", action, " failed");
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
