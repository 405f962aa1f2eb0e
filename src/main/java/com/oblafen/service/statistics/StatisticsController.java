/*
 * Schedules two repeating broadcast alarms and, on request, turns local history into hourly
 * statistics and an active user report, both posted through CapUtilities. The static entry points
 * act on one shared instance and do nothing once stop has cleared it. A statistics upload runs as
 * CompileStatisticsTask. compileStatistics loads history newer than the last saved upload time and
 * walks it hour by hour, calling countEntry, buildReport and resetCounters in that order over
 * static counters. Only a successful post advances the saved time, so a failed run covers the same
 * entries again next time.
 */
package com.oblafen.service.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsController;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.controllers.CapUtilities;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.scheduling.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules and performs periodic CAP statistics and active user uploads.
 */
public class StatisticsController {

    private final static String LOG_TAG = "StatisticsController";

    /**
     * The single live controller. start replaces it after cancelling the old one's alarms and stop
     * clears it. While it is null the static entry points return early, and sendActiveUserNow
     * returns false.
     */
    private static StatisticsController instance;

    /**
     * Per-hour tallies that countEntry fills, buildReport reads and resetCounters zeroes. Because
     * they are static they outlive any one instance, so each counted hour must be reset before the
     * next hour is counted.
     */
    private static int chat_outgoing_count = 0;
    private static int chat_outgoing_failed_count = 0;
    private static int chat_incoming_count = 0 ;

    private static int group_chat_outgoing_count = 0;
    private static int group_chat_incoming_count = 0;

    private static int ft_outgoing_count = 0;
    private static int ft_outgoing_failed_count = 0;
    private static int ft_incoming_count = 0;
    private static int ft_incoming_failed_count = 0;

    private static int geo_push_incomming_count = 0;
    private static int geo_push_incomming_failed_count = 0;
    private static int geo_push_outgoing_count = 0;
    private static int geo_push_outgoing_failed_count = 0;

    private static int geo_pull_incomming_count = 0;
    private static int geo_pull_incomming_failed_count = 0;
    private static int geo_pull_outgoing_count = 0;
    private static int geo_pull_outgoing_failed_count = 0;

    private static int voip_call_outgoing_count = 0;
    private static int voip_call_outgoing_failed_count = 0;
    private static int voip_call_incoming_count = 0;
    private static int voip_call_incoming_failed_count = 0;

    private static int video_call_outgoing_count = 0;
    private static int video_call_outgoing_failed_count = 0;
    private static int video_call_incoming_count = 0;
    private static int video_call_incoming_failed_count = 0;

    /**
     * Running sums paired with the number of entries added to each. buildReport divides a sum by
     * its count to get the hour's average. The values come from parsing entry strings as floats.
     */
    private static float total_video_call_average_rating = 0;
    private static int nb_video_call_average_rating = 0;
    private static int nb_voip_call_average_rating = 0;
    private static float total_ft_outgoing_average_size = 0;
    private static int nb_ft_outgoing_average_size = 0;

    private static float total_voip_call_average_rating = 0;

    // contains info like product and revision
    private final AppSettings clientInfo;
    /**
     * Kept so that cancelAlarms can cancel the same broadcasts. Each is null until its schedule
     * method runs, and null again after a successful cancel.
     */
    private PendingIntent regularAlarmPendingIntent;
    private PendingIntent activeUserPendingIntent;

    /**
     * Runs the statistics upload immediately.
     */
    public static void triggerUpload(Context context) {
        // Does nothing before start or after stop. The queued task is given the application
        // context rather than the caller's context.
        if (instance == null) {
            return;
        }
        instance.runCompileStat(context.getApplicationContext());
    }

    public static void start(Context context, AppSettings clientInfo) {
        // Cancelling any earlier instance's alarms first means that calling start twice still
        // leaves a single statistics alarm. Only the statistics alarm is set here; the active user
        // alarm needs scheduleActiveUser.
        stop(context);
        instance = new StatisticsController(clientInfo);
        instance.scheduleStatAlarm(context);
    }

    public static void scheduleActiveUser(Context context) {
        if (instance == null) {
            return;
        }
        instance.scheduleActiveUserAlarm(context);
    }

    public static void stop(Context context) {
        if (instance == null) {
            return;
        }
        // Alarms are cancelled before the reference is dropped, because only this instance holds
        // the PendingIntents needed to cancel them.
        instance.cancelAlarms(context);
        instance = null;
    }

