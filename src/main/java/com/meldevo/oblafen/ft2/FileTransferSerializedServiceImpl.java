/*
 * Connects a native file-transfer and location-sharing engine, reached through the native methods,
 * to the app's history store and to registered FileTransferListeners. For outgoing sends it asks
 * the engine for a transfer id, reads the FileTransferInfo back and stores it as a HistoryEntry.
 * Engine-side incoming transfers, state changes, progress and failures are merged into the stored
 * entry before listeners hear of them. Incoming files may be auto-accepted depending on user
 * preferences, roaming, config, file type and size limits. The constructor attaches the engine,
 * onInit must run before anything that touches history because it fills the service references,
 * and terminate clears listeners, drops history access and detaches. The listener list and the
 * send and update methods that write transfer history all lock this object.
 */
package com.meldevo.oblafen.ft2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.TextUtils;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.chat.RcsGroupChatServiceImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.MediaScanClient;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class FileTransferSerializedServiceImpl extends InternalService implements FileTransferService {
	final Context context;
	private static final String ACTION = "com.oblafen.service.overlay.action.image.share.info";
	private static final String EXTRA_PROCESSS = "progress";
	private static final boolean IS_BROADCAST_FILE_TRANSFER_PROGRESS = false;
	private static final boolean SAVE_IMAGE_SHARE_TO_HISTORY = false;

	static {
		// Runs once when the class loads, before any instance can call nativeAttach.
		nativeInit();
		// STICKER_FLAG is set here and its later declaration has no initializer, so this value
		// stays; isStickerFT matches file names against it as a prefix.
		STICKER_FLAG = "sticker";
	}
	
    private HistoryServiceImpl historyService;
    private InstantMessagingServiceImpl imService;
    private RcsGroupChatServiceImpl rcsGroupChatServiceImpl;
    private RcsMessagingServiceImpl rcsMessagingService;
	/**
	 * Refreshed from the engine at each sign-in, and isFtHttpAvailable() returns this copy, so it
	 * reads false until the first onSignIn.
	 */
	private boolean isFtHttpAvailable;
    
	/**
	 * Guarded by this object's monitor: addListener, removeListener, getListeners and terminate
	 * all lock it. Events iterate a copied array, so callbacks run without holding the lock.
	 */
	private final List listeners = new ArrayList(3);
	/**
	 * Holds at most five FileTransferInfo objects, used by getFileTransferInfo as a fallback when
	 * the engine does not know an id. The size constant declared below is a compile-time constant,
	 * so it is usable here.
	 */
	private final Vector fakeFileTransferInfoList = new Vector(MAX_FAKE_FILETRANSFER_INFO_SIZE);
	private static final int MAX_FAKE_FILETRANSFER_INFO_SIZE = 5;
	private static String STICKER_FLAG;
	/**
	 * Constant true, so the deferred branch in acceptInternal depends only on the stored entry's
	 * flag.
	 */
	private final boolean IS_DOWNLOAD_AGAIN = true;
	private long peer;

	public FileTransferSerializedServiceImpl(OblafenClientImpl client) {
		super(client);
		// The engine is bound to this instance before context is stored. historyService and the
		// other service references stay null until onInit runs.
		this.nativeAttach(this, client);
		this.context = client.getContext();
	}

	@Override
	public void onInit(OblafenClientImpl client) {
		// Each service is fetched by name and cast to its concrete type; a service of another type
		// throws ClassCastException here.
		historyService = (HistoryServiceImpl) client.getService("history");
		imService = (InstantMessagingServiceImpl) client.getService("im");
		rcsGroupChatServiceImpl  = (RcsGroupChatServiceImpl) client.getService("groupchat");
		rcsMessagingService = (RcsMessagingServiceImpl) client.getService("chat");
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public String getName() {
		return "ft2";
	}
	
	@Override
	public void onSignIn() {
		// At sign-in, every history transfer still marked ongoing is set to failed. The returned
		// row count is only logged.
		int affectedRows = historyService.markAllOnGoingFileTransferFail();
		isFtHttpAvailable = nativeIsFtHttpAvailable();
		
		Log.logDebug("FileTransferSerializedServiceImpl:onSignIn isFtHttpAvailable=" + nativeIsFtHttpAvailable());

		Log.logDebug("FileTransferSerializedServiceImpl:onSignIn  markAllOnGoingFileTransferFail: affectedRows: ", affectedRows);
		Log.logDebug("FileTransferSerializedServiceImpl: onSignIn: isFtHttpAvailable=", isFtHttpAvailable);
		
		// Group conversations in history are cleaned up for the local user at each sign-in, after
		// the transfer rows are fixed.
		HistoryHandler.cleanUpGroupConversations(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri());
	}

	@Override
	public void onSignOut() {
	}
	
	@Override
	public void terminate() {
		// Clearing under the monitor means a concurrent getListeners copies either the full list
		// or an empty one.
		synchronized (this) {
			listeners.clear();
		}
		setServiceState(0);
		// After this, any method that uses historyService throws NullPointerException, so
		// terminate must be the last call.
		historyService = null;
		
		nativeDetach(this);
	}

	@Override
	public String addFile(String remoteUri, String filepath, boolean isImageShare) {
		HistoryEntry entry = addFileInternal(remoteUri, filepath, isImageShare);
		// Null means the engine returned no transfer info for the new id, in which case nothing
		// was stored.
		return entry == null ? null : entry.msgId;
	}
	
	@Override
	public void addMultiple(String[] remoteUris, String[] filepaths, String groupId) {
		Log.log("FileTransferSerializedServiceImpl: addMultiple: uris = ", remoteUris==null?null:remoteUris.length, " files = ", (filepaths==null? null:filepaths.length), 
				" groupChatSessionId =", groupId);
		// Every exception, including one from a single file partway through, is printed and
		// swallowed, so callers get no error signal and earlier files stay sent.
		try {
			if (remoteUris != null && filepaths != null) {
				// For a group, either HTTP FT or group MSRP set to "1" sends each file once to the
				// group itself and returns. The two branches run the same loop.
				if (groupId != null) {
					if ("1".equals(oblafenClient.getConfig("Client.FtHttp"))) {
						for (String filepath : filepaths) {
							addFileToGroupChat(groupId, filepath);
						}
						return;
					}
					if ("1".equals(oblafenClient.getConfig("RCS.FileTransfer.MsrpGc"))) {
						for (String filepath : filepaths) {
							addFileToGroupChat(groupId, filepath);
						}
						return; // Use group MSRP
					}
				} else {
					// Without a group, the MSRP group config sends each file one-to-one to every
					// recipient: 2 files and 3 recipients make 6 transfers.
					if ("1".equals(oblafenClient.getConfig("RCS.FileTransfer.MsrpGc"))) {
						for (String filepath : filepaths) {
							for (String remoteUri : remoteUris) {
								addFileInternal(remoteUri, filepath, false);
							}
						}
						return; // No group: MSRP 1-2-1 to each recipient
					}
				}
				
				// Fallback path: fileCount is recipients times files, e.g. 3 × 2 = 6. It sizes the
				// history list and tells a lone transfer apart from several.
				int fileCount = remoteUris.length * filepaths.length;
				boolean isSendingToGroup = groupId != null;
				ArrayList history = new ArrayList(fileCount);
				for (String filepath: filepaths) {
					if (isSendingToGroup) {
						// Only a lone transfer (1 recipient, 1 file) tags its own entry with the
						// groupId. With several transfers, the summary notification below carries
						// the group instead.
						if (fileCount > 1) {
							sendFileToGroup(remoteUris, filepath, groupId, false, history, false);
						} else if (fileCount == 1) {
							sendFileToGroup(remoteUris, filepath, groupId, false, history, true);
						}
					} else {
						for (String remoteUri : remoteUris) {
							HistoryEntry entry = addFileInternal(remoteUri, filepath, false);
							history.add(entry);
						}
					}
				}
				// Several group transfers get one outgoing notification entry whose content lists
				// their message ids comma-separated, e.g. "a1,b2,c3". That entry holds groupId in
				// content2 and extraFlags 4.
				if (isSendingToGroup && fileCount > 1) {
					StringBuilder sb = new StringBuilder();
					for (Object entry : history) {
						HistoryEntry historyEntry = (HistoryEntry) entry;
						if (sb.length() > 0) {
							sb.append(',');
						}
						sb.append(historyEntry.msgId);
					}
					// The summary is filed under the only recipient when there is one, otherwise
					// under the local user's URI.
					String remoteUri = (remoteUris.length == 1) ? remoteUris[0]
							: oblafenClient.getLocalUserUri();
					HistoryEntry entry = new HistoryEntry();
					entry.type = HistoryEntry.TYPE_NOTIFICATION;
					entry.timestamp = System.currentTimeMillis();
					// The notification's msgId is its creation time in milliseconds, as a decimal
					// string.
					entry.msgId = String.valueOf(entry.timestamp);
					entry.isOutgoing = true;
					entry.isRead = true;
					entry.content = sb.toString();
					entry.extraFlags = 4;
					entry.content2 = groupId;
					entry.remoteUri = "";
					historyService.addToHistory(remoteUri, entry);
					Log.logDebug("FileTransferSerializedServiceImpl: addMultiple: multi entry content=", entry.content);
				}
			}
		} catch(Throwable tr) {
			tr.printStackTrace();
		}
	}

	/**
	 * Images and videos get a 32×32 thumbnail; width and height are passed only to the generic
	 * file-icon path, which needs RCS.FtAlwaysSendThumbnail equal to "1". Any other file returns
	 * null.
	 */
	private byte[] loadBitmapWithType(String filepath, int width, int height) {
		byte[] thumb = null;
		if (isImageFile(filepath)) {
			thumb = loadBitmap(filepath, 32, 32);
		} else if (isVideoFile(filepath)) {
			thumb = loadVideoThumbnails(filepath, 32, 32);
		} else if ("1".equals(oblafenClient.getConfig("RCS.FtAlwaysSendThumbnail"))) {
			thumb = loadBitmap(R.drawable.icon_file_transfer_file, width, height);
		}
		return thumb;
	}

	/**
	 * Takes a frame with ThumbnailUtils and center-crops it to width×height with extractThumbnail.
	 * Returns JPEG bytes at quality 80, recycling both bitmaps once encoded. Returns null when the
	 * file is absent or no frame is produced.
	 */
	public static byte[] loadVideoThumbnails(String filePath, int width,
			int height) {
		byte[] videoArray = null;
		File file = new File(filePath);
		if (file != null && file.exists()) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					file.getAbsolutePath(), 1);
			if (bitmap != null) {
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
				bitmap.recycle();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, os);
				thumbnail.recycle();
				videoArray = os.toByteArray();
			}
		}
		return videoArray;
	}
	
	/**
	 * Decodes the drawable resource at its full size and encodes it as JPEG quality 80; w and h do
	 * not change the output. Any failure, including a resource that decodes to null, is printed
	 * and yields null.
	 */
	public byte[] loadBitmap(int resId, int w, int h) {
		try {
	        Bitmap bitmap = BitmapFactory.decodeResource(oblafenClient.getContext().getResources(), resId);
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
	        bitmap.recycle();
	        return os.toByteArray();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		return null;
	}

	public static byte[] loadBitmap(String filepath, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		try {
			File file = new File(filepath);
			if (file == null || !file.exists()) {
				return null;
			}
			int imageRotation = getImageRotation(filepath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the dimensions, so no pixel memory is allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			
			int originalWidth = opts.outWidth;
			int originalHeight = opts.outHeight;
			Log.log("FileTransferInfo: bitmap: ", originalWidth, "x", originalHeight);

			// Integer ratios: a 4000×3000 image with max 32×32 gives 125 and 93. The smaller, 93,
			// becomes inSampleSize, which the decoder rounds down to a power of two (64). Values
			// below 1 act as 1. A max of 0 throws ArithmeticException, and the catch turns that
			// into null.
			int widthScale = originalWidth / maxWidth;
			int heightScale = originalHeight / maxHeight;

			Log.log("FileTransferInfo: sub-sampling: ", widthScale, ":", heightScale);

			int sampleSize = Math.min(widthScale, heightScale);
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(filepath, opts);
			if (bitmap != null) {
				// Rotation happens before the crop, so the square is cut from the upright image.
				// The result is a maxWidth square; maxHeight only affects sampling.
				bitmap = rotate(bitmap, imageRotation, false);
				bitmap = scaleAndCrop(bitmap, maxWidth);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				bitmap.recycle();
				return os.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Only paths whose MIME type is JPEG are read. EXIF rotate-90, 180 and 270 become degrees; any
	 * other orientation, a missing tag or a read error gives 0.
	 */
	private static int getImageRotation(String filepath) {
		String mimeType = UIController.getMimeTypeFromPath(filepath);
		int orientation = 0;
		if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType)) {
			try {
				ExifInterface exifReader = new ExifInterface(filepath);
				if (exifReader != null) {
					int imageOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					if (imageOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
						orientation = 90;
					}
					else if (imageOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
						orientation = 180;
					}
					else if (imageOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
						orientation = 270;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return orientation;
	}
	
	/**
	 * Builds the matrix as an optional vertical mirror followed by a rotation by angle.
	 * createBitmap applies it to the whole source with filtering.
	 */
	private static Bitmap rotate(Bitmap source, float angle, boolean mirror) {
		if(source == null) { return null; }

		int w = source.getWidth();
		int h = source.getHeight();
		Matrix matrix = new Matrix();	    	
		if(mirror) { matrix.preScale(1.0f, -1.0f); }
		matrix.postRotate(angle);
		matrix.postTranslate(h, 0);

		return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
	}

    /**
     * Takes the largest centered square, e.g. 300×200 keeps x from 50 to 250. It draws that square
     * filtered into a new size×size bitmap and leaves the source untouched.
     */
    private static Bitmap scaleAndCrop(Bitmap original, int size) {
    	// original bitmap width and height
    	int originalHeight = original.getHeight();
    	int originalWidth = original.getWidth();

    	Rect rectSrc;
    	Rect rectDest;

    	if (originalWidth > originalHeight) {
    		// Landscape (return a square bitmap)
    		int cropX = (originalWidth - originalHeight) / 2;
    		rectSrc = new Rect(cropX, 0, cropX + originalHeight, originalHeight);
    	} else {
    		// Portrait or square (return a square bitmap)
    		int cropY = (originalHeight - originalWidth) / 2;
    		rectSrc = new Rect(0, cropY, originalWidth, cropY + originalWidth);
    	}
    	rectDest = new Rect(0, 0, size, size);
    	// Create the destination bitmap. Use RGB_565 to lower memory footprint.
    	Bitmap destination = Bitmap.createBitmap(size, size,Bitmap.Config.RGB_565);
    	// Draw the bitmap from source rect to dest rect
    	Canvas canvas = new Canvas(destination);
    	Paint paint = new Paint();
    	paint.setFilterBitmap(true);
    	canvas.drawBitmap(original, rectSrc, rectDest, paint);
    	return destination;
    }

	private boolean shouldSendFtThumb(String path) {
		// Only the config value "true", ignoring case, enables thumbnails; the path argument plays
		// no part.
		String ftThumb = oblafenClient.getConfig("RCS_SEND_FT_THUMBNAIL");
		Log.logDebug("FileTransferSerializedServiceImpl: RCS_SEND_FT_THUMBNAIL=", ftThumb);
		return "true".equalsIgnoreCase(ftThumb);
	}
    
	private static boolean isImageFile(String path) {
		// The MIME type is looked up from the path string, and a null result counts as not an
		// image.
		String mime = UIController.getMimeTypeFromPath(path);
		return mime != null && mime.startsWith("image/");
	}
	
	private static boolean isVideoFile(String path) {
		String mime = UIController.getMimeTypeFromPath(path);
		return mime != null && mime.startsWith("video/");
	}
	
	/**
	 * Null here means the transfer is sent without a thumbnail.
	 */
	private byte[] getThumbnail(String filepath) {
		if (shouldSendFtThumb(filepath)) {
			return loadBitmapWithType(filepath, 32, 32);
		}
		return null;
	}

	// Synchronized with updateFileTransferInfoHistory: the engine may report the transfer's first
	// states before its entry is stored, and those updates wait for the entry instead of being lost.
	private synchronized HistoryEntry addFileInternal(String remote, String filepath, boolean isImageShare) {
		int imageShare = isImageShare ? 1 : 0;
		byte[] thumb = getThumbnail(filepath);
		Log.logDebug("FileTransferSerializedServiceImpl: addFile: filepath=", 
				filepath, ", isImageShare=", isImageShare, " thumbSize=", (thumb==null? "null" : thumb.length));
		// The engine creates the transfer and returns its id. The info read back straight away is
		// what becomes the history entry.
		String ftId = nativeAddFile(filepath, remote, imageShare, thumb);
		Log.logDebug("FileTransferSerializedServiceImpl: addFile: ftid=", ftId);
		FileTransferInfo ftInfo = nativeGetTransfer(ftId);
		if (ftInfo == null) {
			return null;
		}
		Log.logDebug("FileTransferSerializedServiceImpl: addFile: info.isOutgoing=", ftInfo.isOutgoing, ", contributionId =", ftInfo.contributionId);
		HistoryEntry entry = ftInfo.toHistoryEntry(null);
		// Forced to outgoing, whatever the engine's info reports.
		entry.isOutgoing = true;
		// Image shares are stored only when RCS_IMAGE_SHARE_SAVE_TO_HISTORY is "1", while other
		// files always are. The entry is returned either way, so addMultiple can still collect it.
		if (isSaveEntryToHistoryEnabled(isImageShare)) {
			historyService.addToHistory(remote, entry);
		}
		return entry;
	}
	
	/**
	 * Sends one file separately to each recipient with the group id. Each entry is stored under
	 * its recipient and appended to history for the caller's summary. The thumbnail uses only the
	 * still-image decoder, so files it cannot decode go without one.
	 */
	private synchronized boolean sendFileToGroup(String[] recipients, String filepath, String groupId, boolean isImageShare, ArrayList history, boolean isSingle) {
		int imageShare = isImageShare ? 1 : 0;
		byte[] thumb = null;
		if (shouldSendFtThumb(filepath)) {
			thumb = loadBitmap(filepath, 32, 32);
		}
		Log.logDebug("FileTransferSerializedServiceImpl: sendFileToGroup: filepath=",
				filepath, ", isImageShare=", isImageShare, " thumbSize=",
				(thumb == null ? "null" : thumb.length), " uris = ", recipients.length);
		for (String remoteUri : recipients) {
			Log.logDebug("FileTransferSerializedServiceImpl: sendFileToGroup: filepath=", filepath, " uri = ", remoteUri, 
					" contributId =", groupId,
					" sendAsImageShare =", imageShare, " thumb =", thumb);
			String ftId = nativeSendFileGroup(filepath, remoteUri, groupId, imageShare, thumb);
			Log.logDebug("FileTransferSerializedServiceImpl: sendFileToGroup: ftId=", ftId);
			FileTransferInfo ftInfo = nativeGetTransfer(ftId);
			if (ftInfo == null) {
				// Recipients whose transfer yields no info are skipped, so history can end up
				// shorter than recipients; the method still returns true.
				continue;
			}
			HistoryEntry entry = ftInfo.toHistoryEntry(null);
			String originalMsgId = entry.msgId;
			boolean isBrokenMsgId = false;
			// A null or empty msgId from the engine is replaced by the transfer id, so the id list
			// joined in addMultiple has no blanks.
			if (entry.msgId == null || entry.msgId.length() == 0) {
				entry.msgId = ftId;
				isBrokenMsgId = true;
			}
			if (isSingle) {
				entry.content2 = groupId;
			}
			Log.logDebug("FileTransferSerializedServiceImpl: sendFileToGroup: ftId=", ftId, 
					", info.ftId=", ftInfo.ftId, ", originalMsgId=", originalMsgId, ", entry.msgId=", entry.msgId,
					", isBrokenMsgId=", isBrokenMsgId);
			if (isSaveEntryToHistoryEnabled(isImageShare)) {
				historyService.addToHistory(remoteUri, entry);
			}
			history.add(entry);
		}
		return true;
	}
	
	@Override
	public void cancel(String rowId) {
		Log.logDebug("FileTransferSerializedServiceImpl: cancel ftId=", rowId);
		nativeCancelTransfer(rowId);
	}
	
	/**
	 * History is updated before listeners run, so a listener reading history sees the new state.
	 * Each listener's exception is printed and does not stop the rest.
	 */
	private void fireFileTransferStateChangedEvent(FileTransferInfo ftInfo) {
		Log.logDebug("FileTransferSerializedServiceImpl: firefileTransferStateChangedEvent: ftId=",
				ftInfo.ftId, ", file path=", ftInfo.filepath);
		updateFileTransferInfoHistory(ftInfo, false);
		FileTransferListener[] iListeners = getListeners();
		for (FileTransferListener l : iListeners) {
			try {
				l.onFileTransferStateChanged(ftInfo.ftId);
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}

	/**
	 * Same order as a state change: the history row first, then onFileTransferFailed to each
	 * listener.
	 */
	private void fireFileTransferFailedEvent(FileTransferInfo ftInfo) {
		Log.logDebug(
				"FileTransferSerializedServiceImpl: fireFileTransferFailedEvent: ftId=",
				ftInfo.ftId, ", file path=", ftInfo.filepath);
		updateFileTransferInfoHistory(ftInfo, false);
		FileTransferListener[] iListeners = getListeners();
		for (FileTransferListener l : iListeners) {
			try {
				l.onFileTransferFailed(ftInfo.ftId);
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}
	
	private void fireOnFileTransferCompleteEvent(FileTransferInfo ftInfo, boolean success, int errorCode) {
		Log.logDebug("FileTransferSerializedServiceImpl: fireOnFileTransferComplete: ftId=", ftInfo.ftId, ", isSuccess=", success,
				", errorCode=", errorCode, ", info.state=", ftInfo.state);

		// complete=true lets a failed resumable transfer advance its retry count in history.
		// Successful incoming images are then passed to the media scanner.
		updateFileTransferInfoHistory(ftInfo, true);
		FileTransferListener[] iListeners = getListeners();
		for (FileTransferListener l : iListeners) {
			try {
				l.onFileTransferComplete(ftInfo.ftId, success, errorCode);
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
		addImageToGallary(ftInfo, success);
		broadCastIntent(-1);
	}

	/**
	 * Only successful incoming transfers whose extension maps to an image/ MIME type are scanned;
	 * outgoing or failed ones are skipped.
	 */
	private void addImageToGallary(FileTransferInfo ftInfo, boolean success) {
		try {
			if (success && ftInfo!= null && !ftInfo.isOutgoing && ftInfo.filepath != null) {
				String extension = UIController.getFileExtension(ftInfo.filepath);
				String mime = UIController.getMimeTypeFromExtension(extension);
				if (!TextUtils.isEmpty(extension) && mime != null && mime.startsWith("image/")) {
					MediaScanClient.scanFile(context, ftInfo.filepath, mime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void broadCastIntent(int progressPercent) {
	}

	private void fireFileTransferProgressEvent(String ftId, double progress) {
		FileTransferListener[] iListeners = getListeners();
		for (FileTransferListener l : iListeners) {
			try {
				l.onFileTransferProgress(ftId, progress);
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
		// Progress is truncated to int, e.g. 42.9 becomes 42.
		broadCastIntent((int) progress);
	}

	/**
	 * When the list is full, the oldest entry (index 0) is dropped before appending. Duplicate ids
	 * are not filtered, and getFakeFtInfo returns the oldest match.
	 */
	public void addFakeFileTransferInfo(FileTransferInfo ftInfo) {
		if (fakeFileTransferInfoList.size() >= 5) {
			fakeFileTransferInfoList.remove(0);
		}
		fakeFileTransferInfoList.add(ftInfo);
	}

	private FileTransferInfo getFakeFtInfo(String ftId) {
		for (Object obj : fakeFileTransferInfoList) {
			FileTransferInfo info = (FileTransferInfo) obj;
			// ftId must be non-null or this throws NullPointerException.
			if (ftId.equals(info.ftId)) {
				return info;
			}
		}
		return null;
	}
	
	@Override
	public FileTransferInfo getFileTransferInfo(String ftId) {
		// Engine info wins, and the local list is only consulted when the engine has none. Either
		// way remoteUri is normalized in place on the returned object, so a listed object changes
		// too.
		FileTransferInfo fileTransferInfo = nativeGetTransfer(ftId);
		if (fileTransferInfo == null) {
			fileTransferInfo = getFakeFtInfo(ftId);
		}
		Log.logDebug("FileTransferSerializedServiceImpl: getFileTransferInfo ftId=", ftId, ", ftInfo=", fileTransferInfo, ", ftInfo.isResume=", 
				(fileTransferInfo == null ? "null" : fileTransferInfo.isResume));
		if (fileTransferInfo != null) {
			fileTransferInfo.remoteUri = oblafenClient.reformatUriIfNeeded(fileTransferInfo.remoteUri);
		}
		return fileTransferInfo;
	}
	
	/**
	 * Reports success with code 0 to listeners only: no history update and no media scan, unlike
	 * fireOnFileTransferCompleteEvent.
	 */
	public void triggerFileTransferCompletedEvent(FileTransferInfo info) {
		FileTransferListener[] iListeners = getListeners();
		for (FileTransferListener l : iListeners) {
			try {
				l.onFileTransferComplete(info.ftId, true, 0);
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized void removeListener(FileTransferListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized void addListener(FileTransferListener listener) {
		// Duplicates are ignored by equals, so a listener added twice gets each event once, and
		// one removeListener call removes it.
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}
	
	//we prevent to invoke the listeners by a synchronized block
	public synchronized FileTransferListener[] getListeners() {
		return (FileTransferListener[]) listeners.toArray(new FileTransferListener[listeners.size()]);
	}

	@Override
	public void acceptIncoming(String ftId, String savePath) {
		Log.logDebug("FileTransferSerializedServiceImpl: acceptIncoming: ", ftId, " path: ", savePath);

		// A null entry makes acceptInternal build the info from the engine instead.
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, ftId);
		acceptInternal(ftId, savePath, entry);
	}

	private void acceptInternal(String ftId, String savePath, HistoryEntry entry) {
		// Only the text after the last dot is lower-cased, e.g. /x/Photo.JPG becomes /x/Photo.jpg.
		String saveAsPath = renameExtensionToLowerCase(savePath);
		Log.logDebug("FileTransferSerializedServiceImpl: acceptIncoming: entry=", entry, ", saveAsPath=", saveAsPath);
		boolean success = false;
		// extraFlags 8 on the stored entry marks a deferred download. That download goes through
		// nativeDownloadDeferred with the entry's URL and IMDN id.
		boolean isDeferredDownload = entry != null && entry.extraFlags == 8;
		Log.logDebug("FileTransferSerializedServiceImpl: acceptIncoming: isDeferredDownload=", isDeferredDownload);
		// Precondition: with no entry, the id must be known to the engine or the local list,
		// because ftInfo.fileSize is read next.
		FileTransferInfo ftInfo = (entry == null ? getFileTransferInfo(ftId) : FileTransferInfo.fromHistoryEntry(entry));
		// Too little space rejects the transfer and shows a toast; success stays false, and the
		// state is still re-read below.
		if (!UIController.isEnoughSpace(ftInfo.fileSize)) {
			rejectIncoming(ftId);
			showNotEnoughSpaceToast();
		}
		else if(IS_DOWNLOAD_AGAIN && isDeferredDownload){ //only download if deferred
			String deferUrl = entry.deferredUrl;
			String imdnID = entry.imdn;
			Log.logDebug("FileTransferSerializedServiceImpl: acceptIncoming: ftId=", ftId, ", deferredUrl=", deferUrl, ", imdnID=", imdnID);
			success = nativeDownloadDeferred(ftId, entry.remoteUri, saveAsPath, deferUrl, imdnID);
		}
		else {
			Log.logDebug("FileTransferSerializedServiceImpl: acceptIncoming: ftId=", ftId);
			success = nativeAcceptTransfer(ftId, saveAsPath);
		}
		Log.logDebug("FileTransferSerializedServiceImpl: acceptIncoming: result=", success);
		debugGetQueuedFTids();
		// Re-read after the accept so history and listeners get the state the engine now reports,
		// not the pre-accept info.
		ftInfo = getFileTransferInfo(ftId);
		if (ftInfo != null) {
			onFileTransferStateChange(ftInfo);
		}
	}

	private void showNotEnoughSpaceToast() {
		// Toasts need the main looper, so the toast is posted there rather than shown on the
		// calling thread.
		Handler h = new Handler(context.getMainLooper());
		h.post(new OutOfSpaceToast(this));
	}
	
	private String renameExtensionToLowerCase(String savePath) {
		if (savePath != null) {
			int i = savePath.lastIndexOf('.');
			// The last dot may sit in a directory name: /a.B/File becomes /a.b/file.
			if (i > -1 && i < savePath.length()) {
				savePath = savePath.substring(0, i) + savePath.substring(i).toLowerCase();
			}
		}
		return savePath;
	}
	
	@Override
	public void rejectIncoming(String ftId) {
		FileTransferInfo fileTransferInfo = getFileTransferInfo(ftId);
		// Only an incoming transfer that is still pending goes to the engine. Anything else,
		// including ids the engine no longer knows, is closed directly in history: extraFlags 5,
		// errorCode -1, no resume token, and marked read.
		if (fileTransferInfo != null
				&& fileTransferInfo.state == FileTransferInfo.STATE_PENDING
				&& !fileTransferInfo.isOutgoing) {
			nativeRejectTransfer(ftId);
			// Re-read so listeners see the rejected state. If the engine no longer has it, no
			// event fires, but the pre-reject info still marks the entry read.
			FileTransferInfo rejectedInfo = getFileTransferInfo(ftId);
			if (rejectedInfo != null) {
				fileTransferInfo = rejectedInfo;
				fireFileTransferStateChangedEvent(fileTransferInfo); 
			}
			debugGetQueuedFTids();
			markFileTransferAsRead(fileTransferInfo);
		} else {
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, ftId);
			if (entry != null) {
				entry.extraFlags = 5;
				entry.errorCode = -1;
				entry.resumeToken = null;
				entry.isRead = true;
				historyService.updateHistoryEntry(entry);
			}
		}
	}

	private void markFileTransferAsRead(FileTransferInfo fileTransferInfo) {
		if (fileTransferInfo != null) {
			try {
				HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, fileTransferInfo.ftId);
				// markAsRead is called only for an unread stored entry; any error is printed and
				// ignored.
				if (entry != null && !entry.isRead) {
					historyService.markAsRead(entry, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void debugGetQueuedFTids() {
		// Queries the engine only to log how many call ids it currently lists.
		Log.logDebug("FileTransferSerializedServiceImpl: getQuenedFids: ", nativeGetCallIds().length);
	}
	
	private synchronized void updateFileTransferInfoHistory(FileTransferInfo ftInfo, boolean complete) {
		Log.logDebug("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: ftid: ",
				ftInfo.ftId, " state: ", ftInfo.state, " errorCode: ", ftInfo.errorCode,
				", ftInfo.contributionId=", ftInfo.contributionId," info.state = ", ftInfo.state);
		HistoryEntry oldPartialEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, ftInfo.ftId);
		// With no stored entry, the update is dropped after logging.
		if (oldPartialEntry == null) {
			Log.logDebug(
					"FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: can not find entry: id=",
					ftInfo.ftId, " name: ", ftInfo.filename, " size: ",
					ftInfo.fileSize, " is outgoing: ", ftInfo.isOutgoing);
		} else {
			// Engine info is merged onto the stored entry, keeping its row, before the resume
			// handling below edits it.
			HistoryEntry updatedEntry = ftInfo.toHistoryEntry(oldPartialEntry);
			Log.logDebug("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: infoState=", ftInfo.state, ", entryExtra=", updatedEntry.extraFlags,
					", entry rowId=", updatedEntry.rowId);
			Log.logDebug(
					"FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: found entry  oldPartialEntry: oldPartialEntry.content2=",
					oldPartialEntry.content2, ", updatedEntry.content2=", updatedEntry.content2,
					", old content6=", oldPartialEntry.resumeToken, ", entry rowId=", updatedEntry.rowId);
			if (ftInfo.state == FileTransferInfo.STATE_FAILED) {
				boolean canResume = canResume(ftInfo);
				Log.logDebug("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: canResume=", canResume,
						",  updatedEntry.content2=", updatedEntry.content2);
				// A failed, resumable transfer keeps "resumable" plus its retry count. A non-final
				// update rewrites the same count. A complete update adds one while the count is
				// below 3 (2 gives "resumable3"), and at 3 or more it clears the token.
				if (canResume) {
					int retryTimes = updatedEntry.getResumeOffset();
					if (complete) {
						if (retryTimes < 3) {
							retryTimes++;
							updatedEntry.resumeToken = "resumable" + retryTimes;
						} else {
							updatedEntry.resumeToken = null;
						}
					} else {
						updatedEntry.resumeToken = "resumable" + retryTimes;
					}
					Log.logDebug("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: retryCount=", retryTimes,
							",  updatedEntry.content6=", updatedEntry.resumeToken);
				} else {
					// Failures that cannot resume lose any resume token.
					updatedEntry.resumeToken = null;
				}
			}
			// Outgoing sticker transfers are always stored as read.
			if (isStickerFT(updatedEntry) && updatedEntry.isOutgoing) {
				updatedEntry.isRead = true;
			}
			boolean updated = historyService.updateHistoryEntry(updatedEntry);
			Log.logDebug("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: found , is updated: ",
					updated, ", updatedEntry.content2=", updatedEntry.content2, ", updated.content6=", updatedEntry.resumeToken);
		}
	}

	private boolean canResume(FileTransferInfo ftInfo) {
		// Incoming transfers with error code 1 or 5 are never resumable; all others ask the
		// engine.
		if (!ftInfo.isOutgoing && (ftInfo.errorCode == 1 || ftInfo.errorCode == 5)) {
			return false;
		}
		return nativeCanResume(ftInfo.ftId);
	}

	@Override
	public boolean checkDiskSpace(String ftId, String extension) {
		boolean isSpaceAvailable = nativeDiskSpaceCheck(ftId, extension);
		Log.logDebug("FileTransferSerializedServiceImpl: checkDiskSpace: path=", extension, ", isSpaceAvailable=", isSpaceAvailable);
		// With no space, the transfer fails with code 100, which onFileTransferFailed stores on
		// the info before it fires the state and completion events.
		if (!isSpaceAvailable) {
			// Unable to continue so call onFileTransferFailed
			FileTransferInfo ftInfo = getFileTransferInfo(ftId);
			if (ftInfo != null) {
				onFileTransferFailed(ftInfo, 100);
			}
		}
		return isSpaceAvailable;
	}

	@Override
	public String[] getOngoingFileTransferList() {
		return nativeGetCallIds();
	}
	
	/**
	 * Package-private so DelayedIncomingTransfer can call it after the scheduled wait.
	 */
	final void handleOnIncomingFileTransfer(FileTransferInfo ftInfo) {
		ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
		Log.logDebug("FileTransferSerializedServiceImpl: onIncomingFileTransfer: ftid=", ftInfo.ftId, " remoteUri=", ftInfo.remoteUri, 
				", remoteDisplayName=", ftInfo.remoteDisplayName, ", isGroupChat=", ftInfo.isGroupChat);
		Log.logDebug(
				"FileTransferSerializedServiceImpl: onIncomingFileTransfer: ftid: ",
				ftInfo.ftId, " name: ", ftInfo.filename, " size: ",
				ftInfo.fileSize, " is outgoing: ", ftInfo.isOutgoing,
				" isImageShare: ", ftInfo.isImageShare, " thumb size: ",
				(ftInfo.thumb == null ? " null" : ftInfo.thumb.length),
				", ftInfo.contributionId=", ftInfo.contributionId);
		// An auto-accept changes engine state, so the info is re-read; if the re-read returns
		// nothing, the original info is kept.
		if (autoAcceptIfNecessary(ftInfo)) {
			FileTransferInfo acceptedInfo = getFileTransferInfo(ftInfo.ftId);
			if (acceptedInfo != null) {
				ftInfo = acceptedInfo;
			}
		}
		// An existing partial entry means the transfer is already known. Then only its row is
		// updated, and listeners are not told about a new incoming transfer.
		HistoryEntry oldPartialEntry = historyService.getParitalFileTransferHistoryFromMessageId(ftInfo.ftId);
		// Forced to incoming before conversion, whatever the engine's info says.
		ftInfo.isOutgoing = false;
		if (oldPartialEntry == null) {
			HistoryEntry updatedEntry = ftInfo.toHistoryEntry(null);
			if (ftInfo.isImageShare) {
				updatedEntry.isRead = true;
			}
			// content2 gets the contribution id only when it matches a known group chat that has a
			// stored group entry; otherwise null.
			String contributionIdForFileTransfer = getContributinIdForFileTransfer(ftInfo);
			updatedEntry.content2 = contributionIdForFileTransfer;
			boolean addEntryToHistory = isSaveEntryToHistoryEnabled(ftInfo.isImageShare);
			Log.log("FileTransferSerializedServiceImpl: onIncomingFileTransfer: entry.content2=", updatedEntry.content2, 
					", addEntryToHistory=", addEntryToHistory);
			if (addEntryToHistory) {
				historyService.addToHistory(updatedEntry.remoteUri, updatedEntry);
				// The thumbnail row is added together with the history entry, and only when saving
				// is enabled.
				historyService.addThumbnailsEntry(ftInfo.toThumbnailsEntry(null));
			}
			// Listeners are called with no per-listener catch, so an exception leaves this method;
			// onIncomingFileTransfer catches it.
			FileTransferListener[] iListeners = getListeners();
			for (FileTransferListener l : iListeners) {
				l.onIncomingFileTransfer(ftInfo.ftId);
			}
		} else {
			updateFileTransferInfoHistory(ftInfo, false);
		}
	}
	
    private void onIncomingFileTransfer(final FileTransferInfo info) {
    	try {
    		// With FT_WAIT_BEFORE_AUTO_ACCEPT set to "1", handling is scheduled through
    		// ThreadManager with arguments 0 and 500 instead of running inline.
    		if ("1".equals(oblafenClient.getConfig("FT_WAIT_BEFORE_AUTO_ACCEPT"))) {
    			Log.logDebug("FileTransferSerializedServiceImpl: onIncomingFileTransfer: wait before handle");
    			ThreadManager.schedule2(new DelayedIncomingTransfer(this, info), 0, 500);
    		} else {
    			handleOnIncomingFileTransfer(info);
    		}
    	} catch(Throwable tr) {
    		tr.printStackTrace();
    	}
    }
    
	private boolean isSaveEntryToHistoryEnabled(boolean isImageShare) {
		return isImageShare ? "1".equals(oblafenClient.getConfig("RCS_IMAGE_SHARE_SAVE_TO_HISTORY")) : true;
	}

	/**
	 * Scans every group chat id for an exact match, then checks history for a group entry. A null
	 * contribution id, no match or any exception yields null.
	 */
	private String getContributinIdForFileTransfer(FileTransferInfo ftInfo) {
		String contribId = null;
		try {
			boolean found = false;
			if (ftInfo.contributionId != null) {
				String[] groupChats = rcsGroupChatServiceImpl.getAllGroupChats();
				for (String c: groupChats) {
					if (ftInfo.contributionId.equals(c)) {
						found = true;
						break;
					}
				}
			}
			Log.log("FileTransferSerializedServiceImpl: onIncomingFileTransfer: found = ", found, " contribId = ", ftInfo.contributionId);
			if (found) {
				GroupChatEntry entry = HistoryHandler.getGroupChatEntry(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri(), ftInfo.contributionId);
				if (entry != null) {
					contribId = ftInfo.contributionId;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contribId;
	}

   	private boolean onIncomingFileTransferPull(FileTransferInfo ftInfo) {
		Log.logDebug("FileTransferSerializedServiceImpl: onIncomingFileTransferPull: ftid: ", ftInfo.ftId, " remoteUri: ", ftInfo.remoteUri, ", remoteDisplayName=", ftInfo.remoteDisplayName);
		Log.logDebug("FileTransferSerializedServiceImpl: onIncomingFileTransferPull: ftid: ", ftInfo.ftId, " name: ", ftInfo.filename, " size: ", ftInfo.fileSize, " is outgoing: ", ftInfo.isOutgoing, " isImageShare: ", ftInfo.isImageShare, " thumb size: ", (ftInfo.thumb == null ? " null" : ftInfo.thumb.length));
		// When this stack config flag is set, the transfer is accepted with a null save path and
		// true is returned; otherwise nothing is sent to the engine.
		boolean isFileTransferResumeEnabled = oblafenClient.getStackConfig().Z;
		Log.logDebug("FileTransferSerializedServiceImpl: onIncomingFileTransferPull: isFileTransferResumeEnabled: ", isFileTransferResumeEnabled);
		if (isFileTransferResumeEnabled) {
			nativeAcceptTransfer(ftInfo.ftId, null);
		}
		return isFileTransferResumeEnabled;
	}

	private boolean autoAcceptIfNecessary(FileTransferInfo ftInfo) {
		try {
			if (ftInfo == null || ftInfo.isImageShare) {
				//image share will be auto accept later
				return false;
			}
			boolean userPrefFtAutoAccept = PreferencesController.getUserPrefFtAutoAccept(context);
			boolean isRoaming = NetworkAccessHelper.readRoaming(context);
			boolean isOnHomeNetwork = NetworkAccessHelper.isConnectedToWiFi(context);
			boolean userAcceptWhileRoaming = PreferencesController.getUserPrefFtAutoAcceptOnRoaming(context);
			// Roaming only counts when not on Wi-Fi, and then the user's roaming preference
			// decides. Roaming while on Wi-Fi always allows.
			boolean acceptWhileRoaming = true;
			if (isRoaming && !isOnHomeNetwork) {
				acceptWhileRoaming = userAcceptWhileRoaming;
			}
			String acsPrefAutoAcceptFt = oblafenClient.getConfig("RCS.FT_AUTO_ACCEPT");
			// A missing RCS.FT_AUTO_ACCEPT counts as enabled; any value other than "1" disables
			// it.
			boolean isAcsFtAutoAcceptEnabled = acsPrefAutoAcceptFt == null || "1".equals(acsPrefAutoAcceptFt);
			boolean isFileTypeBlocked = TimeFormatter.isBlockedExtension(ftInfo.getFilename());
			Log.logDebug("FileTransferSerializedServiceImpl: autoAccept: isAcsFtAutoAcceptEnabled=", isAcsFtAutoAcceptEnabled, 
					", acsPrefAutoAcceptFt=", acsPrefAutoAcceptFt, ", userPrefAutoAcceptFt=", userPrefFtAutoAccept,
					", isFileTypeBlocked=", isFileTypeBlocked, ", userAcceptWhileRoaming=", userAcceptWhileRoaming,
					", acceptWhileRoaming=", acceptWhileRoaming, ", isRoaming=", isRoaming, ", isConnectedToWiFi=", isOnHomeNetwork);
			// Stickers skip the preference, config, roaming and blocked-type checks, but not the
			// size limit below.
			if (!isStickerFT(ftInfo) && (!userPrefFtAutoAccept || !isAcsFtAutoAcceptEnabled || !acceptWhileRoaming || isFileTypeBlocked)) {
				return false;
			}
			long ftAcceptMaxSize = getFtAutoAcceptMaxSize();
			Log.logDebug("FileTransferSerializedServiceImpl: autoAcceptFileIfNecessary: ftAcceptMaxSize=", ftAcceptMaxSize, ", fileSize=", ftInfo.fileSize);
			// Limit 0 means no limit. Otherwise a file of exactly the limit size is refused: limit
			// 10485760 with size 10485760 returns false.
			if (ftAcceptMaxSize != 0  && ftInfo.fileSize >= ftAcceptMaxSize) {
				return false;
			}
			String filename = ftInfo.filename;
			if (filename != null) {
				// Only the last path component of the sender's name is kept, so ../../x.txt is
				// saved as x.txt.
				filename = new File(filename).getName();
			}
			// An empty name, "." or ".." falls back to the localized unknown-file name.
			if(filename == null || filename.length() == 0 || ".".equals(filename) || "..".equals(filename)) {
				filename = context.getString(R.string.incoming_filetransfer_unknown);
			}
			String dstFolder;
			// Stickers go to the app's private files directory; other files go to the /sdcard
			// folder named by a string resource.
			if (isStickerFT(ftInfo)) {
				dstFolder = getIncomingStickerFilesFolder(context);
			} else {
				dstFolder = getIncomingFilesFolder(context);
			}
			// The mkdirs result is not checked, since the folder may already exist.
			new File(dstFolder).mkdirs();
			String afn = getAvailableFilename(dstFolder, filename);
			String path = dstFolder + afn;			
			// acceptInternal gets an entry converted fresh from the info, not a stored row.
			HistoryEntry entry = ftInfo.toHistoryEntry(null);
			acceptInternal(ftInfo.ftId, path, entry);
			return true;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private long getFtAutoAcceptMaxSize() {
		//we get the file auto accept size from acs
		long acsFtAcceptMaxSize = (long) oblafenClient.getIntConfig("RCS.FT_WARN_SIZE", 10 * 1024 /*10MB is default*/) * 1024L; //conversion to bytes
		long userPrefFtAcceptMaxSize = PreferencesController.getUserPrefFtAutoAcceptMaxSize(context);		
		Log.logDebug("FileTransferSerializedServiceImpl: getFtAutoAcceptMaxSize: acsFtAcceptMaxSize=", acsFtAcceptMaxSize, ", userPrefFtAcceptMaxSize=", userPrefFtAcceptMaxSize);		

		// no acs limit
		if (acsFtAcceptMaxSize == 0) {
			return userPrefFtAcceptMaxSize;
		}

		// take into account acs requirement
		if (userPrefFtAcceptMaxSize == 0) {
			return acsFtAcceptMaxSize;
		}
		return Math.min(userPrefFtAcceptMaxSize, acsFtAcceptMaxSize); 
	}

	private static String getIncomingFilesFolder(Context context) {
		// The trailing slash lets callers append a file name directly.
		return "/sdcard/" + context.getString(R.string.ft_folder) + "/";
	}
	
	private static String getIncomingStickerFilesFolder(Context context) {
		return context.getFilesDir() + "/";
	}
	
	/**
	 * Tries the name as is, then inserts _2, _3 and so on before the last dot until no file
	 * exists: a.jpg, a_2.jpg, a_3.jpg. A name without a dot gets the suffix at the end. Each try
	 * starts again from the original name, so suffixes never pile up.
	 */
	private static String getAvailableFilename(String dstFolder, String filename) {
		String afn = filename;
		for (int counter = 2; new File(dstFolder + afn).exists(); counter++) {
			//generating available filename ... file_10.jpg, file_11.jpg etc
			String suffix = null;
			int i = filename.lastIndexOf('.');
			if (i < 0) {
				afn = filename;
			} else {
				afn = filename.substring(0, i);
				suffix = filename.substring(i);
			}
			afn = afn + '_' + counter;
			if(suffix != null) {
				afn = afn + suffix;
			}
		}
		return afn;
	}
	
	@Override
	public void acceptLocationPull(String msgId, String point, double lat, double lng) {
		Log.logDebug("FileTransferSerializedServiceImpl: acceptLocationPull: sessionId=", msgId);
		boolean isAccepted = nativeAcceptLocationPull(msgId, point, lat, lng);
		Log.logDebug("FileTransferSerializedServiceImpl: acceptLocationPull: isAccepted=", isAccepted);
		// If the engine accepts, the stored request is replaced by an outgoing location entry with
		// accuracy 100. If it refuses, a plain location push goes to the requester and the request
		// entry is deleted. With no stored request, neither case does anything further.
		HistoryEntry oldEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_EMERGENCY, msgId);
		if (isAccepted) {
			if (oldEntry != null) {
				int deleted = historyService.deleteEntry(oldEntry);
				Log.logDebug("FileTransferSerializedServiceImpl: acceptLocationPull: deleted=", deleted);
				HistoryEntry updatedEntry = new HistoryEntry();
				updatedEntry.isOutgoing =true;
				LocationShareInfo locationShareInfo = new LocationShareInfo(msgId, oldEntry.remoteUri, point, lat, lng, 100);
				historyService.addLocationToHistory(locationShareInfo, updatedEntry);
			}
		} else {
			if (oldEntry != null) {
				Log.logDebug("FileTransferSerializedServiceImpl: acceptLocationPull: send a simple location share");
				sendLocationShare(oldEntry.remoteUri, point, lat, lng);
				historyService.deleteEntry(oldEntry);
			}
		}
	}
	
	@Override
	public void rejectLocationPull(String msgId) {
		Log.logDebug("FileTransferSerializedServiceImpl: rejectLocationPull: sessionId=", msgId);
		nativeRejectLocationRequest(msgId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_EMERGENCY, msgId);
		if (entry != null) {
			// extraFlags 3 is the same value onLocationPullRequest gives requests from blocked
			// senders.
			entry.extraFlags = 3;
			historyService.updateHistoryEntry(entry);
		}
	}
	
	@Override
	public void sendShareLocationToGroup(String location, String jstrName, double lat,
			double lng) {
		Log.logDebug("FileTransferSerializedServiceImpl: sendShareLocationToGroup: sessionId=", location, ", placeType=", jstrName, ", lat=", lat, ", lng=", lng);
		// Accuracy is fixed at 100, the same as the one-to-one sends.
		double accuracy = 100;
		String msgId = nativeShareLocationToGroup(location, jstrName, lat, lng, accuracy);
        LocationShareInfo locationShareInfo = new LocationShareInfo(msgId, null, jstrName, lat, lng, accuracy);
        HistoryEntry entry = new HistoryEntry();
        entry.isOutgoing =true;
        entry.content2 = location; //group location contributionId
        historyService.addLocationToHistory(locationShareInfo, entry);
        Log.logDebug("FileTransferSerializedServiceImpl: sendShareLocationToGroup: msgId=", msgId);
	}
	
	@Override
	public void resumeFileTransfer(String rowId) {
		Log.logDebug("FileTransferSerializedServiceImpl: resumeFileTransfer: ftId=", rowId);
		FileTransferInfo info = nativeResumeFileTransfer(rowId);
		Log.logDebug("FileTransferSerializedServiceImpl: resumeFileTransfer: result: info=", info);
		// With no info back, the stored entry loses its resume token and gets errorCode -1.
		// Otherwise the returned info is reported to progress listeners.
		if (info == null) {
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, rowId);
			if (entry != null) {
				entry.resumeToken = null;
				entry.errorCode = -1;
				historyService.updateHistoryEntry(entry);
			}
		} else {
			onFileTransferProgress(info);
		}
	}
	
	
    private void onFileTransferThumbLoaded(FileTransferInfo ftInfo) {
		Log.logDebug("FileTransferSerializedServiceImpl: onFileTransferThumbLoaded: state=", ftInfo.state);
		ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
		// A thumbnail arrival is reported as a plain state change, which also refreshes the
		// history row.
		fireFileTransferStateChangedEvent(ftInfo);
	}
    
    private void onFileTransferStateChange(FileTransferInfo ftInfo) {
    	ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
		Log.logDebug("FileTransferSerializedServiceImpl: onFileTransferStateChange: state=", ftInfo.state, ", isOutgoing=", ftInfo.isOutgoing, ", isResume=", ftInfo.isResume, 
				", ftInfo.contributionId=", ftInfo.contributionId);
		fireFileTransferStateChangedEvent(ftInfo);
		// A successful state fires the state change and then completion with code -1; any other
		// state fires only the state change.
		if (ftInfo.state == FileTransferInfo.STATE_SUCCESSFUL) {
			fireOnFileTransferCompleteEvent(ftInfo, true, -1);
		}
		debugGetQueuedFTids();
	}
    
    private void onFileTransferProgress(FileTransferInfo ftInfo) {
		fireFileTransferProgressEvent(ftInfo.ftId, ftInfo.getProgress());
	}
    
    private void onFileTransferFailed(FileTransferInfo ftInfo, int errorCode) {
    	Log.logDebug("FileTransferSerializedServiceImpl: onFileTransferFailed: ftid: ",
				ftInfo.ftId, " errorCode: ", errorCode);
    	ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
    	// Code 10 only records a missed-transfer entry, with no listener events.
    	if (errorCode == 10) {
			onFileTransferMissed(ftInfo);
    	} else {
    		// Code 100, which checkDiskSpace passes, is copied onto the info so history stores it;
    		// other codes keep the info's own errorCode.
    		if (errorCode == 100) {
    			ftInfo.errorCode = errorCode;
    		}
    		fireFileTransferStateChangedEvent(ftInfo);
			fireOnFileTransferCompleteEvent(ftInfo, false, errorCode);
			// A deferred state additionally fires the failed event after completion.
			if (ftInfo.state == FileTransferInfo.STATE_DEFERRED) {
				Log.logDebug(
						"FileTransferSerializedServiceImpl: onFileTransferFailed: ftid: ",
						ftInfo.ftId, " FAILED AND DIFFERED ");
				fireFileTransferFailedEvent(ftInfo);
			}
    	}
	}
	
	private void onFileTransferMissed(FileTransferInfo ftInfo) {
		ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
		Log.logDebug("FileTransferSerializedServiceImpl: onFileTransferMissed: errorCode=", ftInfo.errorCode);
		// Adds a new entry, already read, instead of updating any existing row.
		HistoryEntry entry = ftInfo.toHistoryEntry(null);
		entry.isRead = true;
		historyService.addToHistory(ftInfo.remoteUri, entry);
	}

	private void onLocationPushRequest(String remote, String location) {
		Log.logDebug("FileTransferSerializedServiceImpl: onLocationPushReceived: remote=", remote, ", session=", location);
		// The engine accepts every location push request here, with no block check.
		nativeAcceptLocationPush(location);
	}

	private void onLocationPushComplete(LocationShareInfo locationShareInfo) {
		Log.logDebug("FileTransferSerializedServiceImpl: onLocationPushComplete: remote=", locationShareInfo.remoteUri);
		HistoryEntry entry = new HistoryEntry();
		entry.isOutgoing =false;
		historyService.addLocationToHistory(locationShareInfo, entry);
	}
	
	@Deprecated
	private void onLocationPushReceived(LocationShareInfo locationShareInfo) {
		locationShareInfo.remoteUri = oblafenClient.reformatUriIfNeeded(locationShareInfo.remoteUri);
		Log.logDebug("FileTransferSerializedServiceImpl: onLocationPushReceived: remote=", locationShareInfo.remoteUri);
		boolean uriBlocked = false;
		// A failing block check counts as not blocked, so the location is still stored.
		try {
			uriBlocked = rcsMessagingService.isBlockedUri(locationShareInfo.remoteUri);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (uriBlocked) {
			Log.logDebug("FileTransferSerializedServiceImpl: onLocationPushReceived: isBlocked=" + uriBlocked);
		} else {
			HistoryEntry entry = new HistoryEntry();
			entry.isOutgoing = false;
			historyService.addLocationToHistory(locationShareInfo, entry);
		}
	}

	private void onLocationPullRequest(String bremoteUri, String msgId) {
		try {
			String remoteUri = oblafenClient.reformatUriIfNeeded(bremoteUri);
			boolean uriBlocked = false;
			try {
				uriBlocked = rcsMessagingService.isBlockedUri(remoteUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.logDebug("FileTransferSerializedServiceImpl: onLocationPullRequest: remoteUri=", remoteUri,
					", session=", msgId, ", isBlocked=", uriBlocked);
			HistoryEntry entry = new HistoryEntry();
			entry.type = HistoryEntry.TYPE_EMERGENCY;
			entry.isOutgoing = false;
			entry.msgId = msgId;
			entry.remoteUri = remoteUri;
			entry.timestamp = System.currentTimeMillis();
			// Blocked senders' requests are rejected at once but still recorded, read and with
			// extraFlags 3; other requests are stored unread.
			if (uriBlocked) {
				// Runs before this entry is added, so the history lookup inside rejectLocationPull
				// does not find it, which is why the flags are set here.
				rejectLocationPull(msgId);
				entry.extraFlags = 3;
				entry.isRead = true;
			} else {
				entry.isRead = false;
			}
			Log.logDebug(
					"FileTransferSerializedServiceImpl: onLocationPullRequest: entry.remoteUri=", entry.remoteUri,
					", entry.msgType=", entry.type, ", entry.content2 = ",
					entry.content2, ", entry.read = ", entry.isRead);
			historyService.addToHistory(remoteUri, entry);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	private void onLocationShareSuccessful(String remoteUri, String msgId) {
		Log.logDebug("FileTransferSerializedServiceImpl: onLocationShareSuccessful: remoteUri=", remoteUri,
				", sessionId=", msgId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_STATUS, msgId);
		if (entry != null) {
			// Status entry for the share: extraFlags 2 on success; onLocationShareFailed sets 1.
			entry.extraFlags = 2;
			historyService.updateHistoryEntry(entry);
		}
	}
	
	private void onLocationShareFailed(String remoteUri, String msgId) {
		Log.logDebug("FileTransferSerializedServiceImpl: onLocationShareFailed: remoteUri=", remoteUri, ", sessionId=", msgId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_STATUS, msgId);
		if (entry != null) {
			entry.extraFlags = 1;
			historyService.updateHistoryEntry(entry);
		}
	}

	private void onLocationPulled(LocationShareInfo locationShareInfo) {
		locationShareInfo.remoteUri = oblafenClient.reformatUriIfNeeded(locationShareInfo.remoteUri);
		Log.logDebug("FileTransferSerializedServiceImpl: onLocationPulled: remoteUri=", locationShareInfo.remoteUri);
		String msgId = locationShareInfo.shareId;
		// The pending request entry, if found, gets extraFlags 4. The received location is added
		// as a new incoming entry either way.
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_EMERGENCY, msgId);
		if (entry != null) {
			entry.extraFlags = 4;
			historyService.updateHistoryEntry(entry);
		}
		entry = new HistoryEntry();
		entry.isOutgoing = false;
		historyService.addLocationToHistory(locationShareInfo, entry);
	}

	private void onGroupLocationPushed(String location, LocationShareInfo locationShareInfo) {
		Log.logDebug("FileTransferSerializedServiceImpl: onGroupLocationPushed: grChContribId=", location, " remoteUri=", locationShareInfo.remoteUri);
		HistoryEntry entry = new HistoryEntry();
		entry.isOutgoing = false;
		entry.extraFlags = 2;
		// Incoming group location: the group id goes in content2, and extraFlags 2 marks it.
		entry.content2 = location;
		historyService.addLocationToHistory(locationShareInfo, entry);
	}

	private void onChatLocationPushed(String dir, LocationShareInfo locationShareInfo) {
		// dir is only logged and not stored.
		Log.logDebug("FileTransferSerializedServiceImpl: onChatLocationPushed: remoteUri=", locationShareInfo.remoteUri,", imdnMessageId=", dir);
        HistoryEntry entry = new HistoryEntry();
        entry.isOutgoing = false;
        entry.extraFlags = 2;
		historyService.addLocationToHistory(locationShareInfo, entry);
	}
	
	private void onFileTransferDeferredState(FileTransferInfo ftInfo) {
		Log.logDebug("FileTransferSerializedServiceImpl: onFileTransferDeferredState");
		// Null info is ignored; anything else goes through the normal state-change path.
		if (ftInfo != null) {
			Log.logDebug("FileTransferSerializedServiceImpl: onFileTransferDeferredState: state = ",ftInfo.state);
			ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
			onFileTransferStateChange(ftInfo);
		}
	}

	@Override
	public String sendLocationShare(String remoteUri, String placeType, double lat, double lng) {
		Log.logDebug("FileTransferSerializedServiceImpl: sendLocationShare");
		String msgId = nativePushLocation(remoteUri, placeType, lat, lng);
        HistoryEntry entry = new HistoryEntry();
        entry.isOutgoing =true;
        // Accuracy 100 is stored, although the engine call takes no accuracy.
        LocationShareInfo locationShareInfo = new LocationShareInfo(msgId, remoteUri, placeType, lat, lng, 100);
        historyService.addLocationToHistory(locationShareInfo, entry);
		return msgId;
	}

	@Override
	public String sendLocationShareToChat(String remoteUri, String jstrName, double lat,
			double lng) {
		Log.logDebug("FileTransferSerializedServiceImpl: sendLocationShareToChat: jstrName=", jstrName);
		double accuracy = 100;
		String msgId = nativeShareLocationToChat(remoteUri, jstrName, lat, lng, accuracy);
        LocationShareInfo locationShareInfo = new LocationShareInfo(msgId, remoteUri, jstrName, lat, lng, accuracy);
        HistoryEntry entry = new HistoryEntry();
        entry.isOutgoing =true;
        historyService.addLocationToHistory(locationShareInfo, entry);
        Log.logDebug("FileTransferSerializedServiceImpl: sendLocationShareToChat: sessionId =", msgId);
		return msgId;
	}
	
	@Override
	public String sendLocationPull(String remoteUri) {
		Log.logDebug("FileTransferSerializedServiceImpl: sendLocationPull: remoteUri=", remoteUri);
		String msgId = nativePullLocation(remoteUri);
		HistoryEntry entry = new HistoryEntry();
		// Stored as an emergency-type entry keyed by the engine's message id, the same key that
		// onLocationPulled and acceptLocationPull look up.
		entry.type = HistoryEntry.TYPE_EMERGENCY;
		entry.msgId = msgId;
		entry.remoteUri = remoteUri;
		entry.timestamp = System.currentTimeMillis();
		historyService.addToHistory(remoteUri, entry);
		return msgId;
	}
	
	@Override
	public boolean isFtHttpAvailable() {
		Log.logDebug("FileTransferSerializedServiceImpl: isFtHttpAvailable=", isFtHttpAvailable);
		// Returns the value saved at the last sign-in.
		return isFtHttpAvailable;
	}
	
	private void onIncomingGroupFile(FileTransferInfo ftInfo) {
		try {
			Log.logDebug("FileTransferSerializedServiceImpl: onIncomingGroupFile: ftInfo=", ftInfo, ", contribId=", ftInfo.contributionId);
			// Group files without a contribution id are ignored.
			if (ftInfo.contributionId != null) {
				onIncomingFileTransfer(ftInfo);
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}
	
	@Override
	public synchronized String addFileToGroupChat(String groupChatContribId, String filepath) {
		Log.logDebug("FileTransferSerializedServiceImpl: addFileToGroupChat: groupChatContribId=", groupChatContribId, ", filepath=", filepath);
		// Synchronized like addFileInternal. The entry is filed under the local user with the
		// group id in content2, and it is saved whatever the image-share setting. The engine id is
		// returned even when no info came back.
		String ftId = nativeSendGroupFile(groupChatContribId, filepath, getThumbnail(filepath));
		FileTransferInfo ftInfo = nativeGetTransfer(ftId);
		Log.logDebug("FileTransferSerializedServiceImpl: addFileToGroupChat: ftId=", ftId, ", ftInfo=", ftInfo);
		if (ftInfo != null) {
			Log.logDebug("FileTransferSerializedServiceImpl: addFileToGroupChat: info.isOutgoing=", ftInfo.isOutgoing, ", contributionId =", ftInfo.contributionId,
					", IMDN=", ftInfo.IMDN);
			HistoryEntry entry = ftInfo.toHistoryEntry(null); 
			entry.content2 = ftInfo.contributionId;
			String localUser = oblafenClient.getLocalUserUri();
			historyService.addToHistory(localUser, entry);
		}
		return ftId;
	}
	
	private static boolean isStickerFT(FileTransferInfo ftInfo) {
		boolean isSticker = false;
		try {
			// Null info or an empty file name gives false; otherwise the name must start with
			// STICKER_FLAG.
			if (ftInfo != null && !TextUtils.isEmpty(ftInfo.filename)) {
				if (!TextUtils.isEmpty(ftInfo.filename)
						&& ftInfo.filename.startsWith(STICKER_FLAG)) {
					isSticker = true;
				}
				Log.log("FileTransferSerializedServiceImpl: isStickerFT: isSticker = ", isSticker, " fileName =", ftInfo.filename, 
							" info.filename.startsWith(STICKER_FLAG) =", ftInfo.filename.startsWith(STICKER_FLAG));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return isSticker;
		}
		try {
			Log.log("FileTransferSerializedServiceImpl: isStickerFT: isSticker = ", isSticker, " info.filepath =", ftInfo.filepath, " info.state = ",
					ftInfo.state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSticker;
	}
	
	private static boolean isStickerFT(HistoryEntry entry) {
		boolean isSticker = false;
		try {
			// Only file-transfer entries qualify, and the name checked is the last path component
			// of content.
			if (entry != null && !TextUtils.isEmpty(entry.content) 
					&& entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
				String fileName = new File(entry.content).getName();
				if (!TextUtils.isEmpty(fileName)
						&& fileName.startsWith(STICKER_FLAG)) {
					isSticker = true;
				}
				Log.log("FileTransferSerializedServiceImpl: isStickerFT: isSticker = ", isSticker, " fileName =", fileName, 
						" fileName.startsWith(STICKER_FLAG) =", fileName.startsWith(STICKER_FLAG));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return isSticker;
		}
		try {
			Log.log("FileTransferSerializedServiceImpl: isStickerFT: isSticker = ", isSticker, " entry.content =", entry.content, " entry.msgType =", 
					entry.type, " entry.extra = ", entry.extraFlags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSticker;
	}

	private void onUnknownFileTransferFailed(String callId, int errorCode) {
	}
	
	/**
	 * The transfer ids these return are the same ids history uses to find file-transfer entries.
	 */
	private native static boolean nativeInit();
	private native boolean nativeIsFtHttpAvailable();
	private native String nativeAddFile(String path, String remote, int isImageShare, byte[] thumb);
	private native boolean nativeRejectTransfer(String ftId);
	private native boolean nativeCancelTransfer(String ftId);
	private native boolean nativeAcceptTransfer(String ftId, String path);
	private native String[] nativeGetCallIds();
	private native FileTransferInfo nativeGetTransfer(String ftId);
	private native String nativeStateToString(int state);
	private native static void nativeAttach(Object serv, Object api);
	/**
	 * Static synchronized, so it locks the class, not the instance.
	 */
	private static synchronized native void nativeDetach(Object object);
	private native boolean nativeDiskSpaceCheck(String ftId, String path);
	private native boolean nativeDownloadDeferred(String ftId, String remoteUri, String filePath, String deferredUri, String imdnId);
	private native FileTransferInfo nativeGetResumableTransfer(String ftId);
	private native boolean nativeCanResume(String ftId);
	private native String nativeSendFileGroup(String filepath, String uri, String location, int isImageShare, byte[] thumb);
	private native void nativeRejectLocationRequest(final String msgId);
	private native boolean nativeAcceptLocationPull(String msgId, String name, double lat, double lng);
	private native boolean nativeAcceptLocationPush(String msgId);
	private native String nativeShareLocationToGroup(String msgId, String name, double lat, double lng, double accuracy);
	private native FileTransferInfo nativeResumeFileTransfer(String ftId);
	private native String nativeSendGroupFile(String groupChatContribId, String filepath, byte[] thumb);
	private native String nativePushLocation(String remote, String name, double lat, double lng);
	private native String nativeShareLocationToChat(String remote, String name, double lat, double lng, double accuracy);
	private native String nativePullLocation(String remote);
}
