/*
 * Tests for ZipExtractor: extracting archives to a base path with attribute and name filters,
 * reporting per-entry errors, building an entry list from file-system patterns, and reading or
 * writing text settings through config. extractor writes a real archive with java.util.zip,
 * patches the last central-directory record to mark that entry hidden, and returns an extractor
 * aimed at it. Every archive test therefore has exactly one hidden entry, and the tests read the
 * files written under out along with the extractor's error list.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipExtractorTest {
  /**
   * This is 10^9 whole seconds, an even number, so the value survives the two-second resolution of
   * DOS times in zip entries and can be compared exactly after extraction.
   */
  static final long TIME = 1_000_000_000_000L;

  @TempDir
  Path tmp;

  /** An extractor of a new archive with base path out; a file holds its name, the last entry is hidden. */
  private ZipExtractor extractor(String... names) throws IOException {
    Path file = tmp.resolve("a.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
      for (String name : names) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(TIME);
        out.putNextEntry(entry);
        // Directory entries, whose names end in /, get no content; each file holds its own name,
        // which the tests read back.
        if (!name.endsWith("/"))
          out.write(name.getBytes());
      }
    }
    byte[] bytes = Files.readAllBytes(file);
    int last = 0;
    // Finds the offset of the last central directory header, whose signature is PK followed by
    // bytes 1 and 2; the central directory comes after all entry data, so the last match belongs
    // to the last entry.
    for (int i = 0; i + 3 < bytes.length; i++)
      if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 1 && bytes[i + 3] == 2)
        last = i;
    // Byte 38 of a central directory header is the low byte of its four-byte external attributes
    // field, and 2 is the DOS hidden bit there.
    bytes[last + 38] = 2; // external attributes: hidden
    Files.write(file, bytes);
    ZipExtractor zip = new ZipExtractor(null);
    zip.setArchivePath(file.toString());
    zip.setBasePath(tmp.resolve("out").toString());
    return zip;
  }

  private Path out(String name) {
    return tmp.resolve("out").resolve(name);
  }

  @Test
  void extractAllWritesEveryEntryButExcludedAttributes() throws IOException {
    ZipExtractor zip = extractor("docs/", "docs/a.txt", "top.txt", "hidden.txt");
    zip.setPreserveTimes(true);
    // Excluding h drops the hidden last entry, so hidden.txt is never written while the other
    // entries are.
    zip.config("excludedattributes=h");
    zip.extractAll();
    assertEquals("docs/a.txt", Files.readString(out("docs/a.txt")));
    assertEquals("top.txt", Files.readString(out("top.txt")));
    assertEquals(TIME, Files.getLastModifiedTime(out("top.txt")).toMillis());
    assertFalse(Files.exists(out("hidden.txt")));
    assertTrue(zip.getErrors().isEmpty());
  }

  @Test
  void extractFilteredWritesMatchingEntriesNotExcluded() throws IOException {
    // The trailing x takes the hidden mark, so none of the named files is hidden.
    ZipExtractor zip = extractor("docs/a.txt", "docs/b.log", "docs/c.txt", "top.txt", "x");
    zip.setExcludeFilter("docs/*.log");
    // A file is written only if it matches docs/[ab]* and does not match the exclude filter: the
    // exclusion drops b.log, the character class drops c.txt, and the docs/ prefix drops top.txt.
    zip.extractFiltered("docs/[ab]*");
    assertTrue(Files.exists(out("docs/a.txt")));
    assertFalse(Files.exists(out("docs/b.log")));
    assertFalse(Files.exists(out("docs/c.txt")));
    assertFalse(Files.exists(out("top.txt")));
  }

  @Test
  void extractFilesOnlyWritesBareNames() throws IOException {
    ZipExtractor zip = extractor("docs/", "docs/sub/a.txt", "x");
    // With ExtractFilesOnly, the folder part of each name is dropped, so docs/sub/a.txt is written
    // as out/a.txt and no docs folder is created.
    zip.config("ExtractFilesOnly=true");
    zip.extractAll();
    assertEquals("docs/sub/a.txt", Files.readString(out("a.txt")));
    assertFalse(Files.exists(out("docs")));
    assertTrue(zip.getErrors().isEmpty());
  }

  @Test
  void entryErrorsAreReportedAndOthersExtracted() throws IOException {
    // ../evil.txt would land outside the base path and dir.txt collides with a directory made
    // beforehand; both become errors in archive order, while ok.txt, the hidden last entry, is
    // still written because no attributes are excluded.
    ZipExtractor zip = extractor("../evil.txt", "dir.txt", "ok.txt");
    Files.createDirectories(out("dir.txt"));
    zip.extractAll();
    assertFalse(Files.exists(tmp.resolve("evil.txt")));
    assertEquals("ok.txt", Files.readString(out("ok.txt")));
    assertEquals(2, zip.getErrors().size());
    BaseComponent.EntryError outside = zip.getErrors().get(0);
    assertEquals(136, outside.code());
    assertEquals("../evil.txt", outside.entry());
    assertEquals("File has relative path outside the root folder.", outside.message());
    BaseComponent.EntryError folder = zip.getErrors().get(1);
    assertEquals(112, folder.code());
    assertEquals("dir.txt", folder.entry());
    assertTrue(folder.message().contains("a directory of that name already exists"));
  }

  @Test
  void missingArchiveFails() throws IOException {
    ZipExtractor zip = extractor("a.txt");
    zip.setArchivePath(tmp.resolve("none.zip").toString());
    // A missing archive fails the whole call with IO_ERROR instead of reporting entry errors, and
    // it leaves no entries.
    ArchiveException ex = assertThrows(ArchiveException.class, zip::extractAll);
    assertEquals(BaseComponent.IO_ERROR, ex.getCode());
    assertTrue(zip.getEntries().isEmpty());
  }

  @Test
  void patternListSelectsFilesOnceAndValidateLeavesExcludedOut() throws IOException {
    Path dir = tmp.resolve("dir");
    Files.createDirectories(dir.resolve("sub"));
    for (String name : new String[] {"a.txt", "b.txt", "c.log", ".h.txt", "sub/d.txt", "self.txt"})
      Files.writeString(dir.resolve(name), name);
    Files.setPosixFilePermissions(dir.resolve("b.txt"), PosixFilePermissions.fromString("r--r--r--"));
    ZipExtractor zip = new ZipExtractor(null);
    zip.setArchivePath(dir.resolve("self.txt").toString());
    // The three |-separated patterns are the top-level .txt files, the sub folder, and sub/d.txt,
    // which the folder pattern also yields; the archive's own file self.txt is left out and
    // sub/d.txt appears once, giving five entries.
    zip.processPatternList(dir + "/*.txt|" + dir + "/sub|" + dir + "/sub/d.txt");
    // Maps each entry name to its index, so the checks below do not depend on the order of the
    // listing.
    java.util.Map<String, Integer> index = new java.util.TreeMap<>();
    for (int i = 0; i < zip.getEntries().size(); i++)
      index.put(((FileItem) zip.getEntries().get(i)).getEntryName(), i);
    assertEquals("[.h.txt, a.txt, b.txt, sub/, sub/d.txt]", index.keySet().toString());
    assertEquals(5, zip.getEntries().size());

    zip.setExcludeFilter(dir + "/sub/*");
    zip.config("excludedattributes=hr");
    // validate keeps a.txt but clears b.txt (made read-only above), .h.txt (hidden through its
    // leading dot) and sub/d.txt (matched by the exclude pattern).
    assertTrue(zip.validate());
    assertTrue(zip.selected[index.get("a.txt")]);
    assertFalse(zip.selected[index.get("b.txt")]);
    assertFalse(zip.selected[index.get(".h.txt")]);
    assertFalse(zip.selected[index.get("sub/d.txt")]);

    zip.reset();
    assertTrue(zip.getEntries().isEmpty());
  }

  @Test
  void textSettings() throws IOException {
    ZipExtractor zip = new ZipExtractor(null);
    // Setting a value returns an empty string, and reading it back by name, in any case, gives the
    // letters in upper case.
    assertEquals("", zip.config("excludedattributes=hr"));
    assertEquals("HR", zip.config("ExcludedAttributes"));
    // A hex value is accepted too: 0x23 is 0x20 + 0x02 + 0x01, the DOS archive, hidden and
    // read-only bits, and it reads back as HAR.
    zip.config("excludedattributes=0x23");
    assertEquals("HAR", zip.config("excludedattributes"));
    zip.config("ExtractFilesOnly=true");
    assertEquals("true", zip.config("ExtractFilesOnly"));
    zip.config("GuiAvailable=true");
    assertEquals("true", zip.config("GuiAvailable"));
    // An unknown setting name throws UNKNOWN_SETTING rather than being ignored.
    ArchiveException ex = assertThrows(ArchiveException.class, () -> zip.config("Unknown=1"));
    assertEquals(BaseComponent.UNKNOWN_SETTING, ex.getCode());
  }
}
