/*
 * Sends reports to a remote service: usage statistics and active-user data as URL-encoded form
 * posts, and debug reports as hand-built multipart posts that can carry zipped log files.
 * getCapBaseUrl resolves and normalizes the service base URL, and as a side effect sets the shared
 * apiVersionTwo flag that getEndpoints reads to choose between PostEndpoints and LegacyEndpoints.
 * postStatistic and postActiveUserRequest take the base URL as an argument, so the path they use
 * depends on whichever getCapBaseUrl call ran last. postDebugLog gathers log files, zips them with
 * compressLogs, then streams form fields and the zip through writeFormField and writeFilePart.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.TrustManager;

import oblafen.OblafenClient;
import oblafen.Uri;

import com.oblafen.service.logger.ReportData;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CapUtilities {

	private static final TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};

	/**
	 * Static state shared by every caller and rewritten by each getCapBaseUrl call; until the
	 * first such call it stays true, so endpoints default to PostEndpoints.
	 */
	private static boolean apiVersionTwo = true;


	public static String getCapBaseUrl(Context context, OblafenClient client)
	{
		boolean isClientNull = false;
		String ret = null;
		try
		{
			String baseUrl = null;
			String apiVersion = null;
			if(client == null)
			{
				apiVersion = PreferencesController.getPreference(context, "Cap.ApiVersion", null);
				baseUrl = PreferencesController.getPreference(context, "Cap.BaseUrl", null);
				isClientNull = true;
			}
			else
			{
				baseUrl = client.getConfig("Cap.BaseUrl");
				apiVersion = client.getConfig("Cap.ApiVersion");
			}

			// Runs even when baseUrl is null, and a missing version gives false, so an unset
			// version switches later calls to LegacyEndpoints.
			apiVersionTwo = "2".equals(apiVersion);

			if(baseUrl != null)
			{
				if(!baseUrl.endsWith("/"))
				{
					baseUrl = baseUrl + "/";
				}

				String baseUrl2 = baseUrl.toLowerCase();
				if(!baseUrl2.startsWith("http://") && !baseUrl2.startsWith("https://"))
				{
					baseUrl = "http://" + baseUrl;
				}
			}
			Log.logDebug("CapUtilities: getCapBaseUrl: client is null: ", isClientNull, ", baseUrl=", baseUrl);
			ret = baseUrl;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Builds a new endpoint object on each call, so it always reflects the current value of
	 * apiVersionTwo.
	 */
	private static ServiceEndpoints getEndpoints()
	{
		return (apiVersionTwo) ? (new PostEndpoints()) : (new LegacyEndpoints());
	}

	/**
	 * @return true if the post was successful
	 */
	public static boolean postStatistic(String capProxyBaseUrl,  JSONObject jObject)
	{
		// Starts false, so an empty base URL or any thrown error reports failure, unlike
		// postActiveUserRequest.
		boolean ret = false;

		try
		{
			if(!TextUtils.isEmpty(capProxyBaseUrl))
			{
				ServiceEndpoints endPoints = getEndpoints();
				// postData form-encodes these pairs as UTF-8; the whole JSON text travels as the
				// single "report" field.
				List pairs = new ArrayList(2);
				pairs.add(new BasicNameValuePair("Action", "post"));

				Log.log("CapUtilities: postStatistic: jObject.tostring=" + jObject.toString());
				pairs.add(new BasicNameValuePair("report", jObject.toString()));

				// URLs built by getCapBaseUrl end with '/', so the endpoint path is appended with
				// no separator added here.
				String urlStr = capProxyBaseUrl + endPoints.getStatPath();

				ret = postData(urlStr, pairs);

			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * @return true if the post was successful or there was nothing to post
	 */
	public static boolean postActiveUserRequest(Context context, String capProxyBaseUrl,  JSONObject jObject)
	{
		// Starts true, so an empty base URL counts as nothing to post; only a thrown error turns
		// the result false.
		boolean ret = true;

		try
		{
			if(!TextUtils.isEmpty(capProxyBaseUrl))
			{
				ServiceEndpoints endPoints = getEndpoints();
				List pairs = new ArrayList(2);
				pairs.add(new BasicNameValuePair("Action", "post"));

				Log.log("CapUtilities: postActiveUserRequest: json=" + jObject.toString());
				pairs.add(new BasicNameValuePair("user", jObject.toString()));

				String urlStr = capProxyBaseUrl + endPoints.getClientInfoPath();

				ret = postData(urlStr, pairs);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public static String getCrashReportPage(Context context)
	{
		String crashReportUrl = null;
		// The null client makes getCapBaseUrl read preferences, and that call also refreshes
		// apiVersionTwo before getEndpoints picks the crash path.
		String capProxyBaseUrl = getCapBaseUrl(context, null);

		if(capProxyBaseUrl != null)
		{
			crashReportUrl = capProxyBaseUrl + getEndpoints().getCrashPath();
			Log.log("CapUtilities: getCrashReportPage: crashReportUrl=" + crashReportUrl);
		}

		return crashReportUrl;
	}

	//
	// Low-Level http feature methods
	//

	private static boolean postData(String url, List pairs) throws IOException
	{
		// A new DefaultHttpClient is built for each call; an IOException from execute is not
		// caught here and reaches the catch blocks of the callers.
		boolean ret = false;

		Log.log("CapUtilities: postData: url=",  url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		UrlEncodedFormEntity form = new UrlEncodedFormEntity(pairs, "UTF-8");
		httppost.setEntity(form);
		Log.log("CapUtilities: postData: request: contentType =", form.getContentType());

		// Execute HTTP Post Request
		HttpResponse response;

		response = httpclient.execute(httppost);
		Log.log("CapUtilities: postData: response =",  response.getStatusLine().toString());
		StatusLine statusLine = response.getStatusLine();

		// Converting the entity to a string reads the response body fully before the status check
		// below.
		Log.log("CapUtilities: " + EntityUtils.toString(response.getEntity()));
		// Successful only on HTTP 200
		ret = (statusLine != null ) && (statusLine.getStatusCode() == 200);
		return ret;
	}

	/**
	 * Writes one multipart file part: the boundary line, a Content-Disposition header with field
	 * and file name, a blank line, the raw file bytes and a closing CRLF. With a null context
	 * locationFile is a file path; otherwise it is a name in the app's private files directory,
	 * where compressLogs writes its zip.
	 */
	private static void writeFilePart(Context context, DataOutputStream request, String boundary,  String fieldName,  String fileName, String locationFile) throws IOException
	{
		request.writeBytes("--");
		request.writeBytes(boundary);
		request.writeBytes("\r\n");
		request.writeBytes("Content-Disposition: form-data;"  + "name=" + "\"");
		request.writeBytes(fieldName);
		request.writeBytes("\"" + "; filename=" + "\"");
		request.writeBytes(fileName);
		request.writeBytes("\"");
		request.writeBytes("\r\n");
		request.writeBytes("\r\n");

		FileInputStream fileInputStream = null;
		if(context == null)
		{
			fileInputStream = new FileInputStream(locationFile);
		}
		else
		{
			fileInputStream = context.openFileInput(locationFile);
		}

		try
		{
			byte[] buffer = new byte[5120];
			int bufferCount = 0;
			// read returns -1 at end of file, which ends the loop; a zero-length read writes
			// nothing and loops again.
			while (bufferCount > -1)
			{
				bufferCount = fileInputStream.read(buffer);
				if (bufferCount > 0)
				{
					request.write(buffer, 0, bufferCount);
				}
			}
		}
		finally
		{
			fileInputStream.close();
		}

		request.writeBytes("\r\n");
	}

	/**
	 * Headers go through writeBytes, which keeps only the low byte of each char, so field names
	 * must be ASCII; the value is encoded as UTF-8. A null value is sent as the text "null".
	 */
	private static void writeFormField(DataOutputStream request, String boundary,  String fieldName,  String fieldValue) throws IOException
	{
		request.writeBytes("--");
		request.writeBytes(boundary);
		request.writeBytes("\r\n");
		request.writeBytes("Content-Disposition: form-data;" +  "name=" + "\"");
		request.writeBytes(fieldName);
		request.writeBytes("\"");
		request.writeBytes("\r\n");
		request.writeBytes("\r\n");

		if(fieldValue == null)
		{
			fieldValue = "null";
		}

		byte[] rr = fieldValue.getBytes("UTF-8");
		request.write(rr, 0, rr.length);

		request.writeBytes("\r\n");
	}

	/**
	 * Tries the portal controller, then the service controller, then the last known URI stored in
	 * preferences, moving on whenever a step throws or yields null. The result is cut down to the
	 * Uri's username part; if that parse throws, the full URI string is returned.
	 */
	private static String getMyselfUri(Context context)
	{
		String uri = null;

		try
		{
			uri = OblafenController.getInstance().getLocalUserUri();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(uri == null)
		{
			try
			{
				uri = com.oblafen.service.controller.OblafenController.getInstance().getLocalUserUri();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if(uri == null)
		{
			try
			{
				uri = PreferencesController.getPreference(context, "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if(uri != null)
		{
			try
			{
				uri = new Uri(uri).getUsername();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return uri;
	}

	private static String getBaseUrl(Context context)
	{
		String baseUrl = null;
		try
		{
			// Prefers the portal controller's client and falls back to the service controller's;
			// if both are null, getCapBaseUrl reads preferences instead. The call also refreshes
			// apiVersionTwo before postDebugLog chooses its endpoints.
			OblafenClient client = OblafenController.getOblafenClient();
			if(client == null)
			{
				client = com.oblafen.service.controller.OblafenController.getClientImpl();
			}
			baseUrl = getCapBaseUrl(context, client);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return baseUrl;
	}

	/**
	 * Connection and stream errors propagate as IOException. Nothing is returned; the response
	 * status is only logged.
	 */
	public static void postDebugLog(Context context, ReportData reportData) throws IOException
	{
		String capProxyBaseUrl = getBaseUrl(context);
		if(TextUtils.isEmpty(capProxyBaseUrl))
		{
			Log.logDebug("CapUtilities: postDebugLog: null base url, abort");
		}
		else
		{
			ServiceEndpoints endPoints = getEndpoints();
			String urlStr = capProxyBaseUrl + endPoints.getDebugPath();
			Log.logDebug("CapUtilities: postDebugLog: urlStr=", urlStr);
			URL url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			DataOutputStream request = null;
			DataInputStream responseStream = null;
			try
			{
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// This boundary string must match the one passed to writeFormField and writeFilePart
			// and the closing delimiter written after the last part.
			conn.setRequestProperty("Content-Type",  "multipart/form-data;boundary=" + "*****MyMultiPartBoundary");
			conn.connect();
			request = new DataOutputStream(conn.getOutputStream());

			String machine =  "Android_" + Build.MANUFACTURER  + "_" + Build.MODEL + "_" + Build.DEVICE;
			String systemVersion =  "" + Build.VERSION.SDK_INT;
			String clientVersion = reportData.clientVersion;
			String myselfUri = getMyselfUri(context);

			Log.logDebug("CapUtilities: postReportToCAP: myselfUri=", myselfUri);

			writeFormField(request, "*****MyMultiPartBoundary", "machine", machine);
			writeFormField(request, "*****MyMultiPartBoundary", "systemVersion", systemVersion);
			writeFormField(request, "*****MyMultiPartBoundary", "description", reportData.buildDescription());

			// The title field is sent only for a non-empty summary, and userid below only when
			// getMyselfUri found a value.
			if(!TextUtils.isEmpty(reportData.summary)) writeFormField(request, "*****MyMultiPartBoundary", "title", reportData.summary);

			writeFormField(request, "*****MyMultiPartBoundary", "bundle", reportData.getStackProduct());
			writeFormField(request, "*****MyMultiPartBoundary", "version", clientVersion);
			writeFormField(request, "*****MyMultiPartBoundary", "revision", reportData.nativeVersion);

			if(myselfUri != null)
				writeFormField(request, "*****MyMultiPartBoundary", "userid", myselfUri);


			if(reportData.includeLogs)
			{
				List logFiles = new ArrayList();



				if(reportData != null && reportData.logFiles != null)
				{
					for(String file : reportData.logFiles)
					{
						Log.logDebug("CapUtilities: postReport: adding log file: ", file);
						logFiles.add(file);
					}
				}

				try
				{
					// Stop pcap:
					String pcapFilename = PreferencesController.getPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", null);
					Log.logDebug("CapUtilities: postReport: pcapFilename=", pcapFilename);

					// The pcap file is added to the zip list, and the trace is stopped before
					// compressLogs reads the file.
					if(pcapFilename != null)
					{
						logFiles.add(pcapFilename);
						try
						{
							OblafenClient oblafenClient = OblafenController.getOblafenClient();
							if(oblafenClient != null)
							{
								oblafenClient.stopPcapTrace();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					// Include ANR dump if it exists on fs
					String anrTraceFile = "/data/anr/traces.txt";
					if(anrTraceFile != null)
					{
						// The ANR dump joins the list only when the file exists; if anything in
						// this block throws, the files gathered so far are still zipped.
						File anr = new File(anrTraceFile);
						if(anr.exists())
						{
							logFiles.add(anrTraceFile);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Writes app_log.zip in private app storage, replacing any earlier one;
				// writeFilePart then reads that same name through context.openFileInput.
				compressLogs(context, logFiles, "app_log.zip");

				writeFilePart(context, request, "*****MyMultiPartBoundary", "usrfile",  "app_log.zip", "app_log.zip");
			}

			// The "--boundary--" delimiter ends the multipart body.
			request.writeBytes("--");
			request.writeBytes("*****MyMultiPartBoundary");
			request.writeBytes("--");

			request.flush();
			request.close();

			// Reading the input stream completes the request and waits for the reply; at most the
			// first 1024 bytes are read and then dropped. For an error status HttpURLConnection
			// throws here, so the status log below is reached only on success.
			responseStream = new DataInputStream(conn.getInputStream());
			byte[] buffer = new byte[1024];
			responseStream.read(buffer, 0, 1024);
			responseStream.close();

			Log.logDebug("CapUtilities: post debug: status code = " + conn.getResponseCode());
			}
			finally
			{
				// Streams closed earlier in the try block are closed again here with the error
				// ignored, and the connection is always released.
				try { if(request != null) request.close(); } catch (IOException ignored) {}
				try { if(responseStream != null) responseStream.close(); } catch (IOException ignored) {}
				conn.disconnect();
			}
		}
	}


	/**
	 * Each list entry is opened as a file path. A file that fails to open or copy is logged and
	 * skipped while the rest are still zipped. A failure creating the zip output is only logged,
	 * and the caller goes on to upload app_log.zip.
	 */
	private static void compressLogs(Context context, List filesList, String _Zipfile)
	{
		try
		{
			Log.logDebug("CapUtilities: zipFilename = " + _Zipfile);

			FileOutputStream fileOutputStream = context.openFileOutput(_Zipfile, Context.MODE_PRIVATE);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

			byte[] bytes = new byte[2048];

			for (Object aFilesList : filesList)
			{
				String strLogFileName = (String) aFilesList;

				Log.logDebug("CapUtilities: Compress: Adding:" + strLogFileName);
				if (strLogFileName != null)
				{
					BufferedInputStream bufferedInputStream = null;
					try
					{
						FileInputStream fi = new FileInputStream(strLogFileName);
						bufferedInputStream = new BufferedInputStream(fi, 2048);
						// Entries are named by the text after the last '/', so files in different
						// folders with the same name collide; the second putNextEntry throws and
						// that file is skipped.
						out.putNextEntry(new ZipEntry(strLogFileName.substring(strLogFileName.lastIndexOf("/") + 1)));

						int count = 0;
						while ((count = bufferedInputStream.read(bytes, 0, 2048)) != -1)
						{
							out.write(bytes, 0, count);
						}
						bufferedInputStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (bufferedInputStream != null)
						{
							try { bufferedInputStream.close(); } catch (IOException ignored) {}
						}
					}
				}
			}
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
