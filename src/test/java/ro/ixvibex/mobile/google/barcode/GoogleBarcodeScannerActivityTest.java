package ro.ixvibex.mobile.google.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.permissions.IPermissionsListener;
import ro.ixvibex.mobile.core.permissions.IPermissionsManager;

/**
 * The barcode scanner: its frame analysis, as the activity wires it (each camera frame goes through
 * scanBarcodes off the main thread, a QR code is decoded for real as ML Kit's stand-in hands it to
 * ZXing, only frames with barcodes are emitted, and every frame is closed), and the activity's scan
 * chain on a device without a camera (served CameraX under Robolectric has none): the camera error
 * is only logged and the activity finishes with RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleBarcodeScannerActivityTest {

    @Test
    public void emitsDecodedQrCodesOnlyAndClosesEveryFrame() throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("IXV-TICKET-0042", BarcodeFormat.QR_CODE, 240, 240);
        byte[] qrLuminance = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                qrLuminance[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        byte[] blank = new byte[240 * 240];
        Arrays.fill(blank, (byte) 255);
        FakeFrame qrFrame = new FakeFrame(qrLuminance, 240, 240, 90);
        FakeFrame blankFrame = new FakeFrame(blank, 240, 240, 0);

        // The activity's scanner options; frames analysed on another thread, as the activity's
        // executor does (the scan waits on the ML Kit task, which the main thread may not do).
        BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(256, 4096, 16, 2)
                .build());
        List<List<Barcode>> emitted = Observable.<List<Barcode>>create(emitter -> {
            BarcodeImageAnalyzer analyzer = new BarcodeImageAnalyzer(scanner, emitter);
            analyzer.analyze(blankFrame);
            analyzer.analyze(qrFrame);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).toList().blockingGet();

        assertEquals(1, emitted.size());
        assertEquals("IXV-TICKET-0042", emitted.get(0).get(0).getRawValue());
        assertTrue(qrFrame.closed);
        assertTrue(blankFrame.closed);
    }

    @Test
    public void withoutACameraTheScanLogsTheErrorAndFinishesCancelled() throws Exception {
        SharedServices.registerService(IPermissionsManager.class, new IPermissionsManager() {
            @Override public boolean hasPermission(String permission) { return true; }
            @Override public boolean hasRequestedPermission(String permission) { return true; }
            @Override
            public void requestMissingPermissions(Activity activity, String[] permissions, IPermissionsListener listener) {
                listener.onPermissionsRequestFinished(true, false);
            }
        });
        // What the camera library's manifest entry names, as library manifests are not merged here.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());

        GoogleBarcodeScannerActivity activity = Robolectric.buildActivity(GoogleBarcodeScannerActivity.class).setup().get();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertTrue(ShadowLog.getLogsForTag("GoogleBarcodeScanning").stream().anyMatch(item -> item.msg.startsWith("Camera error")));
    }

    /** A camera frame as CameraX hands it to an analyzer: a YUV_420_888 image whose Y plane is the given luminance. */
    private static class FakeFrame implements ImageProxy {
        private final Image image;
        private final int rotationDegrees;
        boolean closed;

        FakeFrame(byte[] luminance, int width, int height, int rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
            Image.Plane yPlane = new Image.Plane() {
                @Override public int getRowStride() { return width; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(luminance); }
            };
            image = new Image() {
                @Override public int getFormat() { return ImageFormat.YUV_420_888; }
                @Override public int getWidth() { return width; }
                @Override public int getHeight() { return height; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public Plane[] getPlanes() { return new Plane[]{yPlane}; }
                @Override public void close() { }
            };
        }

        @Override public void close() { closed = true; }
        @Override public Rect getCropRect() { return new Rect(0, 0, image.getWidth(), image.getHeight()); }
        @Override public void setCropRect(Rect rect) { }
        @Override public int getFormat() { return image.getFormat(); }
        @Override public int getHeight() { return image.getHeight(); }
        @Override public int getWidth() { return image.getWidth(); }
        @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[0]; }
        @Override public Image getImage() { return image; }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return 0; }
                @Override public int getRotationDegrees() { return rotationDegrees; }
                @Override public Matrix getSensorToBufferTransformMatrix() { return new Matrix(); }
                @Override public void populateExifData(ExifData.Builder builder) { }
            };
        }
    }
}
