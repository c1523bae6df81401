/*
 * A subclass reads length bytes of buffer from offset and sets output in decompress; output stays
 * unset until then.
 */
package CalroLix;

import java.io.IOException;

/**
 * Decompresses one block of an Avro file: length bytes of buffer from offset into output.
 */
public abstract class BlockCodec {

  public byte[] buffer;
  public byte[] output;
  protected int offset;
  protected int length;

  protected BlockCodec(int offset, byte[] buffer, int length) {
    this.offset = offset;
    this.buffer = buffer;
    this.length = length;
  }

  public abstract void decompress() throws IOException;
}
