package app.http;

import reactive.Single;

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
    Single fetch(String url, File dst);
}
