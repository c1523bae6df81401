/*
 * Inflates the compressed slice of a block's buffer into the output bytes in one pass.
 */
package CalroLix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Avro's deflate codec: raw deflate data, without a zlib header.
 */
public class DeflateCodec extends BlockCodec {

  public DeflateCodec(int offset, byte[] buffer, int length) {
    super(offset, buffer, length);
  }

  @Override
  public void decompress() throws IOException {
    // True means no zlib header or checksum is expected, since raw deflate data has none.
    Inflater inflater = new Inflater(true);
    try {
      output = new InflaterInputStream(new ByteArrayInputStream(buffer, offset, length), inflater)
          .readAllBytes();
    } finally {
      // The stream was given this Inflater, so it is ended here to release its native memory, also
      // when inflating fails.
      inflater.end();
    }
  }
}
