/*
 * Shows a splash view on request and keeps its downloaded settings and images on disk.
 * downloadActiveConfigurationsFiles fetches a settings JSON and rewrites the local copy only when
 * its checksum differs. It then fetches missing images one at a time.
 * deleteExpiredConfigurationsFiles removes each file that no unexpired config still names.
 * showSplashScreen picks the first config valid now, or built-in defaults, and enforces the
 * minimum interval; it then shows the inflated view until a timer or an action click ends it, and
 * calls the dismiss callback. A volatile settings cache, filled lazily from the settings file, is
 * shared by these paths.
 */
package ro.ixvibex.mobile.app.splash;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

import checksum.ChecksumUtils;

import files.FileUtils;

import app.http.DownloadCall;
import app.http.FileFetcher;
import app.http.ResponseConverters;

import io.reactivex.functions.Consumer;

import utils.ColorUtils;
import util.StringUtils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import ro.ixvibex.mobile.core.splash.SplashScreenConfig;
import ro.ixvibex.mobile.core.splash.SplashScreenSettings;

public class SplashScreenManager implements ISplashScreenManager {

    private static final String LOG_TAG = "SplashScreenManager";

    private final LayoutInflater layoutInflater;
    /**
     * Holds both the settings file and every downloaded image; image names from configs are
     * resolved inside it and checked with isInSplashDirectory before they are used as paths.
     */
    private final File splashFilesDirectory;
    private final File splashSettingsFile;
    /**
     * Owns the current show chain; replacing or clearing it disposes that chain, which runs its
     * doFinally and so the dismiss callback of that call.
     */
    private final SerialDisposable serialDisposable;
    /**
     * Owns the in-flight settings and image download, so a second download call cancels the first
     * one.
     */
    private final SerialDisposable filesDownloadSerialDisposable;
    private final Resources resources;
    /**
     * Time of the last view actually shown; the initial 0 lets the first show pass the interval
     * check.
     */
    private long lastSplashScreenShowMillis;
    /**
     * Lazily loaded cache of the settings file, read and replaced from the computation, io and
     * subscribing threads; null means not loaded yet or not loadable.
     */
    private volatile SplashScreenSettings splashScreenSettings;

    public SplashScreenManager(Resources resources,
                               LayoutInflater layoutInflater,
                               File splashFilesDirectory) {
        this.resources = resources;
        this.layoutInflater = layoutInflater;
        this.splashFilesDirectory = splashFilesDirectory;
        this.splashSettingsFile = new File(splashFilesDirectory, "splash_screen_settings.json");
        this.serialDisposable = new SerialDisposable();
        this.filesDownloadSerialDisposable = new SerialDisposable();
        this.lastSplashScreenShowMillis = 0;

        // The directory is created up front; the mkdirs result is not checked, so a failure only
        // shows later as a missing settings file or a null file listing.
        if (!splashFilesDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            splashFilesDirectory.mkdirs();
        }
    }

    /**
     * Fallback used when no downloaded config is current: 4 seconds on screen and a 1,800-second
     * (30-minute) minimum interval between shows.
     */
    private static SplashScreenConfig defaultConfig() {
        SplashScreenConfig cfg = new SplashScreenConfig();
        cfg.setDurationSeconds(4);
        cfg.setMinIntervalSeconds(TimeUnit.MINUTES.toSeconds(30));
        return cfg;
    }

    /**
     * Reduce accumulator: adds the config's image name to the same set and returns that set, so
     * one set collects every kept name.
     */
    private static HashSet addImageFileName(HashSet fileNames, final SplashScreenConfig config) throws Exception {
        fileNames.add(config.getImageFileName());
        return fileNames;
    }

    /**
     * Wraps the deletion lazily, so each file is removed only when the returned completable is
     * subscribed.
     */
    private static CompletableSource deleteFileCompletable(final File file) throws Exception {
        return Completable.fromAction(() -> deleteFile(file));
    }

