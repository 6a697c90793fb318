package files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    public static void writeBytes(byte[] data, File file) throws IOException {
        Files.write(file.toPath(), data);
    }

    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
