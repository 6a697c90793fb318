/*
 * Null-tolerant emptiness checks, and joins of objects or ints.
 */
package util;

/**
 * String checks and joins shared across the app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        // Whitespace-only text counts as blank, because trim drops leading and trailing characters
        // up to U+0020.
        return s == null || s.toString().trim().isEmpty();
    }

    /**
     * The separator goes in only once the builder holds text, so joining a and b with "-" gives
     * "a-b"; null items print as "null".
     */
    public static String join(String separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String join(String separator, int[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
