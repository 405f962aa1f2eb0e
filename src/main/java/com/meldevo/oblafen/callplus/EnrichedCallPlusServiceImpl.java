/*
 * Connects enriched calling between app code and a native layer, and keeps a call-info table and a
 * call-media table in step with it through the ContentResolver. Outgoing requests turn a phone
 * number into a remote URI, store a row where needed and hand the request to a native method.
 * Inbound events arrive through the private on... methods, which write or update the same tables
 * and then notify every registered CallSharingListener. The one shared Java state is the listener
 * list, guarded by this object's monitor; dispatch runs on a snapshot, and a listener that throws
 * does not stop the others. Lifecycle order is nativeInit at class load, nativeAttach in the
 * constructor, onInit to fetch the chat service, then terminate to clear listeners and detach.
 */
package com.meldevo.oblafen.callplus;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.oblafen.service.StatusBarHelper;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.callsharing.CallSharingListener;
import oblafen.callsharing.CallSharingService;
import oblafen.history.EnrichedCallTable;
import oblafen.history.EnrichedCallMedia;

public class EnrichedCallPlusServiceImpl extends InternalService implements CallSharingService {

	final public static String TAG = EnrichedCallPlusServiceImpl.class.getSimpleName();
	
	/**
	 * Raw list of CallSharingListener objects; every access goes through a synchronized method or
	 * block on this, and addListener keeps each listener only once.
	 */
	private final ArrayList mCallPlusServiceListeners = new ArrayList();
    private long peer;
    
    /**
     * Set by onInit from the client's service registered as "chat"; null before that call.
     */
    private RcsMessagingServiceImpl mRcsMessagingServiceImpl = null;
    
	/**
	 * JPEG quality (0–100) that compressFile passes to Bitmap.compress.
	 */
	private static final int COMPRESS_QUALITY = 75;
	/**
	 * Size bound that compressFile passes to UIController.decodeScaledFile when it decodes the
	 * source image.
	 */
	private static final int COMPRESS_MAX_IMAGE_RES = 640;
	
    static {
        // Runs once when the class loads, so it always precedes any instance's nativeAttach.
        nativeInit();
    }

    public EnrichedCallPlusServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
        // Registers this instance with the native side so its callbacks can reach the private
        // on... methods; terminate undoes this with nativeDetach.
        nativeAttach(this, oblafenClient);
        // Incoming files are downloaded into the public DCIM directory.
        nativeSetDownloadPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

	@Override
	public void onInit(OblafenClientImpl oblafenClient) {
		// The cast requires the "chat" service to be an RcsMessagingServiceImpl; any other type
		// throws ClassCastException here.
		mRcsMessagingServiceImpl = (RcsMessagingServiceImpl) oblafenClient.getService("chat");
	}	

	@Override
    public String getName() {
        return "callplus";
    }

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void terminate() {
		synchronized (this) {
			// Once the list is cleared, native events that arrive before or during detach are
			// still stored in the tables but reach no listener.
			mCallPlusServiceListeners.clear();
		}
        nativeDetach(this);
	}
    
    @Override
    public synchronized void addListener(CallSharingListener listener) {
    	// contains compares with equals, so registering the same listener twice leaves a single
    	// entry.
    	if(!mCallPlusServiceListeners.contains(listener)) mCallPlusServiceListeners.add(listener);
    }

    public synchronized void removeListener(CallSharingListener listener) {
    	mCallPlusServiceListeners.remove(listener);
    }

    private synchronized CallSharingListener[] getListeners() {
        // Returns a copy, so dispatch loops run without holding the monitor; a listener added or
        // removed during dispatch only affects the next event.
        return (CallSharingListener[]) mCallPlusServiceListeners.toArray(new CallSharingListener[mCallPlusServiceListeners.size()]);
    }

