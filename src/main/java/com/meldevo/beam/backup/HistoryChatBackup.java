/*
 * Exports the user's one-to-one and group chat history as one HTML file, and can hand that file to
 * a share intent. backupChatHistory writes in a fixed order: the html tag with a CSS template from
 * the assets, a table of contents whose links point at anchors written later, each one-to-one
 * conversation, each group chat with its participants, then the closing tags. While writing, a
 * conversation with more than 66 messages has old entries deleted through HistoryHandler after
 * they are in the file. Every step of one instance shares a contact cache keyed by remote URI.
 */
package com.meldevo.beam.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class HistoryChatBackup {

    private final Context context;
    private final ContentResolver contentResolver;
    /**
     * Fixed location on external storage built from a resource folder name, so a name "Media"
     * gives /sdcard/Media_backup.html; each backup replaces the previous one.
     */
    private final String backupFilePath;
    private final String myselfUri;
    /**
     * Raw Hashtable from remote URI to Contact, kept for the life of this object so that a contact
     * met in the index, the messages and the participant lists is looked up once; Hashtable
     * refuses null keys and values.
     */
    private final Hashtable contactCache = new Hashtable();

    public HistoryChatBackup(Context context, String myselfUri) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.myselfUri = myselfUri;
        this.backupFilePath = "/sdcard/" + context.getString(R.string.ft_folder) + "_backup.html";
    }

    /**
     * Returns the written file; an IOException from storage, the asset or writing propagates after
     * the writer is closed, which can leave a partly written file.
     */
    public File backupChatHistory() throws IOException {

        Log.logDebug("HistoryChatBackup backupChatHistory: myselfUri=", myselfUri);

        // Both lists are loaded before any writing because the table of contents needs them ahead
        // of the conversations.
        List listEntryChat = HistoryHandler.loadPreviewHistory(contentResolver, myselfUri);
        ArrayList listEntryGroupChat = HistoryHandler.getAllGroupChatEntries(contentResolver, myselfUri);

        Log.log("HistoryChatBackup backupChatHistory nbChats: size:" + listEntryChat.size());
        Log.log("HistoryChatBackup backupChatHistory listEntryGroupChat size:" + listEntryGroupChat.size());
        Log.log("HistoryChatBackup backupChatHistory start writing converstion backup file");

        BufferedWriter buff = null;
        File backupFile;
        try {
            backupFile = new File(backupFilePath);

            // An old backup is removed first, so the file holds only this run's output.
            if (backupFile.exists()) {
                backupFile.delete();
            }
            buff = new BufferedWriter(new FileWriter(backupFile));
            if (buff != null) {

                // The sections follow HTML document order; the index links match the anchors
                // written later only because both sides encode the ids with htmlText.
                writeHeader(buff);
                writeTableOfContents(listEntryChat, listEntryGroupChat, buff);
                Log.log("HistoryChatBackup backupChatHistory writing chat entries...");
                writeChats(listEntryChat, myselfUri, buff);
                Log.log("HistoryChatBackup backupChatHistory writing group chat entries...");
                writeGroupChats(listEntryGroupChat, buff);
                writeFooter(buff);
                Log.log("HistoryChatBackup backupChatHistory file backup written");
            } else {
                Log.log("HistoryChatBackup backupChatHistory buff is null.");
            }
        } finally {
            // Closing flushes the buffered output; without it the file could be empty or cut
            // short.
            if(buff!=null){
                buff.close();
            }
        }

        return backupFile;
    }

    /**
     * The CSS template lines go between the html tag and the body tag.
     */
    private void writeHeader(BufferedWriter buff) throws IOException {
        buff.write("<html>");
        writeCssTemplate(buff);
        buff.write("<body>");
        buff.newLine();
    }

    private void writeCssTemplate(BufferedWriter buff) throws IOException {
        // A missing asset throws here and aborts the whole backup before any conversation is
        // written.
        InputStream is = context.getAssets().open("css_chat_backup_report_template.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        try {
            String line = r.readLine();
            while (line != null) {
                buff.write(line);
                buff.newLine();
                line = r.readLine();
            }
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            r.close();
        }
    }

    private void writeFooter(BufferedWriter buff) throws IOException {
        buff.write("</body></html>");
        buff.newLine();
    }

    /**
     * With a null session id the one-to-one deletion call is used; otherwise deletion is limited
     * to that group session. Both calls get the fixed argument 4 and the list just written, and
     * the returned row count is only logged.
     */
    private void deleteTooOld(String sessionId, ArrayList listEntry) {
        int nbRowDeleted;
        if (sessionId == null) {
            nbRowDeleted = HistoryHandler.deleteChatHistory(contentResolver, myselfUri, 4, listEntry);
        } else {
            // delete only too old message on selected session
            nbRowDeleted = HistoryHandler.deleteSelectedEntries(contentResolver, myselfUri, sessionId, 4,
                    listEntry);
        }
        Log.log("HistoryChatBackup deleteTooOld " + " [sessionId = " + sessionId + "] nbRowDeleted:" + nbRowDeleted);
    }


    /**
     * For each preview entry, one per remote party, the party's full history is fetched and
     * written under an anchor named after its remote URI.
     */
    private void writeChats(List listEntryPreviewChat, String myselfUri, BufferedWriter buff) throws IOException {

        buff.write("<h1>");
        buff.write(context.getString(R.string.chat_history_tab1_name_short) + " ");
        buff.write("</h1>");

        // With no conversations, only the heading and the empty-state text are written.
        if (listEntryPreviewChat == null || listEntryPreviewChat.size() == 0) {
            buff.write("<br>");
            buff.write(context.getString(R.string.service_settings_empty));
            return;
        }

        Iterator iterPreviewChat = listEntryPreviewChat.iterator();

        while (iterPreviewChat.hasNext()) {
            HistoryEntry entryPreviewChat = (HistoryEntry) iterPreviewChat.next();
            // One query runs per conversation, so a long preview list means many queries.
            ArrayList listEntryChat = HistoryHandler.getChatHistoryForUser(contentResolver, entryPreviewChat.remoteUri,
                    myselfUri, -1l, -1);
            Log.log("HistoryChatBackup writeChat listEntryChat size:" + listEntryChat.size());

            // A party with no stored messages gets no heading and no anchor.
            if (listEntryChat.size() == 0) {
                continue;
            }
            Contact contact = getContact(entryPreviewChat);

            buff.write("<a name=\"" + htmlText(entryPreviewChat.remoteUri) + "\" />");
            buff.write("<h2>");
            buff.write(context.getString(R.string.chat_history_tab1_name_short) + ":" + htmlText(contact.displayName));
            buff.write("</h2><br>");


            // Entries are written from the last list element to the first, the reverse of the
            // order the handler returns them in.
            for (int i = listEntryChat.size() - 1; i >= 0; i--) {
                HistoryEntry entryChat = (HistoryEntry) listEntryChat.get(i);
                writeEntry(entryChat, buff);
            }

            // Pruning runs only after the messages are in the file, so the backup still holds the
            // entries that get deleted; 67 messages trigger it, 66 do not.
            if (listEntryChat.size() > 66) {
                deleteTooOld(null, listEntryChat);
            }
        }
    }

    /**
     * Writes the index heading, then the one-to-one links, then the group links.
     */
    private void writeTableOfContents(List listEntryPreviewChat,
                                      ArrayList listEntryGroupChat, BufferedWriter buff)
            throws IOException {
        buff.write("<h1>");
        buff.write(context.getString(R.string.email_table_of_content));
        buff.write("</h1>");

        writeChatIndex(listEntryPreviewChat, buff);
        writeGroupIndex(listEntryGroupChat, buff);
    }

    private void writeChatIndex(List listEntryPreviewChat, BufferedWriter buff) throws IOException {
        buff.newLine();
        buff.write("<h2>");
        buff.write(context.getString(R.string.chat_history_tab1_name_short) + " ");
        buff.write("</h2>");
        if (listEntryPreviewChat == null || listEntryPreviewChat.size() == 0) {
            buff.write(context.getString(R.string.service_settings_empty));
            buff.newLine();

            return;
        }

        Iterator iter = listEntryPreviewChat.iterator();

        while (iter.hasNext()) {
            HistoryEntry entry = (HistoryEntry) iter.next();
            Contact contact = getContact(entry);
            // The href target is the same htmlText-encoded remote URI that writeChats uses as its
            // anchor name.
            buff.write("<a href=\"#" + htmlText(entry.remoteUri) + "\">" + htmlText(contact.displayName) + "</a><br>");
            buff.newLine();
        }
    }

    private void writeGroupIndex(ArrayList listEntryGroupChat, BufferedWriter buff) throws IOException {
        buff.write("<h2>");
        buff.write(context.getString(R.string.chat_history_tab2_name_short) + " ");
        buff.write("</h2>");

        if (listEntryGroupChat == null || listEntryGroupChat.size() == 0) {
            buff.write(context.getString(R.string.service_settings_empty));
            buff.newLine();

            return;
        }

        Iterator iter = listEntryGroupChat.iterator();

        while (iter.hasNext()) {
            GroupChatEntry entryGroupChat = (GroupChatEntry) iter.next();

            String subject;
            // A null or empty subject shows the no-subject text; writeGroupChats repeats this
            // rule, so the index and the section read alike.
            if (entryGroupChat.subject == null || entryGroupChat.subject.equals("")) {
                subject = "<b>" + context.getString(R.string.chat_history_tab2_name_short) + ": " + context.getString(R.string.email_no_subject) + "</b><br>";
            } else {
                subject = "<b>" + context.getString(R.string.chat_history_tab2_name_short) + ":" + htmlText(entryGroupChat.subject) + "</b><br>";
            }
            // The link target is the encoded group session id, which matches the anchor written in
            // writeGroupChats.
            buff.write("<a href=\"#" + htmlText(entryGroupChat.groupSessionId) + "\">" + subject + "</a><br>");
            buff.newLine();
        }
    }


    /**
     * Writes one message line: sender, local date and time, and text, all HTML-encoded except the
     * date.
     */
    private void writeEntry(HistoryEntry historyEntry, BufferedWriter buff) throws IOException {
        GregorianCalendar timestamp = new GregorianCalendar();
        // A new formatter is made for each call, and the date uses the device's default time zone;
        // a timestamp of 0 reads 1970-01-01 00:00:00 in UTC.
        SimpleDateFormat localdateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timestamp.setTimeInMillis(historyEntry.timestamp);
        String formatedDate = localdateformat.format(timestamp.getTime());

        // Outgoing messages show the localized "me" text; incoming ones show the cached contact's
        // display name.
        String sender = historyEntry.isOutgoing ? context.getString(R.string.mylocation_me) : getContact(historyEntry).displayName;
        String text = historyEntry.content;
        if (historyEntry.type == HistoryEntry.TYPE_CONTACT) {
            // A member change reads in words, as the chat shows it (e.g. "Bob joined"), under the
            // member's name; its content is only the status code.
            sender = getContact(historyEntry).displayName;
            text = TimeFormatter.getParticipantChangeText(historyEntry, sender);
        }

        buff.write("<span class=\"entry\">" + htmlText(sender) + " [" + formatedDate + "]: " + htmlText(text) + "</span><br>");

        buff.newLine();
    }

    /**
     * String.valueOf turns null into the text "null", so a null name or message is written as that
     * word; characters such as < and & are escaped, so "a<b" becomes "a&lt;b".
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Resolves by the entry's remote URI; its stored display name is used only on a cache miss.
     */
    private Contact getContact(HistoryEntry historyEntry) {
        String remoteUri = historyEntry.remoteUri;
        String remoteDisplayname = historyEntry.remoteDisplayName;
        return resolveContact(remoteUri, remoteDisplayname);
    }

    /**
     * The cache key is the URI alone, so the first display name seen for a URI decides the cached
     * contact. A participant lookup with a null name can therefore decide it for later message
     * lookups. A null URI or a null lookup result makes the Hashtable throw.
     */
    private Contact resolveContact(String remoteUri, String remoteDisplayname) {
        Contact contact = (Contact) contactCache.get(remoteUri);
        if (contact == null) {
            Uri uri = new Uri(remoteUri, remoteDisplayname);
            contact = ContactHelper.getContactByAndroidUri(contentResolver, uri);
            contactCache.put(remoteUri, contact);
        }
        return contact;
    }

    /**
     * Each group gets an anchor, a subject line, a participant line when the list is non-null, and
     * its messages in reverse list order.
     */
    private void writeGroupChats(ArrayList listEntryGroupChat, BufferedWriter buff) throws IOException {

        // This count only feeds the log, and it costs one more query per backup.
        Log.log("HistoryChatBackup writeGroupChat listParticipantsAllGroupChat size:"
                + HistoryHandler.getGroupParticipantsMap(contentResolver, myselfUri).size());

        buff.write("<h1>");
        buff.write(context.getString(R.string.chat_history_tab2_name_short) + " ");
        buff.write("</h1>");
        buff.write("<br>");
        buff.newLine();

        // The empty-state text is written without a trailing line break.
        if (listEntryGroupChat == null || listEntryGroupChat.size() == 0) {
            buff.write(context.getString(R.string.service_settings_empty));
            return;
        }

        Iterator iterGroupChat = listEntryGroupChat.iterator();

        while (iterGroupChat.hasNext()) {

            GroupChatEntry entryGroupChat = (GroupChatEntry) iterGroupChat.next();

            buff.write("<a name=\"" + htmlText(entryGroupChat.groupSessionId) + "\" />");
            buff.newLine();

            if (entryGroupChat.subject == null || entryGroupChat.subject.equals("")) {
                buff.write("<b>" + context.getString(R.string.chat_history_tab2_name_short) + ": " + context.getString(R.string.email_no_subject) + "</b><br>");
            } else {
                buff.write("<b>" + context.getString(R.string.chat_history_tab2_name_short) + ":" + htmlText(entryGroupChat.subject) + "</b><br>");
            }

            buff.newLine();
            //add participant list
            List listGroupChatParticipant = HistoryHandler.getGroupParticipants(contentResolver, entryGroupChat.groupSessionId);
            // A null participant list skips the whole participant line.
            if (listGroupChatParticipant != null) {
                Log.log("HistoryChatBackup writeGroupChat listParticipants size:" + listGroupChatParticipant.size());
                int nb = listGroupChatParticipant.size();
                // The singular label is used only for exactly one participant; zero, two or more
                // use the plural.
                if (listGroupChatParticipant.size() == 1) {
                    buff.write("<b>" + context.getString(R.string.email_participant_singular) + ": ");
                } else {
                    buff.write("<b>" + context.getString(R.string.email_participant_plurial) + ": ");
                }

                Iterator iter = listGroupChatParticipant.iterator();

                while (iter.hasNext()) {
                    GroupChatParticipantEntry entry = (GroupChatParticipantEntry) iter.next();
                    String displayName = resolveContact(entry.participantUri, null).displayName;
                    buff.write(htmlText(displayName));
                    // nb counts the names still to come, so a comma follows every name but the
                    // last; three names give A,B,C.
                    nb--;
                    if (nb != 0) {
                        buff.write(",");
                    }
                }
                buff.write("</b><br><br>");
                buff.newLine();
            }

            // Group messages come from the history service rather than HistoryHandler, and null
            // entries are skipped.
            ArrayList listEntryGroupMessages = ChatHistoryManager
                    .getHistoryService().getAllGroupHistory(entryGroupChat.groupSessionId);
            for (int i = listEntryGroupMessages.size() - 1; i >= 0; i--) {
                HistoryEntry historyEntry = (HistoryEntry) listEntryGroupMessages.get(i);
                if (historyEntry != null) {
                    writeEntry(historyEntry, buff);
                }
            }

            // Pruning is limited to this group's session, and again runs after its messages have
            // been written.
            if (listEntryGroupMessages.size() > 66) {
                deleteTooOld(entryGroupChat.groupSessionId, listEntryGroupMessages);
            }
            buff.write("<br><br>");
        }
    }

    public void shareBackup(File backupFile, boolean isPost) {
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("file://" + backupFile.getAbsolutePath()));
        // isPost adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
        // from a context that is not an Activity. setFlags then replaces the flags with that one
        // flag, which gives the same result.
        if (isPost) {
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(emailIntent);
    }
}
