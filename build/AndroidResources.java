// Build step run by the pom (maven-antrun-plugin): Maven puts no AAR on a class path and has no
// Android resource step. This puts each AAR's classes on the class path, runs Debian's aapt over
// the app's resources and the AARs' resources (R for every package, and the binary resources), and
// tells Robolectric where the app's manifest and resources are.
// Arguments: the project folder, the build folder, the own packages that read an R class.

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Holds no state: main runs the whole step once, and the static helpers below only read their
 * arguments and write files under the build folder.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I so app and AAR resources can refer to the platform's android:
     * resources.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /** AARs whose resources are left out: their code never reads them, and they clash with others. */
    static final Set<String> NO_RESOURCES = Set.of("crashreport_upgrade");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // The third argument is colon-separated, e.g. "a.b:c.d" gives {a.b, c.d}; the
        // LinkedHashSet drops duplicates and keeps the given order for --extra-packages.
        Set<String> packages = new LinkedHashSet<>(List.of(args[2].split(":")));
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        Set<String> mainAars = new LinkedHashSet<>();
        // Main AARs give classes to the main class folder and resources under aar-res/<name>; each
        // one with resources also adds its res folder and its manifest package.
        for (Path aar : list(target.resolve("aar/main"))) {
            mainAars.add(aar.getFileName().toString());
            unpack(aar, target.resolve("classes"), target.resolve("aar-res"), resDirs, packages);
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            // An AAR already unpacked for main is skipped, since its classes are already there;
            // test-only AARs get classes only, because a null resRoot means no resources, so
            // resDirs and packages are never touched.
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpack(aar, target.resolve("test-classes"), null, null, null);
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        String appPackage = packageOf(Files.readString(manifest));
        // aapt already writes R for the manifest package given with -M, so it is dropped from the
        // extra packages to avoid naming it twice.
        packages.remove(appPackage);
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // -m makes package folders under the -J folder, --auto-add-overlay lets later -S folders
        // bring new resources instead of failing, and -F writes the binary resources Robolectric
        // loads.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-J", rDir.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        // The app's own res folder comes first, then the AAR folders in sorted file name order;
        // this order sets which copy wins when names clash.
        for (Path res : resDirs) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        // inheritIO sends aapt's output to the build log; a nonzero exit fails the build and shows
        // the full command line.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + aapt);
        }
        // Robolectric looks for this file on the test class path, so it is written into
        // test-classes under com/android/tools.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as no AARs, so a build with no main or test AARs still works.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Sorted so the class copy order and the -S order stay the same from one run to the
            // next.
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static String packageOf(String manifest) {
        // Takes the first package="..." attribute in the text and returns null when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** Unzips the AAR's jars into classes and, when asked, its res folder into resRoot. */
    static void unpack(Path aar, Path classes, Path resRoot, List<Path> resDirs, Set<String> packages)
            throws IOException {
        // Drops only a trailing ".aar", e.g. "foo-1.0.aar" becomes "foo-1.0", which names the
        // resource subfolder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path resOut = resRoot == null ? null : resRoot.resolve(name);
        boolean hasRes = false;
        String manifest = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().toList()) {
                String path = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // classes.jar and every jar under libs/ are unpacked into the same class folder.
                if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzipClasses(in, classes);
                    }
                } else if (path.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        manifest = new String(in.readAllBytes());
                    }
                } else if (resOut != null && path.startsWith("res/")
                        && NO_RESOURCES.stream().noneMatch(name::startsWith)) {
                    // The entry path keeps its "res/" prefix, so the files land in <resOut>/res,
                    // the folder added below.
                    Path out = resOut.resolve(path);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    hasRes = true;
                }
            }
        }
        // Only an AAR that copied at least one resource file adds a res folder and an R package;
        // an AAR without resources gets no R class.
        if (hasRes) {
            resDirs.add(resOut.resolve("res"));
            packages.add(packageOf(manifest));
        }
    }

    static void unzipClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // Jar metadata under META-INF is skipped, so only class and resource files land in the
            // class folder.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path out = classes.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            // Copies the current entry up to its end; when two jars hold the same name, the later
            // one overwrites the earlier.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
