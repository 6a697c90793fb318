package ro.ixvibex.mobile.core.cache;

/**
 * String-keyed cache whose entries can carry an expiry time.
 */
public interface IMemoryCache {
		void clear();
		
		<T> T get(String key, Class<T> type);

		// entry never expires
		<T> void put(String key, T data);
		
		// data can be null to remove the entry
		<T> void put(String key, T data, long expirationDate);
}
