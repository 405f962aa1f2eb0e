package com.meldevo.beam;

import android.view.View;

import oblafen.Uri;

/**
 * A click on a call note row opens the chat with the party the note was exchanged with.
 */
class NoteClickListener implements View.OnClickListener {
    final CallNoteQueryHandler handler;
    final String uri;

    NoteClickListener(CallNoteQueryHandler handler, String uri) {
        this.handler = handler;
        this.uri = uri;
    }

    @Override
    public void onClick(View view) {
        ChatActivity.startChat(handler.activity, new Uri(uri));
    }
}
