/*
 * Sends a bug report as a multipart/form-data POST, either to a report server through postToCap or
 * to a bug tracker through postToMantis. Both take the URL from config.xml when it is set there,
 * otherwise from a fixed default, and write text fields with writeFormField. When logs are
 * requested, they zip the given log files, the last pcap file and the ANR traces file into
 * report_log.zip in app-private storage with zipLogs, then attach it with writeFileField. After
 * the closing boundary they read up to 1024 bytes of the response and log the status code.
 */
package com.oblafen.service.logger;

import android.content.Context;
import android.os.Build;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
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

import javax.net.ssl.HttpsURLConnection;

import oblafen.Uri;
import oblafen.OblafenClient;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

public class ReportSender {

	private static final String TAG = ReportSender.class.getSimpleName();

	/**
	 * The app's config file, whose bugReportServerUrl and bugTrackerUrl settings, when set, replace
	 * the fixed report URLs.
	 */
	private static final String CONFIG_FILE = "/com/meldevo/beam/app/config.xml";
    
    /**
     * Used for app-private file access through openFileInput and openFileOutput, and for
     * preferences.
     */
    private final Context context;
    
    public ReportSender(Context context) {
    	this.context = context;
    }
    
	/**
	 * Part layout: "--boundary", CRLF, header, blank line, value, CRLF. The value is sent in UTF-8;
	 * a null value is sent as "null".
	 */
	private  void writeFormField(DataOutputStream request,String boundary,String fieldName, String fieldValue) throws IOException {

        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("\r\n");

        // writeBytes keeps only the low byte of each char, so field names and the boundary must be
        // ASCII; only the value is encoded as UTF-8.
        request.writeBytes("Content-Disposition: form-data;name=\"");
        request.writeBytes(fieldName);
        request.writeBytes("\"");
        request.writeBytes("\r\n");
        request.writeBytes("\r\n");
        request.write((fieldValue == null ? "null" : fieldValue).getBytes("UTF-8"));
        request.writeBytes("\r\n");
    }
	
	/**
	 * fileName is both the form filename and the name of a file in app-private storage, so it must
	 * be a plain name without path separators.
	 */
	private void writeFileField(DataOutputStream request,String boundary,String fieldName, String fileName) throws IOException {

        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("\r\n");

        request.writeBytes("Content-Disposition: form-data;name=\"");
        request.writeBytes(fieldName);
        request.writeBytes("\"; filename=\"");
        request.writeBytes(fileName);
        request.writeBytes("\"");

        request.writeBytes("\r\n");
        request.writeBytes("\r\n");

        // A missing file throws FileNotFoundException here, leaving the request body unfinished.
        FileInputStream filein = context.openFileInput(fileName);
        try {

        byte[] bufferFile = new byte[5 * 1024];
        int result = 0;
        // Copies in 5 KB chunks until read returns -1; a read of 0 bytes just loops again.
        while (result > -1) {
            result = filein.read(bufferFile);
            if (result > 0) {
                request.write(bufferFile, 0, result);
            }
        }

        } finally {
        filein.close();
        }

        request.writeBytes("\r\n");
    }
	
