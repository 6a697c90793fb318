import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources), doing the part of the Android build
 * that Maven lacks: unpacks each AAR that the dependency plugin listed, puts its classes where
 * javac and the tests see them, rewrites the few resource forms Debian's aapt v1 rejects, runs
 * aapt once for every R class and the resource package, and writes Robolectric's
 * test_config.properties.
 *
 * Arguments: project dir, build dir, framework-res.apk, the app's extra R packages (':'-separated).
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        String appPackages = args[3];
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> allAars = readList(target.resolve("aars-test.txt"));
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(appPackages.split(":")));
        List<Path> resDirs = new ArrayList<>();
        for (String aar : allAars) {
            boolean main = mainAars.contains(aar);
            Path dir = unpack(Path.of(aar), target, main ? target.resolve("classes") : target.resolve("test-classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rTxt = dir.resolve("R.txt");
            if (pkg != null && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                packages.add(pkg);
            }
        }
        Path extraRes = target.resolve("aar-res-extra");
        Files.createDirectories(extraRes.resolve("values"));
        Files.writeString(extraRes.resolve("values/attrs.xml"),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n    <attr name=\"android_lStar\" format=\"float\"/>\n</resources>\n");
        runAapt(base, target, frameworkRes, resDirs, extraRes, packages);
        writeRobolectricConfig(base, target);
    }

    private static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (!Files.exists(file)) {
            return list;
        }
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** Unpacks one AAR (once) and its classes into classesDir. */
    private static Path unpack(Path aar, Path target, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        Path stamp = dir.resolve(".unpacked-" + classesDir.getFileName());
        if (Files.exists(stamp)) {
            return dir;
        }
        deleteTree(dir);
        Files.createDirectories(dir);
        unzip(Files.newInputStream(aar), dir);
        Files.createDirectories(classesDir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(Files.newInputStream(jar), classesDir);
        }
        if (Files.isDirectory(dir.resolve("res"))) {
            rewriteResources(dir.resolve("res"));
        }
        Files.writeString(stamp, aar.toString());
        return dir;
    }

    private static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")) {
                    continue;
                }
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static final Pattern VERSIONED_DIR = Pattern.compile(".*-v(\\d+)$");

    /** Rewrites the resource forms that aapt v1 (API 29 framework) rejects. */
    private static void rewriteResources(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).toList();
        }
        for (Path dir : dirs) {
            Matcher m = VERSIONED_DIR.matcher(dir.getFileName().toString());
            if (m.matches() && Integer.parseInt(m.group(1)) >= 30) {
                deleteTree(dir);
                continue;
            }
            boolean values = dir.getFileName().toString().startsWith("values");
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) {
                files = s.filter(p -> p.toString().endsWith(".xml")).toList();
            }
            for (Path f : files) {
                String xml = Files.readString(f, StandardCharsets.UTF_8);
                String out = values ? rewriteValues(xml) : rewriteFile(xml);
                if (!out.equals(xml)) {
                    Files.writeString(f, out, StandardCharsets.UTF_8);
                }
            }
        }
    }

    static String rewriteValues(String xml) {
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<attr\\s+name=\"android:lStar\"[^>]*/>", "<attr name=\"android_lStar\"/>");
        xml = xml.replaceAll("<item\\s+name=\"android:lStar\"[^>]*>[^<]*</item>", "");
        xml = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(xml)
                .replaceAll(r -> Matcher.quoteReplacement(r.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        return xml;
    }

    static String rewriteFile(String xml) {
        xml = xml.replaceAll("\"@id/", "\"@+id/");
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        return xml;
    }

    private static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    private static void runAapt(Path base, Path target, String frameworkRes, List<Path> resDirs, Path extraRes, Set<String> packages) throws Exception {
        Path gen = target.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path res = base.resolve("src/main/res");
        Files.createDirectories(res);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--min-sdk-version", "21", "--target-sdk-version", "34",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", "ro.ixvibex.mobile", "-S", res.toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        cmd.add("-S");
        cmd.add(extraRes.toString());
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        packages.remove("ro.ixvibex.mobile");
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The manifest's permissions would give a second Manifest class; the code has its own.
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(f -> f.getFileName().toString().equals("Manifest.java")).toList()) {
                Files.delete(f);
            }
        }
        // Copied only where changed, so an unchanged R does not recompile the project.
        Path out = target.resolve("generated-sources/r");
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Path dest = out.resolve(gen.relativize(f).toString());
                if (!Files.exists(dest) || Files.mismatch(f, dest) != -1) {
                    Files.createDirectories(dest.getParent());
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void writeRobolectricConfig(Path base, Path target) throws IOException {
        Path dir = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        String config = "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=ro.ixvibex.mobile\n";
        Files.writeString(dir.resolve("test_config.properties"), config);
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) {
                Files.delete(p);
            }
        }
    }
}
