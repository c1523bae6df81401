/*
 * Collects files into a list of FileItem entries and drives their processing for a concrete
 * archive subclass. processPatternList splits a '|' list and gathers entries through scanDirectory
 * for wildcard patterns or addEntry for plain paths, sharing a vector of canonical paths so
 * addEntry adds no path twice. prepareEntries, reached through validate, marks each entry selected
 * unless it is excluded, and sums totalBytes. extractAll and extractFiltered run doExtract, which
 * calls beginExtraction when state is not 1, then openArchive, a selection pass, extractEntries
 * calling processEntry per entry, and finishArchive. Most setters refuse to change settings while
 * the component is busy.
 */
package CalroLix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class ArchiveExtractor extends BaseComponent
{
  /**
   * Output root prefixed to each entry's file name when writing; setBasePath keeps it ending in a
   * separator unless it is empty.
   */
  protected String basePath = "";
  /**
   * Vector of FileItem objects whose indices line up with the selected array and with the index
   * passed to processEntry and the entry callbacks.
   */
  protected Vector entries = new Vector();
  /**
   * Per-entry selection flags; prepareEntries and doExtract only grow it to entries.size(), so it
   * can be longer than the entry list and is read only up to entries.size().
   */
  protected boolean[] selected = new boolean[0];
  /**
   * '|'-separated patterns; matching entries are left out by shouldSkip and by filtered
   * extraction.
   */
  protected String excludeFilter = "";
  /**
   * Mask of excluded attributes, where bits 1, 2, 4 and 32 stand for the letters R, H, S and A in
   * parseFlags and flagsToString; an entry whose attributes share any bit with it is skipped.
   */
  protected int flags = 0;

  /**
   * When true, extractEntries replaces each entry's stored file path by its bare file name before
   * processEntry.
   */
  private boolean stripRoot = false;
  protected boolean recurse;
  protected static int bufferSize = 256;


  /**
   * Flatten and recurse start on, the same values reset restores.
   */
  public ArchiveExtractor(Object parent) {
    super(parent);

    flatten = true;

    recurse = true;
  }


  public Vector getEntries()
  {
    return entries;
  }

  /**
   * Refuses to run while busy, then resets all entry offsets and clears state before the base run;
   * an IOException from these steps goes to handleError instead of propagating directly.
   */
  @Override
  public void execute(String entry) throws ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }


    try
    {
      resetEntries();
      clearState();

      super.execute(entry);
    }
    catch (IOException ex)
    {
      handleError(ex);
    }
  }

  /**
   * Sets each entry's start and end offsets to -1, so no offsets from an earlier run are kept.
   */
  protected void resetEntries()
      throws IOException
  {
    for (int i = 0; i < entries.size(); i++)
    {
      ((FileItem)entries.elementAt(i)).setStartOffset(-1L);
      ((FileItem)entries.elementAt(i)).setEndOffset(-1L);
    }
  }

  public void setExcludeFilter(String value) throws ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }
    excludeFilter = value;
  }

  private void setFlags(int value) throws ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }
    flags = value;
  }

  /**
   * AttributeCodec.parse is tried first; any exception it throws, not only a format failure, leads
   * to the letter fallback.
   */
  private void parseFlags(String s) throws ArchiveException
  {
    try
    {
      setFlags(AttributeCodec.parse(s));
    } catch (Exception ex) {
      // fall back to the letter codes H, S, A and R
      int newFlags = 0;
      // Upper-casing makes the letters case-insensitive: "rh" yields 2 | 1 = 3, and any other
      // characters are ignored.
      String s2 = s.toUpperCase();
      if (s2.indexOf('H') != -1) {
        newFlags |= 2;
      }
      if (s2.indexOf('S') != -1) {
        newFlags |= 4;
      }
      if (s2.indexOf('A') != -1) {
        newFlags |= 32;
      }
      if (s2.indexOf('R') != -1) {
        newFlags |= 1;
      }
      setFlags(newFlags);
    }
  }

  /**
   * Letters are always emitted in the order H, S, A, R, so flags 3 reads back as "HR"; bits other
   * than 1, 2, 4 and 32 are not shown.
   */
  public String flagsToString()
  {
    String s = "";
    if ((flags & 0x2) == 2)
      s += "H";
    if ((flags & 0x4) == 4)
      s += "S";
    if ((flags & 0x20) == 32)
      s += "A";
    if ((flags & 0x1) == 1) {
      s += "R";
    }
    return s;
  }

  public boolean getStripRoot()
  {
    return stripRoot;
  }

  public void setStripRoot(boolean value)
  {
    stripRoot = value;
  }

  public void setFlatten(boolean value) throws ArchiveException
  {
    flatten = value;
  }

  public void setRecurse(boolean value) throws ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }
    recurse = value;
  }

  /**
   * The value is normalized, and the platform separator is appended when the raw value is
   * non-empty and ends in neither '/' nor '\\', so basePath plus an entry name forms a path.
   */
  public void setBasePath(String value) throws ArchiveException
  {
    basePath = normalizePath(value);

    if ((!value.equals("")) && (!endsWithSeparator(value))) {
      basePath += separatorChar;
    }
  }

  public String getBasePath()
  {
    return basePath;
  }

  /**
   * Handles three named settings and hands every other name to the base class. A query returns the
   * current value as text; otherwise the request's text or flag is applied and an empty string is
   * returned.
   */
  @Override
  protected String getAttribute(ConfigRequest attr)
    throws ArchiveException
  {
    String retval = "";

    if (attr.hasName("excludedattributes"))
    {
      if (attr.isQuery()) {
        return "" + flagsToString();
      }
      parseFlags(attr.getText());
    }
    else if (attr.hasName("GuiAvailable"))
    {
      if (attr.isQuery()) {
        return "" + isGuiAvailable();
      }
      setGuiAvailable(attr.getFlag());
    }
    else if (attr.hasName("ExtractFilesOnly"))
    {
      if (attr.isQuery()) {
        return "" + getStripRoot();
      }
      setStripRoot(attr.getFlag());
    }
    else {
      return super.getAttribute(attr);
    }
    return retval;
  }

  /**
   * When writing to disk with no caller stream, the name gets the basePath prefix and its folders
   * are prepared. If the target already exists as a directory, an entry whose userDir ends in '/'
   * counts as written, with its time optionally set, while any other entry raises error 112.
   * Otherwise writeFile does the work, and an IOException goes to handleError, returning false
   * unless that call throws.
   */
  protected boolean writeEntry(String fileName, String userDir, InputStream input, long date, int dataLength, OutputStream output)
    throws ArchiveException
  {
    if ((!fileName.equals("")) && (extractToDisk) && (output == null))
    {
      fileName = basePath + fileName;
      prepareOutputPath(fileName);

      if (isDirectory(fileName))
      {
        if (userDir.endsWith("/"))
        {
          if (keepModifiedTime) {
            new File(fileName).setLastModified(date);
          }
          return true;
        }
        throw new ArchiveException(112, "Can't write file " + fileName + ": a directory of that name already exists.");
      }

    }

    boolean success = false;
    try {
      success = writeFile(fileName, userDir, input, date, dataLength, false, output);
    }
    catch (IOException exIO) {
      handleError(exIO);
    }
    return success;
  }

  protected abstract void processEntry(int index)
    throws ArchiveException;

  /**
   * The checks run in order: an empty file path is never skipped; then any attribute bit shared
   * with flags skips; then the file at archivePath, compared by canonical path, skips; finally
   * excludeFilter is matched with start-path resolution.
   */
  protected boolean shouldSkip(int index)
    throws IOException
  {
    boolean retval = false;

    if (((FileItem)entries.elementAt(index)).getFilePath().equals(""))
    {
      retval = false;
    }

    else if ((flags & ((FileItem)entries.elementAt(index)).getAttributes()) != 0) {
      retval = true;
    }
    else if ((!archivePath.equals("")) && (new File(((FileItem)entries.elementAt(index)).getFilePath()).getCanonicalPath().equals(new File(archivePath).getCanonicalPath())))
    {
      retval = true;
    }
    else {
      retval = matchesAny(((FileItem)entries.elementAt(index)).getFilePath(), excludeFilter, true);
    }

    return retval;
  }

  /**
   * Returns false when the entry can be read: a stream entry, which must also carry an entry name
   * or error 124 is thrown, a directory, or a file that opens. Returns true for an empty file
   * name, or after reporting error 111 when opening or the lock probe fails.
   */
  protected boolean checkReadable(String fileName, int i)
    throws ArchiveException
  {
    if (((FileItem)entries.elementAt(i)).getInputStream() != null)
    {
      if (((FileItem)entries.elementAt(i)).getEntryName().length() == 0) {
        throw new ArchiveException(124,  "Must specify a compressed name when using the InputStream functionality.");
      }

      return false; }
    if (fileName.equals("")) {
      return true;
    }
    if (new File(fileName).isDirectory()) {
      return false;
    }

    try
    {
      // With checkFileLocks set, a file that opens but is locked by another process is also
      // reported; without it, only opening is tested.
      if (checkFileLocks)
      {
        FileInputStream fileIS = new FileInputStream(fileName);
        FileChannel fc = null;
        try
        {
          fc = fileIS.getChannel();
          // A shared lock over 0 to Long.MAX_VALUE covers the whole file. It is released at once
          // and is only a probe; a lock held by another process leaves it null.
          FileLock lock = fc.tryLock(0L, Long.MAX_VALUE, true);
          if (lock == null)
            throw new IOException("The file is locked.");
          lock.release();
        }
        finally {
          if (fc != null) {
            fileIS.close();
          }
          if (fileIS != null)
            fileIS.close();
        }
      }
      else {
        new FileInputStream(fileName).close();
      }
    }
    catch (IOException exCanRead) {
      reportError("Could not open file for read.", 111, i, fileName);
      return true;
    }

    return false;
  }

  /**
   * Fills in a missing entry name from the file path, then records each entry's selection and adds
   * its size to totalBytes. Stream entries count their available() bytes, which is only an
   * estimate of what remains. Returns true whenever it completes.
   */
  protected boolean prepareEntries() throws IOException, ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }
    clearState();

    totalBytes = 0L;
    processedBytes = 0L;

    if (selected.length < entries.size()) {
      selected = new boolean[entries.size()];
    }
    for (int i = 0; i < entries.size(); i++) {
      if (((FileItem)entries.elementAt(i)).getEntryName().equals("")) {
        ((FileItem)entries.elementAt(i)).setEntryName(getFileName(((FileItem)entries.elementAt(i)).getFilePath()));
      }
      selected[i] = (!shouldSkip(i));

      if (selected[i]) {
        if (((FileItem)entries.elementAt(i)).getInputStream() != null) {
          totalBytes += ((FileItem)entries.elementAt(i)).getInputStream().available();
        }
        else {
          totalBytes += ((FileItem)entries.elementAt(i)).getSize();
        }
      }

    }

    return true;
  }

  /**
   * Entries are prepared only after the base validation passes.
   */
  @Override
  protected boolean validate()
    throws IOException, ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }
    clearState();

    if (!super.validate()) {
      return false;
    }

    return prepareEntries();
  }

  public abstract void beginExtraction() throws ArchiveException;

  /**
   * Walks the entries in order until the end or until aborted, with state 3 during the loop and 1
   * afterwards. An entry is skipped when filtered extraction did not select it, when basePath is
   * set, allowOutsideRoot is off and the entry resolves outside basePath (error 136), when
   * beforeEntry sets the skip flag, or when its attributes share a bit with flags.
   */
  private void extractEntries(boolean extractFilteredOnly)
    throws ArchiveException
  {
    state = 3;
    for (int counter = 0; (counter < entries.size()) && (!aborted); counter++)
    {
      // A one-element array lets beforeEntry change the skip decision by reference.
      boolean[] shouldSkip = new boolean[1];
      shouldSkip[0] = (extractFilteredOnly ? !selected[counter] : false);
      if ((!StringUtils.isEmpty(basePath)) && (!allowOutsideRoot) && (!isInsideRoot(counter)))
      {
        shouldSkip[0] = true;
        reportEntryError("File has relative path outside the root folder.", 136, counter, ((FileItem)entries.elementAt(counter)).getFilePath(), true);
      }

      beforeEntry(counter, shouldSkip);
      if ((!shouldSkip[0]) && ((((FileItem)entries.elementAt(counter)).getAttributes() & flags) == 0)) {
        onEntryStart(counter);
        try {
          // Stripping overwrites the stored file path, so the shortened path remains on the entry
          // after this run.
          if (getStripRoot())
          {
            ((FileItem)entries.elementAt(counter)).setFilePath(getFileName(((FileItem)entries.elementAt(counter)).getFilePath()));
          }
          processEntry(counter);
        }
        catch (ArchiveException excEntry)
        {
          // The error is reported with state 1, and the loop then resumes at state 3, so one
          // failing entry does not stop the rest; onEntryComplete still runs for it.
          state = 1;
          reportError(excEntry.getMessage(), excEntry.getCode(), counter, ((FileItem)entries.elementAt(counter)).getFilePath());

          state = 3;
        }
        onEntryComplete(counter);
      }
    }

    state = 1;
  }

  /**
   * Entries with an empty path count as inside. For example, basePath "out/" and path "../x" give
   * "out/../x", whose canonical form lies outside out, so the result is false.
   */
  private boolean isInsideRoot(int counter)
  {
    String entryPath = ((FileItem)entries.elementAt(counter)).getFilePath();
    if (!StringUtils.isEmpty(entryPath))
    {
      String fullEntryPath = basePath + entryPath;
      return isSubPath(basePath, fullEntryPath);
    }
    return true;
  }

   /**
    * An empty name gives true; otherwise "./" + name must resolve inside the current directory, so
    * a name such as "../a" gives false.
    */
   protected boolean isExcludedName(int counter)
  {
    String excludedName = ((FileItem)entries.elementAt(counter)).getEntryName();
    if (!StringUtils.isEmpty(excludedName))
    {
      return isSubPath(".", "./" + excludedName);
    }
    return true;
  }

  public static boolean isWindows()
  {
    return Platform.isOs("windows");
  }

  /**
   * Compares canonical paths, lower-cased on Windows where file names ignore case; for example
   * /a/bc is not inside /a/b, while /a/b/c is. A canonicalization IOException yields false.
   */
  public static boolean isSubPath(String path, String subPath) {
    File pathFile = new File(path);
    File subPathFile = new File(subPath);
    try
    {
      String parentPath = pathFile.getCanonicalPath();
      String childPath = subPathFile.getCanonicalPath();
      if (isWindows()) {
        parentPath = parentPath.toLowerCase();
        childPath = childPath.toLowerCase();
      }
      // a sibling folder that only shares the name prefix is not inside
      return childPath.equals(parentPath) || childPath.startsWith(parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator);
    }
    catch (IOException ex)
    {
    }
    return false;
  }

  protected void onEntryStart(int counter) throws ArchiveException
  {
  }

  protected abstract void openArchive()
    throws IOException, ArchiveException;

  protected abstract void finishArchive()
    throws IOException;

  /**
   * In filtered mode an entry is selected when its entry name matches filter and does not match
   * excludeFilter, both without start-path resolution, and only selected sizes go into totalBytes;
   * otherwise all sizes are summed.
   */
  private void doExtract(boolean extractFilteredOnly, String filter) throws ArchiveException
  {
    try
    {
      aborted = false;
      if (isBusy()) {
        throwError(125,  "Component is busy.");
      }

      if (state != 1) {
        beginExtraction();
      }

      openArchive();

      processedBytes = 0L;
      totalBytes = 0L;
      if (extractFilteredOnly) {
        if (selected.length < entries.size()) {
          selected = new boolean[entries.size()];
        }
        for (int counter = 0; counter < entries.size(); counter++) {
          selected[counter] = ((matchesAny(((FileItem)entries.elementAt(counter)).getEntryName(), filter, false)) && (!matchesAny(((FileItem)entries.elementAt(counter)).getEntryName(), excludeFilter, false)));

          if (selected[counter]) {
            totalBytes += ((FileItem)entries.elementAt(counter)).getSize();
          }
        }
      } else {
        for (int counter = 0; counter < entries.size(); counter++) {
          totalBytes += ((FileItem)entries.elementAt(counter)).getSize();
        }
      }
      extractEntries(extractFilteredOnly);

      finishArchive();
    }
    catch (Exception ex) {
      // Any failure drops the whole entry list and state before handleError, so entries must be
      // gathered again after an error.
      entries.clear();
      clearState();
      handleError(ex);
    }
  }

  public void extractAll() throws ArchiveException {
    doExtract(false, "");
  }

  public void extractFiltered(String filter) throws ArchiveException {
    doExtract(true, filter);
  }

  /**
   * Adds a file or directory tree recursively. A null entry means the File and its directory flag
   * are derived from fullEntryPath. Canonical paths identify files: the archive file and any path
   * already in visitedDirs are ignored, which also stops links from leading back into a visited
   * folder. A directory with an empty relative path gets no entry of its own, though its children
   * are still added when allowDirectories is set.
   */
  protected void addEntry(String fullEntryPath, String relativeEntryPath, Vector visitedDirs, File entry, boolean entryIsDirectory, boolean allowDirectories)
    throws ArchiveException, IOException
  {
    if (entry == null)
    {
      entry = new File(fullEntryPath);
      entryIsDirectory = entry.isDirectory();
    }

    String canon = entry.getCanonicalPath();

    if ((!archivePath.equals("")) && (canon.equals(new File(archivePath).getCanonicalPath())))
    {
      return;
    }

    if (visitedDirs.contains(canon)) {
      return;
    }
    visitedDirs.add(canon);

    if ((!entryIsDirectory) || (relativeEntryPath.length() > 0)) {
      addNewEntry();

      if ((entryIsDirectory) && (!endsWithSeparator(relativeEntryPath))) {
        // Directory entry names carry a trailing '/'.
        relativeEntryPath += '/';
      }

      ((FileItem)entries.elementAt(entries.size() - 1)).setEntryName(relativeEntryPath);
      ((FileItem)entries.elementAt(entries.size() - 1)).setFilePath(fullEntryPath);

      // Attributes read from the file are stored in AttributeCodec's value form, which shouldSkip
      // and extractEntries mask against flags.
      int attr = getFileAttributes(entry, entryIsDirectory);
      ((FileItem)entries.elementAt(entries.size() - 1)).setAttributes(new AttributeCodec(attr).toValue());
    }

    if ((entryIsDirectory) && (allowDirectories)) {
      // list() returns null for a folder that cannot be read, which then contributes no children.
      String[] list = entry.getCanonicalFile().list();
      if (list == null) {
        return;
      }
      for (int i = 0; i < list.length; i++)
        addEntry(withSeparator(fullEntryPath) + list[i], withSeparator(relativeEntryPath) + list[i], visitedDirs, null, false, allowDirectories);
    }
  }

  protected void addNewEntry()
  {
    entries.add(new FileItem());
  }

  /**
   * An empty value stays empty, so a top-level child name gets no leading separator; "docs"
   * becomes "docs" plus separatorChar, and "docs/" is kept as it is.
   */
  private static String withSeparator(String original)
  {
    if (original.length() == 0) {
      return "";
    }
    char last = original.charAt(original.length() - 1);
    if ((last == separatorChar) || (last == '/')) {
      return original;
    }
    return original + separatorChar;
  }

  /**
   * Expands one wildcard pattern: each child name of path is matched against filter. With recurse
   * off, subfolders are ignored entirely. Otherwise a matching folder is added without descending,
   * since allowDirectories is false, and every folder, matching or not, is scanned with the same
   * filter so deeper files can match. Relative names always use '/', progress is notified once per
   * child, and an abort ends the scan early.
   */
  protected void scanDirectory(String filter, String path, String relativePrefix, Vector visitedDirs)
    throws ArchiveException, IOException
  {
    // An empty directory part means the current directory.
    if (path.equals("")) {
      path = ".";
    }
    String[] fileList = new File(path).getCanonicalFile().list();
    String fullPath = "";
    boolean directory = false;
    if (fileList == null) {
      return;
    }
    for (int i = 0; i < fileList.length; i++) {
      if (aborted) {
        return;
      }
      notifyProgress(0);

      fullPath = path;
      char lastChar = path.charAt(path.length() - 1);
      if ((lastChar != separatorChar) && (lastChar != '/'))
      {
        fullPath += separatorChar;
      }

      fullPath += fileList[i];
      directory = new File(fullPath).isDirectory();
      if (directory)
      {
        if (!recurse) {
          continue;
        }

        if (wildcardMatch(fileList[i], filter)) {
          addEntry(fullPath, relativePrefix + fileList[i] + '/', visitedDirs, new File(fullPath), directory, false);
        }

        scanDirectory(filter, fullPath, relativePrefix + fileList[i] + '/', visitedDirs);
      }
      else
      {
        if (!wildcardMatch(fileList[i], filter)) {
          continue;
        }
        addEntry(fullPath, relativePrefix + fileList[i], visitedDirs, new File(fullPath), directory, false);
      }

    }
  }

  /**
   * A pattern without wildcards is added as a single path, descending into it when recurse is on;
   * a wildcard pattern is split into its directory and file-name pattern for scanDirectory, with
   * relative names starting empty.
   */
  protected void scanPath(String path, Vector visitedDirs)
    throws ArchiveException, IOException
  {
    if (!hasWildcard(path))
    {
      addEntry(trimPath(path), getFileName(trimPath(path)), visitedDirs, null, false, recurse);
    }
    else
    {
      scanDirectory(getFileName(path), getDirectory(path), "", visitedDirs);
    }
  }

  /**
   * Seeds the visited set with the entries already listed, so repeated calls to processPatternList
   * do not add the same file twice.
   */
  private Vector getCanonicalPaths()
    throws IOException
  {
    Vector paths = new Vector();
    for (int i = 0; i < entries.size(); i++) {
      paths.add(new File(((FileItem)entries.elementAt(i)).getFilePath()).getCanonicalPath());
    }
    return paths;
  }

  /**
   * Patterns are split on '|' and trimmed; an abort part-way resets the whole component, dropping
   * the entries gathered so far and restoring the default settings.
   */
  public void processPatternList(String patterns) throws ArchiveException
  {
    if (isBusy()) {
      throwError(125,  "Component is busy.");
    }
    try
    {
      clearState();

      Vector visitedDirs = getCanonicalPaths();
      StringTokenizer st = new StringTokenizer(patterns, "|");
      while ((st.hasMoreTokens()) && (!aborted)) {
        String pattern = st.nextToken();
        pattern = pattern.trim();
        scanPath(pattern, visitedDirs);
      }

      if (aborted)
        reset();
    }
    catch (IOException exIO) {
      handleError(exIO);
    }
  }

  /**
   * Runs execute with an empty entry, then clears the entries and restores each setting to its
   * default; because of the busy checks, this throws if the component is still busy.
   */
  public void reset()
    throws ArchiveException
  {
    execute("");
    entries.clear();

    setFlags(0);
    setOverwrite(false);
    setPreserveTimes(false);
    setExcludeFilter("");
    setBasePath("");
    setFlatten(true);
    setRecurse(true);

    setOutputPath("");

    aborted = false;
  }

  /**
   * Settings and entries are reset before the base class closes.
   */
  @Override
  public void close(boolean force)
  {
    reset();
    super.close(force);
  }

  /**
   * Returns true on the first trimmed, non-empty '|' pattern that matches. With checkStartPath,
   * the directory parts of the pattern and the name are replaced by canonical forms ending in a
   * separator, so relative and absolute spellings compare alike; a canonicalization failure skips
   * that pattern. A match is an equal path, a folder prefix ending in a separator, or a wildcard
   * match on file names within the same folder or, with recurse and a wildcard, within a folder
   * below it.
   */
  protected boolean matchesAny(String entryFileName, String filterList, boolean checkStartPath)
  {
    boolean retval = false;

    StringTokenizer st = new StringTokenizer(filterList, "|");
    while (st.hasMoreTokens()) {
      String pattern = st.nextToken().trim();
      if (pattern.length() != 0)
      {
        if (checkStartPath)
        {
          if (!getDirectory(pattern).equals(""))
          {
            try
            {
              String path = new File(getDirectory(pattern)).getCanonicalPath();

              if (!endsWithSeparator(path)) {
                path = path + separatorChar;
              }
              pattern = path + getFileName(
                pattern);
            }
            catch (IOException e) {
              continue;
            }

          }

          if (!getDirectory(entryFileName).equals(""))
          {
            try
            {
              String path = new File(getDirectory(entryFileName)).getCanonicalPath();

              if (!endsWithSeparator(path)) {
                path = path + separatorChar;
              }
              entryFileName = path + getFileName(
                                                      entryFileName);
            }
            catch (IOException e) {
              continue;
            }
          }
        }

        if (pathEquals(entryFileName, pattern)) {
          return true;
        }
        // For example, pattern "logs/" matches "logs/a.txt" because its first five characters
        // equal the pattern, and it matches "logs", which is shorter, once a separator is
        // appended.
        if (endsWithSeparator(pattern))
        {
          if (pattern.length() <= entryFileName.length())
          {
            if (pathEquals(entryFileName
              .substring(0, pattern
              .length()), pattern))
            {
              return true;
            }
          }
          else
          {
            if ((!endsWithSeparator(entryFileName)) && ((pathEquals(entryFileName + "\\", pattern)) || (pathEquals(entryFileName + "/", pattern))))
            {
              return true;
            }
          }
        }

        String patternName = getFileName(pattern);
        if (!patternName.equals(pattern)) {
          if ((pathEquals(getDirectory(pattern), getDirectory(entryFileName))) || ((recurse) && (pathStartsWith(getDirectory(entryFileName), getDirectory(pattern))) && (hasWildcard(pattern))))
          {
            String currentFileName = getFileName(entryFileName);

            if ((currentFileName.length() > 0) && (wildcardMatch(currentFileName, patternName)))
            {
              return true;
            }
          }
        }
        else
        {
          // A pattern with no folder part matches here only when it holds a wildcard; a bare name
          // can match only through the equality test above.
          if ((!hasWildcard(pattern)) || (!wildcardMatch(getFileName(entryFileName), pattern)))
          {
            continue;
          }return true;
        }

      }
    }
    return retval;
  }

  /**
   * Maps separatorChar to '/' in both paths and ignores case unless caseSensitive is set, so when
   * separatorChar is '\\', "A\\b" equals "a/B".
   */
  protected boolean pathEquals(String path1, String path2)
  {
    String testPath1 = path1.replace(separatorChar, '/');
    String testPath2 = path2.replace(separatorChar, '/');

    if (!caseSensitive)
    {
      testPath1 = testPath1.toUpperCase();
      testPath2 = testPath2.toUpperCase();
    }
    return testPath1.equals(testPath2);
  }

  /**
   * Separators are not unified here, so both paths must be spelled with the same separator.
   */
  protected boolean pathStartsWith(String path1, String path2)
  {
    if (!caseSensitive)
    {
      path1 = path1.toUpperCase();
      path2 = path2.toUpperCase();
    }
    return path1.startsWith(path2);
  }

  /**
   * The pattern is the second parameter here but the first argument to
   * StringUtils.wildcardMatches.
   */
  protected boolean wildcardMatch(String wildcardPath, String pattern)
  {
    if (!caseSensitive)
    {
      wildcardPath = wildcardPath.toUpperCase();
      pattern = pattern.toUpperCase();
    }
    return StringUtils.wildcardMatches(pattern, wildcardPath);
  }

  /**
   * '?' and '*' always count; '[' counts unless a backslash precedes it, so "a[1]" has a wildcard
   * and "a\\[1]" has none.
   */
  protected boolean hasWildcard(String pattern)
  {
    for (int t = 0; t < pattern.length(); t++) {
      if ((pattern.charAt(t) == '?') || (pattern.charAt(t) == '*'))
        return true;
      if ((pattern.charAt(t) == '[') && ((t == 0) || (pattern.charAt(t - 1) != '\\')))
        return true;
    }
    return false;
  }

  protected boolean isDirectory(String path) { return new File(path).isDirectory(); }

  /**
   * Accepts both '/' and '\\' on any platform; an empty name gives false.
   */
  protected boolean endsWithSeparator(String fileName)
  {
    if (fileName.length() == 0) {
      return false;
    }
    char last = fileName.charAt(fileName.length() - 1);
    return (last == '/') || (last == '\\');
  }

  @Override
  protected boolean isAllowed()
  {
    return true;
  }
}
