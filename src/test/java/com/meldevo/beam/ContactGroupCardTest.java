package com.meldevo.beam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Share on the card of a group with two members opens the share popup for them, and a file chosen
 * there reaches each member.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupCardTest {

    private RunningService running;

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void shareSendsAFileToEachMember() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob", "+33611111111");
        book.addContact("Carol", "+33622222222");
        running = ChatTestSupport.signIn();
        Network.Party bob = ChatTestSupport.rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = ChatTestSupport.rcsContact(running, "+33622222222", "Carol");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        Files.write(new File(music, "song.txt").toPath(), "la la".getBytes());

        ContactGroupCardActivity card = ContactGroupEditorActivityTest.newGroupsCard(running, book, "Friends", 2).get();
        assertTrue(HomeSupport.waitWithClock(running, () -> card.getListView().getAdapter() != null
                && card.getListView().getAdapter().getCount() == 2));
        card.findViewById(R.id.contact_group_card_share_btn).performClick();
        FileTransferNewPopupActivity popup = HomeSupport.next(running, FileTransferNewPopupActivity.class);
        ListView items = popup.getListView();
        shadowOf(items).performItemClick(((FileTransferPopupItemsAdapter) items.getAdapter())
                .getPosition(FileTransferPopupItemsAdapter.FileTransferItem.music));
        FileTransferActivity transfer = HomeSupport.next(running, FileTransferActivity.class);

        ChatTestSupport.pickAndSend(running, transfer, "song.txt");
        assertTrue(ChatTestSupport.waitFor(running, () -> bob.files.containsKey("song.txt") && carol.files.containsKey("song.txt")));
    }
}
