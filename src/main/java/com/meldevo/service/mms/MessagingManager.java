/*
 * Runs SMS and MMS work against the platform Telephony provider: it sends and deletes messages and
 * reads history, conversation lists, unread counts and snippets. Service requests go through
 * startRequest, which tags an Intent with a random request id and the shared result receiver and
 * keeps it in pendingIntents; dispatchResult later removes it and passes the result to weakly held
 * listeners. Deletes and the Conversation-based sends act only when this app is the default SMS
 * app, and otherwise show a toast. sendSms is the exception: it uses SmsManager directly when the
 * app is not the default. MMS sends build a request, store it in the outbox through PduComposer,
 * then hand the encoded bytes to a SendTransaction.
 */
package com.meldevo.service.mms;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.mms.MmsManager;
import com.meldevo.mms.SignInChecker;
import com.meldevo.mms.data.Conversation;
import com.meldevo.mms.data.ConversationIdResolver;
import com.meldevo.mms.data.MessageComposer;
import com.meldevo.mms.data.Recipient;
import com.meldevo.mms.model.MmsBuilder;
import com.meldevo.mms.model.MmsBuilderCallback;
import com.meldevo.mms.transaction.SendTransaction;
import com.meldevo.mms.transaction.Transaction;
import com.meldevo.mms.ui.AttachmentLoader;
import com.meldevo.mms.ui.MessagingPreferenceActivity;
import com.meldevo.mms.ui.TextFormatter;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.st.android.mms.common.PduException;
import com.st.android.mms.common.pdu.EncodedString;
import com.st.android.mms.common.pdu.MmsHeaders;
import com.st.android.mms.common.pdu.PduComposer;
import com.st.android.mms.common.pdu.SendRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import oblafen.history.HistoryEntry;

public class MessagingManager
{
    static final String TAG = MessagingManager.class.getSimpleName();
    /**
     * Lazily created singleton that keeps the Context of the first getInstance caller.
     */
    protected static MessagingManager instance;
    /**
     * Maps each request id from startRequest to its Intent until dispatchResult removes that id.
     */
    private final SparseArray pendingIntents;
    /**
     * Holds WeakReferences to ResultListener, so registering does not keep a listener alive;
     * cleared entries are pruned during dispatch.
     */
    private final ArrayList listeners;
    protected final Context context;
    protected final MessagingManager$EvalReceiver resultReceiver;
    /**
     * Created with new Handler() in the constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and results are delivered on that thread.
     */
    private final Handler handler;
    private static Random random;
    
    static {
        MessagingManager.random = new Random();
    }
    
    /**
     * Synchronized so that concurrent first calls create only one manager; later calls ignore
     * their context argument.
     */
    public static synchronized MessagingManager getInstance(final Context context) {
        if (MessagingManager.instance == null) {
            MessagingManager.instance = new MessagingManager(context);
        }
        return MessagingManager.instance;
    }
    
    /**
     * Returns null until getInstance has run once.
     */
    public static MessagingManager peekInstance() {
        return MessagingManager.instance;
    }
    
    protected MessagingManager(final Context context) {
        this.context = context;
        this.pendingIntents = new SparseArray();
        this.listeners = new ArrayList();
        this.handler = new Handler();
        this.resultReceiver = new MessagingManager$EvalReceiver(this, this.handler);
    }
    
