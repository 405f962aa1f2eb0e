package com.meldevo.beam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * Messaging tests' start: the signed-in app, contacts on the network, screens opened as the app
 * opens them. One test a class: the app's controllers are static and a second sign-in in the same
 * class finds them offline.
 */
final class ChatTestSupport {

    /** Capability bits of an RCS user who chats and takes files: IM session, RCS client, file transfer. */
    static final int RCS_CHAT = 64 | 2048 | 32;

    /** The IMDN state of a delivered message. */
    static final int DELIVERED = 1;

    private ChatTestSupport() {
    }

    /** Signs the app in. */
    static RunningService signIn() throws Exception {
        RunningService running = RunningService.signedIn();
        running.waitFor(() -> com.meldevo.portal.controllers.OblafenController.isConnected());
        return running;
    }

    /** Signs the app in through its controller alone, with no running service. */
    static void signInThroughTheController() throws Exception {
        ((BeamApp) RuntimeEnvironment.getApplication()).init();
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        ImsEngine.network();
        AppSettings settings = NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH);
        NetworkConfig config = NetworkConfigLoader.getConfigAt(settings, 1);
        config.put("oblafen_domain", ClientRig.DOMAIN);
        ClientRig.StateRecorder states = new ClientRig.StateRecorder();
        OblafenController.getInstance().getListener().addRegistrationListener(states);
        OblafenController.getInstance().signIn(config, ClientRig.ALICE, "alice", "secret");
        org.junit.Assert.assertTrue("not signed in", states.signedIn.await(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** An RCS contact on the network whose capabilities the app has discovered, as its contact list does. */
    static Network.Party rcsContact(RunningService running, String number, String name) throws Exception {
        Network.Party party = ImsEngine.network().addParty(number, name);
        party.caps = RCS_CHAT;
        ContactHelper.refreshServiceCaps(new Uri(party.uri));
        ImsEngine.awaitIdle();
        running.waitFor(() -> {
            oblafen.Uri known = ((oblafen.buddylist.BuddyListService) com.oblafen.service.controller.OblafenController
                    .getClientImpl().getService("buddylist")).getCachedUri(party.uri);
            return known != null && known.serviceCaps != 0;
        });
        running.waitFor(() -> false, 200);
        return party;
    }

    /**
     * Opens a screen and lets it settle. The window is not laid out: the chat rows' fonts are
     * assets the build does not package yet.
     */
    static <T extends Activity> T open(RunningService running, Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).create().start().resume().get();
        running.waitFor(() -> false, 500);
        if (activity instanceof ChatActivity) {
            firstLoadShown(running, (ChatActivity) activity);
        }
        return activity;
    }

    /** Waits until a chat has shown its first load: until then a row's update only marks a reload that may not come. */
    static void firstLoadShown(RunningService running, ChatActivity chat) throws Exception {
        waitFor(running, () -> chat.getChatListView().getAdapter() != null);
    }

    /** Opens the chat with a contact as the contact screens do. */
    static ChatActivity openChat(RunningService running, Network.Party party) throws Exception {
        return open(running, ChatActivity.class,
                ChatActivity.buildChatIntent(RuntimeEnvironment.getApplication(), new Uri(party.uri), -1));
    }

    /** Opens the SMS chat as another app's smsto: link does. */
    static ChatActivity openSmsChat(RunningService running, String number) throws Exception {
        Intent smsto = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + number));
        Activity sms = Robolectric.buildActivity(com.meldevo.beam.receiver.SmsActivity.class, smsto).setup().get();
        return open(running, ChatActivity.class, shadowOf(sms).getNextStartedActivity());
    }

    /**
     * Taps the chat's share button and an entry of the share sheet it opens; returns what the
     * entry starts, or null when it starts no screen.
     */
    static Intent share(ChatActivity chat, FileTransferPopupItemsAdapter.FileTransferItem item) {
        chat.findViewById(R.id.chat_bottom_bar_file_transfer_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView grid = (android.widget.GridView) chat.findViewById(R.id.file_transfer_grid);
        FileTransferPopupItemsAdapter items = (FileTransferPopupItemsAdapter) grid.getAdapter();
        items.getView(items.getPosition(item), null, grid).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    /** The chat's row of the file received last, once the file has come in whole. */
    static android.view.View receivedFileRow(RunningService running, ChatActivity chat) throws Exception {
        android.widget.ListView rows = chat.getChatListView();
        org.junit.Assert.assertTrue(waitFor(running, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && ((oblafen.history.HistoryEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).extraFlags == 4));
        return rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)
                .findViewById(R.id.chat_image_video_transfer_preview);
    }

    /** Waits as RunningService does, letting the main looper's clock run on for delayed steps. */
    static boolean waitFor(RunningService running, Callable<Boolean> check) throws Exception {
        return running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return check.call();
        });
    }

    /**
     * The Chats tab's group chat button: each contact on the picker is picked and the group starts;
     * the chat comes back once its bar is the started group's.
     */
    static ChatActivity startGroupFromChatsTab(RunningService running, HomeSupport home) throws Exception {
        home.tab(R.id.tab_history, ChatHistoryFragment.class).getView().findViewById(R.id.create_group_chat).performClick();
        Intent pick = shadowOf(home.home).getNextStartedActivityForResult().intent;
        GroupChatContactPickerActivity picker = HomeSupport.next(running, GroupChatContactPickerActivity.class);
        android.widget.ListView contacts = picker.getListView();
        org.junit.Assert.assertTrue(waitFor(running, () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() >= 2));
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object row = contacts.getAdapter().getItem(i);
            if (row instanceof ContactEntry && ((ContactEntry) row).uri != null) {
                picker.onListItemClick(contacts, null, i, 0);
            }
        }
        picker.findViewById(R.id.bottom_bar_start_button).performClick();
        shadowOf(home.home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        // The started group's first update replaces the pending group's bar (mode 2) with the live one.
        org.junit.Assert.assertTrue(waitFor(running, () -> chat.bottomBar.getMode() == 3));
        return chat;
    }

    /** The transfer's file browser picks the file by name, then its preview's OK sends it. */
    static void pickAndSend(RunningService running, FileTransferActivity transfer, String name) throws Exception {
        acceptPreview(running, transfer, pickForPreview(transfer, name));
    }

    /** The preview's OK goes on, and its answer reaches the transfer that opened it. */
    static void acceptPreview(RunningService running, Activity transfer, Intent preview) throws Exception {
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        org.junit.Assert.assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        shadowOf(transfer).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
    }

    /** The caller's file browser picks the file by name; the preview a transfer then opens. */
    static Intent pickForPreview(Activity transfer, String name) {
        Intent browse = shadowOf(transfer).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        for (int i = 0; i < browser.getListView().getAdapter().getCount(); i++) {
            if (name.equals(((FileEntry) browser.getListView().getAdapter().getItem(i)).name)) {
                shadowOf(browser.getListView()).performItemClick(i);
            }
        }
        shadowOf(transfer).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        return shadowOf(transfer).getNextStartedActivityForResult().intent;
    }

    /** The next service start the app asked for of this class. */
    static Intent started(RunningService running, Class<?> service) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        org.junit.Assert.assertTrue(waitFor(running, () -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** A new phone's message store (the stand-in), the app its SMS app. */
    static void newPhoneMessageStore() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(com.meldevo.standin.telephony.MessageStoreProvider.class, "sms;mms;mms-sms");
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        forgetPhoneMessageStore();
    }

    /**
     * The app's process lives on from test to test in one JVM: what it keeps of a test's message
     * store and data folder (its thread and message caches, the file provider's roots) is dropped,
     * as a new phone has none.
     */
    static void forgetPhoneMessageStore() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.meldevo.core.SmsAddressCache.class, "instance", null);
        com.meldevo.mms.MmsManager.create(RuntimeEnvironment.getApplication()).trimMemory();
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** The platform delivers an SMS to the default SMS app's receiver, which files it. */
    static void deliverSms(RunningService running, Intent sms) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String receiver = null;
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(
                new Intent(android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0)) {
            if (android.Manifest.permission.BROADCAST_SMS.equals(r.activityInfo.permission)) {
                receiver = r.activityInfo.name;
            }
        }
        app.sendOrderedBroadcast(new Intent(sms).setAction(android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .setClassName(app, receiver), null);
        shadowOf(Looper.getMainLooper()).idle();
        com.meldevo.mms.transaction.SmsReceiverService filer = Robolectric.buildService(
                com.meldevo.mms.transaction.SmsReceiverService.class,
                started(running, com.meldevo.mms.transaction.SmsReceiverService.class)).create().startCommand(0, 1).get();
        org.junit.Assert.assertTrue(waitFor(running, () -> shadowOf(filer).isStoppedBySelf()));
    }

    /**
     * An MMS centre's notice of a picture message reaches the app's receiver of MMS pushes; the
     * platform downloads the message (the picture and a text) where the app asks and reports it done.
     */
    static void receiveMms(RunningService running, String from, byte[] jpeg, String text) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(android.provider.Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message")
                .putExtra("data", com.meldevo.service.mms.MmsDecoderTest.notificationInd(from, "http://mmsc.example/m/1"));
        android.content.pm.ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo;
        app.sendBroadcast(push.setClassName(receiver.packageName, receiver.name));
        Robolectric.buildService(com.meldevo.mms.transaction.TransactionService.class,
                started(running, com.meldevo.mms.transaction.TransactionService.class)).create().startCommand(0, 1);
        org.robolectric.shadows.ShadowSmsManager.DownloadMultimediaMessageParams download =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
        org.junit.Assert.assertEquals("http://mmsc.example/m/1", download.getLocationUrl());
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri())) {
            out.write(com.meldevo.service.mms.MmsDecoderTest.retrieveConf(from, jpeg, text));
        }
        download.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
    }
}
