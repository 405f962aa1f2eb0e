package com.meldevo.portal.android.views;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache of avatars by contact uid and of location thumbnails by location id. The
 * least recently used entries are dropped once a cache is full.
 */
public class AvatarCache
{
	private static final int MAX_AVATARS = 200;
	private static final int MAX_LOCATIONS = 50;

	private final Map avatars = new LruMap(MAX_AVATARS);
	private final Map locations = new LruMap(MAX_LOCATIONS);

	public synchronized AvatarWrapper getAvatar(String uid)
	{
		return uid == null ? null : (AvatarWrapper) avatars.get(uid);
	}

	public synchronized void putAvatar(AvatarWrapper wrapper)
	{
		if (wrapper != null && wrapper.uid != null)
			avatars.put(wrapper.uid, wrapper);
	}

	public synchronized void removeAvatar(String uid)
	{
		avatars.remove(uid);
	}

	public synchronized AvatarCache$LocationCache getLocationCache(String id)
	{
		return (AvatarCache$LocationCache) locations.get(id);
	}

	public synchronized void putLocationCache(AvatarCache$LocationCache cache)
	{
		if (cache != null && cache.id != null)
			locations.put(cache.id, cache);
	}

	public synchronized void clear()
	{
		avatars.clear();
		locations.clear();
	}

	private static class LruMap extends LinkedHashMap
	{
		private final int max;

		LruMap(int max)
		{
			super(16, 0.75f, true);
			this.max = max;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			return size() > max;
		}
	}
}
