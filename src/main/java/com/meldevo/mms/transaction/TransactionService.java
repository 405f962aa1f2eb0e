package com.meldevo.mms.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;

import com.meldevo.core.SmsAddressCache;
import com.meldevo.service.mms.Message;
import com.meldevo.service.mms.MmsDecoder;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Downloads a new MMS through the platform, files it in the phone's message store as the default
 * SMS app does (the inbox row, its parts and its sender) and tells the app of it with
 * com.oblafen.service.mms.MMS_RECEIVED.
 */
public class TransactionService extends Service {
    static final String EXTRA_CONTENT_LOCATION = "contentLocation";
    static final String EXTRA_FROM = "from";
    static final String EXTRA_TRANSACTION_ID = "transactionId";
    static final String ACTION_DOWNLOADED = "com.meldevo.mms.transaction.MMS_DOWNLOADED";
    private static final String EXTRA_FILE = "file";
    /** The app's file provider (manifest). */
    static final String FILES = "com.meldevo.beam.mmsfiles";
    private static final String EXTRA_START_ID = "startId";
    /** Downloads handed to the platform whose end has not been broadcast yet. */
    private int pending;
    /** The start id of the latest download, which stopSelf needs to stop the service. */
    private int lastStartId;

    /** The platform broadcasts the download's end through the PendingIntent given with it. */
    private final BroadcastReceiver downloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File file = new File(intent.getStringExtra(EXTRA_FILE));
            Log.log("TransactionService: downloaded: result=", getResultCode(), ", file=", file);
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    store(Files.readAllBytes(file.toPath()), intent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                file.delete();
                if (--pending <= 0) {
                    pending = 0;
                    stopSelf(lastStartId);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(downloaded, new IntentFilter(ACTION_DOWNLOADED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloaded);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String location = intent == null ? null : intent.getStringExtra(EXTRA_CONTENT_LOCATION);
        if (location != null) {
            // the platform writes the downloaded m-retrieve-conf PDU to this file, through the
            // app's file provider
            File file = new File(getCacheDir(), "mms/" + System.currentTimeMillis() + ".pdu");
            file.getParentFile().mkdirs();
            Intent done = new Intent(ACTION_DOWNLOADED).setPackage(getPackageName())
                    .putExtra(EXTRA_FILE, file.getPath())
                    .putExtra(EXTRA_START_ID, startId)
                    .putExtra(EXTRA_FROM, intent.getStringExtra(EXTRA_FROM))
                    .putExtra(EXTRA_CONTENT_LOCATION, location)
                    .putExtra(EXTRA_TRANSACTION_ID, intent.getStringExtra(EXTRA_TRANSACTION_ID));
            PendingIntent downloadedIntent = PendingIntent.getBroadcast(this, startId, done, PendingIntent.FLAG_UPDATE_CURRENT);
            pending++;
            lastStartId = startId;
            SmsManager.getDefault().downloadMultimediaMessage(this, location,
                    FileProvider.getUriForFile(this, FILES, file), null, downloadedIntent);
            Log.log("TransactionService: download ", location, " to ", file);
        }
        return START_NOT_STICKY;
    }

    /** Files the retrieved message in the inbox and tells the app of it. */
    private void store(byte[] pdu, Intent download) throws IOException {
        MmsDecoder decoder = new MmsDecoder(pdu);
        decoder.parse();
        MmsDecoder.Headers headers = decoder.getHeaders();
        String from = headers.getFrom() != null ? headers.getFrom() : download.getStringExtra(EXTRA_FROM);
        ContentResolver cr = getContentResolver();
        // the platform's thread of the sender, kept in the app's cache of threads, where the chat
        // with the sender looks it up
        long threadId = Long.parseLong(SmsAddressCache.getInstance().getOrCreateThreadId(this, from));

        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, threadId);
        values.put(Telephony.Mms.MESSAGE_TYPE, Message.TYPE_RETRIEVE_CONF);
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_INBOX);
        values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000);
        values.put(Telephony.Mms.READ, 0);
        values.put(Telephony.Mms.SEEN, 0);
        values.put(Telephony.Mms.CONTENT_TYPE, headers.getContentType());
        values.put(Telephony.Mms.CONTENT_LOCATION, download.getStringExtra(EXTRA_CONTENT_LOCATION));
        values.put(Telephony.Mms.TRANSACTION_ID, download.getStringExtra(EXTRA_TRANSACTION_ID));
        values.put(Telephony.Mms.MESSAGE_ID, headers.getMessageId());
        long id = ContentUris.parseId(cr.insert(Telephony.Mms.Inbox.CONTENT_URI, values));

        Uri parts = Uri.parse("content://mms/" + id + "/part");
        for (MmsDecoder.Part part : headers.getParts()) {
            ContentValues p = new ContentValues();
            p.put(Telephony.Mms.Part.MSG_ID, id);
            p.put(Telephony.Mms.Part.CONTENT_TYPE, part.getContentType());
            p.put(Telephony.Mms.Part.NAME, part.getName());
            p.put(Telephony.Mms.Part.CONTENT_LOCATION, part.getName());
            if ("text/plain".equals(part.getContentType())) {
                p.put(Telephony.Mms.Part.CHARSET, 106);
                p.put(Telephony.Mms.Part.TEXT, new String(part.getData(), StandardCharsets.UTF_8));
                cr.insert(parts, p);
            } else {
                OutputStream out = cr.openOutputStream(cr.insert(parts, p));
                try {
                    out.write(part.getData());
                } finally {
                    out.close();
                }
            }
        }

        ContentValues addr = new ContentValues();
        addr.put(Telephony.Mms.Addr.MSG_ID, id);
        addr.put(Telephony.Mms.Addr.ADDRESS, from);
        addr.put(Telephony.Mms.Addr.TYPE, 137);
        addr.put(Telephony.Mms.Addr.CHARSET, 106);
        cr.insert(Uri.parse("content://mms/" + id + "/addr"), addr);
        Log.log("TransactionService: filed MMS ", id, " from ", from, " in thread ", threadId);

        Intent received = new Intent("com.oblafen.service.mms.MMS_RECEIVED").setPackage(getPackageName());
        received.putExtra("threadId", threadId);
        received.putExtra("remoteUri", from);
        sendBroadcast(received);
    }
}
