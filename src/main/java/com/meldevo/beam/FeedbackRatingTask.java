/*
 * Builds a JSON rating report when constructed and posts it when run. The document holds two
 * objects. call_info carries product, product_version, product_revision and user_id. info carries
 * rating, duration, model, manufacturer and android_version. doRun sends jsonObject through
 * ServerFeedBackUtilities.postCallRating and only logs whether it succeeded.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.logDebug;

import android.content.Context;

import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.tool.ServerFeedBackUtilities;
import com.meldevo.utils.SafeRunnable;

import oblafen.config.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackRatingTask extends SafeRunnable
{
	private final JSONObject jsonObject;
	/**
	 * The string form of jsonObject taken at construction; in this class it is only logged.
	 */
	private final String jsonDocument;
	
	public FeedbackRatingTask(String rating, AppSettings settings, int duration, Context context) throws JSONException
	{
	    String versionName = null;
		// If the version lookup fails, the error is printed and product_version is recorded as the
		// text "null".
		try
		{
			versionName = ClientLicensing.getVersionName(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		final String userId = OblafenController.getInstance().getLocalUserUri();
        // The numeric SDK level written as a string, for example "21".
        final String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        final String model = android.os.Build.MODEL;
        final String manufacturer = android.os.Build.MANUFACTURER;

	    jsonObject = new JSONObject();
	    final JSONObject callInfo = new JSONObject();
	    callInfo.put("product", settings.product);
	    callInfo.put("product_version", (versionName == null) ? "null" : versionName);
	    callInfo.put("product_revision", settings.productRevision);
	    callInfo.put("user_id", userId);
	    jsonObject.put("call_info", callInfo);
	    final JSONObject info = new JSONObject();
	    info.put("rating", rating);
	    info.put("duration", duration);
	    info.put("model", model);
	    info.put("manufacturer", manufacturer);
	    info.put("android_version", androidVersion);
	    jsonObject.put("info", info);
	    jsonDocument = jsonObject.toString();
	    logDebug("FeedbackCallActivity: jsonDocument = ", jsonDocument);
	}
	
	@Override
	public void doRun()
	{
	    logDebug("FeedbackCallActivity: doRun : jsonObj.toString() = ", jsonObject.toString());
	    final boolean result = ServerFeedBackUtilities.postCallRating(jsonObject);
	    logDebug("FeedbackCallActivity: doRun : upload to cap success=", result);
	}
}
