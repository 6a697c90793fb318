package ro.ixvibex.mobile.google.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.media.Image;
import android.provider.Settings;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.app.web.JavascriptInterfaceImpl;

/**
 * The page's openScanner, as the app joins it: the main screen starts the scanner for a result;
 * with the camera permission granted, a camera frame holding a QR code goes to the analysis the
 * scanner set up (decoded for real: ML Kit's stand-in hands it to ZXing), and the text reaches the
 * page's callback through the main screen's activity result; with the permission refused, the
 * scanner's dialog opens the app's settings. CameraX under Robolectric finds no camera, so the
 * shadows below stand in for the back camera: binding succeeds and the test hands the frame to the
 * scanner's analyzer on the scanner's executor, as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleBarcodeScannerActivityTest.ShadowBackCamera.class, GoogleBarcodeScannerActivityTest.ShadowImageAnalysis.class})
public class GoogleBarcodeScannerActivityTest extends MainScreenHarness {

    @Test
    public void scannedQrCodeReachesThePageAndRefusedCameraOffersTheAppSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(launch());
        JavascriptInterfaceImpl phone = phone();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        phone.openScanner("Scan your ticket");
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        GoogleBarcodeScannerActivity scanner = Robolectric.buildActivity(GoogleBarcodeScannerActivity.class, scan.intent).setup().get();
        for (int i = 0; i < 400 && ShadowImageAnalysis.analyzer == null; i++) {
            Thread.sleep(25);
            idle();
        }
        ImageProxy frame = qrFrame("IXV-TICKET-0042", 240);
        ShadowImageAnalysis.executor.execute(() -> ShadowImageAnalysis.analyzer.analyze(frame));
        for (int i = 0; i < 400 && !scanner.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:onBarcodeReaded(\"IXV-TICKET-0042\")", loaded());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        phone.openScanner("Scan your ticket");
        idle();
        scan = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<GoogleBarcodeScannerActivity> refused = Robolectric.buildActivity(GoogleBarcodeScannerActivity.class, scan.intent).setup();
        // The system's permission dialog covers the scanner; the user refuses and the scanner resumes.
        refused.pause().resume();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(refused.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(refused.get().isFinishing());
    }

    /** A camera frame as CameraX hands it to an analyzer: a YUV_420_888 image whose Y plane shows the QR code. */
    private static ImageProxy qrFrame(String text, int size) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] luminance = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                luminance[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return size; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(luminance); }
        };
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return size; }
            @Override public int getHeight() { return size; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
            @Override public void close() { }
        };
        ImageInfo info = (ImageInfo) Proxy.newProxyInstance(ImageInfo.class.getClassLoader(), new Class<?>[]{ImageInfo.class},
                (proxy, method, args) -> method.getName().equals("getRotationDegrees") ? 0 : null);
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class},
                (proxy, method, args) -> method.getName().equals("getImage") ? image
                        : method.getName().equals("getImageInfo") ? info : null);
    }

    /** The phone's back camera: binding the scanner's use cases succeeds. */
    @Implements(ProcessCameraProvider.class)
    public static class ShadowBackCamera {
        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            return null;
        }
    }

    /** Keeps the analyzer and executor the scanner sets, for the camera's frames. */
    @Implements(ImageAnalysis.class)
    public static class ShadowImageAnalysis {
        static Executor executor;
        static ImageAnalysis.Analyzer analyzer;

        @Implementation
        protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
            ShadowImageAnalysis.executor = executor;
            ShadowImageAnalysis.analyzer = analyzer;
        }
    }
}
