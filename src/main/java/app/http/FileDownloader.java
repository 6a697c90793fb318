/*
 * Downloads a URL into a temporary file and then moves that file onto the destination, all as one
 * Single. The transformer maps the destination to the temporary file; DownloadCall streams the
 * body into it. The last step deletes any existing destination, renames the temporary file over it
 * and emits the destination. Checked exceptions from these steps are rethrown without being
 * wrapped.
 */
package app.http;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FileDownloader implements FileFetcher {
    private final OkHttpClient client;
    private final Function<File, File> transformer;
    public FileDownloader(OkHttpClient client, Function<File, File> transformer) {
        this.client = client;
        this.transformer = transformer;
    }
    /**
     * @param dst destination file
     * @return temp file
     * @throws IOException
     */
    private File transformFile(File dst) throws IOException {
        try {
            return transformer.apply(dst);
        } catch (Exception ex) {
            // The transformer declares Exception, so a checked exception is rethrown as it is and
            // reaches the Single as an error from fromCallable.
            throw rethrowUnchecked(ex);
        }
    }
    private SingleSource<File> download(String url, File tmp) {
        Request request = new Request.Builder().get().url(url).build();
        return Single.create(new DownloadCall<>(client, request, ResponseConverters.fileConverter(tmp)));
    }
    private static SingleSource<File> moveFileAsync(final File newFile, final File tmpFile) {
        return Completable
                .fromAction(new Action() {
                    public void run() {
                        moveFile(newFile, tmpFile);
                    }
                })
                .toSingleDefault(newFile);
    }
    private static void moveFile(File newFile, File tmpFile) {
        try {
            if (newFile.exists()) {
                newFile.delete();
            }
            // renameTo reports failure by returning false rather than by throwing, so a failed
            // move is turned into an error here.
            if (!tmpFile.renameTo(newFile)) {
                throw new Exception("Error moving temp file to destination: " + newFile.getAbsolutePath());
            }
        } catch (Throwable ex) {
            rethrowUnchecked(ex);
        }
    }
    // rethrows the given throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape without being declared or wrapped;
        // the RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
    /**
     *
     * @param url source url
     * @param file destination file
     * @return Downloaded file
     */
    @Override
    public Single<File> fetch(final String url, final File file) {

        return Single
                .fromCallable(() -> transformFile(file))
                .flatMap(tmpFile -> download(url, tmpFile))
                .flatMap(tmpFile -> moveFileAsync(file, tmpFile));
    }

}