    /**
     * Skips the add when a still-live listener equals the new one, so the same listener is not
     * notified twice for one result; the while loop body runs once and exits by break or return.
     */
    public void addListener(final ResultListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.isEmpty()) {
                while (true) {
                    for (final Object item : this.listeners) {
                        final ResultListener oldListener = (ResultListener)((WeakReference)item).get();
                        if (oldListener != null && oldListener.equals(listener)) {
                            return;
                        }
                    }
                    break;
                }
            }
            this.listeners.add(new WeakReference<ResultListener>(listener));
        }
    }
    
    /**
     * Called by the receiver on the handler thread; it removes the request from pendingIntents,
     * then notifies every live listener while holding the listener lock.
     */
    protected void dispatchResult(final int resultCode, final Bundle bundle) {
        final int requestId = bundle.getInt("com.summitextras.requestId");
        
        pendingIntents.remove(requestId);
        
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                final ResultListener listener = (ResultListener)((WeakReference)this.listeners.get(i)).get();
                if (listener != null) {
                    listener.onResult(requestId, resultCode, bundle);
                }
                else {
                    // A cleared reference means its listener was collected; removing it shifts the
                    // next element into slot i, so the index is stepped back to avoid skipping it.
                    this.listeners.remove(i);
                    --i;
                }
            }
        }
    }
    
    /**
     * Ids come from Random in the range 0 to 999999. The intent carries the worker type, receiver
     * and id so that the service can report back through dispatchResult.
     */
    protected int startRequest(final Intent intent, final int workerType, final ResultListener listener) {
        final int requestId = MessagingManager.random.nextInt(1000000);
        if (listener != null) {
            this.addListener(listener);
        }
        intent.putExtra("com.meldevo.REST.extras.workerType", workerType);
        intent.putExtra("com.meldevo.REST.extras.receiver", this.resultReceiver);
        intent.putExtra("com.meldevo.REST.extras.requestId", requestId);
        // Keeps the intent so that findRequestId can locate an in-flight request by worker type.
        this.pendingIntents.append(requestId, intent);
        this.context.startService(intent);
        Log.logDebug("MessagingManager: startIntent: intent sent");
        return requestId;
    }
    
    /**
     * Returns the key of the first pending intent whose worker type matches, or -1 when none
     * matches; an intent without the extra reads as -1 and so never matches a real type.
     */
    protected int findRequestId(final int workerType) {
        final int size = this.pendingIntents.size();
        int keyAt = -1;
        for (int i = 0; i < size; ++i) {
            if (((Intent)this.pendingIntents.valueAt(i)).getIntExtra("com.meldevo.REST.extras.workerType", -1) == workerType) {
                keyAt = this.pendingIntents.keyAt(i);
                break;
            }
        }
        return keyAt;
    }
    
    /**
     * Starts a send with worker type 0 and a SendResultListener. The value from findRequestId is
     * returned only if an exception is thrown before startRequest returns; for example, with
     * nothing pending the caller then gets -1.
     */
    public int sendMessage(final Message message) {
        int requestIntent = this.findRequestId(0);
        try {
            final Intent intentMessageList = new Intent(this.context, MessagingService.class);
            intentMessageList.putExtra("com.meldevo.extras.mms", message);
            requestIntent = this.startRequest(intentMessageList, 0, new SendResultListener(this));
            return requestIntent;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return requestIntent;
        }
    }
    
    /**
     * Chooses the SMS or MMS delete from the entry's payload; any other payload deletes nothing
     * and returns 0.
     */
    public int deleteChatEntry(final HistoryEntry entry) {
    	Log.log(MessagingManager.TAG, " deleteChatEntry: entry = ", entry.toLogString());
    	int result = 0;
        if ("sms".equals(entry.payload)) {
            result = deleteSms(entry.rowId);
        }
        else if ("mms".equals(entry.payload)) {
            result = deleteMms(entry.rowId);
        }
        Log.log(MessagingManager.TAG, " deleteChatEntry: result = ", result);
        return result;
    }
    
    public int deleteThreadEntry(HistoryEntry entry) {
    	Log.log(MessagingManager.TAG, " deleteThreadEntry: entry = ", entry.toLogString());
    	return deleteThread(entry.rowId);
    }
    
    /**
     * Writing to the Telephony provider is limited to the default SMS app from KitKat on, so the
     * delete runs only in that case. The cached message is marked invalid first, and the message
     * store is told to drop the Uri before the provider row is deleted. Returns the number of rows
     * deleted, or 0 after showing the toast.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public int deleteMms(long msgId) {
        final boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        int result = 0;
        Log.log(MessagingManager.TAG, " deleteMms: msgId = ", msgId);
        if (isSmsDefault) {
        	MmsCaches.getMessageCache().setInvalid(msgId);
            final Uri toDelete = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);
            MmsManager.getInstance().getMessageStore().deleteMessage(toDelete);
    	    result = context.getContentResolver().delete(toDelete, null, null);    
    	    Log.log(MessagingManager.TAG, " deleteMms: result = ", result);
        }
        else {
            final String appName = context.getString(R.string.app_name);
            Toast.makeText(context, context.getString(R.string.pref_toast_sms_default, new Object[] { appName }), Toast.LENGTH_LONG).show();
        }
    	return result;
    }
    
    /**
     * Same gate and cache invalidation as deleteMms, but without a message store call; returns the
     * provider's deleted row count, or 0 when the app is not the default.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public int deleteSms(long msgId) {
        final boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        int result = 0;
        Log.log(MessagingManager.TAG, " deleteSms: msgId = ", msgId);
        if (isSmsDefault) {
        	MmsCaches.getMessageCache().setInvalid(msgId);
            final Uri toDelete = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgId);
            result = context.getContentResolver().delete(toDelete, null, null);
            Log.log(MessagingManager.TAG, " deleteSms: result = ", result);
        }
        else {
            final String appName = context.getString(R.string.app_name);
            Toast.makeText(context, context.getString(R.string.pref_toast_sms_default, new Object[] { appName }), Toast.LENGTH_LONG).show();
        }
    	return result;
    }
    
    /**
     * Invalidates both the thread and conversation caches for this id before deleting the whole
     * thread row, so stale entries are not served afterwards.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public int deleteThread(long threadId) {
        final boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        int result = 0;
        Log.log(MessagingManager.TAG, " deleteThread: threadId = ", threadId);
        if (isSmsDefault) {
        	MmsCaches.getThreadCache().setInvalid(threadId);
        	MmsCaches.getConversationCache().setInvalid(threadId);
            final Uri uri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
            result = context.getContentResolver().delete(uri, null, null);  
        }
        else {
            final String appName = context.getString(R.string.app_name);
            Toast.makeText(context, context.getString(R.string.pref_toast_sms_default, new Object[] { appName }), Toast.LENGTH_LONG).show();
        }
    	return result;
    }
    
    /**
     * Returns true on both paths. When the app is not the default SMS app, the text goes straight
     * out through SmsManager to each address. Otherwise it is sent through a Conversation for all
     * recipients, which the provider records.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public boolean sendSms(ArrayList recipientAddresses, String preferredPhoneNumber, String body)
    {
        boolean result = true;
        boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        Log.log(MessagingManager.TAG, " sendSmsViaNativeApp: recipientAddresses = [" + TextUtils.join(", ", recipientAddresses)+ "], preferredPhoneNumber = ", preferredPhoneNumber, " body = ", body, " isSmsDefault = ", isSmsDefault);
        
        if (!isSmsDefault)
        {        	
            SmsManager smsManager = SmsManager.getDefault();
            
        	Iterator i = recipientAddresses.iterator();
            while (i.hasNext())
            {
                // calculateLength reports in element 0 how many SMS parts the body needs; for
                // example, a body that needs 2 parts is split by divideMessage and sent as
                // multipart. Each branch calls next() once, so each address is used once per pass.
                if (SmsMessage.calculateLength(body, false)[0] > 1)
                    smsManager.sendMultipartTextMessage((String)i.next(), null, smsManager.divideMessage(body), null, null);
                else
                    smsManager.sendTextMessage((String)i.next(), null, body, null, null);
            }
            Log.log(MessagingManager.TAG, " sendSmsViaNativeApp: recipientAddresses = [" + TextUtils.join(", ", recipientAddresses)+ "], preferredPhoneNumber = ", preferredPhoneNumber, " body = ", body, " isSmsDefault = ", isSmsDefault, " SMS SENT");
        }
        else
        {
        	ConversationIdResolver recipientIds = ConversationIdResolver.fromAddresses(recipientAddresses, true);
			Conversation conversation = Conversation.getForRecipients(context, recipientIds, true);

            // The composer is tied to the current activity and set up with no draft saving before
            // conversation.send() is called.
            MessageComposer messageComposer = MessageComposer.create(UIController.getCurrentActivity());
            messageComposer.setConversation(conversation);
            messageComposer.setText(body);
            messageComposer.setSaveDraft(false);
            messageComposer.setAddresses(conversation.getRecipients().getAddresses()); 
            conversation.send();	
        }
        
        return result;
    }
    
    // similar to above but takes an existing conversation entry and just uses
    // that
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public boolean sendSmsConversation(Conversation conversation, String body)
    {
    	// Returns true only when the app is the default SMS app and the message was handed to
    	// conversation.send().
    	boolean result = false;
        boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        Log.log(MessagingManager.TAG, " sendSmsViaNativeApp: conversation = ", conversation,	" body = ", body, " isSmsDefault = ", isSmsDefault);
        
        if (!isSmsDefault)
        {
        	String appName = context.getString(R.string.app_name);
        	Toast.makeText(context, context.getString(R.string.pref_toast_sms_default, appName), Toast.LENGTH_LONG).show();
        }
        else
        {
			MessageComposer messageComposer = MessageComposer.create(UIController.getCurrentActivity());
            messageComposer.setConversation(conversation);
            messageComposer.setText(body);
            messageComposer.setSaveDraft(false);
            messageComposer.setAddresses(conversation.getRecipients().getAddresses()); 
            conversation.send();
        	result = true;
        }
        
        return result;
    }
    
    /**
     * Not the default SMS app: shows a toast and returns false. Otherwise returns true whether or
     * not the transaction succeeds; failures are only logged, and a rejected send deletes its
     * outbox row.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public boolean sendMmsToThread(long threadId, String filepath, String subject) throws PduException
    {
    	boolean result;
        boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        Log.log(MessagingManager.TAG, " sendMmsSdk: threadId = " + threadId +
								      " filePath = " + filepath +
								      " subject = " + subject,
								      " isSmsDefault = ", isSmsDefault);
        
        if (!isSmsDefault)
        {
        	String appName = context.getString(R.string.app_name);
        	Toast.makeText(context, context.getString(R.string.pref_toast_sms_default, appName), Toast.LENGTH_LONG).show();
        	result = false;
        }
        else
        {
        	Conversation conv = Conversation.getForThread(context, threadId, true);
        	
        	// The file path becomes a file Uri; it is opened as a stream for the composer and also
        	// loaded into the MmsBuilder as slot 0.
        	Uri contentUri = Uri.fromFile(new File(filepath));
	        HashMap attachments = openPartStreams(context.getContentResolver(), contentUri);
			PduComposer pc = PduComposer.create(context);
			SendRequest smsReq = buildSendRequest(conv.getRecipients().getNumbers(), subject);
			MmsBuilder mb = prepareAttachment(context, contentUri);
			
            // The thread must exist before the outbox row is inserted, because that row stores the
            // thread id.
            conv.ensureThread();
            Uri draftMmsUri = insertOutboxMessage(context, conv.getThreadId());
            // Persists the composed PDU into the new outbox row; the result is null if the builder
            // is null or composing throws.
            Uri mmsUri = createDraftMms(pc, smsReq, mb, draftMmsUri, context, attachments);
            
    	    // encodeMms returns null if any builder part cannot be read; the transaction is
    	    // created with that value as it is.
    	    Transaction transaction = new SendTransaction(context, mmsUri, encodeMms(pc, smsReq, mb), mb.getSubscriptionId());
            try {
                // When process reports failure, the outbox row inserted above is removed so it
                // does not remain as an unsent message.
                if (!transaction.process(conv.getThreadId())) {
                    SqliteWrapper.delete(context, context.getContentResolver(), draftMmsUri, null, null);
                }
            }
            catch (Exception e) {
                android.util.Log.e(TAG, "Failed to send message: " + draftMmsUri + ", threadId=" + conv.getThreadId(), e);
            }

			conv.send();
			
			Log.log(MessagingManager.TAG, "sendMmsSdk: mmsUri = " + draftMmsUri + " mmsUriCompleted = " + mmsUri);
			result = true;
        }

        return result;
    }
    
    @TargetApi( Build.VERSION_CODES.KITKAT )
    public boolean sendMmsToRecipients(ArrayList recipients, String localUri, String filepath, String subject) throws PduException
    {
    	boolean result;
        boolean isSmsDefault = SignInChecker.isDefaultSmsApp(context);
        Log.log(MessagingManager.TAG, " sendMmsSdk: phones = [" + TextUtils.join(", ", recipients) +
        							  "] localUri = " + localUri +
								      " filepath = " + filepath +
								      " subject = " + subject,
								      " isSmsDefault = ", isSmsDefault);
        if (!isSmsDefault)
        {
        	String appName = context.getString(R.string.app_name);
        	Toast.makeText(context, context.getString(R.string.pref_toast_sms_default, appName), Toast.LENGTH_LONG).show();
        	result = false;
        }
        else
        {
        	new oblafen.Uri(localUri).getUsername();
        	
        	Uri contentUri = Uri.fromFile(new File(filepath));
	        HashMap attachments = openPartStreams(context.getContentResolver(), contentUri);
			PduComposer pc = PduComposer.create(context);
			// The recipient list must hold Strings, because it is copied into a String array for
			// the request.
			SendRequest smsReq = buildSendRequest((String[])recipients.toArray(new String[recipients.size()]), subject);
			MmsBuilder mb = prepareAttachment(context, contentUri);
			
			ConversationIdResolver recipientIds =  ConversationIdResolver.fromAddresses(recipients, true); 
            Conversation conv = Conversation.getForRecipients(context, recipientIds, true);
            conv.ensureThread();
            Uri draftMmsUri = insertOutboxMessage(context, conv.getThreadId());
            Uri mmsUri = createDraftMms(pc, smsReq, mb, draftMmsUri, context, attachments);
            
    	    Transaction transaction = new SendTransaction(context, mmsUri, encodeMms(pc, smsReq, mb), mb.getSubscriptionId());
            try {
                if (!transaction.process(conv.getThreadId())) {
                    SqliteWrapper.delete(context, context.getContentResolver(), draftMmsUri, null, null);
                }
            }
            catch (Exception e) {
                android.util.Log.e(TAG, "Failed to send message: " + draftMmsUri + ", threadId=" + conv.getThreadId(), e);
            }

			conv.send();
			
			Log.log(MessagingManager.TAG, "sendMmsSdk: mmsUri = " + draftMmsUri + " mmsUriCompleted = " + mmsUri);
			result = true;
		}
		
		return result;
	}
    
    /**
     * Returns a map with a single entry from the Uri to its open stream, or null when the file
     * cannot be opened or the resolver returns no stream. The stream is not closed here; whoever
     * consumes the map must close it.
     */
    public HashMap openPartStreams(
            final ContentResolver cr, Uri contentUri) {
            HashMap streams = null;
            InputStream stream = null;
            try {
            	  android.util.Log.d("MessagingManager:", contentUri.toString());
                if ((stream=cr.openInputStream(contentUri)) != null)  {
                    if (streams == null) { 
                        streams = new HashMap();
                    }

                    streams.put(contentUri, stream);
                }
            }
            catch (FileNotFoundException e) {
                android.util.Log.e(MessagingManager.TAG, "openPartFiles couldn't open: " + contentUri, e);
            }

            return streams;
        }
	
    /**
     * Recipients are set only when encodeAll returns non-null, and the subject only when it is
     * non-empty. The date is in seconds, so 1700000000123 ms becomes 1700000000.
     */
    private static SendRequest buildSendRequest(String[] numbers, CharSequence subject) {
    		SendRequest sendReq = new SendRequest();
        
			final EncodedString[] encodedNumbers = EncodedString.encodeAll(numbers);
			if (encodedNumbers != null) {
				sendReq.setRecipients(encodedNumbers);
			}

            if (!TextUtils.isEmpty(subject)) {
                sendReq.setSubject(new EncodedString(subject.toString()));
            }
            sendReq.setDate(System.currentTimeMillis() / 1000);
        
        return sendReq;
    }

    /**
     * Inserts a placeholder row in the MMS outbox for the given thread and returns its Uri, which
     * createDraftMms then fills.
     */
    private static Uri insertOutboxMessage(final Context context, final long convId) {
        final ContentValues message = new ContentValues();
        message.put("msg_box", Telephony.Mms.MESSAGE_BOX_OUTBOX);
        message.put("thread_id", convId);
        message.put("m_type", 128);
        return SqliteWrapper.insert(context, context.getContentResolver(), Telephony.Mms.Outbox.CONTENT_URI, message);
    }
    
    /**
     * Copies the builder's headers onto the request before composing, and sets the same headers
     * back on the builder afterwards. A null outbox Uri sends the PDU to the Drafts box instead.
     * Returns null on a null builder or on PduException or IllegalStateException.
     */
    private static Uri createDraftMms(final PduComposer pduComposer, final SendRequest smsReq, final MmsBuilder mb, 
    	Uri outbox, final Context context, final HashMap attachments) {
        Uri draftMmsUri = null;
        if (mb == null) {
        	return draftMmsUri;
        }
        try {
        	final MmsHeaders headers = mb.getHeaders();
        	smsReq.setHeaders(headers);
            draftMmsUri = pduComposer.compose(smsReq, (outbox == null) ? Telephony.Mms.Draft.CONTENT_URI : outbox, true, MessagingPreferenceActivity.getMmsSettings(context), attachments);
            mb.setHeaders(headers);
        }
        catch (PduException e) {
            android.util.Log.e(TAG, "failed to create draft mms " + e);
            draftMmsUri = null;
        }
        catch (IllegalStateException e2) {
            android.util.Log.e(TAG, "failed to create draft mms " + e2);
            draftMmsUri = null;
        }
        return draftMmsUri;
    }
    
    /**
     * The encoded m-send-req that the platform sends: the composed request's headers and the
     * builder's parts, read from their Uris. Null when a part cannot be read.
     */
    private byte[] encodeMms(final PduComposer pduComposer, final SendRequest smsReq, final MmsBuilder mb) {
        // One type and one byte buffer per builder slot, in slot order, so that index i of both
        // arrays describes the same part.
        final String[] types = new String[mb.getSlotCount()];
        final ByteArrayOutputStream[] parts = new ByteArrayOutputStream[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                types[i] = mb.getSlotType(i);
                parts[i] = new ByteArrayOutputStream();
                final InputStream in = context.getContentResolver().openInputStream(mb.getSlotUri(i));
                try {
                    final byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns 0 or -1; the finally block closes
                    // the stream even when a read throws.
                    while ((n = in.read(buffer)) > 0) {
                        parts[i].write(buffer, 0, n);
                    }
                }
                finally {
                    in.close();
                }
            }
        }
        catch (IOException e) {
            android.util.Log.e(TAG, "failed to encode mms " + e);
            return null;
        }
        return pduComposer.make(smsReq, types, parts);
    }

    /**
     * The MIME type comes from the path, and the first matching family wins, so "image/png" goes
     * to loadImage. Any type matching none of the four checks leaves the builder with nothing
     * loaded, but it is still returned.
     */
    private MmsBuilder prepareAttachment(final Context context, final Uri mediaPath) throws PduException {
        final MmsBuilder mmsBuilder = MmsBuilder.create(context);
        mmsBuilder.setCallback(new MmsBuilderCallback(mmsBuilder));
        final AttachmentLoader loader = new AttachmentLoader(context, mmsBuilder);
        final String contentType = UIController.getMimeTypeFromPath(mediaPath.toString());
        if (contentType.startsWith("image/")) {
            loader.loadImage(0, mediaPath);
        }
        else if (contentType.startsWith("video/")) {
            loader.loadVideo(0, mediaPath);
        }
        else if (contentType.startsWith("audio/")) {
            loader.loadAudio(0, mediaPath);
        }
        else if (contentType.contains("vcard")) {
            loader.loadVCard(0, mediaPath);
        }
        return mmsBuilder;
    }
    
    /**
     * Builds one HistoryEntry per row of the thread's combined SMS and MMS cursor, in cursor
     * order. If a row throws, the entries collected so far are still returned and the cursor is
     * closed. A null cursor gives an empty list.
     */
    public ArrayList getSmsMmsHistory(ContentResolver cr, long threadId)
    {
        // Code reads columns by index: 0 transport, 1 id, 3 address, 4 body, 5 date, 6 date_sent,
        // 7 read, 8 SMS type, 9 status, 12 sub, 13 sub_cs, 18 msg_box, 21 err_type, 24 text_only.
        // Adding or reordering names shifts these.
        final String[] PROJECTION = new String[] { "transport_type", "_id", "thread_id", "address", "body", "date", "date_sent", "read", "type", "status", "locked", "error_code", "sub", "sub_cs", "date", "date_sent", "read", "m_type", "msg_box", "d_rpt", "rr", "err_type", "locked", "st", "text_only" };
        ArrayList list = new ArrayList();
        
		Conversation.getForThread(context, threadId, true);

    	Cursor cursor = cr.query(Conversation.threadUri(threadId), PROJECTION, null, null, null);
    	Log.log(MessagingManager.TAG, " getSmsMmsHistory: cursor = ", cursor == null ? 0 : cursor.getCount());
    	if (cursor == null)
		{
    		return list;
		}
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                	HistoryEntry entry = new HistoryEntry();

                	String transport = cursor.getString(0);

                	entry.rowId = cursor.getLong(1);

                	//read
                	entry.isRead = "1".equals(cursor.getString(7));

                	entry.errorCode = 10;

                	// 1 when the message sits in an incoming box
                	int smsIncoming = 0, mmsIncoming = 0;
                	if ("sms".equals(transport))
                	{
                		entry.payload = "sms";

                		// body
                		entry.content = cursor.getString(4);

                		// is outgoing
                		int type = cursor.getInt(8);
                		// An SMS counts as incoming only for inbox or all types; for example, a
                		// sent row (type 2) gives smsIncoming 0 and isOutgoing true.
                		smsIncoming = (type == Telephony.Sms.MESSAGE_TYPE_INBOX) || (type == Telephony.Sms.MESSAGE_TYPE_ALL) ? 1 : 0;

                		entry.isOutgoing = (smsIncoming == 0);

                		// Status is mapped by mapSmsStatus; for example, a pending status of 32
                		// becomes 4096.
                		entry.extraFlags = mapSmsStatus(cursor.getInt(9));

                		Log.log(MessagingManager.TAG, " getSmsMmsHistory: cursor.getInt(9) = ", cursor.getInt(9), " entry.extra = ", entry.extraFlags);

                		entry.type = HistoryEntry.TYPE_CALL;

                		String address = cursor.getString(3);
                		// The raw address is kept as a SIP URI, and the display name comes from
                		// the first resolved recipient; it is null for an empty address or when
                		// nothing resolves.
                		entry.remoteUri = ContactHelper.formatToSipUri(address);

                		ConversationIdResolver recipientIds = TextUtils.isEmpty(address)
                								? null
									            : ConversationIdResolver.fromAddress(address, true, true);

            			entry.remoteDisplayName = (recipientIds != null && recipientIds.size() > 0) ? recipientIds.get(0).getName() : null;
                	}
                	else
                	{
                		entry.payload = "mms";

                		// MMS entries carry the message's Mms content Uri as their content instead
                		// of a body.
                		entry.content = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, entry.rowId).toString();

                		String sub = cursor.getString(12);
                		int charset = cursor.getInt(13);

                		if (!TextUtils.isEmpty(sub)) {
                			// A non-empty subject is rebuilt with its stored charset and formatted
                			// into resumeToken; an empty subject leaves that field unset.
                			EncodedString subStr = new EncodedString(charset, PduComposer.encode(sub));
                			entry.resumeToken = TextFormatter.format(context, subStr.getBytes());
                		}

                		// Column 24 is text_only; a value of 1 chooses the audio type and
                		// mapMmsType, anything else chooses file transfer and mapSmsType.
                		boolean isAudio = cursor.getInt(24) == 1 ? true : false;
                		int mbox = cursor.getInt(18);
                		// Incoming only for the inbox or all boxes; every other box marks the
                		// entry outgoing.
                		mmsIncoming = mbox == Telephony.Mms.MESSAGE_BOX_INBOX || mbox == Telephony.Mms.MESSAGE_BOX_ALL ? 1 : 0;

                		entry.isOutgoing = mmsIncoming == 0;

                		int type = cursor.getInt(21);
                		entry.extraFlags = isAudio ? mapMmsType(mbox, type) : mapSmsType(mbox, type);

	            		entry.type = isAudio ? HistoryEntry.TYPE_AUDIO : HistoryEntry.TYPE_FILE_TRANSFER;
	                }

                	// Outgoing rows take date_sent (column 6) and incoming rows take date (column
                	// 5). SMS dates are already milliseconds; MMS dates are seconds and scaled to
                	// milliseconds, so 12345 becomes 12345000.
                	entry.timestamp = (smsIncoming == 0) && (mmsIncoming == 0) ? cursor.getLong(6) : cursor.getLong(5);
                	entry.timestamp = "sms".equals(transport) ? entry.timestamp : entry.timestamp * 1000L;

                    Log.log(MessagingManager.TAG, " getSmsMmsHistory: entry.timestamp = ", entry.timestamp, " entry.remoteUri = ", entry.remoteUri);

                	list.add(entry);

                }while (cursor.moveToNext());
            }
        }

        catch (Throwable tr)
        {
            tr.printStackTrace();
        }

        finally
        {
            cursor.close();
        }

        return list;
    }
    
    /**
     * Checks run from the top, so the highest matching band wins: -1 (none) gives 0, 64 or more
     * (failed) gives 2, 32 to 63 (pending) gives 4096, and 0 to 31, including 0 (complete), gives
     * 1.
     */
    private int mapSmsStatus(int status) {
    	return status == Telephony.Sms.STATUS_NONE ? 0 :
    				  status >= Telephony.Sms.STATUS_FAILED ? 2 :
    				  status >= Telephony.Sms.STATUS_PENDING ? 4096 : 1;
    }
    
    /**
     * A type of 10 or more gives 5 whatever the box; otherwise inbox (1) or sent (2) gives 4 and
     * other boxes give 2. For example, mbox 4 with type 0 gives 2.
     */
    private int mapSmsType(int mbox, int type) {
    	return type >= 10 ? 5 :
    				 (mbox == 2 || mbox == 1) ? 4 : 2;
    }
    
    /**
     * A type below 10 gives 1 for inbox or sent and 4096 for other boxes; a type of 10 or more
     * gives 2.
     */
    private int mapMmsType(int mbox, int type) {
    	return (type < 10) ? (mbox == 2 || mbox == 1) ? 1 : 4096 :
    				 2;
    }
    
	/**
	 * Collects Conversations for threads with more than one recipient and at least one message.
	 * Each thread id from the threads cursor is loaded through Conversation.getForThread; an
	 * exception stops the scan but keeps what was gathered.
	 */
	public ArrayList getGroupConversations() {

		ArrayList list = new ArrayList();
		Cursor cursor = context.getContentResolver().query(
				Conversation.CONTENT_URI, new String[] { "_id" }, null, null,
				null);

		if (cursor == null)
			return list;

		try {
			if (cursor.moveToFirst()) {

				do {
					long threadId = cursor.getLong(0);

					Conversation conv = Conversation.getForThread(context,
							threadId, true);

					if ((conv.getRecipients().size() > 1)
							&& (conv.getMessageCount() > 0)) {
						list.add(conv);
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}

		finally {
			cursor.close();
		}

		return list;
	}
	
    /**
     * Keeps threads with exactly one recipient and at least one message, mapping each to a
     * HistoryEntry whose rowId is the thread id and whose timestamp is the conversation's last
     * timestamp.
     */
    public ArrayList get1To1SmsConversations()
    {
    	Log.log(MessagingManager.TAG, " get1To1SmsConversation:");
        ArrayList list = new ArrayList();
    	Cursor cursor = context.getContentResolver().query(Conversation.CONTENT_URI, new String[] { "_id" }, null,
                null, null);
    	
    	if (cursor == null) {
    		Log.log(MessagingManager.TAG, " get1To1SmsConversation: list = ", list.size());
    		return list;
    	}

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                	long threadId = cursor.getLong(0);

                	Conversation conv = Conversation.getForThread(context, threadId, true);
                	
                	Log.log(MessagingManager.TAG, " get1To1SmsConversation: conv=", conv);

                	if ((conv.getRecipients().size() == 1) && (conv.getMessageCount() > 0))
                	{
		        		HistoryEntry entry = new HistoryEntry();
	
		                entry.rowId = threadId;
		                entry.type = HistoryEntry.TYPE_CALL;
		                entry.isOutgoing = false;
		                entry.timestamp = conv.getLastTimestamp();
		                entry.errorCode = 10;
		                
		                entry.content = conv.getSnippet();
		                
		                // An empty snippet on a thread that has MMS gets a fixed marker string
		                // instead of staying empty.
		                if (TextUtils.isEmpty(entry.content) && conv.hasMms()) {
		                	entry.content = "~?534532#~MMS";
		                }
		                
		                Recipient contact = conv.getRecipients().get(0);
	
		                // Uses the first and only recipient; the number is prefixed with the tel
		                // scheme.
		                entry.remoteUri = "tel:" + contact.getNumber();
		                entry.remoteDisplayName = contact.getName();
	
		            	list.add(entry);
		            	
		            	Log.log(MessagingManager.TAG, " get1To1SmsConversation: contact = ", contact);
                	}
                }while (cursor.moveToNext());
            }
        }
        
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
        
        finally
        {
            cursor.close();
        }
        
        Log.log(MessagingManager.TAG, " get1To1SmsConversation: list = ", list.size());
        return list;
    }
    
    /**
     * Counts the thread's rows with read=0 by cursor size; returns 0 when the query returns null
     * or counting throws.
     */
    public int getUnreadCount(long threadId)
    {
        final String[] PROJECTION = new String[]{ "_id" };
        final String WHERE_READ = "(read=0)";
        
        int result = 0;
        
        Cursor cursor = context.getContentResolver().query(Conversation.threadUri(threadId), PROJECTION, WHERE_READ, null, null);
        
        Log.log(MessagingManager.TAG, " getUnreadSmsMms: cursor = " + (cursor == null ? 0 : cursor.getCount()));
        if (cursor != null)
        {
	        try
	        {
	        	result = cursor.getCount();	
	        }
	        
	        catch (Throwable tr)
	        {
	            tr.printStackTrace();
	        }
	        
	        finally
	        {
	            cursor.close();
	        }
        }
        
        return result;
    }
    
    /**
     * Queries the row at the SMS or MMS content Uri with threadId appended as its id and uses the
     * last row returned. SMS calls back right away with the body. MMS loads the message
     * asynchronously through MmsSnippetCallback, which receives the original callback. With a null
     * cursor or no row, the callback is never called.
     */
    public void loadLastMessage(String transportType, long threadId, SnippetCallback callback) {
    	ContentResolver cr = context.getContentResolver();
    	
    	Cursor cursor = null;
    	
    	if ("sms".equals(transportType)) {
    		cursor = cr.query(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, threadId),
	            				new String[]{ "body" },	null, null, null);
    	}
    	else {
    		cursor = cr.query(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, threadId),
    						  new String[]{"sub", "sub_cs", "m_type"}, null, null, null);
    	}
    	
    	if (cursor == null) {
    		return;
    	}
   	
    	try
        {
            if (cursor.moveToLast())
            {   
            	
            	if ("sms".equals(transportType)) {
            		 // body
            		callback.onSnippet(threadId, cursor.getString(0));
            	}
            	else {
            		
                //m_type, sub
                String sub = cursor.getString(0);
                int charset = cursor.getInt(1);
                int type = cursor.getInt(2);
                
                Uri uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, threadId);
                
                MmsSnippetCallback snippetCallback = new MmsSnippetCallback(this, type, uri, threadId, callback); 
                
                // Asks the store for the PDU unless the m_type equals
                // Message.TYPE_NOTIFICATION_IND.
                boolean getPdu = type != Message.TYPE_NOTIFICATION_IND;
                
                MmsManager.getInstance().getMessageStore().loadMessage(uri, getPdu, snippetCallback);
            	}
            }
        }
    	catch (Throwable tr)
        {
    		tr.printStackTrace();
        }
        
        finally
        {
        	cursor.close();
        }            
    }

    /**
     * Uses the last row of the thread's combined cursor. SMS calls back with the body. MMS calls
     * back with the decoded subject when it formats to non-null; otherwise it loads the message by
     * its own row id through DbSnippetCallback. The early return still runs the finally block, so
     * the cursor is always closed.
     */
    public void loadDbSnippet(long threadId, SnippetCallback callback) {
        final String[] PROJECTION = new String[]{ "transport_type", "_id",
        									"text_only", "body", "sub", "sub_cs", "m_type"};
		Cursor cursor = context.getContentResolver().query(Conversation.threadUri(threadId), PROJECTION, null, null, null);
        
		Log.log(MessagingManager.TAG, " getdbSnippet: cursor = ", cursor == null ? 0 : cursor.getCount());
		
		if (cursor == null) {
			return;
		}
		
        try
        {
            if (cursor.moveToLast())
            {    
                //transport_type
                String transportType = cursor.getString(0);
                
                //id
                long rowId = cursor.getLong(1);
                
                if ("sms".equals(transportType)) {
                	 // body
            		callback.onSnippet(threadId, cursor.getString(3));
                }
                else {
                    //m_type, sub
                    String sub = cursor.getString(4);
                    int charset = cursor.getInt(5);
                    int type = cursor.getInt(6);

                    if (!TextUtils.isEmpty(sub)) {
                        EncodedString subStr = new EncodedString(charset, PduComposer.encode(sub));

                        String snippet = TextFormatter.format(context, subStr.getBytes());
                        if (snippet != null) {
                            callback.onSnippet(threadId, snippet);
                            return;
                        }
                    }

                    // parse from PDU
                    Uri uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, rowId);

                    DbSnippetCallback internalCallback = new DbSnippetCallback(this, type, callback, threadId);

                    boolean getPdu = type != Message.TYPE_NOTIFICATION_IND;

                    MmsManager.getInstance().getMessageStore().loadMessage(uri, getPdu, internalCallback);
                }

            }
        }

        catch (Throwable tr)
        {
            tr.printStackTrace();
        }

        finally
        {
        	cursor.close();
        }
    }
    
    /**
     * Refreshes only on KitKat and later, logging how long the refresh took; any Throwable is
     * printed and swallowed, so callers never see a failure.
     */
    public static void refreshConversationCache(Context context) {
    	try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        	{
        		long start = System.currentTimeMillis();
            	
            	Conversation.refreshCache(context);  
            	
                Log.logDebug("ChatHistoryLoader: getAllHistory: Conversation cache refresh [PERF] ",  (System.currentTimeMillis()-start));
        	}
    	}
    	catch (Throwable tr) {
    		tr.printStackTrace();
    	}
    }
}
