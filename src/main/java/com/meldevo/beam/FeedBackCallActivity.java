/*
 * Asks for a one-tap rating of a call that has just ended, shown as a dimmed dialog.
 * showFeedbackForSession passes the call's session id, duration and remote URI as extras, which
 * onCreate reads back. Each of five levels, reachable through its button or its label, maps to a
 * rating from 5.0 down to 1.0; saveRating stores and uploads that rating and then finishes. Cancel
 * or a tap on the background just closes, and leaving the screen cancels notification 1008 and
 * finishes the activity.
 */
package com.meldevo.beam;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.GregorianCalendar;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;

public class FeedBackCallActivity extends OblafenActivity implements OnClickListener {

    /**
     * Extra keys shared by showFeedbackForSession and onCreate; both sides must use the same
     * names.
     */
    private static String sessionIdExtra = "EXTRA_SESSION_ID";

    private static String callDurationExtra = "EXTRA_CALL_DURATION";

    private static String remoteUriExtra = "EXTRA_REMOTE_URI";

    /**
     * call must be non-null; its session id, duration and remote URI are read from it once, at
     * launch time.
     */
    public static void showFeedbackForSession(Context context, MMtelSession call) {
        Intent intent = new Intent(context, FeedBackCallActivity.class);
        intent.putExtra(sessionIdExtra, call.getSessionId());
        // The duration is put as a long, and onCreate reads it back with 0 as the default when it
        // is missing.
        intent.putExtra(callDurationExtra, call.getDuration());
        intent.putExtra(remoteUriExtra, call.getRemoteURI());
        // Asked from the application context once the call has ended.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public static void cancelNotification(Context context) {
        try {
            final NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Failures from the notification service are printed and ignored.
            notificationMgr.cancel(1008);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String sessionId;
    private long callDuration;
    private String remoteUri;
    private float rating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_call);

        LayoutParams params = getWindow().getAttributes();
        // The dim flag is added to the existing flags; a dim amount of 0.7 sits between 0, no
        // dimming, and 1, fully dark.
        params.flags |= LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        Intent intent = getIntent();
        sessionId = intent.getStringExtra(sessionIdExtra);
        callDuration = intent.getLongExtra(callDurationExtra, 0);
        remoteUri = intent.getStringExtra(remoteUriExtra);

        findViewById(R.id.feedback_call_mainlayout).setOnClickListener(this);
        findViewById(R.id.button_excellent).setOnClickListener(this);
        findViewById(R.id.excellent).setOnClickListener(this);
        findViewById(R.id.button_good).setOnClickListener(this);
        findViewById(R.id.good).setOnClickListener(this);
        findViewById(R.id.button_fair).setOnClickListener(this);
        findViewById(R.id.fair).setOnClickListener(this);
        findViewById(R.id.button_poor).setOnClickListener(this);
        findViewById(R.id.poor).setOnClickListener(this);
        findViewById(R.id.button_very_bad).setOnClickListener(this);
        findViewById(R.id.very_bad).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.logDebug("FeedbackCallActivity: onClick");
        // Each level's button and label share one branch, and the value is passed as text, so
        // excellent stores "5.0".
        if (v.getId() == R.id.button_excellent || v.getId() == R.id.excellent) {
            rating = 5.0f;
            saveRating(String.valueOf(rating));
        }
        else if (v.getId() == R.id.button_good || v.getId() == R.id.good) {
            rating = 4.0f;
            saveRating(String.valueOf(rating));
        }
        else if (v.getId() == R.id.button_fair || v.getId() == R.id.fair) {
            rating = 3.0f;
            saveRating(String.valueOf(rating));
        }
        else if (v.getId() == R.id.button_poor || v.getId() == R.id.poor) {
            rating = 2.0f;
            saveRating(String.valueOf(rating));
        }
        else if (v.getId() == R.id.button_very_bad || v.getId() == R.id.very_bad) {
            rating = 1.0f;
            saveRating(String.valueOf(rating));
        }
        else if (v.getId() == R.id.buttonCancel) {
            finish();
        }
        else if (v.getId() == R.id.feedback_call_mainlayout) {
            finish();
        }
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG;
    }

    /**
     * Stores the rating in the resumeToken field of the call's history entry with this session id
     * (its content; its msgId is its row in the phone's call log), if that entry exists. It then queues the rating and analytics uploads. The dialog always
     * finishes, even when the lookup or the posting fails.
     */
    private void saveRating(String rating) {
        final String localUri = OblafenController.getInstance().getLocalUserUri();
        HistoryEntry historyEntry = HistoryHandler.findCallHistoryEntry(this.getContentResolver(), localUri, sessionId);
        Log.log("FeedBackVideoCallActivity: saveData: entry=", historyEntry, ", sessionId=", sessionId, ", duration=", callDuration);
        if (historyEntry != null) {
            try {
            GregorianCalendar.getInstance().setTimeInMillis(historyEntry.timestamp);
            historyEntry.resumeToken = rating;
            HistoryHandler.updateEntry(this.getContentResolver(), historyEntry);
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        // Both uploads are posted to ThreadManager with a delay of 0, so the finish below does not
        // wait for them; the rating task receives the duration narrowed to int.
        try {
            // Send metrics
            ThreadManager.post(new FeedbackRatingTask(rating,BeamApp.getConfig(),(int)callDuration,this),0);
            
            // The entry is read again after the update rather than reusing historyEntry, and it
            // may be null when no entry matches the session id.
            HistoryEntry historyEntryCallAnalytics = HistoryHandler.findCallHistoryEntry(this.getContentResolver(), OblafenController.getInstance()
                    .getLocalUserUri(), sessionId);
            ThreadManager.post(new CallAnalyticsUploadTask(this, historyEntryCallAnalytics, remoteUri, callDuration),0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping clears notification 1008 and finishes the dialog unless it is already
        // finishing, so the prompt is not left behind in the task.
        cancelNotification(this);
        if(!isFinishing()) {
            finish();
        }
    }
}
