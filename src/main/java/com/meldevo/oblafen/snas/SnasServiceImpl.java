package com.meldevo.oblafen.snas;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasService;
import oblafen.voicemail.Videocast;

/**
 * The "snas" service: the user's social networks through the social network aggregation
 * gateway. Feed posts and comments travel as instant messages that carry the network in the
 * X-SNAS-Service header (see InstantMessagingServiceImpl); the messages posted here are kept for
 * the feed views. A network counts as connected once it was logged into while signed in.
 */
public class SnasServiceImpl extends InternalService implements SnasService {

	private static final String SNAS_SERVICE_HEADER = "X-SNAS-Service";

	private static final int STATUS_NOT_CONNECTED = 0;
	private static final int STATUS_CONNECTED = 1;

	private final ArrayList<SnasMessage> messages = new ArrayList<SnasMessage>();

	private final boolean[] loggedIn = new boolean[SOCIAL_PLATFORMS.length];

	public SnasServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "snas";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public synchronized void onSignOut() {
		for (int i = 0; i < loggedIn.length; i++) {
			loggedIn[i] = false;
		}
	}

	@Override
	public synchronized void terminate() {
		messages.clear();
	}

	private static boolean isValid(int snsId) {
		return snsId >= 0 && snsId < SOCIAL_PLATFORMS.length;
	}

	private boolean isSignedIn() {
		return oblafenClient.getConnectionState() == 2;
	}

	// ------------------------------------------------------------------ connection

	@Override
	public synchronized int fetchConnectionStatus(int snsId) {
		if (isValid(snsId) && !isSignedIn()) {
			loggedIn[snsId] = false;
		}
		return getConnectionStatus(snsId);
	}

	@Override
	public synchronized int getConnectionStatus(int snsId) {
		return isValid(snsId) && loggedIn[snsId] ? STATUS_CONNECTED : STATUS_NOT_CONNECTED;
	}

	@Override
	public String getXmppProvisioningUrl(int snsId) {
		return provisioningUrl("Snas.XmppProvisioningUrl", snsId);
	}

	@Override
	public String getProvisioningUrl(int snsId) {
		return provisioningUrl("Snas.ProvisioningUrl", snsId);
	}

	private String provisioningUrl(String key, int snsId) {
		String base = oblafenClient.getConfig(key);
		if (base == null || !isValid(snsId)) {
			return null;
		}
		return base + (base.indexOf('?') < 0 ? "?" : "&") + "sns=" + SOCIAL_PLATFORMS[snsId].replace(" ", "");
	}

	@Override
	public int getXmppStatus(int snsId) {
		return getConnectionStatus(snsId);
	}

	@Override
	public synchronized int loginXmpp(int snsId) {
		if (isValid(snsId) && isSignedIn()) {
			loggedIn[snsId] = true;
		}
		return getConnectionStatus(snsId);
	}

	@Override
	public synchronized void unprovisionSns(int snsId) throws IOException {
		if (!isValid(snsId)) {
			throw new IOException("unknown social network " + snsId);
		}
		loggedIn[snsId] = false;
	}

	// ------------------------------------------------------------------ feed

	/**
	 * Sends the text to the recipient through the gateway, or for a photo its image, the text then
	 * naming its file; the result is kept with status 0 when it went out, -1 when it could not.
	 */
	private SnasMessage send(int sns, String to, String text, String type, byte[] image) {
		SnasMessage msg = new SnasMessage();
		msg.sns = sns;
		msg.from = oblafenClient.getLocalUserUri();
		msg.to = to;
		msg.message = text;
		msg.type = type;
		msg.timestamp = System.currentTimeMillis();
		msg.replies = new ArrayList();
		try {
			if (!isValid(sns) || getConnectionStatus(sns) != STATUS_CONNECTED) {
				throw new OblafenException(5, "social network not connected");
			}
			Map<String, String> headers = new HashMap<String, String>();
			headers.put(SNAS_SERVICE_HEADER, SOCIAL_PLATFORMS[sns]);
			InstantMessagingServiceImpl im = (InstantMessagingServiceImpl) oblafenClient.getService("im");
			msg.msgId = image == null ? im.sendMessage(to, text.getBytes(), "text/plain", headers, true)
					: im.sendMessage(to, image, UIController.getMimeTypeFromPath(text), headers, true);
			msg.status = 0;
		} catch (Exception e) {
			Log.logException(e, "SnasServiceImpl: send failed");
			msg.status = -1;
		}
		synchronized (this) {
			messages.add(msg);
		}
		return msg;
	}

