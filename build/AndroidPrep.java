import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource/AAR preparation for a plain Maven build (run by exec-maven-plugin, `java AndroidPrep.java k=v ...`).
 *
 * 1. framework: rewrites android-all's API 35 resources.arsc into the classic layout that Debian's aapt (Android 10)
 *    can read, because Debian's framework-res.apk (API 29) lacks android:attr/lStar etc. that appcompat 1.6.1 needs.
 * 2. AARs: unzips every AAR on the test class path; classes.jar + libs/*.jar go to
 *    aarClasses (AARs on the compile class path) or aarRuntimeClasses (runtime/test-scoped AARs);
 *    res/ is rewritten where aapt2-only syntax would break aapt v1.
 * 3. aapt package: R.java for the app package (final/constant ids: aapt's default, --non-constant-id is never passed)
 *    and for every library package that has a non-empty R.txt (libraryR=rtxt: only that library's own symbols with
 *    the merged ids; libraryR=aapt: aapt --extra-packages, the full merged R per package), plus the binary
 *    resources apk (resources.ap_) for Robolectric.
 * 4. writes the app's R again under each of the project's own packages that read R without importing it (ownR).
 * 5. writes com/android/tools/test_config.properties for Robolectric.
 */
public class AndroidPrep {
  static Map<String, String> arg = new HashMap<>();

  public static void main(String[] argv) throws Exception {
    for (String a : argv) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
    Path out = Paths.get(arg.get("out"));                       // e.g. target/android
    Path manifest = Paths.get(arg.get("manifest")).toAbsolutePath();
    Path appRes = Paths.get(arg.get("res"));
    Path gen = Paths.get(arg.get("gen"));                       // R.java output dir
    Path testConfig = Paths.get(arg.get("testConfigDir"), "com/android/tools/test_config.properties");
    List<String> mainCp = split(arg.get("cpMain")), testCp = split(arg.get("cpTest"));
    Set<String> compileAars = mainCp.stream().filter(p -> p.endsWith(".aar")).collect(Collectors.toSet());
    List<String> aars = testCp.stream().filter(p -> p.endsWith(".aar")).collect(Collectors.toList());
    String androidAll = testCp.stream().filter(p -> Paths.get(p).getFileName().toString().startsWith("android-all-"))
        .findFirst().orElseThrow(() -> new IllegalStateException("android-all jar not on the test class path"));
    Path apk = out.resolve("resources.ap_");
    Path appAssets = Paths.get(arg.getOrDefault("assets", "src/main/assets"));

    // ---- up-to-date check: same dependency set and no app resource newer than the apk ----
    Path stamp = out.resolve("deps.stamp");
    String stampText = String.join("\n", testCp) + "\n" + String.join("\n", mainCp) + "\n" + arg;
    boolean depsSame = Files.exists(stamp) && Files.readString(stamp).equals(stampText);
    if (depsSame && Files.exists(apk) && Files.exists(gen) && Math.max(newest(appRes, manifest), newest(appAssets, manifest)) < Files.getLastModifiedTime(apk).toMillis()) {
      System.out.println("[android-prep] up to date");
      writeTestConfig(testConfig, manifest, apk);
      return;
    }

    Path fw = out.resolve("framework-res-35.apk");
    Path aarDir = out.resolve("aar");
    List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>(), assetDirs = new ArrayList<>();
    Map<String, Path> libRtxt = new LinkedHashMap<>();
    if (!depsSame) {
      deleteTree(out); deleteTree(Paths.get(arg.get("aarClasses"))); deleteTree(Paths.get(arg.get("aarRuntimeClasses")));
      Files.createDirectories(out);
      ArscDowngrade.convert(Paths.get(androidAll), fw);
    }
    Map<String, String> macros = new HashMap<>();
    for (String aar : aars) {
      String name = Paths.get(aar).getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = aarDir.resolve(name);
      if (!depsSame) {
        unzip(Paths.get(aar), dir);
        Path classesOut = Paths.get(arg.get(compileAars.contains(aar) ? "aarClasses" : "aarRuntimeClasses"));
        if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut);
        if (Files.isDirectory(dir.resolve("libs")))
          try (Stream<Path> s = Files.list(dir.resolve("libs"))) { for (Path j : (Iterable<Path>) s::iterator) if (j.toString().endsWith(".jar")) unzip(j, classesOut); }
      }
      Path res = dir.resolve("res");
      if (Files.isDirectory(res) && !isEmptyTree(res)) { resDirs.add(res.toString()); collectMacros(res, macros); }
      if (Files.isDirectory(dir.resolve("assets")) && !isEmptyTree(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
      Path rtxt = dir.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find() && !packages.contains(m.group(1))) { packages.add(m.group(1)); libRtxt.put(m.group(1), rtxt); }
      }
    }
    if (!depsSame) for (String r : resDirs) sanitize(Paths.get(r), macros);

