/*
 * Holds an archive entry's name, source file path, attribute bits, size and byte offsets. Names
 * default to empty text, and the size and offsets default to -1.
 */
package CalroLix;

import java.io.File;
import java.io.InputStream;

/**
 * One entry of an archive or of a file selection: its name inside the archive, the file it comes
 * from or goes to, its attributes and size.
 */
class FileItem
{
  private String entryName = "";
  private String filePath = "";
  private int attributes;
  /** -1 until known: the size is then the length of the file at filePath. */
  private long size = -1L;
  /**
   * Byte offsets of the entry; both stay -1 until set.
   */
  private long startOffset = -1L;
  private long endOffset = -1L;

  String getEntryName() { return entryName; }

  void setEntryName(String value) { entryName = value; }

  String getFilePath() { return filePath; }

  void setFilePath(String value) { filePath = value; }

  int getAttributes() { return attributes; }

  void setAttributes(int value) { attributes = value; }

  /**
   * While size is unset, the file is measured on every call, and File.length gives 0 for a missing
   * file.
   */
  long getSize() { return size < 0 ? new File(filePath).length() : size; }

  void setSize(long value) { size = value; }

  void setStartOffset(long value) { startOffset = value; }

  void setEndOffset(long value) { endOffset = value; }

  /** File and archive entries are read from their file, never from a caller's stream. */
  InputStream getInputStream() { return null; }
}
