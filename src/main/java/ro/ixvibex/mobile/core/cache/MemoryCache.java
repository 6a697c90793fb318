package ro.ixvibex.mobile.core.cache;

import I.e_2;

/**
 * Holds at most CACHE_SIZE entries; expiry is absolute epoch milliseconds.
 */
public class MemoryCache implements IMemoryCache {

    private static final int CACHE_SIZE = 50;

    private final e_2 lruCache = new e_2(CACHE_SIZE);

    @Override
    public void clear() {
        lruCache.c();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        CacheEntry cacheEntry = (CacheEntry) lruCache.d(key);
        if (cacheEntry == null) {
            return null;
        }

        // Still valid at exactly the expiry millisecond. The type argument is never checked, so a
        // mismatch fails with ClassCastException at the caller.
        if (System.currentTimeMillis() <= cacheEntry.expirationDate) {
            return (T) cacheEntry.data;
        } else {
            lruCache.f(key);
            return null;
        }
    }

    @Override
    public <T> void put(String key, T data) {
        // currentTimeMillis never passes Long.MAX_VALUE, so this entry never expires.
        put(key, data, Long.MAX_VALUE);
    }

    @Override
    public <T> void put(String key, T data, long expirationDate) {
        if (data == null) {
            lruCache.f(key);
        } else {
            lruCache.e(key, new CacheEntry<> (data, expirationDate));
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
