/*
 * Works through the entries one at a time. Each entry's text is sent through the activity's chat
 * composer, and then that entry is deleted by row id for the local user. When the loop ends,
 * MarkReadCompleteRunnable is posted to the chat's UI thread, and it calls finishSendAsSms.
 */
package com.meldevo.beam;

import java.util.List;

import com.meldevo.utils.SafeRunnable;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import com.meldevo.portal.controllers.OblafenController;

/**
 * Sends the given history entries as SMS and removes them from the history.
 */
class MarkHistoryReadTask extends SafeRunnable
{
    final ChatActivity activity;

    private final List<HistoryEntry> entries;
    /**
     * Chat used both for sending and for reaching the UI thread; it is set to null after the
     * completion task is posted.
     */
    private ChatActivity chat;


    MarkHistoryReadTask(final ChatActivity activity, ChatActivity chat, final List<HistoryEntry> entries)
    {
        this.activity = activity;
        this.entries = entries;
        this.chat = chat;
    }

    @Override
    public void doRun()
    {
        try
        {
            // With more than one entry, each send is followed by a one-second pause, so three
            // entries spend about three seconds sleeping.
            boolean isMoreThanOneItem = entries.size() > 1;
            for (final HistoryEntry entry : entries)
            {
                // A failure on one entry is printed and the loop moves on. An entry whose send
                // throws is not deleted, because the delete comes after the send.
                try
                { 
                    String localUri = OblafenController.getInstance().getLocalUserUri();
                    
                	activity.chatComposer.sendSms(chat, entry.content);
                    
                    HistoryHandler.deleteEntry(activity.getContentResolver(), entry.rowId, localUri);
                    if (isMoreThanOneItem)
                    {
                        try
                        {
                           Thread.sleep(1000);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // The completion task is posted even when some entries failed.
        chat.runOnUiThread(new MarkReadCompleteRunnable(this));
        chat = null;
    }
}
