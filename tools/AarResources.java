/*
 * Prepares Android resources and library classes for the Robolectric tests in a Maven build. main
 * builds one aapt command. unpack extracts each AAR from target/aars and target/test-aars into the
 * class folders, and for the main AARs only adds their res folders and package names to that
 * command. aapt then writes the R sources and resources.ap_, and a properties file points
 * Robolectric at the manifest, that package and the app package. unpack must run before
 * --extra-packages is appended, since it fills the package list.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied,
 * puts their classes on the class paths, compiles the app's and the AARs' resources with aapt into R
 * and the resource package, and writes the config Robolectric reads.
 * Arguments: the project folder and framework-res.apk.
 */
public class AarResources {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -m writes R.java under -J. --auto-add-overlay lets each library res folder add resources
        // the app's res does not define. args[1] is given to -I as the framework package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1],
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        unpack(target.resolve("aars"), target.resolve("classes"), target.resolve("aar"), cmd, packages);
        // Passing null for cmd extracts only the classes of test AARs; their resources are not
        // compiled. Both calls share target/aar as the work folder.
        unpack(target.resolve("test-aars"), target.resolve("test-classes"), target.resolve("aar"), null, null);
        cmd.add("--extra-packages");
        // aapt also emits an R class for each listed package. With no AAR resources, this is an
        // empty string.
        cmd.add(String.join(":", packages));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // The folder is created first because aapt writes into it. A nonzero exit fails the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=com.draralin.pureplayer\n");
    }

    /** Extracts each AAR's jars into classes; with cmd given, adds its res folder and package. */
    private static void unpack(Path aars, Path classes, Path work, List<String> cmd, List<String> packages)
            throws IOException {
        File[] files = aars.toFile().listFiles();
        if (files == null)
            return;
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        for (File aar : files) {
            Path dir = work.resolve(aar.getName().replace(".aar", ""));
            unzip(aar, dir);
            File[] jars = dir.resolve("libs").toFile().listFiles();
            // Takes every jar under libs plus classes.jar; isFile skips a classes.jar that is
            // absent.
            List<File> all = new ArrayList<>(jars == null ? List.of() : List.of(jars));
            all.add(dir.resolve("classes.jar").toFile());
            for (File jar : all)
                if (jar.isFile())
                    unzip(jar, classes);
            File[] res = dir.resolve("res").toFile().listFiles();
            // A res folder is added only when it is non-empty and a package attribute is found in
            // the manifest; otherwise its resources are ignored.
            if (cmd != null && res != null && res.length > 0) {
                Matcher m = packagePattern.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    cmd.add("-S");
                    cmd.add(dir.resolve("res").toString());
                    packages.add(m.group(1));
                }
            }
        }
    }

    private static void unzip(File zip, Path into) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                Path out = into.resolve(entry.getName()).normalize();
                // Skipping META-INF and module-info lets many jars merge into one class folder. A
                // later jar overwrites a class at the same path through REPLACE_EXISTING.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || entry.getName().endsWith("module-info.class"))
                    continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
