import java.io.IOException;
import java.nio.file.*;
import java.util.*;

/**
 * Run by Maven (exec-maven-plugin, generate-sources) as: java tools/SelectSources.java TARGET_DIR [PART].
 * Copies src/main/java and stubs/ to TARGET_DIR/selected-sources (and src/test/java to
 * TARGET_DIR/selected-tests), leaving out every file named in left-out.txt (one line a file, path
 * from the repo root, a tab, then why it is out). A developer's files in progress are listed in
 * .wip/NAME.txt (not committed): left out of every build but that of -Dpart=NAME.
 */
public class SelectSources {
  public static void main(String[] args) throws IOException {
    Set<String> leftOut = new HashSet<>(read(Paths.get("left-out.txt")));
    String part = args.length > 1 ? args[1] : "";
    Set<String> mine = new HashSet<>();
    if (Files.isDirectory(Paths.get(".wip"))) {
      try (var s = Files.list(Paths.get(".wip"))) {
        for (Path w : (Iterable<Path>) s::iterator) {
          if (w.getFileName().toString().equals(part + ".txt")) mine.addAll(read(w));
          else leftOut.addAll(read(w));
        }
      }
    }
    leftOut.removeAll(mine);
    int copied = copy(Paths.get(args[0]).resolve("selected-sources"), List.of("src/main/java", "stubs"), leftOut);
    int tests = copy(Paths.get(args[0]).resolve("selected-tests"), List.of("src/test/java"), leftOut);
    System.out.println("SelectSources: " + copied + " files, " + tests + " test files, " + leftOut.size()
        + " left out (left-out.txt" + (part.isEmpty() ? "" : ", with .wip/" + part + ".txt in") + ")");
  }

  static List<String> read(Path list) throws IOException {
    List<String> names = new ArrayList<>();
    for (String line : Files.readAllLines(list)) {
      if (!line.isBlank() && !line.startsWith("#")) names.add(line.split("\t", 2)[0].trim());
    }
    return names;
  }

  static int copy(Path out, List<String> roots, Set<String> leftOut) throws IOException {
    if (Files.exists(out)) {
      try (var s = Files.walk(out)) {
        s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
    int copied = 0;
    for (String root : roots) {
      Path from = Paths.get(root);
      if (!Files.isDirectory(from)) continue;
      List<Path> files = new ArrayList<>();
      try (var s = Files.walk(from)) { s.filter(Files::isRegularFile).forEach(files::add); }
      for (Path f : files) {
        String name = f.toString();
        if (leftOut.contains(name) || !(name.endsWith(".java") || name.endsWith(".kt"))) continue;
        Path dest = out.resolve(from.relativize(f));
        Files.createDirectories(dest.getParent());
        Files.copy(f, dest);
        copied++;
      }
    }
    return copied;
  }
}
