// Stand-in for the Facebook SDK (com.meldevo.facebook.api): reads a service response.
package com.meldevo.facebook.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{
	private JsonUtils()
	{
	}

	/**
	 * Parses a response; a response holding an "error" object is thrown as an ApiException.
	 * "true" and "false" (as answered by deletes) become {"value": true|false}.
	 */
	public static JSONObject parseJson(String response) throws JSONException, ApiException
	{
		if ("true".equals(response) || "false".equals(response))
			return new JSONObject().put("value", Boolean.parseBoolean(response));
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
		{
			JSONObject error = json.getJSONObject("error");
			throw new ApiException(error.optString("message"), error.optString("type"));
		}
		return json;
	}
}
