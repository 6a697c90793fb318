package app.http;

import io.reactivex.Single;

import java.io.File;

/**
 * Implementations emit the saved file, or an error.
 */
public interface FileFetcher {
    /**
     * Downloads file from url and saves to dst
     * @param url source url
     * @param dst destination file
     */
    Single<File> fetch(String url, File dst);
}
