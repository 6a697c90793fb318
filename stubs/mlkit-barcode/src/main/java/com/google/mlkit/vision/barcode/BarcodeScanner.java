package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Stand-in for ML Kit's BarcodeScanner (ML Kit's detectors run native code that cannot run on the
 * JVM); BarcodeScanning.getClient gives one that decodes with ZXing.
 */
public interface BarcodeScanner {

    Task<List<Barcode>> process(InputImage image);

    /** Releases the scanner. The ZXing decoding holds nothing to release. */
    default void close() {
    }
}
