package com.meldevo.oblafen.voicemail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.voicemail.Bubble;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailService;
import oblafen.voicemail.VoicemailServiceListener;

/**
 * The "voicemail" service: video mails the user records for a buddy (outbox) and receives
 * (inbox), and live videocasts. A mail is a video file in the service's storage folder; sending
 * it tells the recipient by instant message where to fetch it. Folder 0 is the inbox, 1 the
 * outbox.
 */
public class VoicemailServiceImpl extends InternalService implements VoicemailService {

	private static final int FOLDER_INBOX = 0;
	private static final int FOLDER_OUTBOX = 1;

	private final ArrayList<VoicemailServiceListener> listeners = new ArrayList<VoicemailServiceListener>(3);
	private final ArrayList<Voicemail> inbox = new ArrayList<Voicemail>();
	private final ArrayList<Voicemail> outbox = new ArrayList<Voicemail>();
	private final ArrayList<String> livecastBlockList = new ArrayList<String>();
	private int nextId = 1;

	public VoicemailServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "voicemail";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public synchronized void terminate() {
		livecastBlockList.clear();
		synchronized (listeners) {
			listeners.clear();
		}
	}

	@Override
	public void addListener(VoicemailServiceListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(VoicemailServiceListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	// ------------------------------------------------------------------ mails

	@Override
	public synchronized Voicemail create(String buddyUri, int priority) {
		Voicemail mail = new Voicemail();
		mail.id = nextId++;
		mail.uri = buddyUri;
		mail.outgoing = true;
		mail.read = true;
		mail.timestamp = System.currentTimeMillis();
		return mail;
	}

	@Override
	public String getLocalVideoFile(Voicemail voicemail) {
		return getServiceExternalStorageFolder(true) + "mail_" + voicemail.id + ".3gp";
	}

	@Override
	public synchronized void send(Voicemail voicemail) {
		outbox.add(voicemail);
		notifyRecipient(voicemail);
	}

	@Override
	public void sendAndTranscode(Voicemail voicemail) {
		voicemail.transcoded = true;
		send(voicemail);
	}

	/** The recipient learns by instant message where the mail is. */
	private void notifyRecipient(Voicemail voicemail) {
		String link = voicemail.httpUrl != null ? voicemail.httpUrl : getLocalVideoFile(voicemail);
		try {
			InstantMessagingServiceImpl im = (InstantMessagingServiceImpl) oblafenClient.getService("im");
			im.sendMessage(voicemail.uri, link.getBytes(), "text/plain", null, false);
		} catch (Exception e) {
			Log.logException(e, "VoicemailServiceImpl: recipient not told");
		}
	}

	@Override
	public void sendEmailLink(Voicemail vbs, String sipUri, String body) {
		try {
			InstantMessagingServiceImpl im = (InstantMessagingServiceImpl) oblafenClient.getService("im");
			String link = vbs.httpUrl != null ? vbs.httpUrl : getLocalVideoFile(vbs);
			im.sendMessage(sipUri, ((body == null ? "" : body + "\n") + link).getBytes(), "text/plain", null, false);
		} catch (Exception e) {
			Log.logException(e, "VoicemailServiceImpl: link not sent");
		}
	}

	/** The mail's video is in the storage folder; the listener learns its path. */
	@Override
	public void uploadVideoFile(Voicemail voicemail, Bubble listener) {
		String path = getLocalVideoFile(voicemail);
		voicemail.uploaded = new File(path).exists();
		voicemail.httpUrl = voicemail.uploaded ? path : null;
		if (listener != null) {
			listener.onTransferComplete(voicemail.httpUrl);
		}
	}

	@Override
	public void downloadVideoFile(Voicemail voicemail, Bubble listener) {
		String path = getLocalVideoFile(voicemail);
		if (listener != null) {
			listener.onTransferComplete(new File(path).exists() ? path : null);
		}
	}

	@Override
	public Bitmap downloadThumb(Voicemail voicemail) {
		return ThumbnailUtils.createVideoThumbnail(getLocalVideoFile(voicemail), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	@Override
	public synchronized List getFolder(int folder) {
		if (folder == FOLDER_INBOX) {
			return inbox;
		} else if (folder == FOLDER_OUTBOX) {
			return outbox;
		}
		return null;
	}

	@Override
	public List downloadFolder(int folder) {
		return getFolder(folder);
	}

	@Override
	public synchronized Voicemail getVoicemail(int mid) {
		for (Voicemail v : inbox) {
			if (v.id == mid) {
				return v;
			}
		}
		for (Voicemail v : outbox) {
			if (v.id == mid) {
				return v;
			}
		}
		return null;
	}

	@Override
	public synchronized int getUnreadMailCount() {
		int count = 0;
		for (Voicemail v : inbox) {
			if (!v.read) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void markAsRead(Voicemail vbs) {
		vbs.read = true;
	}

	@Override
	public synchronized void delete(Voicemail voicemail) {
		if (!inbox.remove(voicemail)) {
			outbox.remove(voicemail);
		}
		new File(getLocalVideoFile(voicemail)).delete();
	}

	@Override
	public void delete(List mail) {
		for (Iterator it = new ArrayList(mail).iterator(); it.hasNext();) {
			delete((Voicemail) it.next());
		}
	}

	// ------------------------------------------------------------------ videocasts

	@Override
	public Videocast createVideoCast(String buddyUri, boolean enableCb) {
		Videocast cast = new Videocast();
		cast.uri = buddyUri;
		cast.callbackEnabled = enableCb;
		return cast;
	}

	@Override
	public void sendVideocast(List buddies, Videocast videoCast) {
		if (videoCast.link == null) {
			return;
		}
		for (Iterator it = buddies.iterator(); it.hasNext();) {
			Object buddy = it.next();
			String uri = buddy instanceof oblafen.buddylist.Buddy ? ((oblafen.buddylist.Buddy) buddy).getUri() : String.valueOf(buddy);
			try {
				InstantMessagingServiceImpl im = (InstantMessagingServiceImpl) oblafenClient.getService("im");
				im.sendMessage(uri, videoCast.link.getBytes(), "text/plain", null, false);
			} catch (Exception e) {
				Log.logException(e, "VoicemailServiceImpl: videocast not sent to ", uri);
			}
		}
	}

	@Override
	public synchronized void blockLivecastForUser(String uri, String sipUri, boolean blocked) {
		if (blocked) {
			if (!livecastBlockList.contains(uri)) {
				livecastBlockList.add(uri);
			}
		} else {
			livecastBlockList.remove(uri);
		}
	}

	@Override
	public synchronized String[] getBlockedLivecastUsers() {
		return livecastBlockList.toArray(new String[livecastBlockList.size()]);
	}

	@Override
	public synchronized boolean isLivecastBlockedForUser(String sipUri) {
		return livecastBlockList.contains(sipUri);
	}
}