    /**
     * Keeps a config when it has no schedule or its schedule is not expired now, and it names an
     * image; only such images survive cleanup.
     */
    private static boolean isNotExpiredWithImage(final LocalDate currentDate,
                                                 final LocalTime currentTime,
                                                 final SplashScreenConfig config) throws Exception {

        return (config.getSchedule() == null || !config.getSchedule().isExpiredAt(currentDate, currentTime))
                && !StringUtils.isBlank(config.getImageFileName());
    }

    private static void deleteFile(final File f) throws Exception {
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }

    /**
     * Filter for listFiles: accepts names absent from the kept set; the directory argument is not
     * consulted.
     */
    private static boolean isNotInSet(final HashSet files,
                                      final File dir,
                                      final String name) {
        return !files.contains(name);
    }

    /**
     * Adapter for flattenAsObservable; a null listing never reaches it because the Maybe in
     * deleteUnusedFiles completes empty first.
     */
    private static Iterable<File> toIterable(final File[] files) throws Exception {
        return Arrays.asList(files);
    }

    private static Iterable<SplashScreenConfig> toConfigIterable(final SplashScreenConfig[] configs) throws Exception {
        return Arrays.asList(configs);
    }

    /**
     * Logging side effects for the download and impression chains; they only write debug logs and
     * never rethrow.
     */
    private static void logImpressionSuccess(final Object response) throws Exception {
        Log.d(LOG_TAG, "Splash impression success");
    }

    private static void logImpressionError(final SplashScreenConfig config, final Object error) throws Exception {
        Log.d(LOG_TAG, "Splash impression report error, " + config.getImpressionUrl() + error);
    }

    private static void logChecksumError(final Throwable error) throws Exception {
        Log.d(LOG_TAG, "Splash settings checksum verification error: " + error);
    }

    private static void logDownloadError(final Throwable error) throws Exception {
        Log.d(LOG_TAG, "Splash settings download error: " + error);
    }

    private static void logImageDownloadError(final SplashScreenConfig config, final Throwable error) throws Exception {
        Log.d(LOG_TAG, "Splash image download error: " + config.getImageUrl() + ", " + error);
    }

    /**
     * Scans configs in array order and returns the first that is not null, whose schedule is
     * absent or valid at dateTime, and whose image is either blank (built-in image) or an existing
     * file inside the splash directory; null when none qualifies. Example: if configs[0] is valid
     * but its image is not downloaded yet and configs[1] names no image, configs[1] is returned.
     */
    private SplashScreenConfig getCurrentSplashScreenConfig(final DateTime dateTime) {
        SplashScreenConfig[] configs = getSplashScreenConfigs();

        if (configs.length > 0) {
            LocalDate currentDate = dateTime.toLocalDate();
            LocalTime currentTime = dateTime.toLocalTime();

            for (SplashScreenConfig config : configs) {
                if (config == null) {
                    continue;
                }

                boolean matchesSchedule = config.getSchedule() == null ||
                        config.getSchedule().isValidAt(currentDate, currentTime);

                if (matchesSchedule && (StringUtils.isBlank(config.getImageFileName()) ||
                        (isInSplashDirectory(config.getImageFileName()) &&
                                new File(splashFilesDirectory, config.getImageFileName()).exists()))) {
                    return config;
                }
            }
        }

        return null;
    }

    /**
     * Loads the settings once and caches them; a failed or missing load leaves the cache null, so
     * the next call tries again. The result is never null: it is empty when the settings or their
     * config list are absent.
     */
    private SplashScreenConfig[] getSplashScreenConfigs() {
        if (splashScreenSettings == null) {
            try {
                splashScreenSettings = loadSplashScreenSettings();
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error reading splash settings file");
            }
        }

        SplashScreenConfig[] configs = splashScreenSettings == null ? null :
                splashScreenSettings.getSplashScreenConfigs();

        return configs == null ? new SplashScreenConfig[0] : configs;
    }