	@Override
	public SnasMessage postToFeed(int sns, String to, String message) {
		return send(sns, to, message, "post", null);
	}

	@Override
	public int postToMyFeed(int sns, String message) {
		return send(sns, oblafenClient.getLocalUserUri(), message, "status", null).status;
	}

	@Override
	public List fetchMessages() throws OblafenException {
		if (!isSignedIn()) {
			throw new OblafenException(5, "not signed in");
		}
		return getMessages();
	}

	@Override
	public synchronized List getMessagesForUser(String user) {
		ArrayList<SnasMessage> result = new ArrayList<SnasMessage>();
		for (SnasMessage m : messages) {
			if (user != null && (user.equals(m.to) || user.equals(m.from))) {
				result.add(m);
			}
		}
		return result;
	}

	@Override
	public synchronized List getMessages() {
		return new ArrayList<SnasMessage>(messages);
	}

	@Override
	public synchronized SnasMessage getMessageWithId(String msgId) {
		for (SnasMessage m : messages) {
			if (msgId != null && msgId.equals(m.msgId)) {
				return m;
			}
		}
		return null;
	}

	@Override
	public List fetchUserFeed(String user) throws OblafenException {
		if (!isSignedIn()) {
			throw new OblafenException(5, "not signed in");
		}
		return getMessagesForUser(user);
	}

	/** A comment goes to the author of the message it answers, and is kept among its replies. */
	@Override
	public SnasMessage postComment(String replyId, String comment) {
		SnasMessage original = getMessageWithId(replyId);
		if (original == null) {
			return null;
		}
		SnasMessage reply = send(original.sns, original.from, comment, "comment", null);
		synchronized (this) {
			messages.remove(reply);
			original.replies.add(reply);
		}
		return reply;
	}

	@Override
	public boolean fetchComments(SnasMessage msg) {
		return msg != null && msg.replies != null && !msg.replies.isEmpty();
	}

	@Override
	public void uploadPhoto(int sns, byte[] msgBytes, String filePath) throws IOException {
		if (!isValid(sns) || getConnectionStatus(sns) != STATUS_CONNECTED) {
			throw new IOException("social network not connected");
		}
		send(sns, oblafenClient.getLocalUserUri(), filePath, "photo", msgBytes);
	}

	@Override
	public synchronized void deletePhoto(String msgId) {
		for (Iterator<SnasMessage> it = messages.iterator(); it.hasNext();) {
			SnasMessage m = it.next();
			if ("photo".equals(m.type) && msgId != null && msgId.equals(m.msgId)) {
				it.remove();
			}
		}
	}

	@Override
	public int publishVideo(Videocast videocast) {
		return -1;
	}

	@Override
	public List getFriends(int snsId) throws OblafenException {
		if (getConnectionStatus(snsId) != STATUS_CONNECTED) {
			throw new OblafenException(5, "social network not connected");
		}
		return new ArrayList();
	}

	@Override
	public void importFriends(List friends, int sns) {
	}

	@Override
	public void sendVideocastEmail(Videocast v, String toEmail, String subject, String emailBody) throws IOException {
		throw new IOException("videocast e-mail is not offered by the gateway");
	}

	@Override
	public byte[] getPhotoData(String imageUrl, boolean largeImage) throws IOException {
		throw new IOException("photo not available: " + imageUrl);
	}

	@Override
	public List getReachableContacts(int sns) throws OblafenException {
		return getFriends(sns);
	}

	@Override
	public List getPhotoAlbums(String userId, boolean onlyDefaultPhoto) throws OblafenException {
		return new ArrayList();
	}

	@Override
	public void getPhotoAlbumContent(SnasAlbum album) throws OblafenException {
	}
}
