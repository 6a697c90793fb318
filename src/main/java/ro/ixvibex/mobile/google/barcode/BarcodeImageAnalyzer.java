package ro.ixvibex.mobile.google.barcode;

import R4.l_2;

import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.util.List;

import u.x_2;

import u4.a_2;

/**
 * Passes every camera frame to scanBarcodes, which emits any barcodes found and closes the frame.
 */
public final class BarcodeImageAnalyzer implements ImageAnalysis.Analyzer {

    public final a_2 scanner;
    public final l_2<List<w4.a_2>> emitter;

    public BarcodeImageAnalyzer(final a_2 scanner, final l_2<List<w4.a_2>> emitter) {
        this.scanner = scanner;
        this.emitter = emitter;
    }

    @Override
    public Size a() {
        return x_2.a(this);
    }

    @Override
    public final void analyze(final ImageProxy proxy) {
        GoogleBarcodeScannerActivity.scanBarcodes(scanner, emitter, proxy);
    }
}
