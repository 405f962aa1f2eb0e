/*
 * Links the local chat and history services to a web gateway session held in an object of type d.
 * connect creates that object and sets state 1, WebClientListener.onConnect leads to onConnected,
 * which sets state 2 and pushes the profile, the contacts and the history, and disconnect or
 * onDisconnected bring the state back to 0. Incoming JSON text is dispatched on its top-level key.
 * Each outgoing command is a JSON object with a single top-level key, serialised and passed to
 * mClient.a. New history entries are forwarded only while the state is 2, and outgoing TYPE_CALL
 * entries are forwarded when updated; both go through ThreadManager tasks. Each change of state
 * notifies the registered ServiceStateListeners.
 */
package com.meldevo.oblafen.webgw;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.b.a.d;
import com.meldevo.ContactEntry;
import com.meldevo.beam.R;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.scheduling.ThreadManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oblafen.Uri;
import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessageListener;
import oblafen.v.ServiceListener;
import oblafen.v.ServiceStateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGatewayServiceImpl extends InternalService implements HistoryListener, InstantMessageListener, ServiceListener {
    private static final String TAG = "WebGatewayServiceImpl";

    /**
     * Top-level JSON keys: getContacts, getChatHistory and send are read from incoming payloads,
     * while history, receive and contacts label outgoing commands.
     */
    private static final String COMMAND_GETCONTACTS 		= "getContacts";
    private static final String COMMAND_GETCHATHISTORY 		= "history";
    private static final String COMMAND_MESSAGESEND 		= "send";
    private static final String COMMAND_MESSAGERECEIVE 		= "receive";
    private static final String COMMAND_GETCONTACT     		= "contacts";
    private static final String COMMAND_GETHISTORY     		= "getChatHistory";

    private RcsMessagingService rcsService;
    /**
     * Set by connect and reset to null by disconnect and onDisconnected; sendCommandToWebGw
     * dereferences it without a check.
     */
    private d mClient;
    /**
     * Set to 1 by connect, to 2 by onConnected and to 0 by disconnect and onDisconnected; connect
     * only proceeds from 0 and onNewHistoryEntry only forwards at 2.
     */
    private int connState = 0;
    /**
     * Holds ServiceStateListener objects with no duplicates, as addListener enforces; it is read
     * through an array snapshot when firing.
     */
    private final Vector listeners;

    /**
     * One instance serves every client that connect creates, so every client's callbacks reach
     * this service.
     */
    WebClientListener webClientListener = new WebClientListener(this);

    private static final boolean SEND_AVATAR = true;

    public WebGatewayServiceImpl(OblafenClientImpl client) {
        super(client);
        listeners = new Vector(2);
    }

    @Override
    public String getName() {
        return "webgw";
    }

    @Override
    public void onProvisioned() {
    }

    /**
     * Registers this object with the chat and history services, then reads four avatar widths,
     * four heights and four corner radii from resources and gives them to UIController. An
     * exception stops the remaining steps and is only logged.
     */
    @Override
    public void onInit(OblafenClientImpl client) {
        try {
            Log.log(TAG, ": onInit");

            //
            // Get rcs service and attach instant messaging listener
            //
            rcsService=(RcsMessagingService)client.getService("chat");
            rcsService.addInstantMessageListener(this);

            //
            // Get history service and set listener
            //
            final HistoryService historyService = (HistoryService)client.getService("history");
            historyService.addListener(this);

            Context context = client.getContext();
            int[] avatarSizeW = new int[]{(int) context.getResources().getDimension(R.dimen.avatar_small_w),
                    (int) context.getResources().getDimension(R.dimen.avatar_medium_w),
                    (int) context.getResources().getDimension(R.dimen.avatar_big_w),
                    (int) context.getResources().getDimension(R.dimen.avatar_huge_w)
            };

            int[] avatarSizeH = new int[]{(int) context.getResources().getDimension(R.dimen.avatar_small_h),
                    (int) context.getResources().getDimension(R.dimen.avatar_medium_h),
                    (int) context.getResources().getDimension(R.dimen.avatar_big_h),
                    (int) context.getResources().getDimension(R.dimen.avatar_huge_h)
            };

            // Each radius is truncated to int before it is stored as a float, so a dimension of
            // 6.5 becomes 6.0.
            float[] cornerRadius = new float[]{(int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_small),
                    (int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_medium),
                    (int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_big),
                    (int) context.getResources().getDimension(R.dimen.avatar_rounded_corners_huge),
            };

            //Assign avatar sizes and corner radii in the UIController
            UIController.setAvatarSizes(avatarSizeW, avatarSizeH);
            UIController.setCornerRadii(cornerRadius, 1);
        } catch (Exception e) {
            Log.log(TAG, ": onInit: exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
        //Force disconnect
        disconnect();
    }

    /**
     * Disconnects first, while the client still exists, then removes this object from the chat and
     * history services and drops rcsService and every state listener.
     */
    @Override
    public void terminate() {
        //Force disconnect
        disconnect();

        rcsService.removeInstantMessageListener(this);
        ((HistoryServiceImpl)oblafenClient.getService("history")).removeListener(this);

        rcsService=null;
        listeners.clear();
    }

    /**
     * Adding a listener that is already present does nothing, so it is notified only once per
     * change.
     */
    public void addListener(ServiceStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ServiceStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes a snapshot so that listeners may add or remove themselves while fireStateChangedEvent
     * loops over it.
     */
    private ServiceStateListener[] getListeners() {
        ServiceStateListener[] ret = new ServiceStateListener[listeners.size()];
        listeners.toArray(ret);
        return ret;
    }

    /**
     * Notifies only on an actual change; for example, a disconnect while the state is already 0 is
     * logged but fires nothing.
     */
    private void setConnectionState(int newState) {
        Log.log("WebGatewayServiceImpl: setConnectionState: newState=",newState,", oldState=",connState);
        boolean fire = (newState != connState);

        if (fire) {
            connState = newState;
            fireStateChangedEvent();
        }
    }

    /**
     * Returns true only after a new client has been built and c() called on it. An empty url, a
     * state other than 0, or an existing client whose b() is true returns false. An existing
     * client whose b() is false has d() called on it and is dropped before the new one is built.
     */
    @Override
    public boolean connect(String url) {
        boolean rc = false;

        Log.log("WebGatewayServiceImpl: connect: url=",url);
        try {
            if (TextUtils.isEmpty(url)) {
                Log.log("WebGatewayServiceImpl: connect: url not configured");
                return rc;
            }
            if (connState != 0) {
                Log.log("WebGatewayServiceImpl: connect: ignore, invalid state");
                return rc;
            }

            if (mClient != null) {
                if (mClient.b()) {
                    Log.log("WebGatewayServiceImpl: connect: alreadty connected, ignore");
                    return rc;
                } else {
                    Log.log("WebGatewayServiceImpl: connect: alreadty existing, disconnect");
                    mClient.d();
                    mClient = null;
                }
            }

            // A code that is no address throws here, before the state leaves 0.
            URI uri = URI.create(url);
            // The state moves to 1 before the client is built, so a second connect made during
            // setup is refused by the state check above.
            setConnectionState(1);

            mClient = new d(uri, webClientListener, null);
            mClient.c();
            rc = true;
        } finally {
            Log.log("WebGatewayServiceImpl: connect DONE");
        }
        return rc;
    }

    /**
     * Always ends at state 0, even with no client. When b() is true, a logout command goes out
     * first. mClient is nulled in the finally block, so it is cleared even if d() throws.
     */
    @Override
    public void disconnect() {
        Log.log("WebGatewayServiceImpl: disconnect");

        if (mClient != null) {
            if (mClient.b()) {
                sendLogoutCommand();
                //Short pause after sending the logout command
                try { Thread.sleep(200); } catch (Exception e) { e.printStackTrace(); }
            }
            try {
                mClient.d();
            } finally {
                mClient = null;
            }
        }
        setConnectionState(0);
    }

    @Override
    public int getConnectionState() {
        Log.log("WebGatewayServiceImpl: getConnectionState: ",connState);
        return connState;
    }

    /**
     * Checks the keys in a fixed order (getContacts, getChatHistory, getProfile, send, logout),
     * and only the first one present is acted on. For example, {"send":{...},"logout":{}} sends
     * the message without disconnecting. Malformed JSON or any failure in a handler is printed and
     * swallowed.
     */
    final void onHandleTextMessage(String payload) {
        Log.log("WebGatewayServiceImpl: handler: onTextMessage: payload=",payload);
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has(COMMAND_GETCONTACTS)) {
                onGetContactsCommand();
            } else if (jsonObject.has(COMMAND_GETHISTORY)) {
                onGetChatHistoryCommand();
            } else if (jsonObject.has("getProfile")) {
                onGetProfileCommand();
            } else if (jsonObject.has(COMMAND_MESSAGESEND)) {
                onSendMessageCommand(jsonObject.getJSONObject(COMMAND_MESSAGESEND));
            } else if (jsonObject.has("logout")) {
                //Request from the web app to disconnect
                disconnect();
            }else{
                Log.log("WebGatewayServiceImpl: handler: UNKNOWN COMMAND: ", payload);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * to and body are required, and a missing one makes getString throw, which ends the command in
     * the catch block. webMessageId is optional; when it is absent, org.json drops the key from
     * the reply. The entry for the id returned by sendMessage is looked up and echoed back as a
     * messageIdUpdate.
     */
    private void onSendMessageCommand(JSONObject parameters) {
        try {
            String to   = parameters.getString("to");
            String body = parameters.getString("body");
            String webMessageId = parameters.has("webMessageId") ? parameters.getString("webMessageId") : null;
            // A target such as "sip:user@host" or "tel:+123" is used as is; a bare number is
            // turned into a URI by formatUriFromPhoneNumber.
            String uri 	= to.startsWith("tel:") || to.startsWith("sip:") ? to : oblafenClient.formatUriFromPhoneNumber(to);

            Log.log("WebGatewayServiceImpl: onSendMessageCommand: uri=",uri,",to=",to,", body=",body);
            //Send the message
            String msgId = rcsService.sendMessage(uri, body);

            //Fetch added message for MessageId update command
            HistoryEntry he = HistoryHandler.getEntryByMsgId(oblafenClient.getContentResolver(), msgId, null);

            //Send MessageId update
            sendMessageIdUpdateCommand(he, webMessageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetContactsCommand() {
        Log.log("WebGatewayServiceImpl: onGetContactsCommand");
        prepareSendContactList();
    }

    private void onGetProfileCommand() {
        Log.log("WebGatewayServiceImpl: onGetProfileCommand");
        prepareSendProfile();
    }

    private void onGetChatHistoryCommand() {
        Log.log("WebGatewayServiceImpl: onGetChatHistoryCommand");
        prepareSendChatHistory();
    }

    /**
     * Called from WebClientListener.onConnect. The state becomes 2 before the pushes, which go out
     * in this order: profile, contacts, history. Each prepare method catches its own errors, so
     * one failure does not stop the others.
     */
    final void onConnected() {
        Log.log("WebGatewayServiceImpl: onConnected");
        setConnectionState(2);
        prepareSendProfile();
        prepareSendContactList();
        prepareSendChatHistory();
    }

    /**
     * Drops the client reference without calling d() on it and resets the state to 0, which lets
     * the next connect proceed.
     */
    final void onDisconnected() {
        Log.log("WebGatewayServiceImpl: onDisconnected");
        mClient = null;
        setConnectionState(0);
    }

    /**
     * Passes the current connState to each listener; a listener that throws is printed, and the
     * rest are still notified.
     */
    private void fireStateChangedEvent() {
        ServiceStateListener[] listeners=getListeners();

        for (ServiceStateListener l : listeners) {
            try {
                l.onConnectionStateChanged(connState);
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Describes the local user as a ContactEntry: the display name, the avatar when one exists
     * (scaled to 64x64 and Base64 encoded), and the username part of the local URI as the number.
     */
    private void prepareSendProfile() {
        try {
            ContactEntry ce = new ContactEntry();
            Bitmap avatar = oblafenClient.getLocalAvatar();
            ce.displayName = oblafenClient.getLocalDisplayName();
            Log.log("WebGatewayServiceImpl: prepareSendProfile: name=",ce.displayName,", avatar=",avatar);
            if (avatar != null) {
                ce.encodedAvatar = UIController.encodeBitmapBase64(avatar, 64, 64);
            }
            String uri = oblafenClient.getLocalUserUri();
            ce.number = (new Uri(uri)).getUsername();
            sendProfileCommand(ce);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Rewrites each contact in place: the number is formatted to a URI and only its username is
     * kept, and a 64x64 Base64 avatar is attached when one is found. A failure while fetching the
     * avatar only skips the avatar, and the contact is still sent. Contacts go out in batches of
     * five, so 12 contacts are sent as 5, 5 and 2.
     */
    private void prepareSendContactList() {
        try {
            List<ContactEntry> allContacts = ContactHelper.getAllPhoneEntries(oblafenClient.getContext());
            if (allContacts == null) {
                allContacts = new ArrayList<>(0);
            }
            Log.log(TAG, ": prepareSendContactList: contacts.size=",allContacts.size());

            List<ContactEntry> contacts = new ArrayList<>(20);

            for (ContactEntry temp : allContacts) {
                String uri = oblafenClient.formatUriFromPhoneNumber(temp.number);
                temp.number = new Uri(uri).getUsername();
                try {
                    Bitmap avatar = UIController.getAvatarForContact(oblafenClient.getContext(), temp.contactId, 0);
                    if (avatar != null) {
                        temp.encodedAvatar = UIController.encodeBitmapBase64(avatar, 64, 64);
                        Log.log("WebGatewayServiceImpl: name=",temp.displayName,", avatar: ",avatar.getWidth(),"x",avatar.getHeight(),", encoded length=",temp.encodedAvatar == null ? "0" : temp.encodedAvatar.length());
                    }
                } catch(Throwable t) {
                    t.printStackTrace();
                }
                contacts.add(temp);
                // The batch is cleared after each send so that its entries are not sent again with
                // the next batch; the JSON has already been built from them by then.
                if (contacts.size() >= 5) {
                    sendContactListCommand(contacts);
                    contacts.clear();
                }
            }
            // Sends whatever is left after the last full batch.
            if (contacts.size() >= 0) {
                sendContactListCommand(contacts);
                contacts.clear();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads all history, reverses it, and groups the TYPE_CALL entries by remoteUri, so each group
     * keeps the reversed order. Groups are then sent in HashMap iteration order, which is
     * unspecified. Any exception, including one from the read, is printed and nothing more is
     * sent.
     */
    private void prepareSendChatHistory() {
        try {
            List<HistoryEntry> history = HistoryHandler.getAllHistory(oblafenClient.getContentResolver(), null);
            Collections.reverse(history);

            HashMap<String, ArrayList<HistoryEntry>> map = new HashMap<>();
            for (HistoryEntry he : history){
                //Only entries of type TYPE_CALL are sent, grouped by remote URI
                if (he.type == HistoryEntry.TYPE_CALL)
                {
                    //get map entries
                    ArrayList<HistoryEntry> list = map.get(he.remoteUri);

                    //check if exists
                    if (list == null){
                        list = new ArrayList<>();
                        //add list
                        map.put(he.remoteUri, list);
                    }

                    //add entry to history list
                    list.add(he);
                }
            }
            //Send the history to the WebGW
            sendContactChatHistoryCommand(map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps msg in an object with the fixed type usrmsg and constant name and color fields.
     */
    private JSONObject formatJSONForServer(String msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "usrmsg");
        json.put("name", "dummy");
        json.put("message", msg);
        json.put("color", "black");
        return json;
    }

    /**
     * Pairs three parallel lists by index into phone, direction and body objects under the history
     * key. The size of phone sets the count, so a shorter direction or body list throws
     * IndexOutOfBoundsException, and extra items in a longer one are ignored.
     */
    public void sendChatHistory(ArrayList phone, ArrayList direction, ArrayList body) throws JSONException {
        JSONArray array = new JSONArray();

        for (int i = 0; i < phone.size(); i++){
            JSONObject object = new JSONObject();
            object.put("phone", phone.get(i));		//phone
            object.put("direction", direction.get(i));	//direction
            object.put("body", body.get(i));		//body
            array.put(object);
        }

        JSONObject formattedMessage = new JSONObject();
        formattedMessage.put(COMMAND_GETCHATHISTORY, array);
        sendCommandToWebGw(formattedMessage);
    }

    /**
     * Each entry becomes a name, number and avatar object; a null avatar leaves the key out,
     * because org.json removes a key that is put with null.
     */
    private void sendContactListCommand(List<ContactEntry> contacts) throws JSONException {
        JSONArray array = new JSONArray();

        for (ContactEntry entry : contacts) {
            JSONObject object = new JSONObject();
            object.put("name", entry.displayName);
            object.put("number", entry.number);
            object.put("avatar", entry.encodedAvatar);
            array.put(object);
        }

        JSONObject formattedMessage = new JSONObject();
        formattedMessage.put(COMMAND_GETCONTACT, array);
        sendCommandToWebGw(formattedMessage);
    }

    /**
     * Uses the same field layout as a contact entry, as a one-element array under the profile key.
     */
    private void sendProfileCommand(ContactEntry contact) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("name", contact.displayName);
        object.put("number", contact.number);
        object.put("avatar", contact.encodedAvatar);
        array.put(object);
        JSONObject formattedMessage = new JSONObject();
        formattedMessage.put("profile", array);
        sendCommandToWebGw(formattedMessage);
    }

    /**
     * Failures are swallowed here, so disconnect still goes on to d() and state 0.
     */
    private void sendLogoutCommand() {
        Log.log("WebGatewayServiceImpl: sendLogoutCommand");
        try {
            JSONObject formattedMessage = new JSONObject();
            formattedMessage.put("logout",new JSONObject());
            sendCommandToWebGw(formattedMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats all groups as one stream and sends a history command every five entries. The counter
     * carries across groups, so one command may mix numbers: groups of 3 and 4 entries go out as
     * 5, then 2. direction is "1" for outgoing entries and "0" otherwise.
     */
    private void sendContactChatHistoryCommand(HashMap<String, ArrayList<HistoryEntry>> map) throws JSONException{
        //Get all contacts from the map
        Set<String> keys = map.keySet();

        JSONArray array = new JSONArray();
        JSONObject object;
        int nrOfElements = 0;

        //Send at most 5 entries per command
        for (String str : keys){
            String number = new Uri(str).getUsername(); //Return user friendly number

            ArrayList<HistoryEntry> entries = map.get(str);

            for (HistoryEntry he : entries){
                //create json object containing the chat history
                object = new JSONObject();
                object.put("phone", number);			//phone number
                object.put("body", he.content); 		//Original message body
                object.put("direction", he.isOutgoing ? "1" : "0");	//Direction
                object.put("timestamp", he.timestamp);	//Time of record
                object.put("disposition", he.extraFlags);	//disposition
                object.put("messageId", he.msgId);		//msgId

                array.put(object); //Add to array

                nrOfElements++;

                if (nrOfElements >= 5) {
                    JSONObject formatCommand = new JSONObject();
                    formatCommand.put(COMMAND_GETCHATHISTORY, array);
                    sendCommandToWebGw(formatCommand);

                    //Clear elements
                    nrOfElements = 0;
                    // Starts a new array for the next batch; without it the entries already sent
                    // would be repeated.
                    array = new JSONArray();
                }
            }
        }

        //Send remaining elements
        if (nrOfElements > 0){
            //Add to json
            JSONObject formattedCommand = new JSONObject();
            // Reached only with 1 to 4 entries left over, so a total that is a multiple of five
            // sends no empty trailing command.
            formattedCommand.put(COMMAND_GETCHATHISTORY, array);
            sendCommandToWebGw(formattedCommand);
        }
    }

    /**
     * The timestamp is the time of sending, not the entry's own time. onNewHistoryEntry uses this
     * method for both directions under the receive key.
     */
    final void sendCommandIncomingMessage(String msgId, String from, String to, String body) throws JSONException {
        Log.log("WebGatewayServiceImpl: sendCommandIncomingMessage: from: ",from,", to:",to,", body=",body);
        JSONObject parameters = new JSONObject();
        parameters.put("from", from);
        parameters.put("to", to);
        parameters.put("body", body);
        parameters.put("timestamp", System.currentTimeMillis());
        parameters.put("messageId",msgId);

        JSONObject formatCommand = new JSONObject();
        formatCommand.put(COMMAND_MESSAGERECEIVE, parameters);
        sendCommandToWebGw(formatCommand);
    }

    /**
     * Reports the current disposition and timestamp of an entry; to is the username of its remote
     * URI.
     */
    final void sendMessageUpdateCommand(HistoryEntry he) throws JSONException {
        Log.log("WebGatewayServiceImpl: sendMessageUpdateCommand: msgId=",he.msgId,", extra=",he.extraFlags);
        //Create json parameters
        JSONObject parameters = new JSONObject();
        parameters.put("messageId", he.msgId);
        parameters.put("disposition",he.extraFlags);
        parameters.put("timestamp", he.timestamp);
        parameters.put("to", new Uri(he.remoteUri).getUsername());

        JSONObject formatCommand = new JSONObject();
        formatCommand.put("messageUpdate", parameters);

        sendCommandToWebGw(formatCommand);
    }

    /**
     * Sends the same fields as sendMessageUpdateCommand plus webMessageId, under messageIdUpdate.
     * A null he throws NullPointerException, which onSendMessageCommand catches and prints.
     */
    private void sendMessageIdUpdateCommand(HistoryEntry he, String webMessageId) throws JSONException {
        Log.log("WebGatewayServiceImpl: sendMessageUpdateCommand: msgId=",he.msgId,", extra=",he.extraFlags);
        //Create json parameters
        JSONObject parameters = new JSONObject();
        parameters.put("messageId", he.msgId);
        parameters.put("webMessageId", webMessageId);
        parameters.put("disposition", he.extraFlags);
        parameters.put("timestamp", he.timestamp);
        parameters.put("to", new Uri(he.remoteUri).getUsername());

        JSONObject formatCommand = new JSONObject();
        formatCommand.put("messageIdUpdate", parameters);

        sendCommandToWebGw(formatCommand);
    }

    /**
     * Serialises the command and passes the string to mClient.a; mClient must be non-null when
     * this is called.
     */
    private void sendCommandToWebGw(final JSONObject command) {
        final String payload = command.toString();
        Log.log("WebGatewayServiceImpl: sendCommandToWebGw: ",payload);
        mClient.a(payload);
    }

    @Override
    public void onInstantMessageSentConfirmation(String messageId, boolean success, int errorClass, String errorStr) {

    }

    @Override
    public void onInstantMessageReceived(String messageId, String from, String to, byte[] content,
                                         String contentType, Map hdrs) {
    }

    @Override
    public void onPendingVoicemailIndicator(int messages, String from) {
        //NOP
    }

    /**
     * Returns false and forwards nothing unless the state is 2. Otherwise it queues a task that
     * sets from and to by direction and sends them as a receive command. The return value reflects
     * only the state check, not the result of the send.
     */
    @Override
    public boolean onNewHistoryEntry(final HistoryEntry entry){
        Log.log(TAG, ": onNewHistoryEntry");
        boolean rc = true;
        //Only send history over, if connected
        if (getConnectionState() == 2){
            SafeRunnable runnable = new SafeRunnable() {
                @Override
                public void doRun() {
                    try {
                        //Send the chat to the WebGW
                        String from;
                        String to;
                        // For an outgoing entry the local user is the sender; for an incoming one
                        // the remote party is.
                        if (entry.isOutgoing){
                            from = (new Uri(oblafenClient.getLocalUserUri())).getUsername();
                            to   = (new Uri(entry.remoteUri)).getUsername();
                        }else{
                            from = (new Uri(entry.remoteUri)).getUsername();
                            to   = (new Uri(oblafenClient.getLocalUserUri())).getUsername();
                        }

                        String msgId = entry.msgId;
                        String body  = entry.content;
                        sendCommandIncomingMessage(msgId, from, to, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            //Send on thread
            ThreadManager.post(runnable, 0);
        }else{
            rc = false;
        }

        return rc;
    }

    /**
     * Null entries, entries of other types and incoming entries are ignored; an outgoing TYPE_CALL
     * entry is sent as a messageUpdate from a ThreadManager task.
     */
    @Override
    public void onHistoryEntryUpdated(final HistoryEntry entry) {
        Log.log(TAG, ": onHistoryEntryUpdated");

        //Only send if entry is there
        if (entry != null) {
            if (entry.type == HistoryEntry.TYPE_CALL) {
                //We only handle the outgoing messages...
                if (entry.isOutgoing) {
                    SafeRunnable runnable = new SafeRunnable() {
                        @Override
                        public void doRun() {
                            try {
                                sendMessageUpdateCommand(entry);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    //Send on thread
                    ThreadManager.post(runnable, 0);
                }
            }
        }
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry grp) {
        //TODO:Implement group chat to web-gateway
    }
}
