/*
 * Feeds each CameraX analysis frame to an ML Kit barcode scanner by delegating to
 * GoogleBarcodeScannerActivity.scanBarcodes, which pushes non-empty results to the given Rx
 * emitter and closes the frame.
 */
package ro.ixvibex.mobile.google.barcode;

import io.reactivex.ObservableEmitter;

import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.util.List;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

public final class BarcodeImageAnalyzer implements ImageAnalysis.Analyzer {

    public final BarcodeScanner scanner;
    public final ObservableEmitter<List<Barcode>> emitter;

    public BarcodeImageAnalyzer(final BarcodeScanner scanner, final ObservableEmitter<List<Barcode>> emitter) {
        this.scanner = scanner;
        this.emitter = emitter;
    }

    @Override
    public Size getDefaultTargetResolution() {
        // Keeps the interface's default target resolution.
        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }

    @Override
    public final void analyze(final ImageProxy proxy) {
        // Runs on the analyzer executor the activity supplies, so the blocking wait inside
        // scanBarcodes stays off the main thread.
        GoogleBarcodeScannerActivity.scanBarcodes(scanner, emitter, proxy);
    }
}
