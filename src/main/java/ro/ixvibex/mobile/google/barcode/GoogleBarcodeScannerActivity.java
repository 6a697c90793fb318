/*
 * Scans a barcode with the back camera and returns its raw text as the activity result. Each
 * resume sets the result to cancelled and asks for camera permission. Once permission is granted,
 * continueAfterPermissionsGranted fetches the CameraX provider off the main thread, binds a
 * preview and an analyzer to a private lifecycle, and waits for the first frame that holds
 * barcodes. The first barcode's raw value becomes an OK result and the activity finishes; errors
 * are logged and also finish it. Pausing disposes the running scan through the shared
 * SerialDisposable, which releases the camera.
 */
package ro.ixvibex.mobile.google.barcode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

import util.StringUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import ro.ixvibex.mobile.core.ActivityStartRequestCodes;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.permissions.IPermissionsManager;
import ro.ixvibex.mobile.google.R;

public class GoogleBarcodeScannerActivity extends AppCompatActivity {
    private static final String LOG_TAG = "GoogleBarcodeScanning";

    /**
     * A lifecycle owner separate from the activity lets the camera start and stop with the scan
     * subscription rather than with the activity's own lifecycle.
     */
    private final MyLifeCycleOwner lifeCycleOwner = new MyLifeCycleOwner();
    /**
     * Created with the owner and then installed in it by the constructor, so the owner returns
     * this registry from getLifecycle.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(lifeCycleOwner);

    /**
     * Holds the current scan subscription; setting a new value or null disposes the previous one.
     */
    private final SerialDisposable serialDisposable;

    public GoogleBarcodeScannerActivity() {
        lifeCycleOwner.setLifecycle(lifecycleRegistry);

        serialDisposable = new SerialDisposable();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A permissions result re-runs the camera permission check.
        if (requestCode == ActivityStartRequestCodes.ACTIVITY_REQUEST_CODE_PERMISSIONS_ENABLE) {
            requestCameraPermission();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            // An optional barcodeText extra becomes the screen title; the same key carries the
            // scanned value back in the result.
            final String title = intent.getStringExtra("barcodeText");
            if (!StringUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        setContentView(R.layout.activity_barcode_scan);
    }

    @Override
    protected void onPause() {
        // Disposing stops the camera, analyzer and scanner; because doFinally also runs on
        // disposal, this finishes the activity as well.
        serialDisposable.set(null);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancelled stays the result until a barcode is found and onNextBarcode replaces it with
        // OK.
        setResult(Activity.RESULT_CANCELED);
        requestCameraPermission();
    }

    private void continueAfterPermissionsGranted() {
        // Replacing the subscription disposes any scan started earlier. The provider is fetched on
        // an io thread because getCameraProvider blocks on its future, and the camera is set up on
        // the main thread. take(1) and singleElement keep only the first batch of barcodes as the
        // result, errors are logged and then swallowed, and doFinally finishes the activity on
        // success, error or disposal.
        serialDisposable.set(
                Single.create(this::getCameraProvider)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapObservable(cameraProvider -> Observable.<List<Barcode>>create(emitter -> {
                            // Only the back-facing camera is requested.
                            final CameraSelector cameraSelector = new CameraSelector.Builder()
                                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                                    .build();

                            final Preview preview = new Preview.Builder().build();
                            // The preview draws into the layout's camera view.
                            final PreviewView previewView = findViewById(R.id.cameraView);
                            preview.setSurfaceProvider(previewView.getSurfaceProvider());

                            // Keeping only the latest frame drops frames that arrive while the
                            // analyzer is still waiting on the scanner.
                            final ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                    .build();

                            // A new scanner is created for each scan start and closed by the
                            // teardown below.
                            final BarcodeScanner barcodeScanner = BarcodeScanning.getClient(
                                    new BarcodeScannerOptions.Builder()
                                            .setBarcodeFormats(256, 4096, 16, 2)
                                            .build()
                            );

                            // A dedicated thread runs analysis, since scanBarcodes blocks until
                            // the scanner's task completes; it is shut down on disposal.
                            final ExecutorService analyzerExecutor = Executors.newSingleThreadExecutor();
                            imageAnalysis.setAnalyzer(
                                    analyzerExecutor,
                                    new BarcodeImageAnalyzer(barcodeScanner, emitter));

                            // Set to RESUMED before binding, so CameraX starts the camera.
                            // Cancelling the subscription moves it to DESTROYED, which stops it, and
                            // releases the executor and the scanner of this scan start.
                            lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);

                            // Runs on disposal, including when take(1) has received its first
                            // item, so the camera, analyzer thread and scanner are released as
                            // soon as a barcode is found.
                            emitter.setDisposable(Disposables.fromAction(() -> {
                                lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
                                imageAnalysis.clearAnalyzer();
                                analyzerExecutor.shutdown();
                                barcodeScanner.close();
                            }));

                            // Binding comes last, after the lifecycle is RESUMED and teardown is
                            // registered, so the camera starts at once and a later disposal
                            // releases it.
                            cameraProvider.bindToLifecycle(lifeCycleOwner, cameraSelector, preview, imageAnalysis);
                        }))
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1L)
                        .singleElement()
                        .doOnSuccess(this::onNextBarcode)
                        .doOnError(GoogleBarcodeScannerActivity::onScanError)
                        .ignoreElement()
                        .onErrorComplete()
                        .doFinally(this::finish)
                        .subscribe());
    }