    @Override
    public void deleteExpiredConfigurationsFiles() {
        // Configs are read synchronously, which may load the settings file on the calling thread,
        // and the date and time are fixed once for the whole filter.
        SplashScreenConfig[] configs = getSplashScreenConfigs();
        DateTime currentTime = new DateTime(System.currentTimeMillis());
        final LocalDate currentDate = currentTime.toLocalDate();
        final LocalTime currentTimeOnly = currentTime.toLocalTime();

        // Keeps the settings file and the images still in use, deletes every other file
        Observable.fromArray(configs)
                .filter(config -> isNotExpiredWithImage(currentDate, currentTimeOnly, config))
                .<HashSet>reduce(new HashSet<String>(Arrays.asList(splashSettingsFile.getName())),
                        (fileNames, config) -> addImageFileName(fileNames, config)
                )
                .flatMapCompletable(files -> deleteUnusedFiles(files))
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    private File[] listUnusedFiles(final HashSet usedFileNames) throws Exception {
        return splashFilesDirectory.listFiles((dir, name) -> isNotInSet(usedFileNames, dir, name));
    }

    /**
     * A null listing, which listFiles returns when the directory cannot be read, makes the Maybe
     * complete empty so nothing is deleted; otherwise each unused file is deleted on the io
     * scheduler.
     */
    private CompletableSource deleteUnusedFiles(final HashSet usedFileNames) throws Exception {
        return Maybe.fromCallable(() -> listUnusedFiles(usedFileNames))
                .flattenAsObservable(files -> toIterable(files))
                .flatMapCompletable(file -> deleteFileCompletable(file))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void downloadActiveConfigurationsFiles() {
        // The date and time are captured once so every config in this download is judged against
        // the same moment.
        DateTime currentTime = new DateTime(System.currentTimeMillis());
        final LocalDate currentDate = currentTime.toLocalDate();
        final LocalTime currentTimeOnly = currentTime.toLocalTime();

        // Fetches the settings bytes for this device id, app name and debug flag, turns them into
        // the configs to act on, keeps those that need an image and fetches those images with at
        // most one download in flight. Errors up to the settings step are logged, and
        // onErrorComplete ends the chain quietly on any error.
        Disposable downloadDisposable = Single.create(new DownloadCall<>(
                SharedServices.getService(OkHttpClient.class),
                new Request.Builder()
                        .get()
                        .url(IxvibexUrls.getSplashScreenSettingsUrl(
                                SharedServices.getService(IApplicationData.class).getUuid(),
                                resources.getString(R.string.app_name),
                                SharedServices.getService(IDebugModeManager.class).isDebugModeEnabled()
                        ))
                        .build(),
                ResponseConverters.bytesConverter()))
                .flatMap(bytes -> downloadSettingsIfNeeded(bytes))
                .doOnError(error -> logDownloadError(error))
                .flattenAsObservable(configs -> toConfigIterable(configs))
                .filter(config -> needsImageDownload(currentDate, currentTimeOnly, config))
                .flatMap(config -> downloadImage(config), false, 1)
                .ignoreElements()
                .onErrorComplete()
                .subscribe();

        // Replacing the previous disposable cancels any download still running from an earlier
        // call.
        filesDownloadSerialDisposable.set(downloadDisposable);
    }

    /**
     * True only for a config that is not expired, has both an image name and an image URL, whose
     * name resolves inside the splash directory, and whose file is not on disk yet; an existing
     * file is never fetched again, even if the URL changed.
     */
    private boolean needsImageDownload(final LocalDate currentDate,
                                       final LocalTime currentTime,
                                       final SplashScreenConfig config) throws Exception {
        boolean expired = config.getSchedule() != null && config.getSchedule().isExpiredAt(currentDate, currentTime);

        if (expired) {
            return false;
        }

        if (StringUtils.isBlank(config.getImageFileName())) {
            return false;
        }

        if (StringUtils.isBlank(config.getImageUrl())) {
            return false;
        }

        if (!isInSplashDirectory(config.getImageFileName())) {
            return false;
        }

        return !new File(splashFilesDirectory, config.getImageFileName()).exists();
    }

    /**
     * Canonicalises both paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The added separator stops a sibling such as /x/splash2/a.png from passing for base
     * /x/splash; a name such as ../a.png resolves outside and fails. Any IOException counts as
     * outside.
     */
    private boolean isInSplashDirectory(final String fileName) {
        try {
            String base = splashFilesDirectory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(splashFilesDirectory, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * The directory check is repeated here and throws rather than write outside it. Fetch errors
     * are logged and turned into completion, so one failed image does not stop the remaining
     * downloads.
     */
    private ObservableSource downloadImage(final SplashScreenConfig config) throws Exception {
        if (!isInSplashDirectory(config.getImageFileName())) {
            throw new IOException("Invalid splash image file name: " + config.getImageFileName());
        }
        return SharedServices.getService(FileFetcher.class)
                .fetch(config.getImageUrl(), new File(splashFilesDirectory, config.getImageFileName()))
                .doOnError(error -> logImageDownloadError(config, error))
                .ignoreElement()
                .onErrorComplete()
                .toObservable();
    }

    /**
     * Compares the downloaded bytes with the stored file; a failure computing either checksum is
     * logged and treated as a mismatch, so the downloaded bytes are then written.
     */
    private SingleSource<SplashScreenConfig[]> downloadSettingsIfNeeded(final byte[] settingsFile) throws Exception {
        return Single.fromCallable(() -> isSettingsChecksumEqual(settingsFile))
                .doOnError(error -> logChecksumError(error))
                .onErrorReturnItem(false)
                .flatMap(checksumEqual -> updateSettingsIfChanged(settingsFile, checksumEqual));
    }

    private Boolean isSettingsChecksumEqual(final byte[] settingsFile) throws Exception {
        return ChecksumUtils.fromBytes(settingsFile).equals(ChecksumUtils.fromFile(splashSettingsFile));
    }

    /**
     * Unchanged settings reuse the cached configs, loading them if needed; changed settings are
     * written first and only then parsed again, so the cache reflects the new file.
     */
    private SingleSource<SplashScreenConfig[]> updateSettingsIfChanged(final byte[] settingsFile,
                                                             final Boolean checksumEqual) throws Exception {
        if (checksumEqual) {
            Log.d(LOG_TAG, "Splash settings up to date");
            return Single.fromCallable(() -> getSplashScreenConfigsForDownload());
        } else {
            Log.d(LOG_TAG, "Splash settings updated");
            return Completable.fromAction(() -> writeSettingsFile(settingsFile))
                    .andThen(Single.fromCallable(() -> loadSettingsConfigs()));
        }
    }

    private SplashScreenConfig[] getSplashScreenConfigsForDownload() throws Exception {
        return getSplashScreenConfigs();
    }

    /**
     * Replaces the cache even with null, so stale settings are not kept after a rewrite. The
     * configs then come from getSplashScreenConfigs, so settings without a config list give an
     * empty array.
     */
    private SplashScreenConfig[] loadSettingsConfigs() throws Exception {
        splashScreenSettings = loadSplashScreenSettings();
        return getSplashScreenConfigs();
    }

    /**
     * Overwrites the file that loadSplashScreenSettings parses on the next load.
     */
    private void writeSettingsFile(byte[] settingsFile) throws Exception {
        FileUtils.writeBytes(settingsFile, splashSettingsFile);
    }

    @Override
    public void hideSplash() {
        // Disposing the current show chain cancels its timer and click wait and runs its
        // doFinally, so the dismiss callback is still invoked.
        serialDisposable.set(null);
    }

    @Override
    public void showSplashScreen(Consumer<View> showViewCallback,
                                 Runnable dismissSplashCallback,
                                 Consumer<String> actionButtonClickCallback) {
        // An empty Maybe (interval not elapsed) completes without showing anything; doFinally runs
        // the dismiss callback on completion, error or disposal, so the caller gets it in each
        // case.
        Completable showSplashCompletable = Maybe.fromCallable(() -> checkShowInterval())
                .flatMapCompletable(config -> inflateAndSchedule(showViewCallback, actionButtonClickCallback, config))
                .doFinally(() -> runRunnable(dismissSplashCallback));

        // Setting the new subscription disposes any splash still shown by an earlier call, which
        // triggers that call's dismiss callback. No scheduler is applied, so the check and
        // inflation run on the calling thread.
        serialDisposable.set(showSplashCompletable.subscribe());
    }

    /**
     * Fire-and-forget GET to the impression URL; no disposable holds it, so hideSplash does not
     * cancel it, and its outcome is only logged.
     */
    private void sendSplashViewImpression(final SplashScreenConfig config) {
        if (StringUtils.isBlank(config.getImpressionUrl())) {
            return;
        }

        Single.create(new DownloadCall(
                SharedServices.getService(OkHttpClient.class),
                new Request.Builder()
                        .get()
                        .url(config.getImpressionUrl())
                        .build(),
                ResponseConverters.bytesConverter()
        )).doOnSuccess(response -> logImpressionSuccess(response))
                .doOnError(error -> logImpressionError(config, error))
                .ignoreElement()
                .onErrorComplete()
                .subscribe();
    }

    /**
     * The config returned here is the one inflateAndSchedule renders: the current config of the
     * downloaded settings, or defaultConfig() when none is current. A previous time of 0 lets the
     * first call through. Example: with a 30-minute interval, shown at t=0, a call 29 minutes later
     * (1,740,000 ms < 1,800,000 ms) returns null. The timestamp is set only when the view is
     * actually shown, so a passing check that never shows does not delay the next one.
     */
    private SplashScreenConfig checkShowInterval() throws Exception {
        long minIntervalMillis;
        final long now = System.currentTimeMillis();
        SplashScreenConfig config = getCurrentSplashScreenConfig(new DateTime(now));
        if (config == null) {
            config = defaultConfig();
        }
        minIntervalMillis = TimeUnit.SECONDS.toMillis(config.getMinIntervalSeconds());

        if (now - lastSplashScreenShowMillis < minIntervalMillis) {
            return null;
        }

        return config;
    }

    /**
     * Returns the root view at index 0 and the action text view at index 1 for scheduleSplashHide.
     * A blank or out-of-directory image name gets the built-in image and background; otherwise the
     * downloaded file is decoded and the background cleared.
     */
    private View[] inflateSplashViews(final SplashScreenConfig config) throws Exception {
        View view = layoutInflater.inflate(R.layout.splash_screen, null, false);
        ImageView imageView = view.findViewById(R.id.splash_screen_image);
        ImageView backgroundImageView = view.findViewById(R.id.image_view_splash_background);

        if (StringUtils.isBlank(config.getImageFileName()) || !isInSplashDirectory(config.getImageFileName())) {
            imageView.setImageResource(R.drawable.ic_project_name);
            backgroundImageView.setImageResource(R.drawable.splash_background);
        } else {
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
            // leaves the image view empty rather than failing the chain.
            imageView.setImageBitmap(BitmapFactory.decodeFile(
                    new File(splashFilesDirectory, config.getImageFileName()).getAbsolutePath()));
            backgroundImageView.setImageDrawable(null);
        }

        TextView actionTextView = view.findViewById(R.id.text_view_splash_action);

        // The action is shown only when both its URL and text are set; scheduleSplashHide later
        // checks for GONE to decide whether to wait for a click.
        if (StringUtils.isBlank(config.getActionButtonUrl()) || StringUtils.isBlank(config.getActionButtonText())) {
            actionTextView.setText("");
            actionTextView.setVisibility(View.GONE);
        } else {
            actionTextView.setText(config.getActionButtonText());
            actionTextView.setTextColor(ColorUtils.parseColor(config.getActionButtonTextColor(),
                    resources.getColor(R.color.splashButtonTextColor)));
            actionTextView.setBackgroundColor(ColorUtils.parseColor(config.getActionButtonBackgroundColor(),
                    resources.getColor(R.color.splashButtonBackground)));
            actionTextView.setVisibility(View.VISIBLE);
        }

        return new View[]{view, actionTextView};
    }

    /**
     * Inflation runs lazily on the subscribing thread, and its two views flow on into
     * scheduleSplashHide.
     */
    private CompletableSource inflateAndSchedule(final Consumer<View> showViewCallback,
                                   final Consumer<String> actionButtonClickCallback,
                                   final SplashScreenConfig config) throws Exception {
        return Single.fromCallable(() -> inflateSplashViews(config))
                .flatMapCompletable(views -> scheduleSplashHide(showViewCallback, actionButtonClickCallback, config, views));
    }

    /**
     * Shows the view, then waits for whichever finishes first: a main-thread timer of the
     * configured duration capped at 30 seconds, or a click on the visible action button followed
     * by the URL callback; the loser is disposed. Example: durationSeconds 45 gives a 30-second
     * timer, 4 gives 4 seconds. With the button GONE, never() leaves only the timer.
     */
    private CompletableSource scheduleSplashHide(final Consumer<View> showViewCallback,
                                   final Consumer<String> actionButtonClickCallback,
                                   final SplashScreenConfig config,
                                   final View[] views) throws Exception {

        return Completable.fromAction(() -> showAndRecordImpression(showViewCallback, views, config))
                .andThen(Completable.ambArray(
                        Completable.timer(Math.min(30l, config.getDurationSeconds()), TimeUnit.SECONDS, AndroidSchedulers.mainThread()),
                        views[1].getVisibility() == View.GONE ? Completable.never() :
                                Completable.create(emitter -> setActionButtonClickListener(views, emitter))
                                        .andThen(Completable.fromAction(() -> openActionUrl(actionButtonClickCallback, config)))

                ));
    }

    /**
     * The time is recorded after showViewCallback returns, so a throwing callback neither records
     * a show nor sends an impression; its error ends the chain and the dismiss callback still
     * runs.
     */
    private void showAndRecordImpression(final Consumer<View> showViewCallback,
                                         final View[] views,
                                         final SplashScreenConfig config) throws Exception {
        showViewCallback.accept(views[0]);
        lastSplashScreenShowMillis = System.currentTimeMillis();
        sendSplashViewImpression(config);
    }

    /**
     * The listener only completes the emitter; a click after the timer has won reaches a disposed
     * emitter, where onComplete has no effect.
     */
    private void setActionButtonClickListener(final View[] views, final CompletableEmitter emitter) throws Exception {
        views[1].setOnClickListener(v -> onActionButtonClick(emitter, v));
    }

    private static void onActionButtonClick(final CompletableEmitter emitter, final View v) {
        emitter.onComplete();
    }

    /**
     * Passes the configured action URL to the caller; it runs only after a click has completed the
     * click branch.
     */
    private static void openActionUrl(final Consumer<String> actionButtonClickCallback, final SplashScreenConfig cfg) throws Exception {
        actionButtonClickCallback.accept(cfg.getActionButtonUrl());
    }

    private static void runRunnable(final Runnable r) throws Exception {
        r.run();
    }

    /**
     * Returns null while no settings file exists yet; read or parse errors propagate, to be logged
     * by getSplashScreenConfigs or reported by the download chain's error log.
     */
    private SplashScreenSettings loadSplashScreenSettings() throws Exception {
        if (!splashSettingsFile.exists()) {
            return null;
        }

        return SharedServices.getService(Gson.class).fromJson(FileUtils.readText(splashSettingsFile),
                SplashScreenSettings.class
        );
    }
}
