/*
 * In-memory cache of up to 50 entries with least-recently-used eviction, where each value carries
 * an absolute expiry time in epoch milliseconds checked on read.
 */
package ro.ixvibex.mobile.core.cache;

import androidx.collection.LruCache;

public class MemoryCache implements IMemoryCache {

    private static final int CACHE_SIZE = 50;

    private final LruCache lruCache = new LruCache(CACHE_SIZE);

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        CacheEntry cacheEntry = (CacheEntry) lruCache.get(key);
        if (cacheEntry == null) {
            return null;
        }

        // Expiry is inclusive and enforced lazily: an expired entry is removed only when read, so
        // it still occupies a slot until then.
        if (System.currentTimeMillis() <= cacheEntry.expirationDate) {
            return (T) cacheEntry.data;
        } else {
            lruCache.remove(key);
            return null;
        }
    }

    @Override
    public <T> void put(String key, T data) {
        // Long.MAX_VALUE exceeds any clock value, so such entries never expire and leave only by
        // eviction, clear or a null put.
        put(key, data, Long.MAX_VALUE);
    }

    @Override
    public <T> void put(String key, T data, long expirationDate) {
        if (data == null) {
            lruCache.remove(key);
        } else {
            lruCache.put(key, new CacheEntry<> (data, expirationDate));
        }
    }

    private static class CacheEntry<T> {
        private final T data;
        private final long expirationDate;

        public CacheEntry(T data, long expirationDate) {
            this.data = data;
            this.expirationDate = expirationDate;
        }
    }
}
