/*
 * Maps a service capability code to the MIME type string for that service. Only the codes 64, 32
 * and 8192 are accepted; any other code throws IllegalArgumentException.
 */
package com.meldevo.sync;

public class ServiceMimeTypes {
	
	public static String getMimeForServiceCap(int cap) {	
		String mime;
		// chat
		if (cap == 64) {
			mime = "vnd.android.cursor.item/vnd.com.summit.profile.chat";			
		// file transfer
		}else if(cap == 32) {
			mime = "vnd.android.cursor.item/vnd.com.summit.filetransfer";			
		// video call
		} else if(cap == 8192) {
			mime = "vnd.android.cursor.item/vnd.com.summit.video.call";
		} else {
			throw new IllegalArgumentException("unsupported service cap!");
		}
		return mime;
	}

}
