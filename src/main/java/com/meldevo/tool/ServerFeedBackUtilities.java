/*
 * Posts JSON objects as URL-encoded form data to a feedback server, and reports success only for
 * an HTTP 200 reply. The two public posting methods build an Action=post pair plus one data field.
 * They hand these to postData, which prepends the base URL and sends the request synchronously
 * with a new DefaultHttpClient. The base URL is resolved lazily from the app config on first use
 * and then kept in a static field. Each post blocks the calling thread until the reply has been
 * read.
 */
package com.meldevo.tool;

import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

public class ServerFeedBackUtilities{
	
	private static final String	SERVER_BASE_URL		= "https://feedback.example/services/cap/";

	/**
	 * The app's config file, whose feedbackServerUrl setting, when set, replaces SERVER_BASE_URL.
	 */
	private static final String CONFIG_FILE = "/com/meldevo/beam/app/config.xml";

	/**
	 * Null until the first getServerBaseUrl call. It is only written inside that method's
	 * class-level lock.
	 */
	private static String serverBaseUrl;

	private static final String FEEDBACK_PAGE   = "feedbacksender.php";
	private static final String CALL_RATING_PAGE   = "callrating.php";
	
	/**
	 * Sends the object under the form field "data" to the call-rating page. Any error, including a
	 * null object, yields false.
	 */
	public static boolean postCallRating(final JSONObject jObject){
		boolean postResult = false;
		try{	
			
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			
			params.add(new BasicNameValuePair("Action", "post"));
			Log.log("ServerFeedBackUtilities: postCallRating: jObject.tostring=" + jObject.toString());
			params.add(new BasicNameValuePair("data", jObject.toString()));
			
			postResult = postData(CALL_RATING_PAGE, params);
							
	    } catch (Throwable e) {
			e.printStackTrace();
		}
		return postResult;
	}
	
	/**
	 * Works like postCallRating but uses the field name "feedback" and the feedback page.
	 */
	public static boolean postFeedBack(final JSONObject jObject){
		boolean postResult = false;
		try{	
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			
			params.add(new BasicNameValuePair("Action", "post"));
			Log.log("ServerFeedBackUtilities: postFeedBack: jObject.tostring=" + jObject.toString());
			params.add(new BasicNameValuePair("feedback", jObject.toString()));
			
			postResult = postData(FEEDBACK_PAGE, params);
							
	    } catch (Throwable e) {
			e.printStackTrace();
		}
		return postResult;
	}
	
	/**
	 * The feedbackServerUrl setting of the app's config, read once; SERVER_BASE_URL when the
	 * config has none or can't be read.
	 */
	static synchronized String getServerBaseUrl() {
		// The default is assigned before the config is read, so a failed read is never retried.
		if (serverBaseUrl == null) {
			serverBaseUrl = SERVER_BASE_URL;
			try {
				AppSettings config = NetworkConfigLoader.loadConfig(CONFIG_FILE);
				if (config != null && config.feedbackServerUrl != null && config.feedbackServerUrl.length() > 0) {
					serverBaseUrl = config.feedbackServerUrl;
				}
			} catch (Exception e) {
				Log.logException(e, "ServerFeedBackUtilities: config not read");
			}
		}
		return serverBaseUrl;
	}

	private static boolean postData(String TargetPage, List<NameValuePair> params) throws IOException {
		// Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        // The page name is appended directly, so the base URL must end with a slash.
        HttpPost httppost = new HttpPost(getServerBaseUrl()+TargetPage);

           // Add your data
        httppost.setEntity(new UrlEncodedFormEntity(params));
      
        HttpResponse response = httpclient.execute(httppost);
        Log.log("ServerFeedBackUtilities: postData: response =", response.getStatusLine().toString());
     
        StatusLine statusLine = response.getStatusLine();
        // Reading the body here consumes the entity; its content is only logged.
        Log.log("ServerFeedBackUtilities:+" + EntityUtils.toString(response.getEntity()));
        
        // Any status other than 200, including other 2xx codes, counts as failure. Network errors
        // propagate as IOException to the public methods, which turn them into false.
        if(statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK)
        	return true;
        else
        	return false;
        
	}
}
