/*
 * Holds the settings and run state shared by components that extract or write files, plus the
 * helpers they call for each entry. Subclasses override isAllowed, getAttribute and the entry
 * hooks; config parses its text into a ConfigRequest for getAttribute, whose base version rejects
 * every name. Errors for single entries gather in errors through reportError until execute drops
 * them, while fatal failures leave as ArchiveException through throwError or handleError.
 * writeFile copies data and adds to processedBytes, which is never reset here.
 */
package CalroLix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Vector;

/**
 * Base of the file components: run state, output settings, text settings, path helpers, file
 * writing and the errors reported while a run goes on. State 0 is idle, 1 ready, 3 working.
 */
abstract class BaseComponent
{
  /** An error reported for one entry; the run went on with the next. */
  public record EntryError(int code, String message, int index, String entry, boolean skipped) {}

  /** Code of an I/O failure, and of a setting no component knows. */
  public static final int IO_ERROR = 100, UNKNOWN_SETTING = 101;

  /**
   * Static, so it is shared by every component; normalizePath writes paths with it.
   */
  protected static char separatorChar = File.separatorChar;

  protected Object parent;
  protected int state;
  protected boolean aborted;
  protected String archivePath = "";
  protected boolean allowOutsideRoot;
  /**
   * Names compare with case except on Windows, as Platform.isOs reports it.
   */
  protected boolean caseSensitive = !Platform.isOs("windows");
  protected boolean checkFileLocks;
  protected boolean extractToDisk = true;
  protected boolean flatten;
  protected boolean keepModifiedTime;
  protected boolean overwrite;
  protected String outputPath = "";
  protected long totalBytes;
  protected long processedBytes;
  private boolean guiAvailable;
  /**
   * A Vector, so its adds are synchronized; getErrors hands out this same object.
   */
  private final Vector<EntryError> errors = new Vector<EntryError>();

  public BaseComponent(Object parent)
  {
    this.parent = parent;
  }

  /** Allows the component's work; checked by validate. */
  protected abstract boolean isAllowed();

  /** Drops the reported errors of the named entry, or all of them for "". */
  public void execute(String entry) throws IOException, ArchiveException
  {
    // An empty entry clears every error; otherwise only errors whose entry equals it exactly, case
    // included, are dropped.
    errors.removeIf(e -> entry.isEmpty() || entry.equals(e.entry()));
  }

  protected boolean validate() throws IOException, ArchiveException
  {
    return isAllowed();
  }

  /** Applies a text setting "name=value", or returns the value for a bare "name". */
  public String config(String setting) throws ArchiveException
  {
    return getAttribute(new ConfigRequest(setting));
  }

  protected String getAttribute(ConfigRequest attr) throws ArchiveException
  {
    // Reached for any name that no override handles; it throws UNKNOWN_SETTING (101) naming the
    // setting.
    throw new ArchiveException(UNKNOWN_SETTING, "Unknown setting: " + attr.name);
  }

  public void close(boolean force)
  {
    // force is kept in aborted before clearState returns the state to 0, idle.
    aborted = force;
    clearState();
  }

  public void setArchivePath(String value) { archivePath = value; }

  public void setOverwrite(boolean value) { overwrite = value; }

  public void setPreserveTimes(boolean value) { keepModifiedTime = value; }

  public void setOutputPath(String value) { outputPath = value; }

  public boolean isGuiAvailable() { return guiAvailable; }

  public void setGuiAvailable(boolean value) { guiAvailable = value; }

  public Vector<EntryError> getErrors() { return errors; }

  /**
   * True only for states above 1, so ready (1) is not busy and working (3) is.
   */
  protected boolean isBusy() { return state > 1; }

  protected void clearState() { state = 0; }

  // Hooks for subclasses around each entry and for progress.
  protected void beforeEntry(int index, boolean[] skip) {}

  protected void onEntryComplete(int index) {}

  protected void notifyProgress(int percent) {}

  protected void throwError(int code, String message) throws ArchiveException
  {
    throw new ArchiveException(code, message);
  }

