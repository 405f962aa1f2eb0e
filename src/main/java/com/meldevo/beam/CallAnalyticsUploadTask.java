/*
 * Gathers the details of one call when it is built, and sends them with a local stats log as a
 * single multipart/form-data POST when run. The constructor does all lookups up front: the
 * connection type from the history entry, the contact name from the remote URI, the device string,
 * the file name, the local identity, the call length and the preferred video resolution. doRun
 * calls postData, which fills a field map and passes it to postReport. postReport writes each
 * field with writeFormField, the log with writeFilePart, then the closing boundary, and reads a
 * short response only to log it.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import android.content.Context;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.SafeRunnable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * Asynchronously upload the call analytics data.
 */
class CallAnalyticsUploadTask extends SafeRunnable
{
    /**
     * Used only for logging and, in the constructor, to choose the connection type.
     */
    private final HistoryEntry entry;
    /**
     * Remote party URI, sent unchanged as the "uri" field and also used to look up the contact.
     */
    private final String uri;
	
	// Posting data info
    private final String email;
    private final String device;
    private final String fileName;
    private final String identity;
    private final String length;
    /**
     * Remains null when the lookup throws or finds nothing; contactName then becomes the empty
     * string.
     */
    private Contact contact;
    private String contactName;
    private final String videoResolution;
    private String connectionType;

    CallAnalyticsUploadTask(Context context, HistoryEntry entry, String remoteUri, long length)
    {
    	log("CallAnalyticsUpload: UploadAnalyticsCapTask: entry=", entry, ", remoteUri=", remoteUri);
    	this.uri = remoteUri;
    	this.entry = entry;

        // Only an entry whose deferredUrl equals the string "0" counts as "wifi". A null entry, a
        // null deferredUrl or any other value gives "mobile".
        if (entry != null && String.valueOf(0).equals(entry.deferredUrl))
        {
        	connectionType = "wifi";
        }
        else
        {
        	connectionType = "mobile";
        }

        // A malformed URI or a failing contact lookup is printed and leaves contact null, so the
        // constructor still completes.
        try
        {
        	final Uri oblafenUri = new Uri(remoteUri, (String) null);
        	contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), oblafenUri);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        if (contact == null)
        {
        	contactName = "";
        }
        else
        {
        	contactName = contact.displayName;
        }
        
        // Built as "MANUFACTURER MODEL (DEVICE)", with single spaces between the parts.
        this.device = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " (" + android.os.Build.DEVICE + ")";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Drops the first digit of the millisecond time and appends ".csv". For example, a value
        // of 12345 would give "2345.csv".
        this.fileName = timestamp.substring(1) + ".csv";
        this.identity = OblafenController.getInstance().getLocalUserUri();
        this.length = String.valueOf(length);
        