    /**
     * Blocks the calling thread until CameraX supplies the camera provider; disposal cancels the
     * pending future, and an exception from get reaches the chain as an error, which is logged and
     * finishes the activity.
     */
    private void getCameraProvider(final SingleEmitter<ProcessCameraProvider> emitter) throws Exception {
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(getApplicationContext());
        emitter.setDisposable(Disposables.fromAction(() -> future.cancel(true)));

        emitter.onSuccess(future.get());
    }

    /**
     * Called for each frame on the analyzer thread: wraps the media image with its rotation, waits
     * for the ML Kit result, emits non-empty lists only, logs and drops any failure, and closes
     * the frame in finally so CameraX can deliver the next one.
     */
    public static void scanBarcodes(final BarcodeScanner scanner, final ObservableEmitter<List<Barcode>> emitter, final ImageProxy proxy) {
        final Task<List<Barcode>> task = scanner.process(InputImage.fromMediaImage(proxy.getImage(), proxy.getImageInfo().getRotationDegrees()));
        try {
            final List<Barcode> barcodes = Tasks.await(task);
            // Empty results are not emitted, so take(1) keeps waiting for a frame that actually
            // contains a barcode.
            if (barcodes.size() > 0) {
                emitter.onNext(barcodes);
            }
        } catch (final Throwable e) {
            Log.d(LOG_TAG, "Barcode scan error: " + e);
        } finally {
            proxy.close();
        }
    }

    /**
     * Asks the shared permissions manager for the camera permission. A grant starts the scan; a
     * denial flagged for retry does nothing here; any other denial shows a non-cancelable dialog
     * offering to open the app settings.
     */
    private void requestCameraPermission() {
        SharedServices.getService(IPermissionsManager.class).requestMissingPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                (granted, retry) -> {
                    if (granted) {
                        continueAfterPermissionsGranted();
                    } else {
                        if (retry) {
                            return;
                        }

                        // A one-element array lets the button lambda set a flag that the dismiss
                        // lambda reads.
                        final boolean[] openedSettings = {false};
                        final AlertDialog alertDialog = new AlertDialog.Builder(GoogleBarcodeScannerActivity.this)
                                .setCancelable(false)
                                .setPositiveButton(R.string.label_ok,
                                        (aDialog, i) -> {
                                            final Intent settingsIntent = new Intent();
                                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // Points the settings screen at this app's own details
                                            // page through a package URI.
                                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            try {
                                                startActivity(settingsIntent);
                                                openedSettings[0] = true;
                                            } catch (final Exception ignored) {
                                            }
                                        })
                                .setNegativeButton(R.string.label_cancel, null)
                                .setOnDismissListener(aDialog -> {
                                    // Unless settings were opened, dismissing the dialog (Cancel
                                    // included) finishes with the cancelled result; after a return
                                    // from settings, onResume checks the permission again.
                                    if (openedSettings[0] == false) {
                                        finish();
                                    }
                                })
                                .setMessage(getString(R.string.scan_barcode_camera_permission_needed_warning))
                                .create();
                        alertDialog.show();
                    }
                });
    }

    private void onNextBarcode(final List<Barcode> barcodes) throws Exception {
        final Intent resultIntent = new Intent();
        // Only the first barcode's raw value is returned, under the barcodeText key.
        resultIntent.putExtra("barcodeText", barcodes.get(0).getRawValue());
        setResult(Activity.RESULT_OK, resultIntent);
    }

    private static void onScanError(final Throwable throwable) throws Exception {
        // Errors are only logged, so the result stays cancelled.
        Log.d(LOG_TAG, "Camera error: " + throwable);
    }

    /**
     * Minimal LifecycleOwner that returns whatever lifecycle was set; the activity installs its
     * registry while it is being constructed.
     */
    private static class MyLifeCycleOwner implements LifecycleOwner {
        private Lifecycle lifecycle;

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        public void setLifecycle(final Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }
    }
}
