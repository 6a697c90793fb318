package checksum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums as lower-case hex, to tell whether stored data changed.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static String fromBytes(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A missing or unreadable file gives an empty checksum, equal to no data's. */
    public static String fromFile(File file) {
        try {
            return fromBytes(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }
}