        // Get video resolution
        final int[] resolution = OblafenController.getPreferredVideoResolution(context);
        // Joins the first two entries of the returned array with "x", so {640, 480} gives
        // "640x480". The array must have at least two entries.
        this.videoResolution = String.valueOf(resolution[0]) + "x" + String.valueOf(resolution[1]);
        this.email = "";
    }
    
    @Override
    public void doRun()
    {
    	try
    	{
    		postData();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private void postData() throws IOException
    {
        log("CallAnalyticsUpload: postData: entry=", entry);
    	// A HashMap has no fixed order, so the form fields reach the server in no guaranteed
    	// order.
    	final Map<String, String> mostData = new HashMap<String, String>();
    	mostData.put("Action", "post");
    	mostData.put("Audio_RecvCodec", "");
    	mostData.put("Audio_SendCodec", "");
    	mostData.put("connection", connectionType);
    	mostData.put("device", device);
    	mostData.put("filename", fileName);
    	mostData.put("identity", identity);
    	mostData.put("length", length);
    	mostData.put("uri", uri);
    	mostData.put("name", contactName);
    	mostData.put("email", email);
    	// In seconds, unlike the millisecond value that the file name is built from.
    	mostData.put("timestamp",
    			String.valueOf(System.currentTimeMillis() / 1000L));

    	mostData.put("Video_RecvCodec", "H264/90000");
    	mostData.put("Video_RecvResolution", "");
    	mostData.put("Video_SendCodec", "H264/90000");
    	mostData.put("Video_SendH264Level", "");
    	mostData.put("Video_SendResolution", videoResolution);

    	// postReport uses the fixed name "call" as the part name, and this fileField argument
    	// becomes the filename attribute, so both read "call". The fixed local log path must exist
    	// and be readable, otherwise FileInputStream throws and the whole upload fails.
    	postReport("https://analytics.example/statistics/", mostData, "call",
    			"/sdcard/call_stats.log");
    }

    /**
     * Opens one HTTP connection and streams the body: each map entry as a field part, then the
     * file part, then "--", the boundary and "--". Every key and value in mostData must be a
     * String, or the casts below throw ClassCastException.
     */
    public void postReport(String urlString, Map mostData, String fileField,
    		String fileName) throws IOException
    {
    	log("POST: postReport: urlString=" + urlString);

    	HttpURLConnection connection = null;
    	DataOutputStream outputStream = null;
    	DataInputStream inputStream = null;

    	String twoHyphens = "--";
    	String boundary = "*****MyMultiPartBoundary";

    	int maxBufferSize = 1024;

    	URL url = new URL(urlString);
    	// openConnection runs before the try block, so if it throws there is no connection to
    	// disconnect.
    	connection = (HttpURLConnection) url.openConnection();
    	try
    	{

    	// Allow Inputs & Outputs
    	connection.setDoInput(true);
    	connection.setDoOutput(true);
    	connection.setUseCaches(false);

    	// Enable POST method
    	connection.setRequestMethod("POST");

    	connection.setRequestProperty("Content-Type",
    			"multipart/form-data;boundary=" + boundary);

    	connection.connect();

    	outputStream = new DataOutputStream(connection.getOutputStream());

    	for (Iterator i = mostData.keySet().iterator(); i.hasNext();)
    	{
    		String key = (String) i.next();
    		String value = (String) mostData.get(key);
    		writeFormField(outputStream, boundary, key, value);
    	}
    	// The part name is the literal "call", fileField becomes the filename attribute, and
    	// fileName is the local path whose bytes are sent.
    	writeFilePart(outputStream, boundary, "call", fileField, fileName);

    	// This closing delimiter ends the multipart body; no CRLF is written after it.
    	outputStream.writeBytes(twoHyphens);
    	outputStream.writeBytes(boundary);
    	outputStream.writeBytes(twoHyphens);

    	outputStream.flush();
    	outputStream.close();
    	// Set to null so the finally block does not close the stream a second time.
    	outputStream = null;

    	inputStream = new DataInputStream(connection.getInputStream());
    	final byte[] responseBuffer = new byte[maxBufferSize];
    	// A single read of at most 1024 bytes. Any longer response appears truncated in the log,
    	// and a read of -1 or 0 logs null.
    	final int responseBytesRead = inputStream.read(responseBuffer, 0,
    			maxBufferSize);
    	inputStream.close();
    	inputStream = null;
    	// For status codes of 400 and above, getInputStream has already thrown an IOException.
    	// Such failures surface in doRun and never reach this log line.
    	final int statusCode = connection.getResponseCode();
    	final String response = responseBytesRead > 0 ? new String(
    			responseBuffer, 0, responseBytesRead) : null;
    	log("POST: postReport: status code = " + statusCode);
    	log("POST: postReport: response = " + response);
    	}
    	finally
    	{
    		// After an exception, whichever stream is still open is closed here. The connection is
    		// disconnected in every case.
    		if (inputStream != null)
    		{
    			inputStream.close();
    		}
    		if (outputStream != null)
    		{
    			outputStream.close();
    		}
    		connection.disconnect();
    	}
    }

    /**
     * Writes one part in order: the boundary line, a Content-Disposition header with name and
     * filename, a blank line, the raw bytes of the file at filename, and a CRLF.
     */
    private void writeFilePart(DataOutputStream outputStream, String boundary,
    		String fieldName, String uploadFileName, String filename)
    				throws IOException
    				{
    	String crlf = "\r\n";
    	String twoHyphens = "--";
    	// Write part heading
    	outputStream.writeBytes(twoHyphens);
    	outputStream.writeBytes(boundary);
    	outputStream.writeBytes(crlf);
    	outputStream.writeBytes("Content-Disposition: form-data;");
    	outputStream.writeBytes("name=\"");
    	outputStream.writeBytes(fieldName);
    	outputStream.writeBytes("\"");
    	outputStream.writeBytes("; filename=\"");
    	outputStream.writeBytes(uploadFileName);
    	outputStream.writeBytes("\"");
    	outputStream.writeBytes(crlf);
    	outputStream.writeBytes(crlf);

    	// The file content
    	final FileInputStream fileInputStream = new FileInputStream(filename);
    	try
    	{
    	final byte[] buffer = new byte[5 * 1024];
    	int readCount = 0;
    	// Loops until read returns -1. A read of zero bytes writes nothing and the loop continues.
    	while (readCount > -1)
    	{
    		readCount = fileInputStream.read(buffer);
    		if (readCount > 0)
    		{
    			outputStream.write(buffer, 0, readCount);
    		}
    	}
    	}
    	finally
    	{
    		// The file is closed even when writing to the network throws.
    		fileInputStream.close();
    	}
    	outputStream.writeBytes(crlf);
    				}

    /**
     * Writes "--boundary", a Content-Disposition line, a blank line, the value, then CRLF.
     * The value is written as UTF-8 bytes.
     */
    private void writeFormField(DataOutputStream outputStream, String boundary,
    		String fieldName, String value) throws IOException
    		{
    	String crlf = "\r\n";
    	String twoHyphens = "--";
    	// Write field heading
    	outputStream.writeBytes(twoHyphens);
    	outputStream.writeBytes(boundary);
    	outputStream.writeBytes(crlf);
    	outputStream.writeBytes("Content-Disposition: form-data;");
    	outputStream.writeBytes("name=\"");
    	// writeBytes keeps only the low eight bits of each char, so field names must be plain
    	// ASCII to arrive intact.
    	outputStream.writeBytes(fieldName);
    	outputStream.writeBytes("\"");
    	outputStream.writeBytes(crlf);
    	outputStream.writeBytes(crlf);

    	// Write field content
    	outputStream.write((value != null ? value : "null").getBytes("UTF-8"));
    	outputStream.writeBytes(crlf);
    		}
}