	@Override
	public void sendCallInfo(String remotePhone, Bundle map) {
		Log.log(TAG, " sendCallInfo: remotePhone = ", remotePhone, " MAP_IMAGE = ", map != null ? map.get("image") : null, ", MAP_LOCATION = ", map != null ? map.get("location") : null, ", MAP_SUBJECT = ", map != null ? map.get("subject") : null, ", MAP_PRIORITY = ", map != null ? map.get("priority") : null);

    	// A null or empty bundle stores nothing and sends nothing; it is only logged.
    	if (map != null && !map.isEmpty()) {
	    	ContentResolver resolver = oblafenClient.getContentResolver();
	    	ContentValues values = new ContentValues();
	    	// The map for native holds only strings, while the table gets typed values: priority 3
	    	// goes into the table as the int 3 and to native as "3".
	    	HashMap hash = new HashMap<>();
	    	
			if(map.containsKey("location")) {
				values.put("location", map.getString("location"));
				hash.put("location", map.getString("location"));
			}
			
			if(map.containsKey("subject")) {
				values.put("subject", map.getString("subject"));
				hash.put("subject", map.getString("subject"));
			}
			
			if(map.containsKey("priority")) {
				// Bundle.getInt yields 0 when the value is missing or not an int.
				values.put("priority", map.getInt("priority"));
				hash.put("priority", Integer.toString(map.getInt("priority")));
			}
			
			values.put("number", remotePhone);
			
	    	// A result of -1 means there is no call-info row for this number; the update is then
	    	// skipped and no row is inserted, because rows are created only in
	    	// onCallComposerSessionChanged.
	    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
	    	
	    	if (callInfoId != -1) {
	    		resolver.update(EnrichedCallTable.EnrichedCallInfo.ENRICHED_CALL_INFO_URI, values, "_id=?", new String[] { Long.toString(callInfoId) });
	    	}

	    	// Send call composer info
	    	String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
	    	// The text fields are sent before any image, so a failure in compressing or storing
	    	// the image does not hold them back.
	    	nativeSendCallInfo(remoteUri, hash);
	    	
			if(map.containsKey("image")) {
				// The stored media row keeps the original path in body, while native gets the
				// compressed copy's path.
				String filepath = map.getString("image");
				String filename = new File(filepath).getName();

				String filepathCompress = compressFile(filepath);
				
				ContentValues mediaValues = new ContentValues();
				mediaValues.put("body", filepath);
				mediaValues.put("number", remotePhone);
				mediaValues.put("type", 4);
				mediaValues.put("name", filename);
				mediaValues.put("call_info_id", callInfoId);
				Uri imageCall = resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, mediaValues);
				Log.log(TAG, " sendCallInfo: insert imageCall = ", imageCall);
				
				nativeSendLiveMedia(remoteUri, filepathCompress, "image/*");
			}
    	} else {
    		Log.log(TAG, " sendCallInfo: return map is empty");
    	}
	}
	
	/**
	 * @param filepath    Use the same filepath to return for easily rollback
	 */
	private String compressFile(String filepath) {
		// Produces a JPEG copy in the service's storage folder and returns its path, or returns
		// the input path when decoding yields null or anything throws.
		Bitmap bitmap = null;
		String newFilepath = null;
		boolean success = false;
		try {
			// Decoding happens inside the outer catch of Throwable, so errors such as
			// OutOfMemoryError are caught and lead back to the original path.
			bitmap = UIController.decodeScaledFile(filepath, COMPRESS_MAX_IMAGE_RES);
			if (bitmap != null) {
				try {
					String storageFolder = getServiceExternalStorageFolder(true);
					long lenBefore = new File(filepath).length();
					String fileName = UIController.getFileName(filepath);
					fileName = UIController.uniqueFileName(storageFolder, fileName);			
						
					// The path is built by plain concatenation, so the folder string from
					// getServiceExternalStorageFolder must end with a separator.
					newFilepath = storageFolder + fileName;
					File newFile = new File(newFilepath);
					FileOutputStream out = new FileOutputStream(newFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
					out.close();
					long lenAfter = newFile.length();
					long lenOrig = new File(filepath).length();
					if (lenAfter < lenOrig) {
						Log.log("EnrichedCallPlusServiceImpl: compressFile: before=", lenBefore, ", after=", newFile.length());
						filepath = newFilepath;
					}
					// success is set only after the stream is written and closed, so an exception
					// in between leaves it false.
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The bitmap is recycled whether the write succeeds or throws.
					UIController.recycleBitmap(bitmap);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.log("EnrichedCallPlusServiceImpl: compressFile: success=", success, ", newFilepath=", newFilepath);
		// For example, a decode that returns null leaves success false, and the caller gets
		// filepath back unchanged.
		return (success && newFilepath != null ? newFilepath : filepath);
	}
    
	@Override
	public String sendVoiceNote(String remotePhone, String filepath) {
		Log.log(TAG, " sendVoiceNote: remotePhone = ", remotePhone, " file = ", filepath);
		
		String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
		// "callunanswered" is the same reason that onCallInfoReceived checks for on the receiving
		// side.
		nativeSendVoiceNote(remoteUri, "callunanswered", filepath);

    	ContentResolver resolver = oblafenClient.getContentResolver();
    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
    	ContentValues values = new ContentValues();
    	values.put("body", filepath);
		values.put("number", remotePhone);
		values.put("type", 5);
		// Box 2 is set on every note and live-media row this class sends; the receive handlers set
		// box 1.
		values.put("box", 2);
		values.put("call_info_id", callInfoId);
		resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);
		
		// Always returns null; no message id is passed back to the caller.
		return null;
	}

	@Override
	public String sendTextNote(String remotePhone, String text) {
		Log.log(TAG, " sendTextNote: remotePhone = ", remotePhone, " text = ", text);
		
		String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
		// Native is called before the row is inserted, the same order as sendVoiceNote.
		nativeSendTextNote(remoteUri, "callunanswered", text);

    	ContentResolver resolver = oblafenClient.getContentResolver();
    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
    	ContentValues values = new ContentValues();
    	values.put("name", text);
    	values.put("body", text);
		values.put("number", remotePhone);
		// Text notes, sent or received, are type 6; voice notes are type 5.
		values.put("type", 6);
		values.put("box", 2);
		values.put("call_info_id", callInfoId);
		resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);
		
		return null;
	}
	
	/**
	 * Maps a MIME string to the media type code stored in the table, using case-sensitive
	 * substring tests: "image/jpeg" gives 1, "audio/amr" gives 2, "video/mp4" gives 3, null or ""
	 * gives 2, and "Image/png" gives 3.
	 */
	private int getMediaType(String mimetype) {
		Log.log(TAG, " getMediaType: mimeType = ", mimetype);
		
		int type;
		
		if (mimetype == null || TextUtils.isEmpty(mimetype)) {
			type = 2;
		} else if (mimetype.contains("imageCall")) {
			type = 4;
		} else if (mimetype.contains("image")) {
			type = 1;
		} else if (mimetype.contains("audio")) {
			type = 2;
		} else {
			type = 3;
		}
		
		return type;
	}

	@Override
	public String sendLiveMedia(String remotePhone, String filepath, String mimetype) {
		Log.log(TAG, " sendLiveMedia: remotePhone = ", remotePhone, " file = ", filepath, " mimeType = ", mimetype);
		
		String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
    	ContentResolver resolver = oblafenClient.getContentResolver();
    	// Unlike the note senders, this inserts the row before the native send.
    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
    	ContentValues values = new ContentValues();
    	values.put("body", filepath);
		values.put("number", remotePhone);
		values.put("type", getMediaType(mimetype));
		values.put("box", 2);
		values.put("call_info_id", callInfoId);
		resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);
		
		nativeSendLiveMedia(remoteUri, filepath, mimetype);
		
		return null;
	}

	@Override
	public void handleIncomingLiveMedia(String rcsId, boolean accept) {
		// Passes the user's accept or reject decision on an incoming media offer, identified by
		// its rcsId, to native.
		nativeHandleIncomingLiveMedia(rcsId, accept);
	}

	@Override
	public String sendLiveCommand(String remotePhone, String rcsId, String command) {
		String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
		// The native result string is returned as is.
		return nativeSendLiveCommand(remoteUri, rcsId, command);
	}
	
	@Override
	public void openCallComposer(String numberOfCall) {
		Log.log(TAG, " openCallComposer: phone = ", numberOfCall);
		
		String remoteUri = oblafenClient.formatUriFromPhoneNumber(numberOfCall);
		// Opening and closing the composer touch no table; the session row is written when native
		// reports the state change.
		nativeOpenCallComposer(remoteUri);
	}

	@Override
	public void closeCallComposer(String numberOfCall) {
		Log.log(TAG, " closeCallComposer: phone = ", numberOfCall);
		
		String remoteUri = oblafenClient.formatUriFromPhoneNumber(numberOfCall);
		nativeCloseCallComposer(remoteUri);
	}
    
    // ********************************************* //
    // ** Methods that called in the native layer ** //
    // ********************************************* //

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void onCallInfoReceived(String remoteUri, HashMap info) {
		// Branch order matters: a "reason" key wins over "filename", and only a map with neither
		// is handled as plain call info.
		Log.log(TAG, " onCallInfoReceived: remoteUri = ", remoteUri, " info = ", info);
		long fromTextnote = -1;
		if(info.containsKey("reason")) {
			Log.log(TAG, " onCallInfoReceived: handle callunanswered");
			// For "callunanswered", a "textnote" entry stores a text note, and otherwise
			// "filepath" is stored as a voice note; a "voicenote" entry then adds one more voice
			// note, and the logged row id is from the last insert.
			if(((String)info.get("reason")).equals("callunanswered")) {
				if(info.containsKey("textnote")) {
					fromTextnote = onTextNoteReceived(remoteUri, (String)info.get("textnote"));
				} else {
					fromTextnote = onVoiceNoteReceived(remoteUri, (String)info.get("filepath"));		
				}
				if(info.containsKey("voicenote")) {
					fromTextnote = onVoiceNoteReceived(remoteUri, (String)info.get("voicenote"));		
				}
			}
			// The notification refresh runs for any reason value, not only "callunanswered".
			StatusBarHelper.refreshEnrichedNotification(oblafenClient.getContext());
			Log.log(TAG, " onCallInfoReceived: MAP_REASON_CALLUNANSWERED rowId = ", fromTextnote);
		} else if(info.containsKey("filename")) {
			Log.log(TAG, " onCallInfoReceived: handle new file");
			onImageCallReceived(remoteUri, info);
		}
		else {
			Log.log(TAG, " onCallInfoReceived: handle call info");
			
			// The username part of the remote URI is the phone-number key used in both tables.
			String remotePhone = new oblafen.Uri(remoteUri).getUsername();
			Bundle map = new Bundle();
			
	    	ContentResolver resolver = oblafenClient.getContentResolver();
	    	ContentValues values = new ContentValues();
			
			if(info.containsKey("location")) {
				values.put("location", (String)info.get("location"));
				map.putString("location", (String)info.get("location"));
			}
			
			if(info.containsKey("subject")) {
				values.put("subject", (String)info.get("subject"));
				map.putString("subject", (String)info.get("subject"));
			}
			
			if(info.containsKey("priority")) {
				// Priority arrives as a string here and is stored as one, whereas sendCallInfo
				// stores it as an int.
				values.put("priority", (String)info.get("priority"));
				map.putString("priority", (String)info.get("priority"));
			}
			
			// The lookup key includes a trailing space and must match the key native puts into the
			// map exactly.
			if(info.containsKey("richCallStarted ")) {
				values.put("rich_call_started", (String)info.get("richCallStarted "));
				map.putString("rich_call_started", (String)info.get("richCallStarted "));
			}
			
			values.put("number", remotePhone);
			
	    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
	    	
	    	// As in sendCallInfo, a missing row (-1) means the fields are not stored, but
	    	// listeners are still notified.
	    	if (callInfoId != -1) {
	    		resolver.update(EnrichedCallTable.EnrichedCallInfo.ENRICHED_CALL_INFO_URI, values, "_id=?", new String[] { Long.toString(callInfoId) });
	    	}

	    	CallSharingListener[] mListeners = getListeners();
			for (CallSharingListener listener : mListeners) {
				try {
					// Listeners receive a Bundle holding only the fields present in the incoming
					// map.
					listener.onCallInfoReceived(remoteUri, map);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	private long onTextNoteReceived(String remoteUri, String textnote) {
		Log.log(TAG, " onTextNoteReceived: remoteUri = ", remoteUri, " message = ", textnote);

		String remotePhone = new oblafen.Uri(remoteUri).getUsername();
    	ContentResolver resolver = oblafenClient.getContentResolver();
    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
    	ContentValues values = new ContentValues();
    	values.put("name", textnote);
    	values.put("body", textnote);
		values.put("number", remotePhone);
		values.put("type", 6);
		// Box 1 marks received rows; the matching send paths use 2.
		values.put("box", 1);
		values.put("call_info_id", callInfoId);
		Uri uri = resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);

		CallSharingListener[] mListeners = getListeners();
		// Listeners are notified after the insert, so one that reads the table finds the new row.
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onTextNoteReceived(remoteUri, textnote);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		long rowId = -1;
		try {
			// parseId throws on a null URI or a non-numeric last segment; both cases are caught
			// and give -1.
			rowId = ContentUris.parseId(uri);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return rowId;
	}

	private long onVoiceNoteReceived(String remoteUri, String filepath) {
		Log.log(TAG, " onVoiceNoteReceived: remoteUri = ", remoteUri, " file = ", filepath);

		String remotePhone = new oblafen.Uri(remoteUri).getUsername();
    	ContentResolver resolver = oblafenClient.getContentResolver();
    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
    	ContentValues values = new ContentValues();
    	// A null filepath makes new File throw NullPointerException before any row is written.
    	values.put("name", new File(filepath).getName());
    	values.put("body", filepath);
		values.put("number", remotePhone);
		values.put("type", 5);
		values.put("box", 1);
		values.put("call_info_id", callInfoId);
		Uri uri = resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);

		CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onVoiceNoteReceived(remoteUri, filepath);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		long rowId = -1;
		try {
			rowId = ContentUris.parseId(uri);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return rowId;
	}

	private void onLiveCommandReceived(String remoteUri, String rcsId, String command) {
		Log.log(TAG, " onLiveCommandReceived: remoteUri = ", remoteUri, " mediaId = ", rcsId, " command = ", command);

		new oblafen.Uri(remoteUri).getUsername();
		
    	CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onLiveCommandReceived(remoteUri, rcsId, command);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void onImageCallReceived(String remoteUri, HashMap info) {
		String filename = (String) info.get("filename");
		String filepath = (String) info.get("filepath");
		String filecontent = (String) info.get("filecontent");
		String filetype = (String) info.get("filetype");
		
		String remotePhone = new oblafen.Uri(remoteUri).getUsername();
    	ContentResolver resolver = oblafenClient.getContentResolver();
		Log.log(TAG, " onImageCallReceived: filePath = ", filepath);
    	long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
		Log.log(TAG, " onImageCallReceived: remotePhone = ", remotePhone, " callInfoId = ", callInfoId);
    	ContentValues values = new ContentValues();
    	values.put("body", filepath);
		values.put("number", remotePhone);
		// Stored with the same type 4 that sendCallInfo uses for its image rows.
		values.put("type", 4);
		values.put("box", 1);
		values.put("call_info_id", callInfoId);
		// The row is inserted already holding status 4 and error -1.
		values.put("status", 4);
		values.put("error", -1);
		Uri uri = resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);
		Log.log(TAG, " onImageCallReceived: uri = ", uri);
		
		Bundle map = new Bundle();
		map.putString("image", filepath);
		
    	CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				// Listeners get this through onCallInfoReceived with a Bundle whose only key is
				// "image", the same key sendCallInfo reads.
				listener.onCallInfoReceived(remoteUri, map);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private long onLiveMediaIncoming(String remoteUri, String mediaId, String filepath, String mimeType) {
		String remotePhone = new oblafen.Uri(remoteUri).getUsername();
    	ContentResolver resolver = oblafenClient.getContentResolver();
		long callInfoId = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
		Log.log(TAG, " onLiveMediaIncoming: remotePhone = ", remotePhone, " mediaId = ", mediaId, " file = ", filepath, " mimeType = ", mimeType, " callInfoId = ", callInfoId);
    	ContentValues values = new ContentValues();
    	values.put("body", filepath);
    	// rcs_id is stored so the later progress and state callbacks, which match on rcs_id, can
    	// find this row.
    	values.put("rcs_id", mediaId);
		values.put("number", remotePhone);
		values.put("type", getMediaType(mimeType));
		values.put("box", 1);
		values.put("call_info_id", callInfoId);
		Uri uri = resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values);
		Log.log(TAG, " onLiveMediaIncoming: uri = ", uri);

		CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onLiveMediaFileIncoming(remoteUri, mediaId, filepath, mimeType);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		long rowId = -1;
		try {
			rowId = ContentUris.parseId(uri);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return rowId;
	}
	
	private void onMediaFileProgress(String rcsId, int progress) {
		Log.log(TAG, " onMediaFileProgress: mediaId = ", rcsId, " progress = ", progress);
		
    	ContentResolver resolver = oblafenClient.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put("progress", progress);
		// Updates every row with this rcs_id; an unknown id matches no rows, but listeners are
		// still notified.
		resolver.update(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values, "rcs_id=?", new String[] { rcsId });
		
		CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onMediaFileProgress(rcsId, progress);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private void onMediaFileStateChanged(String remoteUri, String mediaId, int state, int error) {
		Log.log(TAG, " onMediaFileStateChanged: remoteUri = ", remoteUri, " mediaId = ", mediaId, " error = ", error);
		
    	ContentResolver resolver = oblafenClient.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put("status", state);
    	values.put("error", error);
		// The returned row count is logged only; listeners are notified even when it is 0.
		int rows = resolver.update(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, values, "rcs_id=?", new String[] { mediaId });
		Log.log(TAG, " onMediaFileStateChanged: rows = ", rows);
		
		CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onMediaFileStateChanged(remoteUri, mediaId, state, error);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private void onCallComposerSessionChanged(String remoteUri, int state) {
		Log.log(TAG, " onCallComposerSessionChanged: remoteUri = ", remoteUri, " state = ", state);

		String remotePhone = new oblafen.Uri(remoteUri).getUsername();
		
    	ContentResolver resolver = oblafenClient.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put("status", state);
		values.put("number", remotePhone);

		// State 2 inserts a new row stamped with the current time; any higher state updates the
		// row getCallInfoId finds, and lower states only notify listeners. For example, 3 updates
		// status and 1 writes nothing.
		if(state == 2) {
			Log.log(TAG, " onCallComposerSessionChanged: add a new callInfo for ", remotePhone);
			values.put("timestamp", System.currentTimeMillis());
			resolver.insert(EnrichedCallTable.EnrichedCallInfo.ENRICHED_CALL_INFO_URI, values);
		} else if(state > 2) {
	    	long id = EnrichedCallTable.EnrichedCallInfo.getCallInfoId(resolver, remotePhone);
	    	if (id != -1) {
	    		resolver.update(EnrichedCallTable.EnrichedCallInfo.ENRICHED_CALL_INFO_URI, values, "_id=?", new String[] { Long.toString(id) });
	    	}
		}
		
		CallSharingListener[] mListeners = getListeners();
		for (CallSharingListener listener : mListeners) {
			try {
				listener.onCallComposerSessionChanged(remoteUri, state);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * The int results of the native send methods are not read anywhere in this class.
	 */
	public native int nativeSendCallInfo(String remoteUri, Object info);
	
	public native int nativeSendVoiceNote(String remoteUri, String reason, String filepath);
	
	public native int nativeSendTextNote(String remoteUri, String reason, String text);
	
	public native int nativeSendLiveMedia(String remoteUri, String filepath, String mimetype);
	
	public native void nativeHandleIncomingLiveMedia(String rcsId, boolean accept);
	
	public native String nativeSendLiveCommand(String remoteUri, String rcsId, String command);
	
	public native void nativeOpenCallComposer(String remoteUri);

	public native void nativeCloseCallComposer(String remoteUri);

	public native void nativeSetDownloadPath(String path);

    private static native boolean nativeInit();
    
    /**
     * Paired with nativeDetach; the constructor attaches and terminate detaches the same instance.
     */
    private static native void nativeAttach(Object callPlusService, Object oblafenClientImpl);

    private static native void nativeDetach(Object callPlusService);

}
