/*
 * Turns the results of an asynchronous call-note query into detail rows at the top of the
 * activity's info layout. Each row shows the note text under a fixed title, with its picture
 * hidden. Only notes whose state column equals 5 get a click listener that carries their URI. A
 * divider is requested whenever the layout holds more than one child, and the cursor is closed
 * once reading ends or fails.
 */
package com.meldevo.beam;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

import com.meldevo.beam.views.EnrichedCallDetailRowView;

class CallNoteQueryHandler extends AsyncQueryHandler {

    final EnrichedCallDetailActivity activity;

    public CallNoteQueryHandler(EnrichedCallDetailActivity activity, ContentResolver cr) {
        super(cr);
        this.activity=activity;
    }


    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cookies) {
        // Only results for token 0 are processed.
        switch (token) {
            case 0 :
                if (cookies != null) {
                    try {
                        if(cookies.moveToFirst()){
                            do {
                                // Columns are read by position (0 note text, 1 URI, 2 message
                                // state), so the query's projection must keep this order.
                                final String note = cookies.getString(0);
                                final String uri = cookies.getString(1);
                                final int messageState = cookies.getInt(2);
                                EnrichedCallDetailRowView view = new EnrichedCallDetailRowView(activity);
                                view.picture.setVisibility(View.GONE);

                                view.title.setText(R.string.dialog_note);
                                view.subtitle.setText(note);
                                if (messageState == 5) {
                                    view.setOnClickListener(new NoteClickListener(this,uri));
                                }
                                // Inserting at index 0 puts each later note above the earlier
                                // ones, so rows appear in reverse cursor order; with the second
                                // note the count becomes 2 and the first divider is added.
                                activity.infoLayout.addView(view, 0);
                                if(activity.infoLayout.getChildCount() > 1) {
                                    activity.addDivider();
                                }
                            }while(cookies.moveToNext());

                        }
                    }catch (Throwable throwable){
                        // A failure while building a row ends the loop, and rows already added
                        // stay in the layout.
                        throwable.printStackTrace();
                    }finally {
                        cookies.close();
                    }
                }
            break;
        }
    }
}