  protected void handleError(Exception ex) throws ArchiveException
  {
    // An ArchiveException passes through with its own code; any other exception becomes IO_ERROR
    // carrying its message.
    if (ex instanceof ArchiveException)
      throw (ArchiveException)ex;
    throw new ArchiveException(IO_ERROR, StringUtils.getMessage(ex));
  }

  protected void reportError(String message, int code, int index, String entry)
  {
    reportEntryError(message, code, index, entry, false);
  }

  /** skipped tells that the entry was left out before anything was written. */
  protected void reportEntryError(String message, int code, int index, String entry, boolean skipped)
  {
    errors.add(new EntryError(code, message, index, entry, skipped));
  }

  /** "a/b.txt" gives "b.txt"; "a/" gives "". Both separators count. */
  protected String getFileName(String path)
  {
    // lastIndexOf gives -1 when there is no separator, so +1 keeps the whole text: "b.txt" gives
    // "b.txt".
    return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
  }

  /** "a/b.txt" gives "a/"; a bare name gives "". */
  protected String getDirectory(String path)
  {
    return path.substring(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
  }

  /** Drops trailing separators: "dir/sub/" gives "dir/sub". */
  protected String trimPath(String path)
  {
    // The length check keeps a lone "/" as it is.
    while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\")))
      path = path.substring(0, path.length() - 1);
    return path;
  }

  /** Both separators become separatorChar. */
  protected String normalizePath(String path)
  {
    // Backslashes become '/' first, then every '/' becomes separatorChar, so on Windows "a\b/c"
    // gives "a\b\c".
    return path.replace('\\', '/').replace('/', separatorChar);
  }

  /** Makes the folders of the file's path. */
  protected void prepareOutputPath(String fileName)
  {
    String dir = getDirectory(fileName);
    // A bare file name has no folder part, so nothing is made.
    if (dir.length() > 0)
      new File(dir).mkdirs();
  }

  /** The DOS attribute bits of a file; off Windows, read-only is a missing owner write bit and hidden a leading dot. */
  protected int getFileAttributes(File file, boolean isDirectory) throws IOException
  {
    // 16 is the directory bit; on Windows the rest come from DOS attributes, so a read-only folder
    // gives 17.
    int dir = isDirectory ? 16 : 0;
    if (Platform.isOs("windows")) {
      DosFileAttributes a = Files.readAttributes(file.toPath(), DosFileAttributes.class);
      return dir | (a.isReadOnly() ? 1 : 0) | (a.isHidden() ? 2 : 0) | (a.isSystem() ? 4 : 0) | (a.isArchive() ? 32 : 0);
    }
    // Off Windows there is no system or archive bit; getPosixFilePermissions throws
    // UnsupportedOperationException on a file system without POSIX attributes.
    boolean readOnly = !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
    return dir | (readOnly ? 1 : 0) | (file.isHidden() ? 2 : 0);
  }

  /**
   * Copies dataLength bytes of the input (all of it when negative) to the output, or to the file
   * when there is no output. An existing file is kept unless overwrite or append is set; a folder
   * entry or an empty name writes nothing. Returns whether anything was written.
   */
  protected boolean writeFile(String fileName, String entryName, InputStream input, long date, int dataLength, boolean append, OutputStream output)
    throws IOException
  {
    // The data is read before any check, so the input is consumed even when nothing is written;
    // readNBytes returns fewer bytes if the stream ends early.
    byte[] data = dataLength < 0 ? input.readAllBytes() : input.readNBytes(dataLength);
    if (output != null) {
      output.write(data);
    } else {
      File file = new File(fileName);
      // A name ending in "/" is a folder entry; when false is returned here, no bytes are counted.
      if (fileName.equals("") || entryName.endsWith("/") || (file.exists() && !overwrite && !append))
        return false;
      // With append the bytes go to the end of an existing file; without it the file is replaced.
      try (OutputStream out = new FileOutputStream(file, append)) {
        out.write(data);
      }
      if (keepModifiedTime)
        file.setLastModified(date);
    }
    // Bytes sent to the output stream are counted too, not only those written to files.
    processedBytes += data.length;
    return true;
  }
}
