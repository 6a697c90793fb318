package utils;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** The colour of a "#RRGGBB" or "#AARRGGBB" string, or the default when it is missing or malformed. */
    public static int parseColor(String color, int defaultColor) {
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