    private StatisticsController(AppSettings clientInfo) {
        this.clientInfo = clientInfo;
    }

    private void cancelAlarms(Context context) {
        // Each alarm is cancelled in its own try block, so a failure on the first still lets the
        // second be cancelled. A field is cleared only when its cancel call returned normally.
        if (regularAlarmPendingIntent != null) {
            try {
                ((AlarmManager) context.getSystemService(
                        Context.ALARM_SERVICE)).cancel(regularAlarmPendingIntent);
                regularAlarmPendingIntent = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activeUserPendingIntent != null) {
            try {
                ((AlarmManager) context.getSystemService(
                        Context.ALARM_SERVICE)).cancel(activeUserPendingIntent);
                activeUserPendingIntent = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return whether debug statistics are enabled for the dogfood product
     */
    private boolean isDebugStatsEnabled(Context context) {
        // Both conditions must hold. Because && stops at the first false, the settings are read
        // only when the product equals that exact name.
        boolean isDebug = "beammeto_summit_dogfood".equals(clientInfo.product)
                && readDebugFlag(context);
        Log.logDebug(LOG_TAG + ": isDebugStatsEnabled: isDebug=", isDebug);
        return isDebug;
    }

    private boolean readDebugFlag(Context context) {
        Map<?, ?> configs = SettingsController.loadSettings(context);
        // A missing key gives null, and "1".equals(null) is false. Debug stays off unless the
        // setting is exactly the string 1.
        return "1".equals(configs.get("Cap.Stats.Debug"));
    }

    private void scheduleActiveUserAlarm(Context context) {
        // No alarm is set unless isConnectivityShown() is true; queueActiveUserRequest applies the
        // same check.
        if (!OblafenController.isConnectivityShown()) {
            Log.logDebug(LOG_TAG + ": scheduleActiveUserAlarm: invalid state! ignore");
            return;
        }
        // default interval of 24 hours
        int intervalInSeconds = OblafenController
                .getInstance()
                .getIntegerConfig("Cap.ActiveUserRequestInterval", 86400);
        // The setting is in seconds, so the default 86400 becomes 86,400,000 ms, which is one day.
        // A configured value of 0 or less gives a non-positive interval, and then no alarm is set.
        int intervalInMilliseconds = intervalInSeconds * 1000;
        if (intervalInMilliseconds <= 0) {
            return;
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // register alarm
        Intent intent = new Intent("com.meldevo.beam.activeuser");
        // Request code 0 is also used by the statistics alarm, but the Intent actions differ, so
        // the two PendingIntents stay distinct. FLAG_UPDATE_CURRENT reuses an existing matching
        // PendingIntent.
        activeUserPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The first broadcast comes 3 seconds after scheduling, then one follows every interval.
        long firstTriggerTime = 3000L
                + System.currentTimeMillis();
        Log.logDebug(LOG_TAG + ": scheduleActiveUserAlarm: initialDelay=",
                3000L, ", interval=",
                intervalInMilliseconds
        );
        alarmMgr.setRepeating(
                AlarmManager.RTC_WAKEUP,
                firstTriggerTime,
                intervalInMilliseconds,
                activeUserPendingIntent
        );
    }

    private void scheduleStatAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // register alarm
        Intent intent = new Intent("com.meldevo.beam.stat");
        regularAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // time of the last successful statistics upload
        long lastStatUploadTimestamp = PreferencesController.getLongPreference(
                context, "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP", 0);
        // Forcing the time to 0 makes the elapsed time exceed 12 hours, so debug mode always gets
        // the short first delay.
        if (isDebugStatsEnabled(context)) {
            // ignore the last upload time in debug mode
            lastStatUploadTimestamp = 0;
        }
        // upload soon if the last upload is older than the regular interval of 12 hours
        long initialDelay = System.currentTimeMillis() - lastStatUploadTimestamp >
                43200000L
                ? 120000L : 43200000L;
        // 43200000 ms is 12 hours and 120000 ms is 2 minutes. If the last upload was 13 hours ago,
        // or there was none (stored as 0), the first alarm fires in 2 minutes. If it was 3 hours
        // ago, the alarm waits a full 12 hours, not the remaining 9.
        Log.logDebug(LOG_TAG + ": scheduleAlarm: initialDelay=", initialDelay,
                ", interval=", 43200000);
        // Repeats every 12 hours after the first trigger, using wall-clock time and waking the
        // device.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, initialDelay + System.currentTimeMillis(),
                43200000L, regularAlarmPendingIntent);
    }

    //////////////////////////////////////// COMPILE STATISTICS TASK ///////////////////////////////////////////////

    private void runCompileStat(Context context) {
        // When ThreadManager is not running the request is dropped without notice, and nothing
        // here retries it. Otherwise the task is posted with a delay of 0.
        if (!ThreadManager.isRunning()) {
            return;
        }
        ThreadManager.post(new CompileStatisticsTask(this, context), 0);
    }

    /**
     * Returns true only when a report was posted successfully. It returns false, saving nothing,
     * in several cases: the local user URI is empty, no history or no usable hour is found, the
     * client or base URL is missing, the post fails, or anything throws.
     */
    boolean compileStatistics(Context context) {
        Log.logDebug(LOG_TAG + ": compileStat");

        // The upload window starts after this saved time. A value of 0 means no upload has
        // succeeded yet, and then the whole history is loaded.
        long lastUpdate = PreferencesController.getLongPreference(
                context,
                "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP",
                0
        );
        String myselfUri = OblafenController.getInstance().getLocalUserUri();
        if (isDebugStatsEnabled(context)) {
            // load all history if the debug flag is set
            lastUpdate = 0;
        }
        // userID is sent as user_id and is derived from the URI, with the contact_unknown string
        // passed as fallback text. A null URI gives null here, and the run then aborts below.
        String userID = myselfUri != null ? StyleHelper.formatDisplayNumber(myselfUri,
                context.getString(R.string.contact_unknown)) : null;
        Log.log(LOG_TAG + ": loadAllHistory: myselfUri=", myselfUri,
                ", userID=", userID,
                ", lastUpdate=", lastUpdate,
                "(", TimeFormatter.formatTimeOrDate(context, lastUpdate), ")");

        if (TextUtils.isEmpty(myselfUri)) {
            Log.log(LOG_TAG + ": loadAllHistory: myselfUri is not set yet. abort.");
            return false;
        }
        Calendar date = null;
        ArrayList<HistoryEntry> newEntries;
        long mostRecentUploadTimestamp;
        // There are two loading paths: the full history when lastUpdate is 0, otherwise only the
        // entries after lastUpdate. An empty result from either path ends the run with false.
        if (lastUpdate == 0) {
            newEntries = HistoryHandler.getAllHistory(context.getContentResolver(), myselfUri);
            if (newEntries.size() == 0) {
                Log.log(LOG_TAG + ": no stats to upload, abort");
                return false;
            }
        } else {
            newEntries = HistoryHandler.getHistoryAfterDate(context.getContentResolver(), myselfUri,
                    lastUpdate);
        }
        Log.log(LOG_TAG + ": newEntries size=", newEntries.size());
        if (newEntries.size() <= 0) {
            Log.log(LOG_TAG + ": there is no statistics to send, abort");
            return false;
        }
        // One calendar is reused for every hour comparison, and isInHourBucket overwrites its time
        // on each call.
        date = GregorianCalendar.getInstance();
        // maxTS is one hour before now. The hourly walk stops there, and isInHourBucket also drops
        // entries from maxTS's own calendar hour, leaving them for a later run.
        long maxTS = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
        // The walk starts at the last list entry's timestamp and steps by exactly one hour. Each
        // bucket is the calendar hour of that moment: a start of 09:40 gives buckets for hours 09,
        // 10, 11 and so on.
        long fpTS = newEntries.get(newEntries.size() - 1).timestamp;
        // the most recent uploaded entry's timestamp should
        // only be increased in case when a data element is created
        mostRecentUploadTimestamp = 0;
        try {
            JSONArray element = new JSONArray();
            Log.log(LOG_TAG + ": oldestTimestamp = " + TimeFormatter.formatTimeOrDate(context, fpTS)
                    + " | maxTimestamp =" + TimeFormatter.formatTimeOrDate(context, maxTS));
            // Every entry is rescanned for every hour, so the cost grows with hours times entries.
            // Example: at 14:20 maxTS is 13:20, and a start of 11:05 visits 11:05, 12:05 and
            // 13:05. Entries from hour 13 are excluded as maxTS's hour, so only hours 11 and 12
            // can produce elements.
            for ( ; fpTS <= maxTS; fpTS += DateUtils.HOUR_IN_MILLIS) {
                date.setTimeInMillis(fpTS);
                Log.log(LOG_TAG + ": time1=" + date.get(Calendar.HOUR_OF_DAY));
                boolean anyEntryWithinGivenHour = false;
                for (int i = 0; i < newEntries.size(); i++) {
                    HistoryEntry he = newEntries.get(i);
                    boolean isCurrentHour = isInHourBucket(date, he.timestamp, fpTS, maxTS);
                    if (isCurrentHour) {
                        countEntry(he);
                        anyEntryWithinGivenHour = true;
                        // Only counted entries advance this value, so entries held back for being
                        // in maxTS's hour or later stay newer than the time saved after upload.
                        if (he.timestamp > mostRecentUploadTimestamp) {
                            mostRecentUploadTimestamp = he.timestamp;
                        }
                    }
                }
                // An hour with no counted entry adds no element and leaves the counters alone.
                // Otherwise the element is built from the counters, which are then cleared so
                // hours do not mix.
                if (anyEntryWithinGivenHour) {
                    element.put(buildReport(fpTS));
                    resetCounters();
                }
            }
            final int elementLength = element.length();
            Log.log(LOG_TAG + ": element length =", elementLength);
            // Every hour may be skipped, for example when all entries fall in maxTS's hour. Then
            // nothing is posted and the saved time stays as it was.
            if (elementLength == 0) {
                Log.log(LOG_TAG + ": there is no statistics to report, abort");
                return false;
            }
            JSONObject report = new JSONObject();
            // The posted body holds user_id, product, an optional product_version,
            // product_revision, and elements. elements is the array of statistics objects from
            // buildReport.
            report.put("user_id", userID);
            report.put("product", clientInfo.product);
            try {
                // If the version lookup fails, only product_version is left out and the report is
                // still sent.
                report.put("product_version", ClientLicensing.getVersionName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            report.put("product_revision", clientInfo.revision);
            report.put("elements", element);
            OblafenClientImpl oblafenClientImpl = OblafenController.getClientImpl();
            // A missing client or base URL returns false before posting. The saved time is
            // unchanged, so the same entries are counted again next run.
            if (oblafenClientImpl == null) {
                return false;
            }
            String baseUri = CapUtilities.getCapBaseUrl(context, oblafenClientImpl);
            if (baseUri == null) {
                return false;
            }
            // Only a true result saves mostRecentUploadTimestamp, the newest counted entry's time.
            // That value becomes the next run's lastUpdate for getHistoryAfterDate.
            boolean uploaded = CapUtilities.postStatistic(baseUri, report);
            if (uploaded) {
                Log.log(LOG_TAG + ": postStatistic: saving lastupdate: mostRecentUploadedEntry=",
                        mostRecentUploadTimestamp,
                        "(", TimeFormatter.formatTimeOrDate(context, mostRecentUploadTimestamp),
                        ")");
                PreferencesController.setPreference(
                        context,
                        "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP",
                        mostRecentUploadTimestamp
                );
            }
            return uploaded;
        } catch (Throwable e) {
            // Any Throwable lands here, including a NumberFormatException from the float parsing
            // in countEntry or a JSONException. A half-counted hour is cleared so its tallies do
            // not leak into the next run.
            e.printStackTrace();
            resetCounters();
            return false;
        }
    }

    /**
     * Adds one history entry to the static counters by type and direction. TYPE_CALL feeds chat_*,
     * TYPE_AUDIO group_chat_*, TYPE_FILE_TRANSFER ft_*, TYPE_STATUS geo_push_*, TYPE_EMERGENCY
     * geo_pull_*, TYPE_SMS voip_call_* and TYPE_MMS video_call_*. Any other type changes nothing.
     */
    private static void countEntry(HistoryEntry entry) {
        Log.log(LOG_TAG + ": setElementCompte : chat_outgoing =" + entry.toString());
        if (entry.type == HistoryEntry.TYPE_CALL) {
            if (entry.isOutgoing) {
                chat_outgoing_count++;
            } else {
                chat_incoming_count++;
            }
            // A failure is counted only for outgoing entries, and only when hasExtraFlags(2) is
            // true; incoming entries of this type have no failed counter.
            if (entry.isOutgoing && entry.hasExtraFlags(2)) {
                chat_outgoing_failed_count++;
            }
        } else if (entry.type == HistoryEntry.TYPE_AUDIO) {
            if (entry.isOutgoing) {
                group_chat_outgoing_count ++;
            } else {
                group_chat_incoming_count ++;
            }
        } else if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
            if (entry.isOutgoing) {
                ft_outgoing_count ++;
            } else {
                ft_incoming_count ++;
            }
            // A transfer counts as failed unless extraFlags is exactly 8, 4 or 9, and its
            // direction picks the counter. Example: outgoing with extraFlags 0 adds to
            // ft_outgoing_failed_count, while incoming with 4 adds nothing.
            if (entry.isOutgoing && (entry.extraFlags != 8) && (entry.extraFlags != 4) && (entry.extraFlags != 9)) {
                ft_outgoing_failed_count++;
            } else if ((entry.extraFlags != 8) && (entry.extraFlags != 4) && (entry.extraFlags != 9)) {
                ft_incoming_failed_count++;
            }
            // Every file transfer that has a size text, in either direction, adds to the
            // ft_outgoing size sum. Text that does not parse as a float throws and ends the whole
            // run.
            if (entry.fileSizeText != null) {
                Log.log(LOG_TAG + ": fileTransfert size="+entry.fileSizeText);
                total_ft_outgoing_average_size += Float.parseFloat(entry.fileSizeText);
                nb_ft_outgoing_average_size++;
            }
        } else if (entry.type == HistoryEntry.TYPE_STATUS) {
            if (entry.isOutgoing) {
                geo_push_outgoing_count ++;
            } else {
                geo_push_incomming_count ++;
            }
            // A failure here is extraFlags equal to 1, split by direction; TYPE_EMERGENCY below
            // uses the same rule.
            if (entry.isOutgoing && entry.extraFlags == 1) {
                Log.log(LOG_TAG+": geo_push_outgoing_fail:he.extra="+entry.extraFlags);
                geo_push_outgoing_failed_count++;
            } else if (entry.extraFlags == 1) {
                geo_push_incomming_failed_count++;
            }
        } else if (entry.type == HistoryEntry.TYPE_EMERGENCY) {
            if (entry.isOutgoing) {
                geo_pull_outgoing_count ++;
            } else {
                geo_pull_incomming_count ++;
            }
            if (entry.isOutgoing && entry.extraFlags == 1) {
                geo_pull_outgoing_failed_count++;
            } else if (entry.extraFlags == 1 ) {
                geo_pull_incomming_failed_count++;
            }
        } else if (entry.type == HistoryEntry.TYPE_SMS) {
            Log.log(LOG_TAG + ": voip_call duration=" + entry.content2);
            if (entry.isOutgoing) {
                voip_call_outgoing_count ++;
            } else {
                voip_call_incoming_count ++;
            }
            // A content2 of "0" marks the call as failed. content2 is dereferenced directly, so it
            // must be set for this type and for TYPE_MMS.
            if (entry.isOutgoing && entry.content2.equals("0")) {
                voip_call_outgoing_failed_count++;
            } else if (entry.content2.equals("0")) {
                voip_call_incoming_failed_count++;
            }
            // When present, resumeToken is parsed as a float rating and added to the hour's sum;
            // TYPE_MMS below does the same for video calls.
            if (entry.resumeToken != null) {
                total_voip_call_average_rating += Float.parseFloat(entry.resumeToken);
                nb_voip_call_average_rating++;
            }
        } else if (entry.type == HistoryEntry.TYPE_MMS) {
            if (entry.isOutgoing) {
                video_call_outgoing_count ++;
            } else {
                video_call_incoming_count ++;
            }
            if (entry.isOutgoing && entry.content2.equals("0")) {
                video_call_outgoing_failed_count++;
            } else if (entry.content2.equals("0")){
                video_call_incoming_failed_count++;
            }
            if (entry.resumeToken != null) {
                total_video_call_average_rating += Float.parseFloat(entry.resumeToken);
                nb_video_call_average_rating++;
            }
        }
    }

    /**
     * Builds one statistics element, with date, hour and values, for the bucket containing fpTS.
     * It reads the current static counters but does not clear them, except that the average sums
     * are overwritten with their means, so callers must call resetCounters afterwards.
     */
    private static JSONObject buildReport(long fpTS) throws JSONException {
        JSONObject report = new JSONObject();
        JSONObject element = new JSONObject();
        String date = formatTime(fpTS, "yyyy-MM-dd");
        // "HH" is the hour of day 0 to 23, as the hour buckets count it, so midnight is "00".
        String hour = formatTime(fpTS, "HH");
        element.put("date", date.toString());
        element.put("hour", hour.toString());

        JSONObject values = new JSONObject();
        Calendar date1 = GregorianCalendar.getInstance();
        date1.setTimeInMillis(fpTS);

        Log.log(LOG_TAG + ": date=" + date1.get(Calendar.DAY_OF_MONTH)+" hour"+date1.get(Calendar.HOUR_OF_DAY));

        // Zero counters are left out, so values holds only the keys that occurred in the hour. An
        // hour whose entries matched no counted type gives an empty values object.
        if (chat_outgoing_count != 0) {
        values.put("chat_outgoing", chat_outgoing_count);
        }
        if (chat_outgoing_failed_count != 0) {
            values.put("chat_outgoing_failed", chat_outgoing_failed_count);
        }

        if (chat_incoming_count != 0) {
            values.put("chat_incoming", chat_incoming_count);
        }

        if (group_chat_outgoing_count != 0) {
            values.put("group_chat_outgoing", group_chat_outgoing_count);
        }
        if (group_chat_incoming_count != 0) {
            values.put ("group_chat_incoming", group_chat_incoming_count);
        }

        if (ft_outgoing_count != 0) {
            values.put("ft_outgoing", ft_outgoing_count);
        }
        if (ft_outgoing_failed_count != 0) {
            values.put("ft_outgoing_failed", ft_outgoing_failed_count);
        }
        if (ft_incoming_count != 0) {
            values.put("ft_incoming", ft_incoming_count);
        }
        if (ft_incoming_failed_count != 0) {
            values.put("ft_incoming_failed", ft_incoming_failed_count);
        }

        if (geo_push_outgoing_count != 0) {
            values.put("geo_push_outgoing", geo_push_outgoing_count);
        }
        if (geo_push_outgoing_failed_count != 0) {
            values.put("geo_push_outgoing_failed", geo_push_outgoing_failed_count);
        }
        // The field names spell incomming, but the JSON keys use incoming.
        if (geo_push_incomming_count != 0) {
            values.put ("geo_push_incoming", geo_push_incomming_count);
        }
        if (geo_push_incomming_failed_count != 0) {
            values.put ("geo_push_incoming_failed", geo_push_incomming_failed_count);
        }

        if (geo_pull_outgoing_count != 0) {
            values.put("geo_pull_outgoing", geo_pull_outgoing_count);
        }
        if (geo_pull_outgoing_failed_count != 0) {
            values.put("geo_pull_outgoing_failed", geo_pull_outgoing_failed_count);
        }
        if (geo_pull_incomming_count != 0) {
            values.put ("geo_pull_incoming", geo_pull_incomming_count);
        }
        if (geo_pull_incomming_failed_count != 0) {
            values.put ("geo_pull_incoming_failed", geo_pull_incomming_failed_count);
        }

        if (voip_call_outgoing_count != 0) {
            values.put("voip_call_outgoing", voip_call_outgoing_count);
        }
        if (voip_call_outgoing_failed_count != 0) {

            values.put("voip_call_outgoing_failed", voip_call_outgoing_failed_count);
        }
        if (voip_call_incoming_count != 0) {
            values.put ("voip_call_incoming", voip_call_incoming_count);
        }
        if (voip_call_incoming_failed_count != 0) {

            values.put ("voip_call_incoming_failed", voip_call_incoming_failed_count);
        }

        if (video_call_outgoing_count != 0) {
            values.put("video_call_outgoing", video_call_outgoing_count);
        }
        if (video_call_outgoing_failed_count != 0) {
            values.put("video_call_outgoing_failed", video_call_outgoing_failed_count);
        }
        if (video_call_incoming_count != 0) {
            values.put ("video_call_incoming", video_call_incoming_count);
        }
        if (video_call_incoming_failed_count != 0) {
            values.put ("video_call_incoming_failed", video_call_incoming_failed_count);
        }

        // The sum is replaced by the mean: sizes "100" and "251" give 351 / 2 = 175.5, which
        // Math.round sends as 176. The test is on the sum, so an hour whose sizes add up to 0
        // sends no average.
        if (total_ft_outgoing_average_size != 0) {
            total_ft_outgoing_average_size = total_ft_outgoing_average_size/ (float) nb_ft_outgoing_average_size;
            values.put("ft_outgoing_average_size", Math.round(total_ft_outgoing_average_size));
        }

        // Ratings follow the same pattern: the sum decides inclusion, and the field is overwritten
        // with the mean, which resetCounters later clears.
        if (total_video_call_average_rating != 0) {
            Log.log(LOG_TAG + ": video_call_average_rating=" + total_video_call_average_rating);
            Log.log(LOG_TAG + ": nbr_video_call_average_rating=" + nb_video_call_average_rating);
            total_video_call_average_rating = total_video_call_average_rating / (float) nb_video_call_average_rating;
            // String.format uses Locale.US, so the decimal separator is always a dot.
            // Ratings 3 and 4 give 7 / 2, shown as "3.50".
            values.put("video_call_average_rating", String.format(Locale.US, "%.2f", total_video_call_average_rating));
        }

        if (total_voip_call_average_rating != 0) {
            Log.log(LOG_TAG + ": voip_call_average=" + total_voip_call_average_rating);
            Log.log(LOG_TAG + ": nbr_voip_call_average_rating=" + nb_voip_call_average_rating);
            total_voip_call_average_rating = total_voip_call_average_rating / (float) nb_voip_call_average_rating;
            values.put("voip_call_average_rating", String.format(Locale.US, "%.2f", total_voip_call_average_rating));
        }

        element.put("values",values);

        report.put("statistics", element);
        return report;
    }

    /**
     * Zeroes every counter, sum and count that countEntry and buildReport use. compileStatistics
     * calls it after each built hour and on any failure.
     */
    private static void resetCounters() {
            chat_outgoing_count = 0;
            chat_outgoing_failed_count = 0;
            chat_incoming_count = 0 ;

            group_chat_outgoing_count = 0;
            group_chat_incoming_count = 0;

            ft_outgoing_count = 0;
            ft_outgoing_failed_count = 0;
            ft_incoming_count = 0;
            ft_incoming_failed_count = 0;

            geo_push_outgoing_count = 0;
            geo_push_outgoing_failed_count = 0;
            geo_push_incomming_count = 0;
            geo_push_incomming_failed_count = 0;

            geo_pull_outgoing_count = 0;
            geo_pull_outgoing_failed_count = 0;
            geo_pull_incomming_count = 0;
            geo_pull_incomming_failed_count = 0;

            voip_call_outgoing_count = 0;
            voip_call_outgoing_failed_count = 0;
            voip_call_incoming_count = 0;
            voip_call_incoming_failed_count = 0;

            video_call_outgoing_count = 0;
            video_call_outgoing_failed_count = 0;
            video_call_incoming_count = 0;
            video_call_incoming_failed_count = 0;

            total_ft_outgoing_average_size = 0;
            nb_ft_outgoing_average_size = 0;
            total_video_call_average_rating = 0;
            nb_video_call_average_rating = 0;
            total_voip_call_average_rating = 0;
            nb_voip_call_average_rating = 0;
    }

    // true if the timestamp lies in the bucket's hour, excluding the still running hour of maxTS
    private static boolean isInHourBucket(Calendar date, long timestamp1, long bucket, long maxTS) {
        // Calendar fields are compared rather than dividing timestamps by an hour, so buckets
        // follow local hours in the calendar's default time zone.
        date.setTimeInMillis(timestamp1);
        int timestampHour = date.get(Calendar.HOUR_OF_DAY);
        int timestampDay = date.get(Calendar.DAY_OF_MONTH);
        int timestampMon = date.get(Calendar.MONTH);
        int timestampYear = date.get(Calendar.YEAR);
        date.setTimeInMillis(bucket);
        int bucketHour = date.get(Calendar.HOUR_OF_DAY);
        int bucketDay = date.get(Calendar.DAY_OF_MONTH);
        int bucketMon = date.get(Calendar.MONTH);
        int bucketYear = date.get(Calendar.YEAR);
        boolean isCurrentHour = (timestampHour == bucketHour) && (timestampDay == bucketDay)
                && (timestampMon == bucketMon) && (timestampYear == bucketYear);
        if (isCurrentHour) {
            // The extra check runs only for entries less than an hour before maxTS, or after it;
            // such an entry is rejected when it shares maxTS's calendar hour. With maxTS at 13:20,
            // an entry at 12:30 passes because it is in hour 12, while one at 13:10 is rejected.
            boolean isLast = (maxTS - timestamp1 < DateUtils.HOUR_IN_MILLIS);
            if (isLast) {
                date.setTimeInMillis(maxTS);
                int timestamp2Hour = date.get(Calendar.HOUR_OF_DAY);
                int timestamp2Day = date.get(Calendar.DAY_OF_MONTH);
                int timestamp2Mon = date.get(Calendar.MONTH);
                int timestamp2Year = date.get(Calendar.YEAR);
                isCurrentHour = !((timestampHour == timestamp2Hour)
                        && (timestampDay == timestamp2Day)
                        && (timestampMon == timestamp2Mon)
                        && (timestampYear == timestamp2Year));
            }
        }
        return isCurrentHour;
    }

    public static String formatTime(long date,String xmlDateformat) {
        // A new SimpleDateFormat with the default locale and time zone is made on every call, so
        // date and hour match the calendar used for buckets. The pattern is used exactly as given.
        final SimpleDateFormat sdf = new SimpleDateFormat(xmlDateformat);
        return sdf.format(date);
    }

    /**
     * Queues an active user request immediately.
     * @return whether the request was queued
     */
    public static boolean sendActiveUserNow(Context context) {
        if (instance == null) {
            return false;
        }
        // Returns false both before start and when queueActiveUserRequest declines.
        return instance.queueActiveUserRequest(context.getApplicationContext());
    }

    private boolean queueActiveUserRequest(Context context) {
        // The task is queued only while isConnectivityShown() is true, the same condition
        // scheduleActiveUserAlarm checks.
        if (OblafenController.isConnectivityShown()){
            ThreadManager.execute(new SendActiveUserTask(this, context));
            return true;
        }
        return false;
    }

    /**
     * send to CAP Active User stat
     */
    void sendActiveUserRequest(Context context) {
        // Builds an object with main and infos parts. Each group of puts has its own try block, so
        // a failure drops only the later keys in that group, and the request is still posted.
        JSONObject activeUser = new JSONObject();
        JSONObject main = new JSONObject();
        JSONObject infos = new JSONObject();

        Log.logDebug(LOG_TAG + ": sendActiveUserRequest");
        try {
            String myselfUri = OblafenController.getInstance().getLocalUserUri();
            // user_id is the username part of the local URI. If getting the URI or parsing it
            // throws, the key is left out.
            main.put("user_id", new Uri(myselfUri).getUsername());
        } catch ( Exception e) {
            e.printStackTrace();
        }
        try {
            infos.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            infos.put("model", Build.MODEL);
            infos.put("manufacturer", Build.MANUFACTURER);
            String AID = NetworkAccessHelper.getAndroidId(context);
            // device_id and imei are added only when the helper returns a value; a null leaves the
            // key out.
            if (AID != null) { main.put("device_id",AID); }
            String IMEI = NetworkAccessHelper.getIMEI(context);
            if(IMEI != null){ infos.put("imei", IMEI); }
            main.put("device_type","phone");
            main.put("platform","android");
            infos.put("device_firmware",Build.DISPLAY);
            infos.put("device_name", Build.DEVICE);

            Locale locale = Locale.getDefault();
            if (locale != null) {
                infos.put("os_locale", locale.toString());
            }
            String screenRes = UIController.getScreenResolution(context);
            if (screenRes != null) {
                infos.put("screen_resolution", screenRes);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // revision and product are skipped when clientInfo is null, but client_version is
            // still attempted.
            if (clientInfo != null) {
                main.put("revision", clientInfo.revision);
                main.put("product", clientInfo.product);

            }
            main.put("client_version",ClientLicensing.getVersionName(context));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String simMCCMNC = NetworkAccessHelper.getSimMCCMNC(context);
            String operatorMCCMNC = NetworkAccessHelper.getOperatorMCCMNC(context);
            if (simMCCMNC != null) {
                infos.put("sim_mccmnc", simMCCMNC);
            }

            if (operatorMCCMNC != null) {
                infos.put("network_mccmnc", operatorMCCMNC);
            }

            int networkType = NetworkAccessHelper.getConnectionType(context);
            infos.put("connectivity_type", NetworkAccessHelper.getConnectionSubType(context));
            // Connection type 1 is reported as wifi, and any other value is reported as mobile
            // data.
            if (1 == networkType) {
                infos.put("connectivity", "wifi");
            } else {
                infos.put("connectivity", "mobile data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // These three values are fixed and not read from settings. language carries the same
            // default locale string as os_locale.
            infos.put("setting_messaging", "on");
            infos.put("setting_incoming_call", "off");
            infos.put("language", Locale.getDefault().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activeUser.put("main",main);
            activeUser.put("infos",infos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The report is posted whichever earlier groups failed, and the base URL is looked up at
        // send time.
        CapUtilities.postActiveUserRequest(
                context,
                CapUtilities.getCapBaseUrl(context, OblafenController.getClientImpl()),
                activeUser
        );
    }

}
