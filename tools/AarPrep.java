import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Run by Maven (exec-maven-plugin, generate-sources) as:
 *   java tools/AarPrep.java TARGET_DIR APP_PACKAGE [EXTRA_APP_PACKAGES, colon-separated]
 * after maven-dependency-plugin copied every AAR of the dependency tree to TARGET_DIR/aar-files.
 * The app's extra packages (the SDK's and the app's modules) get R classes of the app's resources.
 *  1. unzips each AAR's classes.jar and libs/*.jar into target/classes (javac, kotlinc, tests see them);
 *  2. unpacks each AAR's res/ and AndroidManifest.xml to target/aar/NAME, leaving out res dirs for an
 *     API level above the framework's, and fixes what the old aapt (Debian's, v1) rejects:
 *     <id name=x/>, <macro>, fractions in <dimen>, formats on android: attrs, "@id/x" before x is
 *     declared, and an attr defined by two libraries (support 28 and androidx define many of the same);
 *  3. runs aapt: R.java for the app package and for every library package whose R.txt is not
 *     empty, and the binary resources target/resources.ap_ (NorviTix's manifest) and
 *     resources-snap.ap_ (Snap's), which Robolectric reads through
 *     TARGET_DIR/robolectric-{norvitix,snap}/com/android/tools/test_config.properties, one for each
 *     program's manifest (src/main/AndroidManifest.xml: NorviTix; src/snap/AndroidManifest.xml: Snap).
 * Options: -Dframework=APK_OR_JAR (default Debian's framework-res.apk, API 29) -DframeworkApi=N.
 */
public class AarPrep {
  static final String FW = System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk"); // API 29
  static final int API = Integer.getInteger("frameworkApi", 29);
  static final Pattern NEWER = Pattern.compile("res/[^/]*-v(\\d+)/.*");
  static final Set<String> definedAttrs = new HashSet<>();
  /** attrs that some library defines with a format: a bare top-level declaration of one is dropped */
  static final Set<String> formattedAttrs = new HashSet<>();
  static final Pattern FORMATTED = Pattern.compile("<attr\\b[^>]*\\bformat=\"[^\"]*\"[^>]*>|<attr\\b[^>]*>\\s*<(?:enum|flag)");
  static final Pattern ATTR_NAME = Pattern.compile("name=\"([^\"]+)\"");

  public static void main(String[] args) throws Exception {
    Path target = Paths.get(args[0]).toAbsolutePath();
    String appPackage = args[1];
    Path classes = target.resolve("classes");
    ensureAapt();
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", "src/main/AndroidManifest.xml", "-I", FW, "-S", "src/main/res"));
    if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets")); // the apps' assets (cities.xml)
    List<String> packages = new ArrayList<>();
    if (args.length > 2) packages.addAll(Arrays.asList(args[2].split(":")));
    List<Path> aars = new ArrayList<>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(target.resolve("aar-files"), "*.aar")) {
      ds.forEach(aars::add);
    }
    // androidx and material first: where an attr is defined twice, their (newer, wider) definition stays
    aars.sort(Comparator.comparing((Path a) -> a.getFileName().toString().startsWith("com.android.support"))
        .thenComparing(Comparator.naturalOrder()));
    for (Path aar : aars) {
      Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      boolean readsR; // an AAR whose R.txt is empty has no code that reads its own R
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        ZipEntry rTxt = zip.getEntry("R.txt");
        readsR = rTxt != null && rTxt.getSize() != 0;
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            unzipAll(zip.getInputStream(e), classes);
          } else if ((n.startsWith("res/") || n.equals("AndroidManifest.xml")) && !newerThanFramework(n)) {
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          }
        }
      }
      Path manifest = dir.resolve("AndroidManifest.xml");
      if (readsR && Files.exists(manifest)) {
        Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
      }
      Path res = dir.resolve("res");
      if (Files.isDirectory(res)) {
        fixRes(res);
        cmd.add("-S");
        cmd.add(res.toString());
      }
    }
    for (String arg : cmd) {
      if (!arg.endsWith("/res")) continue;
      try (var s = Files.walk(Paths.get(arg))) {
        for (Path f : (Iterable<Path>) s.filter(x -> x.getParent().getFileName().toString().startsWith("values"))::iterator) {
          Matcher m = FORMATTED.matcher(Files.readString(f));
          while (m.find()) {
            Matcher n = ATTR_NAME.matcher(m.group());
            if (n.find()) formattedAttrs.add(n.group(1));
          }
        }
      }
    }
    for (String arg : cmd) {
      if (arg.endsWith("/res") && arg.contains("/aar/")) dropBareAttrs(Paths.get(arg));
    }
    Path r = target.resolve("generated-sources/r");
    Files.createDirectories(r);
    cmd.addAll(List.of("--extra-packages", String.join(":", packages),
        "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    // Robolectric takes the package (activities, meta-data) from the resources' binary manifest:
    // the Snap program gets the same resources under its own manifest.
    List<String> snap = new ArrayList<>(cmd.subList(0, cmd.indexOf("-J")));
    snap.set(snap.indexOf("src/main/AndroidManifest.xml"), "src/snap/AndroidManifest.xml");
    snap.remove("-m");
    snap.addAll(List.of("-F", target.resolve("resources-snap.ap_").toString()));
    if (new ProcessBuilder(snap).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
    for (String program : List.of("norvitix", "snap")) {
      Path cfg = target.resolve("robolectric-" + program + "/com/android/tools/test_config.properties");
      Files.createDirectories(cfg.getParent());
      String manifest = program.equals("snap") ? "src/snap/AndroidManifest.xml" : "src/main/AndroidManifest.xml";
      String apk = program.equals("snap") ? "resources-snap.ap_" : "resources.ap_";
      Files.writeString(cfg, "android_resource_apk=" + target.resolve(apk) + "\n"
          + "android_merged_manifest=" + Paths.get(manifest).toAbsolutePath() + "\n"
          + "android_custom_package=" + appPackage + "\n");
    }
    System.out.println("AarPrep: " + aars.size() + " AARs; R for " + appPackage + " and " + packages.size() + " library packages " + packages);
  }

  /** res/values-v34/... can't link against an older framework; the device falls back to older dirs. */
  static boolean newerThanFramework(String entry) {
    Matcher m = NEWER.matcher(entry);
    return m.matches() && Integer.parseInt(m.group(1)) > API;
  }

  static void ensureAapt() throws Exception {
    boolean have = Files.exists(Paths.get("/usr/share/android-framework-res/framework-res.apk"))
        && Files.exists(Paths.get("/usr/bin/aapt"));
    if (!have && new ProcessBuilder("sh", "-c", "apt-get update -qq && DEBIAN_FRONTEND=noninteractive"
        + " apt-get install -y -qq aapt android-framework-res").inheritIO().start().waitFor() != 0) {
      throw new IllegalStateException("could not install aapt and android-framework-res");
    }
  }

  static void unzipAll(InputStream jar, Path dest) throws IOException {
    ZipInputStream zin = new ZipInputStream(jar);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
      Path out = dest.resolve(e.getName());
      Files.createDirectories(out.getParent());
      Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

  static void fixRes(Path res) throws Exception {
    List<Path> files = new ArrayList<>();
    try (var s = Files.walk(res)) { s.filter(f -> f.toString().endsWith(".xml")).sorted().forEach(files::add); }
    // <macro> (aapt2 only): collect, drop, and expand every @macro/x in place
    Map<String, String> macros = new HashMap<>();
    for (Path f : files) {
      String s = Files.readString(f);
      Matcher m = MACRO.matcher(s);
      boolean found = false;
      while (m.find()) { macros.put(m.group(1), m.group(2).trim()); found = true; }
      if (found) Files.writeString(f, MACRO.matcher(s).replaceAll(""));
    }
    for (Path f : files) {
      String s = Files.readString(f), t = s;
      for (int i = 0; i < 5 && !macros.isEmpty() && MACRO_REF.matcher(t).find(); i++) {
        t = MACRO_REF.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      }
      // aapt v1 allows no fraction in <dimen>
      t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      if (!f.getParent().getFileName().toString().startsWith("values")) {
        t = t.replace("=\"@id/", "=\"@+id/"); // aapt v1 wants an id declared before "@id/x" is used
      }
      if (!t.equals(s)) Files.writeString(f, t);
      if (f.getParent().getFileName().toString().startsWith("values")) fixValues(f);
    }
  }

  /** support 28 declares some attrs bare (format "any") that material defines with a format */
  static void dropBareAttrs(Path res) throws Exception {
    try (var s = Files.walk(res)) {
      for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml")
          && x.getParent().getFileName().toString().startsWith("values"))::iterator) {
        String t = Files.readString(f);
        String u = Pattern.compile("<attr name=\"([^\"]+)\"\\s*/>").matcher(t).replaceAll(m ->
            formattedAttrs.contains(m.group(1)) && !insideStyleable(t, m.start()) ? "" : Matcher.quoteReplacement(m.group()));
        if (!u.equals(t)) Files.writeString(f, u);
      }
    }
  }

  static boolean insideStyleable(String t, int at) {
    return t.lastIndexOf("<declare-styleable", at) > t.lastIndexOf("</declare-styleable>", at);
  }

  static boolean isDefinition(Element attr) {
    if (attr.hasAttribute("format")) return true;
    for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE) return true;
    }
    return false;
  }

  static void makeReference(Element attr) {
    attr.removeAttribute("format");
    while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
  }

  static void fixValues(Path f) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
    boolean changed = false;
    List<Element> top = new ArrayList<>();
    for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) top.add((Element) n);
    }
    for (Element e : top) {
      switch (e.getTagName()) {
        case "id": { // <id name="x"/> (aapt2 syntax) -> <item type="id" name="x"/>
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", e.getAttribute("name"));
          e.getParentNode().replaceChild(item, e);
          changed = true;
          break;
        }
        case "attr": {
          String name = e.getAttribute("name");
          if (isDefinition(e) && !definedAttrs.add(name)) {
            e.getParentNode().removeChild(e);
            changed = true;
          }
          break;
        }
        case "declare-styleable": {
          Set<String> seen = new HashSet<>();
          for (Element a : children(e, "attr")) {
            String name = a.getAttribute("name");
            if (!seen.add(name)) {
              e.removeChild(a);
              changed = true;
            } else if (isDefinition(a) && (name.startsWith("android:") || !definedAttrs.add(name))) {
              makeReference(a);
              changed = true;
            }
          }
          break;
        }
        default:
      }
    }
    if (changed) {
      try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
      }
    }
  }

  static List<Element> children(Element parent, String tag) {
    List<Element> out = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals(tag)) out.add((Element) n);
    }
    return out;
  }
}