    // ---- aapt: R.java (final ids, i.e. no --non-constant-id) + resources apk ----
    deleteTree(gen); Files.createDirectories(gen);
    List<String> cmd = new ArrayList<>(List.of(arg.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", fw.toString(), "-J", gen.toString(), "-F", apk.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    if (!assetDirs.isEmpty()) System.out.println("[android-prep] note: AAR assets not merged: " + assetDirs);
    // libraryR=aapt: aapt --extra-packages writes the full merged R (~7000 fields) once per library package (slow to compile);
    // libraryR=rtxt (default): each library R gets only the symbols of its own R.txt, ids taken from the app's merged R.txt.
    boolean viaAapt = "aapt".equals(arg.getOrDefault("libraryR", "rtxt"));
    if (viaAapt && !packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    if (!viaAapt) { cmd.add("--output-text-symbols"); cmd.add(out.toString()); }
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    if (!viaAapt) libraryRClasses(out.resolve("R.txt"), libRtxt, gen);
    ownRClasses(gen);
    writeTestConfig(testConfig, manifest, apk);
    Files.writeString(stamp, stampText);
    System.out.println("[android-prep] " + aars.size() + " AARs, " + resDirs.size() + " res dirs, R for app + " + packages.size() + " library packages");
  }

  /** R.java for each library package: the symbols of the library's own R.txt, with the merged ids of the app's R.txt. */
  static void libraryRClasses(Path appRtxt, Map<String, Path> libs, Path gen) throws IOException {
    Map<String, String> ids = new HashMap<>();              // "type name" -> "int 0x7f..." or "int[] { ... }"
    for (String line : Files.readAllLines(appRtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) ids.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    int missing = 0;
    for (Map.Entry<String, Path> lib : libs.entrySet()) {
      Map<String, StringBuilder> byType = new TreeMap<>();
      for (String line : Files.readAllLines(lib.getValue())) {
        String[] f = line.split(" ", 4);
        if (f.length < 4) continue;
        String v = ids.get(f[1] + " " + f[2]);
        if (v == null) { missing++; continue; }               // symbol the merged resources no longer have
        String[] tv = v.split(" ", 2);
        byType.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(tv[0]).append(' ')
            .append(f[2]).append(" = ").append(tv[1]).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n  private R() {}\n");
      byType.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n    private ").append(t)
          .append("() {}\n").append(body).append("  }\n"));
      Path f = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, src.append("}\n"));
    }
    if (missing > 0) System.out.println("[android-prep] " + missing + " library R.txt symbols have no merged resource (left out)");
  }

  /** The project's own packages that read R without importing it (ownR=a:b:c) get the app's R again, same ids. */
  static void ownRClasses(Path gen) throws IOException {
    String pkg = arg.get("package");
    String appR = Files.readString(gen.resolve(pkg.replace('.', '/')).resolve("R.java"));
    for (String own : split(arg.get("ownR"))) {
      Path f = gen.resolve(own.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, appR.replaceFirst("package " + Pattern.quote(pkg) + ";", "package " + own + ";"));
    }
  }

  static void writeTestConfig(Path f, Path manifest, Path apk) throws IOException {
    Files.createDirectories(f.getParent());
    String pkg = arg.get("package");
    Files.writeString(f, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + pkg + "\n");
  }

  // ---------------- aapt2-only syntax in AAR values/ XML that aapt v1 rejects ----------------
  static final Pattern MACRO_DEF = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@(?:\\*?[\\w.]+:)?macro/(\\w+)");

  static void collectMacros(Path res, Map<String, String> macros) throws IOException {
    for (Path f : xmlFiles(res)) if (f.getParent().getFileName().toString().startsWith("values")) {
      Matcher m = MACRO_DEF.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2));
    }
  }

