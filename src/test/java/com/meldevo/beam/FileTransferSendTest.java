package com.meldevo.beam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import oblafen.history.HistoryEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


/**
 * A file picked in the file browser from a chat's share sheet is previewed, sent to the contact
 * with its progress in the chat's row, and its completion is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferSendTest {

    private static final String BOB = "+33698765432";

    private RunningService running;
    private Network.Party bob;

    @Before
    public void setUp() throws Exception {
        running = ChatTestSupport.signIn();
        bob = ChatTestSupport.rcsContact(running, BOB, "Bob");
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
    }

    @Test
    public void fileFromBrowserIsConfirmedAndReachesContact() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        byte[] content = "la la la".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(music, "song.txt").toPath(), content);

        // The chat with Bob: its share sheet's music entry, with the confirmation screen.
        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.music)).setup().get();

        // The file browser opens on the music folder and the file is picked.
        Intent browse = shadowOf(transfer).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        ListView list = browser.getListView();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("song.txt".equals(((FileEntry) list.getAdapter().getItem(i)).name)) {
                row = i;
            }
        }
        shadowOf(list).performItemClick(row);
        assertTrue(browser.isFinishing());
        returnResult(transfer, browse, browser);

        // The preview shows the file and goes on.
        Intent preview = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        returnResult(transfer, preview, previewScreen);

        // The transfer goes back to the chat, whose row follows the file until it is sent.
        Intent back = shadowOf(transfer).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(running.waitFor(() -> bob.files.containsKey("song.txt")));
        assertArrayEquals(content, bob.files.get("song.txt"));
        ListView rows = chat.getChatListView();
        assertTrue(ChatTestSupport.waitFor(running, () -> rows.getAdapter().getCount() == 1
                && ((HistoryEntry) rows.getAdapter().getItem(0)).extraFlags == 4));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String sent = String.format(app.getString(R.string.notification_file_sent_to), BOB);
        assertTrue(running.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (sent.equals(String.valueOf(n.tickerText))) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * A contact card picked from a chat's share sheet: the picker asks whom to share, and the
     * card is previewed and reaches the contact.
     */
    @Test
    public void contactCardPickedFromShareSheetReachesContact() throws Exception {
        new AddressBookSupport().addContact("Ann Lee", "+33611122233");
        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.vcard)).setup().get();

        // The contact picker opens and Ann is picked.
        Intent pick = shadowOf(transfer).getNextStartedActivityForResult().intent;
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_picker_title_collection3),
                ((android.widget.TextView) picker.findViewById(R.id.contact_picker_sel_title_1)).getText().toString());
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        int[] row = { -1 };
        assertTrue(HomeSupport.waitWithClock(running, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.meldevo.ContactEntry && ((com.meldevo.ContactEntry) item).contact != null
                        && "Ann Lee".equals(((com.meldevo.ContactEntry) item).contact.displayName)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getAdapter().getItemId(row[0]));
        picker.findViewById(R.id.bottom_bar_ok_button).performClick();
        returnResult(transfer, pick, picker);

        // Her card is previewed and goes on to Bob.
        Intent preview = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        returnResult(transfer, preview, previewScreen);
        assertTrue(running.waitFor(() -> !bob.files.isEmpty()));
        assertTrue(new String(bob.files.values().iterator().next(), StandardCharsets.UTF_8).contains("Ann Lee"));
    }

    /**
     * Sent to several: the confirmation screen lists the browsed file, and a second one that its
     * add button browses for.
     */
    @Test
    public void fileAddedOnConfirmationScreenIsListed() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        Files.write(new File(music, "a.txt").toPath(), new byte[] { 1 });
        Files.write(new File(music, "b.txt").toPath(), new byte[] { 2 });
        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        chat.findViewById(R.id.chat_bottom_bar_file_transfer_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chat.findViewById(R.id.layout_multiple).performClick();
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.music)).setup().get();
        ChatTestSupport.pickAndSend(running, transfer, "a.txt");

        Intent confirm = shadowOf(transfer).getNextStartedActivityForResult().intent;
        FileTransferConfirmationActivity screen = Robolectric.buildActivity(FileTransferConfirmationActivity.class, confirm).setup().get();
        screen.findViewById(R.id.add_file).performClick();
        ChatTestSupport.pickForPreview(screen, "b.txt");
        ListView files = screen.findViewById(R.id.file_list);
        assertTrue(ChatTestSupport.waitFor(running, () -> files.getAdapter().getCount() == 2));
        assertEquals(2, files.getCount());
    }

    private static void returnResult(Activity caller, Intent request, Activity called) {
        assertTrue(called.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }
}
