/*
 * Reads the AARs in target/aars/main and target/aars/test, copies the classes inside their jars
 * onto the main or test class path, and builds one aapt command that links the app's resources
 * with those of every main AAR. The command list starts with the app's own paths, and each main
 * AAR that has resources adds one more -S directory. Each such AAR also adds its manifest package
 * to --extra-packages, so aapt writes an R class in that package as well. Main AARs are handled
 * before test ones so the test loop can skip duplicates, and the properties file is written only
 * after aapt exits with 0.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin in generate-sources (java AndroidBuild.java BASEDIR
 * FRAMEWORK_RES_APK). Unpacks the classes of the AARs that maven-dependency-plugin copied into
 * target/aars (main ones into target/classes, test ones into target/test-classes), links the app's
 * res and assets with the AARs' res through aapt into R and target/app.apk, and writes the
 * test_config.properties that Robolectric reads.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory and args[1] is the framework resource APK passed
        // to aapt as -I; relative paths resolve against the working directory.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        // -f overwrites an existing app.apk, and -m writes R.java under package directories inside
        // -J. --auto-add-overlay lets the AAR res directories appended later add resources that
        // the app's own res does not have.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", mkdirs(target.resolve("generated-sources/r")).toString(),
                "-F", target.resolve("app.apk").toString(), "-S", base.resolve("src/main/res").toString(),
                "-A", base.resolve("src/main/assets").toString()));
        List<String> packages = new ArrayList<>();
        List<String> mainAars = new ArrayList<>();

        // list returns an empty array when the directory is missing, so with no AARs only the
        // app's res and assets are linked.
        for (File aar : list(target.resolve("aars/main"))) {
            mainAars.add(aar.getName());
            unpackClasses(aar, mkdirs(target.resolve("classes")));
            // Each AAR gets its own folder named after its file, so equally named resources of two
            // AARs do not overwrite each other on disk; files end up under aars/res/<aar>/res/.
            Path res = target.resolve("aars/res/" + aar.getName());
            try (ZipFile zip = new ZipFile(aar)) {
                boolean hasRes = false;
                for (ZipEntry entry : zip.stream().toList()) {
                    // Only file entries are copied; the directories they need are created from
                    // each file's parent path.
                    if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        hasRes = true;
                        Path out = res.resolve(entry.getName());
                        mkdirs(out.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            // REPLACE_EXISTING lets a second build overwrite files extracted by an
                            // earlier one.
                            Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // The manifest is read only for AARs that had at least one res/ file, since only
                // those are added to the aapt command.
                if (hasRes) {
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                            StandardCharsets.UTF_8);
                    // Takes the first package="..." attribute; for package="com.example.lib" the
                    // group is com.example.lib.
                    Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    // If no package attribute is found, the extracted res stays on disk but is
                    // neither linked nor given an R class.
                    if (matcher.find()) {
                        packages.add(matcher.group(1));
                        command.add("-S");
                        command.add(res.resolve("res").toString());
                    }
                }
            }
        }
        for (File aar : list(target.resolve("aars/test"))) {
            // A test AAR with the same file name as a main one is skipped, because its classes are
            // already in target/classes, which Maven also puts on the test class path.
            if (!mainAars.contains(aar.getName())) {
                unpackClasses(aar, mkdirs(target.resolve("test-classes")));
            }
        }

        command.add("--extra-packages");
        // Packages are joined with ':', so "a.b" and "c.d" give "a.b:c.d"; with no resource AARs
        // the argument is an empty string.
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output and errors to the build log.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }

        // The file goes into target/test-classes so it lands on the test class path at
        // com/android/tools/test_config.properties.
        Path config = mkdirs(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        // Points Robolectric at the source manifest and at the app.apk that aapt has just written,
        // and sets the app's package name.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("app.apk") + "\n"
                + "android_custom_package=holy.bible.offline\n");
    }

    private static File[] list(Path dir) {
        // listFiles returns null when the directory is missing or is not a directory, and the
        // filter keeps only names ending in .aar.
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
        return files == null ? new File[0] : files;
    }

    private static Path mkdirs(Path dir) throws IOException {
        // createDirectories does not fail when the directory already exists and returns the path,
        // so calls can be nested inside resolve chains.
        return Files.createDirectories(dir);
    }

    /** Unzips classes.jar and libs/*.jar of an AAR into dest. */
    private static void unpackClasses(File aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : zip.stream().toList()) {
                String name = entry.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The inner jar is read as a stream straight out of the AAR, without being
                    // written to disk first.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry item; (item = jar.getNextEntry()) != null; ) {
                            // normalize folds any ".." parts in the entry name, so the startsWith
                            // check below skips entries that would resolve outside dest.
                            Path out = dest.resolve(item.getName()).normalize();
                            // Directory entries are skipped because their folders are made from
                            // file parents, and META-INF entries are never copied.
                            if (item.isDirectory() || item.getName().startsWith("META-INF/") || !out.startsWith(dest)) {
                                continue;
                            }
                            mkdirs(out.getParent());
                            // Copying from a ZipInputStream reads only the current entry, up to
                            // its end, before getNextEntry moves on.
                            Files.copy(jar, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