  static void sanitize(Path res, Map<String, String> macros) throws IOException {
    for (Path f : xmlFiles(res)) {
      String t = Files.readString(f, StandardCharsets.UTF_8), o = t;
      t = MACRO_REF.matcher(t).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      if (f.getParent().getFileName().toString().startsWith("values")) {
        t = MACRO_DEF.matcher(t).replaceAll("");
        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        t = t.replaceAll("<id name=\"([^\"]+)\">([^<]*)</id>", "<item type=\"id\" name=\"$1\">$2</item>");
        // aapt2 takes "30%" as a dimen; aapt v1 only as an explicit fraction item
        t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
        // format= on an android: attr inside declare-styleable reads as a redefinition to aapt v1
        t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      } else {
        // aapt2 resolves forward @id/ references; aapt v1 needs @+id/
        t = t.replace("\"@id/", "\"@+id/");
      }
      if (!t.equals(o)) Files.writeString(f, t, StandardCharsets.UTF_8);
    }
  }

  // ---------------- small file helpers ----------------
  static List<String> split(String cp) {
    return cp == null || cp.isEmpty() ? List.of() : Arrays.asList(cp.split(Pattern.quote(File.pathSeparator)));
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
  }

  static boolean isEmptyTree(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.noneMatch(Files::isRegularFile); }
  }

  static long newest(Path dir, Path file) throws IOException {
    long t = Files.getLastModifiedTime(file).toMillis();
    if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) {
      for (Path f : (Iterable<Path>) s::iterator) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
    }
    return t;
  }

  static void unzip(Path zip, Path to) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path f = to.resolve(e.getName()).normalize();
        if (!f.startsWith(to)) continue;
        if (e.isDirectory()) { Files.createDirectories(f); continue; }
        Files.createDirectories(f.getParent());
        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
  }

  /**
   * Android 14+ resources.arsc may use 16-bit entry offsets, sparse types and compact entries; Android 10's
   * libandroidfw (inside Debian's aapt) reads none of them. Rewrite every type chunk with 32-bit offsets and
   * full entries; drop chunk kinds that linking doesn't need (library, overlayable, staged aliases).
   */
  static class ArscDowngrade {
    static void convert(Path androidAll, Path apk) throws IOException {
      byte[] in, manifest;
      try (ZipFile z = new ZipFile(androidAll.toFile())) {
        in = z.getInputStream(z.getEntry("resources.arsc")).readAllBytes();
        manifest = z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes();
      }
      ByteBuffer b = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      int pkgCount = 0;
      for (int p = b.getShort(2) & 0xffff; p < in.length; p += b.getInt(p + 4)) {
        int type = b.getShort(p) & 0xffff;
        if (type == 0x0001) body.write(in, p, b.getInt(p + 4));          // global string pool
        else if (type == 0x0200) { body.write(pkg(b, in, p)); pkgCount++; }
      }
      ByteBuffer h = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
      h.putShort((short) 2).putShort((short) 12).putInt(12 + body.size()).putInt(pkgCount);
      try (ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(apk)))) {
        stored(zo, "AndroidManifest.xml", manifest);
        zo.putNextEntry(storedEntry("resources.arsc", h.array(), body.toByteArray()));
        zo.write(h.array()); body.writeTo(zo); zo.closeEntry();
      }
    }

    static void stored(ZipOutputStream zo, String name, byte[] data) throws IOException {
      zo.putNextEntry(storedEntry(name, data, new byte[0])); zo.write(data); zo.closeEntry();
    }

    static ZipEntry storedEntry(String name, byte[] a, byte[] b) {
      ZipEntry e = new ZipEntry(name); e.setMethod(ZipEntry.STORED); e.setSize(a.length + b.length);
      CRC32 c = new CRC32(); c.update(a); c.update(b); e.setCrc(c.getValue());
      return e;
    }

    static byte[] pkg(ByteBuffer b, byte[] in, int start) throws IOException {
      int hs = b.getShort(start + 2) & 0xffff, size = b.getInt(start + 4);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Map<Integer, Integer> specCount = new HashMap<>();
      int typeStrings = 0, keyStrings = 0;
      for (int p = start + hs; p < start + size; p += b.getInt(p + 4)) {
        int type = b.getShort(p) & 0xffff, csize = b.getInt(p + 4);
        if (p - start == b.getInt(start + 268)) typeStrings = hs + out.size();
        if (p - start == b.getInt(start + 276)) keyStrings = hs + out.size();
        if (type == 0x0001) out.write(in, p, csize);                                   // type/key strings
        else if (type == 0x0202) { specCount.put(in[p + 8] & 0xff, b.getInt(p + 12)); out.write(in, p, csize); }
        else if (type == 0x0201) out.write(typeChunk(b, in, p, specCount.get(in[p + 8] & 0xff)));
      }
      byte[] head = Arrays.copyOfRange(in, start, start + hs);
      ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).putInt(4, hs + out.size()).putInt(268, typeStrings).putInt(276, keyStrings);
      ByteArrayOutputStream r = new ByteArrayOutputStream(); r.write(head); out.writeTo(r);
      return r.toByteArray();
    }

    static byte[] typeChunk(ByteBuffer b, byte[] in, int p, int n) throws IOException {
      int hs = b.getShort(p + 2) & 0xffff, flags = in[p + 9] & 0xff, count = b.getInt(p + 12), start = b.getInt(p + 16);
      int[] offs = new int[n]; Arrays.fill(offs, -1);
      for (int i = 0; i < count; i++) {
        if ((flags & 0x01) != 0) offs[b.getShort(p + hs + 4 * i) & 0xffff] = (b.getShort(p + hs + 4 * i + 2) & 0xffff) * 4; // sparse
        else if ((flags & 0x02) != 0) { int v = b.getShort(p + hs + 2 * i) & 0xffff; offs[i] = v == 0xffff ? -1 : v * 4; } // offset16
        else offs[i] = b.getInt(p + hs + 4 * i);
      }
      ByteArrayOutputStream ents = new ByteArrayOutputStream();
      int[] newOffs = new int[n];
      for (int i = 0; i < n; i++) {
        if (offs[i] == -1) { newOffs[i] = -1; continue; }
        newOffs[i] = ents.size();
        int e = p + start + offs[i], eflags = b.getShort(e + 2) & 0xffff;
        if ((eflags & 0x0008) != 0) {            // compact: u16 key, u16 flags (high byte = value type), u32 data
          ByteBuffer w = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
          w.putShort((short) 8).putShort((short) (eflags & 0xf7)).putInt(b.getShort(e) & 0xffff)
           .putShort((short) 8).put((byte) 0).put((byte) (eflags >>> 8)).putInt(b.getInt(e + 4));
          ents.write(w.array());
        } else if ((eflags & 0x0001) != 0) {     // map entry (styles, attrs, ...)
          ents.write(in, e, (b.getShort(e) & 0xffff) + 12 * b.getInt(e + 12));
        } else {                                  // plain entry + Res_value
          int es = b.getShort(e) & 0xffff;
          ents.write(in, e, es + (b.getShort(e + es) & 0xffff));
        }
      }
      int newStart = hs + 4 * n;
      ByteBuffer o = ByteBuffer.allocate(newStart + ents.size()).order(ByteOrder.LITTLE_ENDIAN);
      o.put(in, p, hs);
      o.put(9, (byte) 0).putInt(4, newStart + ents.size()).putInt(12, n).putInt(16, newStart);
      o.position(hs);
      for (int v : newOffs) o.putInt(v);
      o.put(ents.toByteArray());
      return o.array();
    }
  }
}
