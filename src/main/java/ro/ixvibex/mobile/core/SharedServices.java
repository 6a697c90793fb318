/*
 * Process-wide static registry that maps a class key to one service instance. Registering again
 * replaces the earlier instance. An unregistered key returns null.
 */
package ro.ixvibex.mobile.core;

import java.util.HashMap;
import java.util.Map;

public class SharedServices {

    private static final Map<Class<?>, Object> SERVICES_MAP = new HashMap<>();

    /**
     * The cast is unchecked, so a value registered under a key of another type fails only where
     * the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) SERVICES_MAP.get(clazz);
    }

    public static <T> void registerService(Class<T> clazz, T clazzService) {
        SERVICES_MAP.put(clazz, clazzService);
    }

}
