/*
 * Static logging helpers that write app messages to android.util.Log under one shared tag. Each
 * message is built by appending the given values in order, with no separators. One enabled flag
 * gates each android.util.Log call here, though the exception helpers print stack traces even when
 * logging is disabled. Further helpers dump an Intent's action, data, type and extras, render a
 * byte array, and ask the Dalvik VM to dump its reference tables.
 */
package com.meldevo.utils;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

public class Log {

    /**
     * Process-wide switch read by the logging methods; setEnabled changes it for all callers at
     * once.
     */
    private static boolean enabled = true;

    /**
     * Public and mutable, so assigning it changes the tag of every later line.
     */
    public static String TAG = "Oblafen";

    public static void log(Object... values) {
        logDebug(values);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logDebug(Object... values) {
        if (enabled) {
			// StringBuilder.append writes "null" for a null value, so log("a", 1, null) gives
			// "a1null" instead of throwing.
			StringBuilder btuilder = new StringBuilder();
			for(Object value: values)
				btuilder.append(value);
		
			android.util.Log.d(TAG, btuilder.toString());
        }
    }

    public static void logException(Throwable th, String... messages) {
        if (enabled) {
            StringBuilder btuilder = new StringBuilder();
            for (String message : messages)
                btuilder.append(message);
            
            android.util.Log.d(TAG, btuilder.toString());
        }
		
        // Printed whatever the value of enabled, so disabling logging does not silence the trace.
        th.printStackTrace();
    }

    public static void logStackTrace(Throwable th, String... messages) {
        if (enabled) {
            StringBuilder btuilder = new StringBuilder();
            for (String message : messages)
                btuilder.append(message);
            
            android.util.Log.d(TAG, btuilder.toString());
        }
		
        // Works the same way as logException: the message follows enabled, the trace is always
        // printed.
        th.printStackTrace();
    }

    public static void setEnabled(boolean enabled) {
		Log.enabled = enabled;
	}
	
    public static void logUsedReferences(String header) {
        try {
            logDebug("Log: logUsedReferences -- ", header);
            Class<?> c = Class.forName("dalvik.system.VMDebug");
            Method dumpReferenceTables = c.getMethod("dumpReferenceTables");
            // The method is static, so the class object passed as the receiver is ignored; any
            // lookup or invocation failure is caught and logged with its trace.
            dumpReferenceTables.invoke(c);
            logDebug("Log: logUsedReferences -- done");
        } catch (Exception ex) {
            logStackTrace(ex, "Log: failed to invoke dalvik.system.VMDebug.dumpReferenceTables()");
        }
    }

    public static void logIntent(Intent intent) {

        if (intent == null) {
            logDebug("Log: Intent: null");
            return;
        }

        logDebug("Log: Intent--------");
        logDebug("Log: action=", intent.getAction());
        logDebug("Log: data uri=", intent.getData());
        logDebug("Log: type=", intent.getType());

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            logDebug("Log: extras=none");
        } else {
            for (String key : bundle.keySet()) {
                // Each extra is printed through its toString, one line per key, in the Bundle's
                // key order.
                Object value = bundle.get(key);
                logDebug("Log: extra: ", key, "=", value);
            }
        }
        
        logDebug("Log: --------------");
    }

    /**
     * Appends each byte's signed decimal form with no separator and stops after count bytes, so
     * {1, -2, 30} with count 2 gives "1-2". The check runs after appending, so a count of 0 still
     * yields the first byte, and a negative count throws when the builder is sized.
     */
    public static String bytesToString(byte[] bytes, int count) {
        StringBuilder builder = new StringBuilder(count);

        int index = 0;
        for (byte b : bytes) {
            builder.append(Byte.toString(b));
            if (++index >= count)
                break;
        }

        return builder.toString();
    }
    

    // The app writes its log lines under several names. Each one below takes the parts of one line,
    // concatenated as logDebug does, at the level its name tells (debug for the plain names).

    private static String join(Object... values) {
        StringBuilder builder = new StringBuilder();
        // A null varargs array yields an empty string instead of throwing.
        if (values != null) {
            for (Object value : values)
                builder.append(value);
        }
        return builder.toString();
    }

    private static String joinWithTag(String tag, Object... values) {
        // The tag only becomes the start of the message text: writeWithTag("Net", "up") logs
        // "Netup" under the shared TAG.
        return tag + join(values);
    }

    public static void debug(Object... values) {
        logDebug(values);
    }

    public static void d(Object... values) {
        logDebug(values);
    }

    public static void logd(Object... values) {
        logDebug(values);
    }

    public static void write(Object... values) {
        logDebug(values);
    }

    public static void a(Object... values) {
        logDebug(values);
    }

    public static void b(Object... values) {
        logDebug(values);
    }

    public static void Log(Object... values) {
        logDebug(values);
    }

    public static void info(Object... values) {
        if (enabled) {
            // Unlike the plain debug names, info and verbose check enabled themselves and write at
            // info or verbose level.
            android.util.Log.i(TAG, join(values));
        }
    }

    public static void i(Object... values) {
        info(values);
    }

    public static void verbose(Object... values) {
        if (enabled) {
            android.util.Log.v(TAG, join(values));
        }
    }

    public static void writeWithTag(String tag, Object... values) {
        logDebug(joinWithTag(tag, values));
    }

    public static void debugWithTag(String tag, Object... values) {
        logDebug(joinWithTag(tag, values));
    }

    public static void logWithTag(String tag, Object... values) {
        logDebug(joinWithTag(tag, values));
    }

    /**
     * Logs the messages at error level with the stack trace.
     */
    public static void error(Throwable th, String... messages) {
        if (enabled) {
            // The cast passes the String array as the varargs array itself rather than as a single
            // element, so each message is joined; the trace goes into the log entry, and nothing
            // is printed when logging is disabled.
            android.util.Log.e(TAG, join((Object[]) messages), th);
        }
    }

    public static void e(Throwable th, String... messages) {
        error(th, messages);
    }

    /**
     * Overloads b(Object...): a call whose first argument is a Throwable followed by strings
     * resolves here as the more specific signature and goes through logException.
     */
    public static void b(Throwable th, String... messages) {
        logException(th, messages);
    }

    public static void warn(Throwable th, String... messages) {
        if (enabled) {
            android.util.Log.w(TAG, join((Object[]) messages), th);
        }
    }

    public static void debugException(Throwable th, String... messages) {
        logException(th, messages);
    }

}
