/*
 * Supplies Function objects that turn an OkHttp ResponseBody either into a byte array held in
 * memory or into a file on disk.
 */
package app.http;

import streams.StreamUtils;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class ResponseConverters {

    public static Function<ResponseBody, byte[]> bytesConverter() {
        return new Function<ResponseBody, byte[]>() {
            public byte[] apply(ResponseBody body) throws IOException {
                return readBytes(body);
            }
        };
    }
    public static Function<ResponseBody, File> fileConverter(final File file) {
        return new Function<ResponseBody, File>() {
            public File apply(ResponseBody body) throws IOException {
                return writeToFile(file, body);
            }
        };
    }
    private static byte[] readBytes(ResponseBody body) throws IOException {
        return body.bytes();
    }
    private static File writeToFile(File file, ResponseBody body) throws IOException {
        FileOutputStream fos = null;
        try {
            // Creating the stream overwrites any existing content of the file. The output stream
            // is closed on every path, while the body is left for the caller to close.
            fos = new FileOutputStream(file);
            StreamUtils.copy(body.byteStream(), fos);
        } finally {
            StreamUtils.closeQuietly(fos);
        }
        return file;
    }

}
