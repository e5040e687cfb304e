/*
 * Turns the AARs under target/aars into inputs the build can use, then runs aapt once. main
 * unpacks each main AAR into aapt/libs and copies its class files into target/classes. It folds
 * the library manifest into the app's parsed manifest through mergeManifest and clean, and
 * rewrites its res into a res-aapt copy through copyRes. Test AARs that are not also on the main
 * list only add classes to target/test-classes. The manifest document, resource directories, asset
 * directories and library packages build up across the loop and reach disk or aapt only after
 * every AAR is handled.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Prepares the Android side of the Maven build (run by exec-maven-plugin at generate-sources):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}, puts their classes
 * on the class paths (target/classes, target/test-classes), merges their manifests and resources,
 * and runs Debian's aapt to make R for the app and the libraries and the resource table Robolectric reads.
 * Usage: java build/AndroidPrep.java <target dir>
 */
public class AndroidPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /** R classes kept by hand in src/main/java (GUIDE.md): aapt must not make them again. */
    static final Set<String> HAND_KEPT_R = Set.of("androidx.recyclerview", "androidx.lifecycle.runtime");

    public static void main(String[] args) throws Exception {
        // The single argument is the Maven target directory; every output is resolved against it,
        // while the src/main paths are resolved against the working directory.
        Path target = Paths.get(args[0]);
        Path aapt = target.resolve("aapt");
        // Only the unpacked libraries are wiped, so a dropped or renamed AAR leaves no stale
        // directory behind; the rest of target/aapt is rebuilt or overwritten below.
        deleteTree(aapt.resolve("libs"));
        Files.createDirectories(aapt);
        // A sorted set gives the same AAR order on every run and lets the test loop skip AARs
        // already on the main class path.
        Set<String> mainAars = new TreeSet<>(list(target.resolve("aars/main")));
        List<Path> libRes = new ArrayList<>();
        // The app's assets come first; copyTree later copies the list in order with overwrite, so
        // a library asset with the same relative path replaces the app's file.
        List<Path> assets = new ArrayList<>(List.of(Paths.get("src/main/assets")));
        Set<String> packages = new TreeSet<>();
        Document manifest = parse(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
        String appPackage = manifest.getDocumentElement().getAttribute("package");
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        for (String name : mainAars) {
            Path dir = aapt.resolve("libs").resolve(name.replaceAll("\\.aar$", ""));
            unzip(target.resolve("aars/main").resolve(name), dir);
            extractClasses(dir, target.resolve("classes"));
            Path libManifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(libManifest)) {
                // Manifests are merged even when the library has no res, so its permissions and
                // components still reach the app; the returned package is used only for the R
                // class list.
                String pkg = mergeManifest(manifest, application, libManifest, appPackage);
                if (Files.isDirectory(dir.resolve("res"))) {
                    Path res = dir.resolve("res-aapt");
                    copyRes(dir.resolve("res"), res);
                    libRes.add(res);
                    // A package gets an R class only if the library has res, is not one of the
                    // hand-kept packages and does not collide with the app's own R.
                    if (!HAND_KEPT_R.contains(pkg) && !pkg.equals(appPackage)) packages.add(pkg);
                }
            }
            if (Files.isDirectory(dir.resolve("assets"))) assets.add(dir.resolve("assets"));
        }
        // Test-only AARs add classes to target/test-classes and nothing else; their manifests, res
        // and assets are never merged.
        for (String name : list(target.resolve("aars/test"))) {
            if (mainAars.contains(name)) continue;
            Path dir = aapt.resolve("libs").resolve("test-" + name.replaceAll("\\.aar$", ""));
            unzip(target.resolve("aars/test").resolve(name), dir);
            extractClasses(dir, target.resolve("test-classes"));
        }
        Path mergedManifest = aapt.resolve("AndroidManifest.xml");
        // Written only after every library has been merged, because aapt reads this file and not
        // the in-memory document.
        write(manifest, mergedManifest);
        Path mergedAssets = aapt.resolve("assets");
        deleteTree(mergedAssets);
        Files.createDirectories(mergedAssets);
        for (Path a : assets) if (Files.isDirectory(a)) copyTree(a, mergedAssets);
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", mergedManifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", aapt.resolve("resources.ap_").toString(),
                "-S", "src/main/res"));
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("-A"); cmd.add(mergedAssets.toString());
        // aapt takes the packages as one colon-separated list, for example a.b:c.d, and makes an R
        // for each besides the app's.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // Throwing here makes main end abnormally, so the JVM exits with a non-zero status.
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static List<String> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(x -> x.getFileName().toString()).filter(n -> n.endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds any .. segments, so the startsWith check drops entries whose
                // path would land outside dir.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** classes.jar and libs/*.jar of an unpacked AAR go into a class output directory. */
    static void extractClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // classes, and the .kotlin_module files through which Kotlin finds top-level functions
                    boolean wanted = e.getName().endsWith(".class") && !e.getName().startsWith("META-INF/")
                            || e.getName().endsWith(".kotlin_module");
                    // && binds tighter than ||, so the META-INF exclusion applies only to class
                    // files: META-INF/x.kotlin_module is copied, META-INF/versions/9/A.class is
                    // not.
                    if (e.isDirectory() || !wanted) continue;
                    Path out = classes.resolve(e.getName()).normalize();
                    if (!out.startsWith(classes)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Adds a library's permissions and components to the app manifest; returns the library's package. */
    static String mergeManifest(Document app, Element application, Path libManifest, String appPackage) throws Exception {
        // The placeholder is replaced in the raw text before parsing, so it is filled in wherever
        // it appears, in any attribute value.
        String text = Files.readString(libManifest).replace("${applicationId}", appPackage);
        Document lib = parse(text);
        Element root = lib.getDocumentElement();
        String pkg = root.getAttribute("package");
        // have holds tag:name keys already in the app manifest, plus
        // parentTag:parentName/childName keys for children of application's direct children;
        // components maps the tag:name of each direct child of application to its element.
        Set<String> have = new HashSet<>();
        Map<String, Element> components = new HashMap<>();
        NodeList existing = app.getElementsByTagName("*");
        for (int i = 0; i < existing.getLength(); i++) {
            Element e = (Element) existing.item(i);
            String n = e.getAttributeNS(ANDROID_NS, "name");
            if (!n.isEmpty()) have.add(e.getTagName() + ":" + n);
            Node parent = e.getParentNode();
            if (!n.isEmpty() && parent instanceof Element && parent.getParentNode() == application)
                have.add(((Element) parent).getTagName() + ":" + ((Element) parent).getAttributeNS(ANDROID_NS, "name") + "/" + n);
            if (e.getParentNode() == application) components.put(e.getTagName() + ":" + n, e);
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            // have.add returns false for a permission already present, so each permission is
            // inserted once, just before the application element.
            if (e.getTagName().equals("uses-permission") && have.add("uses-permission:" + e.getAttributeNS(ANDROID_NS, "name")))
                app.getDocumentElement().insertBefore(clean(app.importNode(e, true), pkg), application);
            if (!e.getTagName().equals("application")) continue;
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element)) continue;
                Element comp = (Element) c;
                // Library names are resolved with the library package before keying, so .Foo in
                // package a.b and a.b.Foo give the same key.
                String name = className(pkg, comp.getAttributeNS(ANDROID_NS, "name"));
                String key = comp.getTagName() + ":" + name;
                if (have.add(key)) { components.put(key, (Element) application.appendChild(clean(app.importNode(comp, true), pkg))); continue; }
                // a component that several libraries declare gets the children (meta-data) of each
                Element into = components.get(key);
                for (Node m = comp.getFirstChild(); into != null && m != null; m = m.getNextSibling())
                    if (m instanceof Element && have.add(key + "/" + ((Element) m).getAttributeNS(ANDROID_NS, "name")))
                        into.appendChild(clean(app.importNode(m, true), pkg));
            }
        }
        return pkg;
    }

    /** Resolves relative class names and drops tools: attributes, which aapt does not take. */
    static Node clean(Node node, String pkg) {
        if (!(node instanceof Element)) return node;
        Element e = (Element) node;
        NamedNodeMap attrs = e.getAttributes();
        // The loop runs backwards because the NamedNodeMap is live: removing item i shifts later
        // items down, which a forward loop would skip.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) e.removeAttributeNode(a);
        }
        String tag = e.getTagName();
        // Only component tags get resolved names; names on meta-data or intent filters are left as
        // written.
        if (Set.of("activity", "service", "receiver", "provider", "activity-alias").contains(tag) && e.hasAttributeNS(ANDROID_NS, "name"))
            e.setAttributeNS(ANDROID_NS, "android:name", className(pkg, e.getAttributeNS(ANDROID_NS, "name")));
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) clean(c, pkg);
        return e;
    }

    static String className(String pkg, String name) {
        // With pkg a.b: .Foo becomes a.b.Foo, Foo becomes a.b.Foo, and c.d.Foo stays as it is.
        if (name.startsWith(".")) return pkg + name;
        if (!name.contains(".")) return pkg + "." + name;
        return name;
    }

    /** Copies a library's res with the rewrites aapt 1 needs; nothing is lost by them. */
    static void copyRes(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        // DOTALL lets .*? span the lines of a styleable body, and the reluctant match stops at the
        // first closing tag, so each block is rewritten on its own.
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = Files.readString(f);
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // For example <id name="a"/> becomes <item type="id" name="a"/>; an id tag
                    // with other attributes or a body does not match and stays.
                    x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    Matcher m = styleable.matcher(x);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        Matcher a = Pattern.compile("<attr\\b[^>]*>").matcher(m.group(2));
                        StringBuilder body = new StringBuilder();
                        while (a.find()) {
                            String tag = a.group();
                            // An attr naming an android: attribute loses its format, so <attr
                            // name="android:textSize" format="dimension"/> becomes <attr
                            // name="android:textSize"/>; the library's own attrs keep theirs.
                            if (tag.contains("name=\"android:")) tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
                            a.appendReplacement(body, Matcher.quoteReplacement(tag));
                        }
                        a.appendTail(body);
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
                    }
                    m.appendTail(sb);
                    x = sb.toString();
                } else {
                    // Layouts and other non-values XML turn each @id/ reference into @+id/, so the
                    // id is created where it is used even if no values file declares it.
                    x = x.replace("=\"@id/", "=\"@+id/");
                }
                Files.writeString(out, x);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse natural order puts each child path before its parent, so every directory is
            // already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static void write(Document doc, Path out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }
}
