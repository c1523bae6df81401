/*
 * Walks Avro binary data by the schema and turns it into events on a ResultHandler. Set the schema
 * before calling decode, once per block. decode reuses one BinaryDecoder across calls and stops
 * early once the handler reports finished. Call finish after the last block so the handler
 * flushes.
 */
package CalroLix;

import java.io.IOException;
import java.nio.ByteBuffer;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DecoderFactory;

/**
 * Decodes the records of a block against the schema into a builder's events: onValue and onEnd
 * around a record or a map, onStart and onArrayEnd around an array, onColumn for each value.
 */
public class RecordDecoder {

  private final ResultHandler listener;
  private Schema schema;
  private int blockSize;
  private BinaryDecoder in;

  public RecordDecoder(ResultHandler listener) {
    this.listener = listener;
  }

  public void setSchema(Schema schema) {
    this.schema = schema;
  }

  /** The block's size as the file gives it. */
  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }

  /** Decodes records until the bytes run out or the builder has finished. */
  public void decode(byte[] data, int offset, int length) throws IOException {
    in = DecoderFactory.get().binaryDecoder(data, offset, length, in);
    // The finished check runs only between top-level records, so a handler that finishes
    // mid-record still receives the rest of that record.
    while (!in.isEnd() && !listener.isFinished())
      decodeValue(null, null, schema);
  }

  public void finish() {
    listener.onFlush();
  }

  /**
   * A top-level record and an array's record come with their schema, a field's record with its
   * column; a map's entries are named by their keys.
   */
  private void decodeValue(String name, ColumnDescriptor column, Schema schema) throws IOException {
    switch (schema.type) {
      case Record:
        listener.onValue(name, name == null ? schema : column);
        // Fields are decoded in schema order, because Avro binary has no field markers.
        for (ColumnDescriptor field : ((RowSetMetadata) schema).columns)
          decodeValue(field.name, field, field.schema);
        listener.onEnd();
        return;
      case Maps:
        listener.onValue(name, column);
        // Avro writes maps and arrays as blocks, each starting with an item count and the last
        // with zero; the outer loop moves from block to block, and the inner loop reads each
        // block's items.
        for (long n = in.readMapStart(); n > 0; n = in.mapNext())
          for (long i = 0; i < n; i++)
            decodeValue(in.readString(), null, ((MapsSchemaWrapper) schema).innerSchema);
        listener.onEnd();
        return;
      case Array:
        listener.onStart(name);
        for (long n = in.readArrayStart(); n > 0; n = in.arrayNext())
          for (long i = 0; i < n; i++)
            decodeValue(null, null, ((MapsSchemaWrapper) schema).innerSchema);
        listener.onArrayEnd();
        return;
      case Union:
        // A null value takes the type of the first branch that is not null.
        Schema branch = schema.branches[in.readIndex()];
        Schema typed = branch;
        // typed starts at the chosen branch and, while it is still Null, takes each branch in
        // turn; for ["null","string"] with index 0 it ends as CString.
        for (Schema other : schema.branches)
          if (typed.type == JavaTypes.Null)
            typed = other;
        if (branch.type != JavaTypes.Null)
          decodeValue(name, column, branch);
        else
          listener.onColumn(name, typed.type, LogicalType.None, column, null);
        return;
      default:
        listener.onColumn(name, schema.type, schema.logicalType, column, readScalar(schema));
    }
  }

  /** Ints come as Long, like longs; bytes and fixed as byte[]; an enum as its symbol. */
  private Object readScalar(Schema schema) throws IOException {
    switch (schema.type) {
      case Boolean:
        return in.readBoolean();
      case Int:
      case CLong:
        // Avro encodes int and long the same zig-zag way, so readLong reads both and returns a
        // Long.
        return in.readLong();
      case CFloat:
        return in.readFloat();
      case Double:
        return in.readDouble();
      case CString:
        // An enum is written as its index, and the symbol array turns that index into the symbol
        // text.
        return schema.symbols != null ? schema.symbols[in.readEnum()] : in.readString();
      case Bytes:
        byte[] bytes;
        // A non-negative size marks a fixed of exactly that many bytes with no length prefix;
        // otherwise the value is length-prefixed bytes.
        if (schema.size >= 0) {
          bytes = new byte[schema.size];
          in.readFixed(bytes);
        } else {
          // With null, Avro allocates the buffer, and its remaining bytes are copied into an array
          // of exact size.
          ByteBuffer buffer = in.readBytes(null);
          bytes = new byte[buffer.remaining()];
          buffer.get(bytes);
        }
        return bytes;
      default:
        // The Null kind takes no bytes in Avro, so nothing is read and null is returned.
        return null;
    }
  }
}
