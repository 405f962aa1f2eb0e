/*
 * Picks one of three history sources for the chat's session and passes the list to the originating
 * chat activity, along with call log entries when settings allow. Multi-participant sessions read
 * the SMS/MMS thread. Initialized single sessions read the group history by session id and sort
 * it. All others go through the activity's ChatLoader, which is created lazily. The activity's
 * historyLoading and forceReload flags are shared with this task, and a forceReload raised during
 * a pass triggers a fresh pass. Afterwards, if the list view is still hidden, it is revealed one
 * second later.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.calllog.CallLogLoader;
import com.meldevo.beam.chat.ChatLoader;
import com.meldevo.beam.views.BeamHistoryEntryComparator;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Loads the chat history (and the call log, when enabled) and hands it to the chat screen.
 * Loads again when the content changed while loading.
 */
class LoadChatHistoryTask extends SafeRunnable
{
    /**
     * Owning activity; ShowHistoryRunnable reads it through this field to reveal the list.
     */
    final ChatActivity activity;
    private final Context context;
    private final GroupChatBundle session;
    /**
     * Remote URI used by the loader branch and for the call log lookup; when it is null, the call
     * log is skipped.
     */
    private final Uri uri;


    public LoadChatHistoryTask(final ChatActivity activity,
            Context context, GroupChatBundle session, Uri uri)
    {
        this.activity = activity;
        this.context = context;
        this.session = session;
        this.uri = uri;
    }

    /**
     * Runs one load pass on the calling thread and may call itself again when forceReload is set
     * during the pass.
     */
    private void loadHistory()
    {
        // Cleared in the finally block, so the flag falls back to false even when the pass throws.
        activity.historyLoading = true;
        try
        {
            Log.log("ChatActivity: LoadChatHistoryTask: loadHistory: groupChatSessionId=", session.getSessionId());

            // Cleared before any reading, so a forceReload set while this pass reads is seen by
            // the check after loading.
            activity.forceReload = false;
            List<HistoryEntry> fullHistory = null;
            // Sessions with several participants take their history from the SMS/MMS thread
            // through MessagingManager, keyed by the message thread id.
            if (session.hasMultipleParticipants())
            {
                MessagingManager instance = MessagingManager.peekInstance();
                fullHistory = instance.getSmsMmsHistory(activity.getContentResolver(), session.messageThread.getThreadId());
            }
            else if (session.initialized)
            {
                List<HistoryEntry> mmsHistory = null;

                GroupChatEntry groupChatEntry = session.getGroupChatEntry();
                String remoteUriFromChat1To1 = groupChatEntry != null ? groupChatEntry.remoteUri : null;

                Log.log("ChatActivity: LoadChatHistoryTask: remoteUriFromChat1To1 = ", remoteUriFromChat1To1);

                // Entries come from the history service by session id. A session without an id
                // gets an empty list, and a null result is also replaced by an empty list below.
                if (session.hasSessionId())
                {
                    String sessionId = session.getSessionId();
                    Log.log("ChatActivity: loadHistory : sessionId ", sessionId);

                    fullHistory = ChatHistoryManager.getHistoryService().getAllGroupHistory(sessionId);
                }
                else
                {
                    fullHistory = new ArrayList<HistoryEntry>();
                }

                if (fullHistory == null)
                {
                    fullHistory = new ArrayList<HistoryEntry>();
                }

                if (mmsHistory != null)
                {
                    fullHistory.addAll(mmsHistory);
                    int insertIndex = fullHistory.size() - 1;
                    HistoryEntry historyItemBefore = insertIndex >= 0 ? fullHistory.get(insertIndex) : null;
                    fullHistory.add(ChatActivity.createGroupChatEntry(session, historyItemBefore));
                }
                // Only this branch sorts here, using BeamHistoryEntryComparator(1); the thread and
                // loader branches pass their lists on as returned.
                Collections.sort(fullHistory, new BeamHistoryEntryComparator(1));
            }
            else
            {
                // All other sessions load through the activity's ChatLoader for the remote URI.
                // Passing -1 means no maximum timestamp is set.
                fullHistory = loadHistoryFromLoader(uri.getUri(), false, -1);
            }

            // Any branch may yield null; from here on the list is never null.
            if (fullHistory == null)
            {
                fullHistory = new ArrayList<HistoryEntry>(0);
            }

            String localUri = OblafenController.getInstance().getLocalUserUri();
            ContentResolver resolver = activity.getContentResolver();
            ArrayList callLog = null;

            AppSettings settings = BeamApp.getConfig();
            // Call log rows are fetched only when config exists, showCallLogInChat is on and a
            // remote URI is set. Otherwise callLog stays null and is passed on as null.
            if (settings != null && settings.showCallLogInChat && uri != null)
            {
                callLog = CallLogLoader.getCallLogs(resolver, localUri, uri.getUri());
            }
            Log.log("ChatActivity: LoadChatHistoryTask: contentChangedWhileLoading=", activity.forceReload, ", fullList = ", fullHistory == null ? 0 : fullHistory.size());

            // Runs on every pass, including repeated ones, before the reload decision.
            activity.markMmsAsRead();

            // A content change during this pass discards its result and starts a fresh pass by
            // recursion; each further change adds one more nested pass.
            if (activity.forceReload)
            {
                Log.log("ChatActivity: LoadChatHistoryTask: content has changed, reload");

                activity.forceReload = false;
                loadHistory();
            }
            else
            {
                final List<HistoryEntry> finalFullHistory = fullHistory;
                final ArrayList finalCallHistory = callLog;

                Activity oblafenUiActivity = UIController.getCurrentActivity();
                // The result goes to the chat that started the load while it is in front. If it
                // is not in front (another chat may be), the result is dropped.
                if (null != oblafenUiActivity && oblafenUiActivity == activity)
                {
                    final ChatActivity chatActivity = (ChatActivity) oblafenUiActivity;
                    chatActivity.postHistoryUpdate(finalFullHistory, finalCallHistory);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is printed and the pass ends without delivering a result, while the
            // finally block still runs.
            e.printStackTrace();
        }
        finally
        {
            activity.historyLoading = false;

            // If the list is still hidden, ShowHistoryRunnable reveals it and hides the loading
            // spinner one second later through the activity handler, even after a failed pass.
            if (activity.getChatListView().getVisibility() != View.VISIBLE)
            {
                activity.handler.postDelayed(new ShowHistoryRunnable(this), 1000L);
            }
        }
    }



    /**
     * Builds the activity's ChatLoader on first use and keeps it on the activity for later passes.
     * The remote URI is set on every call before loading, and a maxTimestamp of -1 or less leaves
     * the loader's limit unset.
     */
    private List<HistoryEntry> loadHistoryFromLoader(String srcRemoteUri, boolean isCapAlwaysOn, long maxTimestamp)
    {
        List<HistoryEntry> singleUserHistory = null;
        if (activity.chatComposer == null)
        {
            Log.logDebug("ChatActivity: lazy init of ChatLoader, for group chat");

            activity.chatComposer = new ChatLoader(activity, activity.chatBundle.getChatMode(),
                    activity, null, activity.snsThreadId);
        }

        if (maxTimestamp > -1)
        {
            activity.chatComposer.setMaxTimestamp(maxTimestamp);
        }

        activity.chatComposer.setRemoteUri(new Uri(srcRemoteUri));
        singleUserHistory = activity.chatComposer.loadHistory();
        return singleUserHistory;
    }

    /**
     * Runs the pass on whatever thread executes this task; the result reaches the chat through
     * postHistoryUpdate.
     */
    @Override
    public void doRun()
    {
        loadHistory();
    }
}
