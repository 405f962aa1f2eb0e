/*
 * An activity that shows one enriched call from the call log: its duration, time, priority, and
 * optional subject, photo and location rows. It is meant to be launched through createIntent,
 * which packs the CallLogHistoryEntry that initialize reads back. onCreate runs bindViews,
 * initialize and populate in that order, because populate writes into the bound views and reads
 * the entry, the image loader and the query handler. populate ends by starting an asynchronous
 * query on the call note provider with token 0, and onDestroy cancels that token.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.views.EnrichedCallDetailRowView;
import com.meldevo.beam.views.ImageDownloader;
import com.meldevo.tool.ImageDiskLoader;

import oblafen.history.CallNote;
import oblafen.history.EnrichedCallTable;

/**
 * Displays the details of an enriched call: duration, time, priority, subject, photo and location.
 */
public class EnrichedCallDetailActivity extends Activity implements View.OnClickListener
{

    private static final String TAG = EnrichedCallDetailActivity.class.getSimpleName();

    /**
     * Runs the call note query off the UI thread; the rows it returns are handled by
     * CallNoteQueryHandler, not by this activity.
     */
    private CallNoteQueryHandler queryHandler;


    private TextView callLabelView;
    private TextView durationView;
    private TextView timestampView;
    private TextView priorityView;
    private View closeButton;

    /**
     * Holds the subject, photo and location rows; populate adds a divider before a row only when
     * the layout already has a child, so dividers sit between rows.
     */
    LinearLayout infoLayout;

    private CallLogHistoryEntry callLogEntry;

    private final String[] projection = new String[] {
            "name",
            "body",
            "type",
    };

    /**
     * The single placeholder is bound in populate to the id of the entry's enriched call object.
     */
    private final String selection = "(type=6 OR type=5) AND call_info_id=?";

    private ImageDiskLoader imageLoader;

    Handler handler;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start this screen.
     */
    public static final Intent createIntent(Context context, CallLogHistoryEntry entry){
        Intent intent = new Intent(context, EnrichedCallDetailActivity.class);
        intent.putExtra("com.meldevo.beam.EXTRA_CALL_LOG_HISTORY", entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

      @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enriched_call_detail);

        bindViews();

        initialize();

        populate();
    }
    
    private void bindViews() {
        callLabelView = (TextView) findViewById(R.id.call_label);
        
        durationView = (TextView) findViewById(R.id.duration);
        timestampView= (TextView) findViewById(R.id.timestamp);
        priorityView = (TextView) findViewById(R.id.priority);

        infoLayout = (LinearLayout)findViewById(R.id.enriched_call_info_layout);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
    }

    private void initialize() {
           queryHandler = new CallNoteQueryHandler(this, getContentResolver());

        // populate reads this entry without a null check, so the activity must be started with the
        // extra that createIntent sets.
        callLogEntry = (CallLogHistoryEntry) getIntent().getParcelableExtra("com.meldevo.beam.EXTRA_CALL_LOG_HISTORY");
        imageLoader = ImageDiskLoader.getInstance(this, EnrichedCallDetailActivity.class.getSimpleName(), 100);
        handler = new Handler();
    }

    /**
     * Appends a grey line across the full width, 1dp tall after conversion to pixels.
     */
    final void addDivider() {
        final View view = new View(this);
        view.setBackgroundColor(Color.parseColor("#cccccc"));
        infoLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, TimeFormatter.dpToPx(this, 1.0F));
    }
    
    private void populate() {
        final EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject enrichedCall = callLogEntry.enrichedCallObject;

        try {
            // content2 is parsed as a count of seconds, so "125" shows "02:05" and "3725" shows
            // "1:02:05". Non-numeric text throws, is only printed, and leaves the layout's default
            // text.
            final String duration = DateUtils.formatElapsedTime(Long.valueOf(callLogEntry.historyEntry.content2).longValue());
            durationView.setText(duration);
        } catch (Exception e) {

            e.printStackTrace();
        }
        final String timestamp = TimeFormatter.formatTimeOrDateTime(this, callLogEntry.historyEntry.timestamp);
        timestampView.setText(timestamp);

        // importance ranges from -1 to 1, the label array is indexed from 0
        priorityView.setText(getResources().getStringArray(R.array.caller_priority)[enrichedCall.importance + 1]);
        // Only 1 and -1 get a coloured badge; for 0 the label text is still set, from array index
        // 1, but the view is hidden.
        if (enrichedCall.importance == 1) {
            priorityView.setBackgroundColor(getResources().getColor(R.color.enriched_call_incoming_importance_important_color));
        } else if (enrichedCall.importance == -1) {
            priorityView.setBackgroundColor(getResources().getColor(R.color.enriched_call_incoming_importance_low_color));
        } else {
            priorityView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(enrichedCall.subject)) {
            EnrichedCallDetailRowView v = new EnrichedCallDetailRowView(this);
            v.picture.setVisibility(View.GONE);
            v.title.setText(R.string.dialog_subject);
            v.subtitle.setText(enrichedCall.subject);
            if (infoLayout.getChildCount() > 0) {
                addDivider();
            }
            infoLayout.addView(v);
        }
        // The row is added at once and the bitmap arrives later through AvatarLoadCallback, which
        // is given this row.
        if (!TextUtils.isEmpty(enrichedCall.image)) {
            EnrichedCallDetailRowView v = new EnrichedCallDetailRowView(this);
            v.title.setText(R.string.dialog_photo);
            v.subtitle.setVisibility(View.GONE);
            imageLoader.getBitmap(enrichedCall.image, new AvatarLoadCallback(this, v));
            if (infoLayout.getChildCount() > 0) {
                addDivider();
            }
            infoLayout.addView(v);
        }
        if (!TextUtils.isEmpty(enrichedCall.location)) {
            EnrichedCallDetailRowView v = new EnrichedCallDetailRowView(this);
            v.title.setText(R.string.dialog_location);
            v.subtitle.setText(enrichedCall.locationName);
            // location is stored as "latitude,longitude"
            String[] coords = enrichedCall.location.split(",");
            // Map thumbnail is a 50dp square converted to pixels, downloaded into the row's
            // picture view.
            int size = TimeFormatter.dpToPx(this, 50.0F);
            new ImageDownloader(v.picture, Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), size, size, getContentResolver()).download();
            if (infoLayout.getChildCount() > 0) {
                addDivider();
            }
            infoLayout.addView(v);
        }

        final String[] selectionArgs = new String[] {
                Long.toString(callLogEntry.enrichedCallObject.id)
        };
        // Token 0 is what onDestroy cancels; there is no cookie and no sort order.
        queryHandler.startQuery(0, null, CallNote.CALL_NOTE_URI, projection, selection, selectionArgs, null);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Token 0 is the one the note query in populate was started with, so that query is the one
        // cancelled when the screen is destroyed.
        queryHandler.cancelOperation(0);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
