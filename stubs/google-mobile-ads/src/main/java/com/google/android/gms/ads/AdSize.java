package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (no usable version of the SDK is served): the
 * three banner sizes the app maps its ad types to, in dp as the SDK defines them, and their size
 * in pixels for a context.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics()));
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
