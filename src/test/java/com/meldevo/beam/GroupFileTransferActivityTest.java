package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/**
 * The list of ongoing transfers shows the files waiting for an answer and follows a transfer as
 * it is accepted and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFileTransferActivityTest {

    private RunningService running;
    private String savedPath;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        running = RunningService.signedIn();
        Context app = RuntimeEnvironment.getApplication();
        PreferencesController.setPreference(app, PreferencesController.USER_PREF_AUTO_ACCEPT_FT, false);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
        if (savedPath != null) {
            new File(savedPath).delete();
        }
    }

    private static int stateOf(ListAdapter adapter, String ftId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            HistoryEntry he = (HistoryEntry) adapter.getItem(i);
            if (ftId.equals(he.msgId)) {
                return he.extraFlags;
            }
        }
        return -1;
    }

    @Test
    public void listShowsOngoingTransfersAndFollowsThem() throws Exception {
        byte[] content = "agenda".getBytes(StandardCharsets.UTF_8);
        String first = ImsEngine.network().incomingFile("+33698765432", "agenda-ft10.txt", content);
        String second = ImsEngine.network().incomingFile("+33611112222", "notes-ft10.txt", content);
        ImsEngine.awaitIdle();

        GroupFileTransferActivity screen = Robolectric.buildActivity(GroupFileTransferActivity.class).setup().get();
        running.waitFor(() -> false, 200);
        ListAdapter list = screen.getListView().getAdapter();
        assertEquals(2, list.getCount());
        assertEquals(FileTransferInfo.STATE_PENDING, stateOf(list, first));
        assertEquals(FileTransferInfo.STATE_PENDING, stateOf(list, second));

        savedPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "agenda-ft10.txt").getPath();
        // The sender starts once the acceptance has gone out, after the app has filed it.
        Runnable network = ImsEngine.hold();
        OblafenController.getInstance().getFt2Service().acceptIncoming(first, savedPath);
        network.run();
        ImsEngine.awaitIdle();
        // The list refreshes its rows a moment after each update.
        assertTrue(running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return stateOf(screen.getListView().getAdapter(), first) == FileTransferInfo.STATE_SUCCESSFUL;
        }));
        assertEquals(FileTransferInfo.STATE_PENDING, stateOf(screen.getListView().getAdapter(), second));
    }

    @Test
    public void recycledRowKeepsTheTransferItWasLastBoundTo() throws Exception {
        ImsEngine.network().incomingFile("+33698765432", "agenda-ft11.txt", new byte[6]);
        ImsEngine.network().incomingFile("+33611112222", "notes-ft11.txt", new byte[5000]);
        ImsEngine.awaitIdle();
        GroupFileTransferActivity screen = Robolectric.buildActivity(GroupFileTransferActivity.class).setup().get();
        running.waitFor(() -> false, 200);

        // The list scrolls: a second later the first row's view is bound again, to the second transfer.
        ListView list = screen.getListView();
        View row = list.getAdapter().getView(0, null, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getAdapter().getView(1, row, list);
        TextView size = (TextView) row.findViewById(R.id.ft_file_size);
        String shown = size.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, size.getText().toString());
    }
}
