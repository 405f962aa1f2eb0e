/*
 * Captures the device log into a file by running "logcat -f" as a child process. The file path is
 * fixed at construction from the app's external files directory and a millisecond timestamp.
 * startCapture deletes any old file and starts the process only when not already capturing, and
 * stopCapture kills the process and clears the flag.
 */
package com.oblafen.service.logger;

import android.content.Context;

import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;

public class LogCapture {    
    
	private static final String TAG = LogCapture.class.getSimpleName();	
	
    private boolean capturing;
	private final Context context;
    private Process logcatProcess;
    private String logFile = null;

    public LogCapture(Context context) {
    
        this.context = context;
        long ts = System.currentTimeMillis();
        // getExternalFilesDir returns null when external storage is unavailable, and then this
        // line throws NullPointerException.
        logFile = this.context.getExternalFilesDir(null).getAbsolutePath() + "/joyn_log_" + ts + ".log";
        Log.log(TAG, "Log File = ", logFile);
    }
    
    public String getLogFile() {    
        return logFile;
    }    
    
    public void startCapture() throws IOException {

        Log.log(TAG, "startCapture: m_isCapturing=" + capturing);
        
        if (!capturing) {
            
            File log = new File(logFile);
            // The delete result is ignored; it only clears a file left under the same path.
            log.delete();

            logcatProcess = Runtime.getRuntime()
                    .exec(new String[] {"logcat", "-f", logFile});
            // The flag is set only after exec succeeds, so an IOException leaves capturing false
            // and a later call can retry.
            capturing = true;
            Log.log(TAG, "Log File capturing started");
        }
    }

    public boolean isCapturing() {        
        return capturing;
    }

    /**
     * When nothing is running this only resets the flag and logs.
     */
    public void stopCapture() {
        
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
        
        capturing = false;
        Log.log(TAG, "Log File capturing stopped");
    }
}
