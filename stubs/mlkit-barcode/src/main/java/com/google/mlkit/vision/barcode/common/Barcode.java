package com.google.mlkit.vision.barcode.common;

/**
 * Stand-in for ML Kit's Barcode (ML Kit's detectors run native code that cannot run on the JVM):
 * a barcode the stand-in scanner decoded.
 */
public class Barcode {

    /** ML Kit's format bits, as BarcodeScannerOptions takes them. */
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_AZTEC = 4096;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
