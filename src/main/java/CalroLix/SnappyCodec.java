/*
 * Decompresses one Avro data block. The last four bytes of the block are the checksum, so only
 * length - 4 bytes from offset are snappy input, and output is sized from the uncompressed length
 * that snappy stores in its data.
 */
package CalroLix;

import java.io.IOException;
import org.xerial.snappy.Snappy;

/**
 * Avro's snappy codec: snappy data followed by the CRC-32 of the uncompressed data.
 */
public class SnappyCodec extends BlockCodec {

  public SnappyCodec(int offset, byte[] buffer, int length) {
    super(offset, buffer, length);
  }

  @Override
  public void decompress() throws IOException {
    output = new byte[Snappy.uncompressedLength(buffer, offset, length - 4)];
    Snappy.uncompress(buffer, offset, length - 4, output, 0);
  }
}
