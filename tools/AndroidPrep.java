import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Maven generate-sources step (run by exec-maven-plugin with the JDK's single-file source launcher):
 * <ol>
 *   <li>unpacks each *.aar that dependency:copy-dependencies put in --aars / --test-aars into a folder of its own;</li>
 *   <li>extracts each AAR's classes.jar and libs/*.jar into --classes (or --test-classes), which
 *       javac and surefire already have on their class paths;</li>
 *   <li>runs aapt once over the app's res/ plus every AAR res/ that has files, writing R.java for the app
 *       package and for each such AAR's package (--extra-packages), and the resource apk (.ap_) that
 *       Robolectric's binary resource mode loads.</li>
 * </ol>
 * Arguments are --name=value pairs; see the pom. --no-res names file-name prefixes of AARs whose classes are
 * kept but whose resources are left out of aapt (AndroidX resources clash with the support library's).
 */
public class AndroidPrep {
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            // Splitting at the first '=' keeps any later '=' in the value, so --x=a=b gives x =
            // "a=b".
            if (!arg.startsWith("--") || eq < 0) throw new IllegalArgumentException("expected --name=value: " + arg);
            a.put(arg.substring(2, eq), arg.substring(eq + 1));
        }

        List<String> resArgs = new ArrayList<>();
        List<String> assetArgs = new ArrayList<>();
        // A TreeSet, so two AARs declaring the same package yield one entry, and the list passed
        // to aapt has a stable order.
        TreeSet<String> extraPackages = new TreeSet<>();
        List<String> noRes = a.containsKey("no-res") ? List.of(a.get("no-res").split(",")) : List.of();
        for (Path aar : aars(Path.of(a.get("aars")))) {
            Path dir = unpack(aar);
            extractJars(dir, Path.of(a.get("classes")));
            // This is a prefix match on the file name: "appcompat" skips appcompat-1.0.0.aar but
            // still extracts its classes.
            boolean skipRes = noRes.stream().anyMatch(aar.getFileName().toString()::startsWith);
            if (!skipRes && hasFiles(dir.resolve("res"))) {
                resArgs.add("-S");
                resArgs.add(dir.resolve("res").toString());
                extraPackages.add(packageOf(dir.resolve("AndroidManifest.xml")));
            }
            if (hasFiles(dir.resolve("assets"))) {
                assetArgs.add("-A");
                assetArgs.add(dir.resolve("assets").toString());
            }
        }
        // Test AARs only add classes; their res and assets never reach aapt.
        if (a.containsKey("test-aars")) {
            for (Path aar : aars(Path.of(a.get("test-aars")))) {
                extractJars(unpack(aar), Path.of(a.get("test-classes")));
            }
        }

        Path manifest = Path.of(a.get("manifest"));
        // The app's own R.java comes from -M, so its package is dropped here to avoid naming it
        // twice.
        extraPackages.remove(packageOf(manifest));
        Path rDir = Files.createDirectories(Path.of(a.get("r-dir")));
        Path apk = Path.of(a.get("apk"));
        Files.createDirectories(apk.getParent());

        List<String> cmd = new ArrayList<>(List.of(
                a.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", a.get("framework-res"),
                "-S", a.get("res")));
        cmd.addAll(resArgs); // app res first: it wins over library res
        Path assets = a.containsKey("assets") ? Path.of(a.get("assets")) : null;
        if (assets != null && hasFiles(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(assetArgs);
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt takes the extra packages as one colon-separated list.
            cmd.add(String.join(":", extraPackages));
        }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));

        System.out.println("[AndroidPrep] R packages: " + packageOf(manifest) + " + " + extraPackages);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[AndroidPrep] aapt failed (exit " + rc + "): " + String.join(" ", cmd));
            // aapt's exit code is passed on so the Maven build fails with it.
            System.exit(rc);
        }
    }

    private static List<Path> aars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting keeps the -S order and the jar overwrite order the same on every run.
            return s.filter(f -> f.getFileName().toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unpacks x.aar into a sibling folder x/ (fresh each run) and returns it. */
    private static Path unpack(Path aar) throws IOException {
        String name = aar.getFileName().toString();
        // This strips ".aar", which aars() guarantees is present, so foo-1.0.aar becomes foo-1.0/.
        Path dir = aar.resolveSibling(name.substring(0, name.length() - 4));
        // Clearing the folder first means files from an older copy of the AAR cannot linger.
        deleteTree(dir);
        try (InputStream in = Files.newInputStream(aar)) {
            unzip(in, dir);
        }
        return dir;
    }

    private static void extractJars(Path aarDir, Path classesDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (InputStream in = Files.newInputStream(jar)) {
                unzip(in, classesDir);
            }
        }
    }

    private static void unzip(InputStream raw, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (ZipInputStream zip = new ZipInputStream(raw)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Every jar lands in the same classes folder, so no jar's manifest is copied
                // there.
                if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized name climbs out of dest with .. fails the whole run
                // instead of being written elsewhere.
                if (!out.startsWith(dest)) throw new IOException("zip entry outside target: " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Jars overlap in the shared classes folder; a later jar, in sorted order,
                    // replaces an earlier one's file.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) {
            // A tree holding only empty folders counts as absent, so aapt never gets an empty -S
            // or -A.
            return s.anyMatch(Files::isRegularFile);
        }
    }

    private static String packageOf(Path manifest) throws IOException {
        // Only the first package="..." anywhere in the file is used.
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package attribute in " + manifest);
        return m.group(1);
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, so every folder is already
            // empty when it is deleted.
            for (Path p : s.sorted((x, y) -> y.compareTo(x)).toList()) Files.delete(p);
        }
    }
}
