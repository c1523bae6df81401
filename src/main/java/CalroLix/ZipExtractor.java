/*
 * Lists a ZIP archive's entries by reading its central directory straight from the file, then
 * extracts them through java.util.zip. beginExtraction fills entries with names, sizes and
 * attributes. openArchive, processEntry and finishArchive share the zip field, so processEntry
 * works only after openArchive and before finishArchive.
 */
package CalroLix;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts ZIP archives. beginExtraction lists the entries from the archive's central directory
 * (which also holds their attributes); each run opens the archive, writes the entries and closes it.
 */
public class ZipExtractor extends ArchiveExtractor
{
  private ZipFile zip;

  public ZipExtractor(Object parent)
  {
    super(parent);
  }

  @Override
  public void beginExtraction() throws ArchiveException
  {
    // Entries from an earlier listing are dropped first.
    entries.clear();
    try (RandomAccessFile file = new RandomAccessFile(archivePath, "r"))
    {
      // The end record is in the last 22 bytes plus a comment of up to 65535.
      byte[] tail = new byte[(int) Math.min(file.length(), 65557)];
      // For a 1000-byte file the tail is all 1000 bytes, read from offset 0.
      file.seek(file.length() - tail.length);
      file.readFully(tail);
      ByteBuffer end = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
      // Scanning back from the last place where a whole 22-byte record fits finds the end-record
      // signature nearest the end.
      int pos = tail.length - 22;
      while (pos >= 0 && end.getInt(pos) != 0x06054b50)
        pos--;
      if (pos < 0)
        throw new ZipException("Not a ZIP archive: " + archivePath);
      // The end record holds the directory's size at offset 12, its start at 16 and the entry
      // count at 10; the start is read as unsigned 32 bits.
      byte[] dir = new byte[end.getInt(pos + 12)];
      file.seek(end.getInt(pos + 16) & 0xFFFFFFFFL);
      file.readFully(dir);
      ByteBuffer cen = ByteBuffer.wrap(dir).order(ByteOrder.LITTLE_ENDIAN);
      for (int p = 0, n = end.getShort(pos + 10) & 0xFFFF; n > 0; n--)
      {
        // Each central directory header is 46 fixed bytes followed by a name, an extra field and a
        // comment; offsets 28, 30 and 32 hold those three lengths.
        int nameLength = cen.getShort(p + 28) & 0xFFFF;
        addNewEntry();
        FileItem item = (FileItem) entries.lastElement();
        item.setEntryName(new String(dir, p + 46, nameLength, StandardCharsets.UTF_8));
        item.setFilePath(item.getEntryName());
        // Offset 24 holds the uncompressed size, read unsigned, and offset 38 holds the external
        // attributes passed to AttributeCodec.
        item.setSize(cen.getInt(p + 24) & 0xFFFFFFFFL);
        item.setAttributes(new AttributeCodec(cen.getInt(p + 38)).toValue());
        // Advancing past the fixed part and all three variable parts lands on the next header.
        p += 46 + nameLength + (cen.getShort(p + 30) & 0xFFFF) + (cen.getShort(p + 32) & 0xFFFF);
      }
    }
    catch (IOException ex)
    {
      handleError(ex);
    }
  }

  @Override
  protected void openArchive() throws IOException, ArchiveException
  {
    zip = new ZipFile(archivePath);
  }

  @Override
  protected void processEntry(int index) throws ArchiveException
  {
    FileItem item = (FileItem) entries.elementAt(index);
    // Each entry is found again by the name stored when the archive was listed.
    ZipEntry entry = zip.getEntry(item.getEntryName());
    try (InputStream input = zip.getInputStream(entry))
    {
      writeEntry(item.getFilePath(), item.getEntryName(), input, entry.getTime(), (int) entry.getSize(), null);
    }
    catch (IOException ex)
    {
      handleError(ex);
    }
  }

  @Override
  protected void finishArchive() throws IOException
  {
    zip.close();
  }
}