	/**
	 * Tries three sources in order, each only if the previous gave null or failed: the portal
	 * OblafenController, the service OblafenController, then the last known URI kept in
	 * preferences. A found URI is replaced by what Uri.getUsername returns; if parsing fails the
	 * full string is kept.
	 */
	private String getLocalUri() {
		
		// get local URI
		String myselfUri = null;
		try {
			myselfUri = OblafenController.getInstance().getLocalUserUri();			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		if(myselfUri == null) {
			try {
		        // A different OblafenController class from the imported one, so both controllers
		        // are tried.
		        myselfUri = com.oblafen.service.controller.OblafenController.getInstance().getLocalUserUri();				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}							
		
		if (myselfUri == null) {
			try {
				myselfUri = PreferencesController.getPreference(context, "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI",null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(myselfUri != null) {
			try {
				myselfUri = new Uri(myselfUri).getUsername();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return myselfUri;
	}
	
	/**
	 * Any failure gives null, which makes both post methods use their fixed URLs.
	 */
	private static AppSettings loadConfig() {
		try {
			return NetworkConfigLoader.loadConfig(CONFIG_FILE);
		} catch (Exception e) {
			Log.logException(e, "ReportSender: config not read");
			return null;
		}
	}

	/**
	 * Connection, write and response-read failures propagate as IOException; the connection is
	 * still disconnected.
	 */
	public void postToCap(ReportData data) throws IOException {
		// The boundary must not occur inside any field value or the zipped file.
		final String boundary = "*****MyMultiPartBoundary";		
		
    	AppSettings config = loadConfig();
    	URL url = new URL(config != null && config.bugReportServerUrl != null ? config.bugReportServerUrl
    			: "https://report-server.example/services/cap/postdebug.php");
    	HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
    	try {
    	httpUrlConnection.setDoInput(true);
    	httpUrlConnection.setDoOutput(true);
    	httpUrlConnection.setUseCaches(false);
    	httpUrlConnection.setRequestMethod("POST");
    	httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);    	
    	// Request method and headers have to be set before connect.
    	httpUrlConnection.connect();
    	DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
    	try {
    	
    	// For example "Android_<manufacturer>_<model>_<device>".
    	String device = "Android_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE;		
			
		String systemVersion = "" + Build.VERSION.SDK_INT;
		String client_version = data.clientVersion;

		// get local URI
		String myselfUri = getLocalUri();			
		Log.logDebug("ReportController: postReportToCAP: myselfUri=",myselfUri);

    	writeFormField(request,boundary,"machine", device);        	
		writeFormField(request,boundary,"systemVersion", systemVersion);      	
		// buildDescription runs before getStackProduct below, which returns null without it.
		writeFormField(request,boundary,"description", data.buildDescription());

		// The title is sent only when a summary is present.
		if( data.summary != null ) {
			writeFormField(request,boundary,"title", data.summary);
		}
		
		// write bundle information		
		writeFormField(request,boundary,"bundle", data.getStackProduct());
				
		// write generic build version		
		writeFormField(request,boundary,"version",client_version);		
		
		// write native rev
		writeFormField(request,boundary,"revision",data.nativeVersion);			
		
		// write local URI, if known
		if(myselfUri != null) {					
			writeFormField(request,boundary,"userid",myselfUri);
		}
			
		if (data.includeLogs) {
            List<String> files = new ArrayList<String>();            

            // Diagnostic files			
            if (data != null && data.logFiles != null) {
                for (String logFile : data.logFiles) {
                    Log.logDebug("ReportController: postReport: adding log file: ", logFile);
                    files.add(logFile);
                }
            }
            
            // PCAP files				        
            try {
                // The pcap filename comes from preferences. The trace is stopped here, before
                // zipLogs reads the file.
                String pcapFilename = PreferencesController.getPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", null);
                Log.logDebug("ReportController: postReport: pcapFilename=", pcapFilename);
                if (pcapFilename != null) {
                    files.add(pcapFilename);
                    
                    // stop currently running pcap trace, if any	    			
        			try {
        				OblafenClient client = OblafenController.getOblafenClient();
        				if( client != null ) {
        					client.stopPcapTrace();
        				}
        			} catch (Exception e ) {
        				e.printStackTrace();
        			}
                }

                //"traces.txt" added to zip						
				final String tracesText = "/data/anr/traces.txt";
				if (tracesText != null) {
					File tracesFile = new File(tracesText);
					if (tracesFile.exists()) {
						files.add(tracesText);
					}
				}
				
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The zip is written under this fixed name, replacing the previous report's zip, and
            // writeFileField reads it back by the same name.
            String userfileName = "report_log.zip";

            // zip files
            zipLogs(files, userfileName);
            
    		writeFileField(request,boundary,"usrfile", userfileName);
		}
		
		// REQUEST END LINE - Pattern: --<boundary>--
        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("--");

        request.flush();
    	} finally {
        // Closing the stream finishes the body before the response is read.
        request.close();
    	}
        
        //---------read the response------------------
        
        final DataInputStream responseStream = new DataInputStream(httpUrlConnection.getInputStream() );
		// A single read of up to 1024 bytes; the content is discarded and only the status code is
		// logged. getInputStream throws for an error status, so in that case nothing is logged
		// here.
		int contentLength=1024;
		byte[] responseData=new byte[contentLength];
		responseStream.read(responseData,0,contentLength);
		responseStream.close();
		
		int responseCode = httpUrlConnection.getResponseCode();
		android.util.Log.d(TAG, "ReportController: postReport: status code = " + responseCode);
    	} finally {
    	// Runs whether or not the request succeeded.
    	httpUrlConnection.disconnect();
    	}
    }
	
	/**
	 * The connection is cast to HttpsURLConnection, so the configured or default URL must be
	 * https; an http URL fails with ClassCastException.
	 */
	public void postToMantis(ReportData data) throws IOException {		
		// constant boundary
		final String boundary = "*****MyMultiPartBoundary";

		final int ADMIN_USER_ID = 80;
		
    	AppSettings config = loadConfig();
    	URL url = new URL(config != null && config.bugTrackerUrl != null ? config.bugTrackerUrl
    			: "https://bugtracker.example/project/post_bug.php");
    	HttpsURLConnection httpUrlConnection = (HttpsURLConnection) url.openConnection();
    	try {
    	httpUrlConnection.setDoInput(true);
    	httpUrlConnection.setDoOutput(true);
    	httpUrlConnection.setUseCaches(false);
    	httpUrlConnection.setRequestMethod("POST");
    	httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);    	
    	httpUrlConnection.connect();
    	DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());

    	try {
    	// Sent first, with the fixed value 80.
    	writeFormField(request,boundary, "user_id", "" + ADMIN_USER_ID);
    	
    	// get infos
		writeFormField(request,boundary, "summary", data.summary);
		writeFormField(request,boundary, "description", data.buildDescription());
		writeFormField(request,boundary, "client_version", data.clientVersion);
		// The native version goes out under the field name "svn_version".
		writeFormField(request,boundary, "svn_version", data.nativeVersion);
		writeFormField(request,boundary, "severity", data.severity);	
			
		if (data.includeLogs) {
            List<String> files = new ArrayList<String>();            

            // Diagnostic files			
            if (data != null && data.logFiles != null) {
                for (String logFile : data.logFiles) {
                    Log.logDebug("ReportController: postReport: adding log file: ", logFile);
                    files.add(logFile);
                }
            }
            
            // PCAP files				        
            try {
                String pcapFilename = PreferencesController.getPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", null);
                Log.logDebug("ReportController: postReport: pcapFilename=", pcapFilename);
                if (pcapFilename != null) {
                    files.add(pcapFilename);
                    
                    // stop currently running pcap trace, if any	    			
        			try {
        				OblafenClient client = OblafenController.getOblafenClient();
        				if( client != null ) {
        					client.stopPcapTrace();
        				}
        			} catch (Exception e ) {
        				e.printStackTrace();
        			}
                }

                //"traces.txt" added to zip						
				final String tracesText = "/data/anr/traces.txt";
				if (tracesText != null) {
					File tracesFile = new File(tracesText);
					if (tracesFile.exists()) {
						files.add(tracesText);
					}
				}
				
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String userfileName = "report_log.zip";

            // zip files
            zipLogs(files, userfileName);
            
    		// The zip is attached under the field name "file" here, while postToCap uses
    		// "usrfile".
    		writeFileField(request,boundary,"file", userfileName);
		}		
		
		// REQUEST END LINE - Pattern: --<boundary>--
        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("--");

        request.flush();
    	} finally {
        request.close();
    	}
        
        //---------read the response------------------
        
        final DataInputStream responseStream = new DataInputStream(httpUrlConnection.getInputStream() );
		int contentLength=1024;
		byte[] responseData=new byte[contentLength];
		responseStream.read(responseData,0,contentLength);
		responseStream.close();
		
		int responseCode = httpUrlConnection.getResponseCode();
		android.util.Log.d(TAG, "ReportController: postReport: status code = " + responseCode);
    	} finally {
    	httpUrlConnection.disconnect();
    	}

	}
    
    /**
     * Zip files
     * 
     * @param listFiles
     */
    public void zipLogs(List<String> listFiles, String zipFilename) {
        // A failure on one input file is printed and that file is skipped. A failure opening or
        // closing the zip is printed and the method returns normally, so writeFileField then
        // attaches whatever was written, or fails if no zip exists.
        try {

            android.util.Log.d(TAG, "zipFilename = " + zipFilename);
            // Mode 0 is private mode, which overwrites any earlier file of the same name.
            FileOutputStream dest = context.openFileOutput(zipFilename, 0);

            final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];

            for (String file : listFiles) {
                android.util.Log.d(TAG, "Compress: Adding:" + file);

                // Null entries, for example from a null element in logFiles, are skipped.
                if (file != null) {
                    try {
                        FileInputStream fi = new FileInputStream(file);
                        BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                        try {
                        // The entry name is the part after the last '/', so "/data/anr/traces.txt"
                        // becomes "traces.txt". Two inputs with the same base name make
                        // putNextEntry throw, and the second one is skipped.
                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);

                        int count;
                        while ((count = origin.read(data, 0, 2048)) != -1) {
                            out.write(data, 0, count);
                        }
                        } finally {
                        origin.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Closing writes the zip's central directory, which must happen before writeFileField
            // reads the file.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
