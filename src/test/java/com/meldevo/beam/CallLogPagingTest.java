package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The call log shows 50 calls a page; its last row loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogPagingTest {

    private static final String[] PARTIES = { "+33655555551", "+33655555552" };

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        new AddressBookSupport();
        rig.party(PARTIES[0], "Dan");
        rig.party(PARTIES[1], "Eve");
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** The parties call in turn, each hanging up before the user answers. */
    private void calls(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            String id = ImsEngine.network().incomingCall(PARTIES[i % 2], false);
            assertTrue(rig.running.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
            ImsEngine.network().remoteHangsUp(id);
            // the clock goes on between calls
            assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() == null));
        }
        rig.running.waitFor(() -> false, 500);
    }

    private static boolean loadMore(ListAdapter adapter, int position) {
        return ((CallLogHistoryEntry) adapter.getItem(position)).isLoadMore;
    }

    @Test
    public void nextPageLoadsFromLastRow() throws Exception {
        calls(51);
        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertEquals(51, list.getAdapter().getCount());
        assertTrue(loadMore(list.getAdapter(), 50));
        CallLogHistoryEntry newest = (CallLogHistoryEntry) list.getAdapter().getItem(0);
        assertTrue(newest.historyEntry.remoteUri.contains(PARTIES[0].substring(1)));

        shadowOf(list).performItemClick(50);
        assertEquals(null, shadowOf(log).getNextStartedActivity());
        assertEquals(51, list.getAdapter().getCount());
        assertFalse(loadMore(list.getAdapter(), 50));
        CallLogHistoryEntry oldest = (CallLogHistoryEntry) list.getAdapter().getItem(50);
        assertTrue(oldest.historyEntry.remoteUri.contains(PARTIES[0].substring(1)));
    }

    /** The last row's view, reused for a call row, no longer shows the load-more text. */
    @Test
    public void loadMoreRowReusedForACallHidesItsText() throws Exception {
        long start = System.currentTimeMillis() - 200 * 60000L;
        for (int i = 0; i < 101; i++) {
            ContentValues call = new ContentValues();
            call.put(Calls.NUMBER, PARTIES[0]);
            call.put(Calls.TYPE, Calls.INCOMING_TYPE);
            call.put(Calls.DATE, start + i * 60000L);
            call.put(Calls.DURATION, 30);
            rig.app.getContentResolver().insert(Calls.CONTENT_URI, call);
        }
        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertTrue(loadMore(list.getAdapter(), 1));
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.load_more).getVisibility());

        row = list.getAdapter().getView(0, row, list);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.main).getVisibility());
        assertEquals(android.view.View.GONE, row.findViewById(R.id.load_more).getVisibility());
    }

    /** One party's calls, answered, fold into one row; calls past the first fetch still load. */
    @Test
    public void foldedCallsPastFirstFetchLoadOnNextPage() throws Exception {
        // the phone's dialer logs the calls
        long start = System.currentTimeMillis() - 200 * 60000L;
        for (int i = 0; i < 101; i++) {
            ContentValues call = new ContentValues();
            call.put(Calls.NUMBER, PARTIES[0]);
            call.put(Calls.TYPE, Calls.INCOMING_TYPE);
            call.put(Calls.DATE, start + i * 60000L);
            call.put(Calls.DURATION, 30);
            rig.app.getContentResolver().insert(Calls.CONTENT_URI, call);
        }
        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(loadMore(list.getAdapter(), 1));

        shadowOf(list).performItemClick(1);
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(loadMore(list.getAdapter(), i));
            shown += ((CallLogHistoryEntry) list.getAdapter().getItem(i)).getCallCount();
        }
        assertEquals(101, shown);
    }
}
