package com.meldevo.oblafen.test.probemode;

import android.location.Location;
import android.os.Build;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.test.ProbeServiceImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProbesMode {
	
	private ProbeServiceImpl probeService;
	private boolean testModeEnable ;
	private static String TAG = "ProbeMode"; 
	private static String mPushURL = "http://cap-dev.example/index.php";
	
	public static ProbesMode instance = new ProbesMode();
	
	private ProbesMode(){
		this.testModeEnable = false;
	}
	
	
	public static ProbesMode getInstance(){
		return instance;
	}
	
	
	public void setCapBaseUrl(String capBaseUrl) {
		if(capBaseUrl != null) {
			if (!capBaseUrl.startsWith("http")) {
				capBaseUrl = "http://" + capBaseUrl;
			}
			if (!capBaseUrl.endsWith("/")) {
				capBaseUrl = capBaseUrl + "/";
			}
		}
		mPushURL = capBaseUrl + "index.php";
		Log.logDebug("ProbesMode: setCapBaseUrl: updated url to ", mPushURL);
	}
	
	public boolean isTestModeEnable() {
		return testModeEnable;
	}


	public void setTestModeEnable(boolean testModeEnable) {
		this.testModeEnable = testModeEnable;
	}


	public ProbeServiceImpl getProbeService() {
		return probeService;
	}


	public void setProbeService(ProbeServiceImpl probeService) {
		this.probeService = probeService;
	}
	
	
	public static HttpPost requestScriptCapServer () {
        HttpPost httpPost = null;
        JSONObject myJSONConfig = new JSONObject();
        	
        try {  
        	Log.log( TAG, " requestScriptCapServer: start: url=" ,mPushURL);
        	
        	Uri myUserUri = new Uri( OblafenController.getInstance().getLocalUserUri() );
			String userName = myUserUri.getUsername();        	
	           
        	String manufacturer = Build.MANUFACTURER;
        	String model = Build.MODEL;
        	String osVersion = Integer.toString(Build.VERSION.SDK_INT);

        	// create json object to push to describe this probe
        	myJSONConfig.put("user_id", userName);
        	myJSONConfig.put("probe_version", "1.0");
        	myJSONConfig.put("product", "beammeto_probe");
        	myJSONConfig.put("manufacturer", manufacturer);
        	myJSONConfig.put("model", model);
        	myJSONConfig.put("os_version", osVersion);
        	
        	try {
	        	Location location = OblafenController.getInstance().getLocationService().getLastLocation();
	        	double longitude = location.getLongitude();
	        	double latitude = location.getLatitude();
				myJSONConfig.put("longitude", Double.toString(longitude));
				myJSONConfig.put("latitude", Double.toString(latitude));
        	} catch (Exception e) {
        		// location is optional, ignore problems getting it
        	}

			// create post for HTTP push to server
			httpPost = new HttpPost(mPushURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("r", "request/command"));
			nameValuePairs.add(new BasicNameValuePair("probe", myJSONConfig.toString()));			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));           		
			Log.log( TAG, " requestScriptCapServer: Executing POST(PUSH) url: " + httpPost.getRequestLine());
			Log.log( TAG, " requestScriptCapServer: Executing POST(PUSH) attributes: " + myJSONConfig.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
        return httpPost;
	}
	
	
	
	
	public static void postCmdCapServer ( String cmd ) {
        HttpClient httpclient = new DefaultHttpClient();
        JSONObject myJSONConfig = new JSONObject();
        	
		try {  
			Log.log( TAG, " postCmdCapServer: start: mPushURL=" ,mPushURL);
			Uri myUserUri = new Uri( OblafenController.getInstance().getLocalUserUri() );
			String userName = myUserUri.getUsername ();        	
	           
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String osVersion = Integer.toString(Build.VERSION.SDK_INT);

			// create json object to push to describe this probe
			myJSONConfig.put("user_id", userName);
			myJSONConfig.put("probe_version", "1.0");
			myJSONConfig.put("product", "beammeto_probe");
			myJSONConfig.put("manufacturer", manufacturer);
			myJSONConfig.put("model", model);
			myJSONConfig.put("os_version", osVersion);
        	
			// create post for HTTP push to server
			HttpPost httpPost = new HttpPost(mPushURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("r", "post/command"));
			nameValuePairs.add(new BasicNameValuePair("probe", myJSONConfig.toString()));
			nameValuePairs.add(new BasicNameValuePair("cmd", cmd ));			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpclient.execute(httpPost);

			Log.log( TAG, " postCmdCapServer: Executing POST(PUSH) url: " + httpPost.getRequestLine());
			Log.log( TAG, " postCmdCapServer: Executing POST(PUSH) json attributes: " + myJSONConfig.toString());
			Log.log( TAG, " postCmdCapServer: Executing POST(PUSH) cmd: " + cmd);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
}
}
