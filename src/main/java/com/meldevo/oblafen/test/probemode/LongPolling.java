package com.meldevo.oblafen.test.probemode;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LongPolling  extends AsyncTask<String, Integer, String> {

	private String TAG = "LongPollingExecution";
	private JSONObject jsonCmd;
	private int requestInterval; 


	public LongPolling() {
		this.requestInterval = 30000; // 0.5 min
	}

	@Override
	protected String doInBackground(String... params) {

		HttpClient httpclient = null;
		try {
			if ( ProbesMode.getInstance().isTestModeEnable() ) {
				Log.log( TAG, " doInBackground: TestMode Enable");
				int responseCode = -1;
				HttpResponse response = null;

				httpclient = new DefaultHttpClient();
				HttpPost httpPost = ProbesMode.requestScriptCapServer();
				if (httpPost != null) {
					response = httpclient.execute(httpPost);
					responseCode = response.getStatusLine().getStatusCode();
				}
				
				Log.log( TAG, " doInBackground: responseCode: " + responseCode);
				
				
				if (responseCode == 200) { // check for answer with res = 200
					this.requestInterval = 30000;
					String responseResult = EntityUtils.toString(response.getEntity());
					try {
						Log.log( TAG, " doInBackground: responseResult: " + responseResult);
						jsonCmd = new JSONObject(responseResult);
						String cmd = jsonCmd.getString("command");
						Log.log( TAG, " doInBackground: command: " + cmd );
						// command=idle, abort, abortSend, executing, or a test to run
						if (cmd.equals("idle")){
							Log.log( TAG, " command=idle");
							//ok but do nothing else the ProbeModeExecution will continue turn.
						} else if (cmd.equals("abort")){
							Log.log( TAG, " command=abort");
							if ( !TestCase.getInstance().isTestAborted() ) {
								TestCase.getInstance().stopTestCaseExecution();
								TestCase.getInstance().closeTestCase();
							}
						} else if (cmd.equals("abortSend")){
							Log.log( TAG, " command=abortSend");
							if ( !TestCase.getInstance().isTestAborted() ) {
								TestCase.getInstance().stopTestCaseExecution();
								TestCase.getInstance().closeTestCase();
								Results.getInstance().postData();
							}
						} else if (cmd.equals("executing")){
							Log.log( TAG, " command=executing");
							// no need to abort or to send data
							// continue turn ProbeModeExecution
						} else {
							// else command is to start new test
							Log.log( TAG, " command=jsonTest");
							String testCaseName = jsonCmd.getString("testName");
							ProbesMode.getInstance().getProbeService().parseXMLtestMode(cmd, testCaseName);
						} 
						
					} catch (Exception e1) {
						Log.log( TAG, " doInBackground: json error");
					}

				} else {
					this.requestInterval = 300000; 
					Log.log( TAG, " doInBackground: Wait Longer in ProbeMode");
					// no valid response, may be server problem or wrong url, wait longer
					//else HTTP PUSH failed , but we do not care we will try again later or send again later
				}

			}  else {
				Log.log( TAG, " doInBackground: TestMode Disable or test already running");
			} 


		}  catch ( Exception e){
			//request problem
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;	
	}

	@Override
	protected void onProgressUpdate(Integer... values) {	
	}

	@Override
	protected void onPostExecute(String result) {	
		if (ProbesMode.getInstance().isTestModeEnable()){
			Log.log( TAG, " onPostExecute: start wait of: " + requestInterval);
			// onPostExecute runs on the main thread: the next poll is posted after the interval, not slept for.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.log( TAG, " onPostExecute: Wait over");
					if (ProbesMode.getInstance().isTestModeEnable()){
						LongPolling longPollindProbeExecution = new LongPolling();
						ProbesMode.getInstance().getProbeService().setProbeModeExecution(longPollindProbeExecution);
						longPollindProbeExecution.execute();
					}
				}
			}, requestInterval);
		}
	}
}
