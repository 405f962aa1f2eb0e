package com.meldevo.oblafen.avatars;

/**
 * Told by AvatarServiceImpl how the download of a remote user's avatar ended.
 */
public interface AvatarServiceListenerInternal {

	void onAvatarDownloaded(String uri, String path, String etag);

	void onAvatarDownloadFailed(String uri, int responseCode);
}
