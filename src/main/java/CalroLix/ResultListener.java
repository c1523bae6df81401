/*
 * Receives decoded data as a stream of callbacks rather than as a tree. Records and arrays nest by
 * pairing each opening call with its end call, and each value arrives through onColumn with its
 * Java type, logical type and column descriptor.
 */
package CalroLix;

/**
 * The events of decoded data: a record starts (onValue) and ends (onEnd), an array starts
 * (onStart) and ends (onArrayEnd), a value arrives (onColumn), and the schema is known
 * (onMetadata).
 */
public interface ResultListener {

  void onValue(String name, Object value);

  void onEnd();

  void onStart(String name);

  void onArrayEnd();

  void onPropertyName(String name);

  /** The data has ended. */
  void onFlush();

  void onColumn(String name, JavaTypes javaType, LogicalType logicalType, ColumnDescriptor column,
      Object value);

  void onMetadata(MetadataBase metadata);
}
