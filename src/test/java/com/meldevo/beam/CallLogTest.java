package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTelephonyManager;


/**
 * Calls the service recorded show in the call log, which the phone's call log backs; an entry
 * shows its details and calls back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        new AddressBookSupport();
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** The party calls, the user answers, the party hangs up. */
    private void callFrom(String number) throws Exception {
        String id = ImsEngine.network().incomingCall(number, false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        VoiceCallHandler.getInstance().acceptInvitation(false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null));
        ImsEngine.network().remoteHangsUp(id);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
    }

    /** The home's keypad tab with its recent calls shown; returns their list once it has count rows. */
    private ListView recentCalls(HomeActivityPager home, int count) throws Exception {
        home.findViewById(R.id.keypad_call_history_erea).performClick();
        ListView[] list = new ListView[1];
        assertTrue(rig.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof KeypadScreenFragment && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(android.R.id.list);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
        }));
        return list[0];
    }

    /**
     * Digits typed on the keypad name the address book contact whose numbers they match: a
     * contact with two matching numbers is named once, and counted twice.
     */
    @Test
    public void typedDigitsNameTheMatchingContact() throws Exception {
        new AddressBookSupport().addContact("Ann", "0611122233", "0611122244");
        HomeActivityPager home = rig.keypad("061112");
        TextView name = (TextView) home.findViewById(R.id.lookup_contact);
        TextView count = (TextView) home.findViewById(R.id.keypad_lookup_counter);
        assertTrue(rig.waitFor(() -> name.getVisibility() == android.view.View.VISIBLE));
        assertEquals("Ann", name.getText().toString());
        assertEquals("2", count.getText().toString());
    }

    /**
     * IP calls, video and voice, go into the phone's call log: the keypad's recent calls list both,
     * and its call button, pressed on an empty display, fills in the last number.
     */
    @Test
    public void ipCallsAreInThePhonesCallLog() throws Exception {
        rig.party("+33655555555", "Dan");
        String missed = ImsEngine.network().incomingCall("+33655555555", true);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        ImsEngine.network().remoteHangsUp(missed);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() == null));
        rig.party("+33644444444", "Carol");
        callFrom("+33644444444");

        HomeActivityPager home = rig.keypad("");
        home.findViewById(R.id.keypad_call_button).performClick();
        TextView shown = (TextView) home.findViewById(R.id.keypad_top_text);
        assertTrue(rig.waitFor(() -> shown.getText().toString().replaceAll("[^0-9]", "").endsWith("644444444")));

        ListView list = recentCalls(home, 2);
        // the service's entries of a voice (TYPE_SMS) and a video (TYPE_MMS) call
        HistoryEntry voice = ((CallLogHistoryEntry) list.getAdapter().getItem(0)).historyEntry;
        HistoryEntry video = ((CallLogHistoryEntry) list.getAdapter().getItem(1)).historyEntry;
        assertTrue(voice.remoteUri.contains("33644444444") && voice.type == HistoryEntry.TYPE_SMS);
        assertTrue(video.remoteUri.contains("33655555555") && video.type == HistoryEntry.TYPE_MMS);
    }

    /** Two calls while the keypad's recent calls are open: two rows, once each call's end is heard. */
    @Test
    public void twoCallsAreTwoRowsInTheOpenRecentCalls() throws Exception {
        rig.party("+33644444444", "Carol");
        rig.party("+33655555555", "Dan");
        ListView list = recentCalls(rig.keypad(""), 0);
        callFrom("+33644444444");
        callFrom("+33655555555");
        // the page reloads its list a second after each call's end; both reloads are over then
        rig.running.waitFor(() -> false, 2500);
        assertTrue(rig.waitFor(() -> list.getAdapter().getCount() == 2));
    }

    /**
     * A call the party composed rings on the phone network; the phone logs it when it ends, and the
     * recent calls show it with its subject, once.
     */
    @Test
    public void composedPhoneCallShowsItsSubjectInTheRecentCalls() throws Exception {
        rig.party("+33677777777", "Frank");
        ImsEngine.network().incomingCallInfo("+33677777777", "Running late", 0, null, null);
        ImsEngine.awaitIdle();
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        phoneCallFrom("+33677777777");

        ListView list = recentCalls(rig.keypad(""), 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.type);
        // once, and no priority line (the priority was normal)
        assertEquals("Running late", row.getText().toString());

        // Frank then calls plainly on the phone network: that call's row shows no subject, the
        // composed call's row (in the details) keeps its own.
        phoneCallFrom("+33677777777");
        list = recentCalls(rig.keypad(""), 1);
        assertFalse(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.type)).getText().toString().contains("Running late"));
        shadowOf(list).performItemClick(0);
        ListView calls = (ListView) HomeSupport.next(rig.running, CallLogDetailActivity.class).findViewById(android.R.id.list);
        assertEquals("Running late", ((TextView) calls.getAdapter().getView(2, null, calls).findViewById(R.id.type)).getText().toString());
    }

    /** The party calls on the phone network, the user answers; when the call ends, the phone's dialer logs it. */
    private void phoneCallFrom(String number) throws Exception {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE));
        long start = System.currentTimeMillis();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        rig.running.waitFor(() -> false, 500);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, number);
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, number);
        call.put(Calls.TYPE, Calls.INCOMING_TYPE);
        call.put(Calls.DATE, start);
        call.put(Calls.DURATION, (System.currentTimeMillis() - start) / 1000);
        rig.app.getContentResolver().insert(Calls.CONTENT_URI, call);
        rig.running.waitFor(() -> false, 1500);
    }

    @Test
    public void callIsListedAndCalledBack() throws Exception {
        rig.party("+33644444444", "Carol");
        callFrom("+33644444444");
        rig.running.waitFor(() -> false, 500);

        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertEquals(1, list.getAdapter().getCount());
        CallLogHistoryEntry entry = (CallLogHistoryEntry) list.getAdapter().getItem(0);
        assertTrue(entry.historyEntry.remoteUri.contains("33644444444"));

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(log).getNextStartedActivity();
        assertEquals(CallLogDetailActivity.class.getName(), details.getComponent().getClassName());
        CallLogDetailActivity detail = rig.open(CallLogDetailActivity.class, details);
        detail.findViewById(R.id.chat_voice_call_button).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(DialerInCallActivity.class.getName(), call.getComponent().getClassName());
        rig.open(DialerInCallActivity.class, call);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        assertTrue(VoiceCallHandler.getInstance().getForegroundSession().getRemoteURI().contains("33644444444"));
    }

    /** Where the dialer is a screen of its own, its menu's Call log lists the call and draws its row. */
    @Test
    public void dialerMenuOpensCallLogShowingItsRow() throws Exception {
        String product = BeamApp.getConfig().productName;
        BeamApp.getConfig().productName = "beammeto_verizon_enterprise";
        try {
            rig.party("+33644444444", "Carol");
            callFrom("+33644444444");
            HomeActivityPager home = rig.open(HomeActivityPager.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // a new user's first start opens the intro over it
            assertEquals(OutTheBoxActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
            home.findViewById(R.id.tab_dialer).performClick();
            DialerActivity dialer = HomeSupport.next(rig.running, DialerActivity.class);
            assertTrue(shadowOf(dialer).clickMenuItem(3)); // Call log, from the menu key
            ListView list = HomeSupport.next(rig.running, CallLogHistoryActivity.class).getListView();
            assertEquals(1, list.getAdapter().getCount());
            assertTrue(rig.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0));
        } finally {
            BeamApp.getConfig().productName = product;
        }
    }

    /** A long press on a call-log row shows its menu; the menu's chat opens the chat with the caller. */
    @Test
    public void longPressedRowShowsItsMenu() throws Exception {
        CallLogHistoryActivity log = chooseFromCarolsRowMenu(R.id.menu_send_chat);
        Intent chat = shadowOf(log).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** The row menu's Send SMS composes a message to the caller, which the app's SMS screen takes; no call is placed. */
    @Test
    public void longPressedRowsSendSmsComposesAMessage() throws Exception {
        CallLogHistoryActivity log = chooseFromCarolsRowMenu(R.id.menu_send_sms);
        Intent sms = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+33644444444", sms.getDataString());
        assertEquals(com.meldevo.beam.receiver.SmsActivity.class.getName(),
                rig.app.getPackageManager().resolveActivity(sms, 0).activityInfo.targetActivity);
        assertTrue(VoiceCallHandler.getInstance().getForegroundSession() == null);
    }

    /** Carol calls; her row in the call log is long-pressed, its menu shows, and the given item is chosen. */
    private CallLogHistoryActivity chooseFromCarolsRowMenu(int itemId) throws Exception {
        rig.party("+33644444444", "Carol");
        callFrom("+33644444444");
        rig.running.waitFor(() -> false, 500);

        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertTrue(rig.waitFor(() -> list.getChildCount() == 1));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu != null && shadowOf(menu).isShowing());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return log;
    }
}
