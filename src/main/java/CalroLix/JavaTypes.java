/*
 * RecordDecoder switches on these kinds to read values, and JsonBuilder uses them to decide
 * quoting.
 */
package CalroLix;

/**
 * The kinds of value a schema describes. An enum's symbols read as CString, a fixed as Bytes.
 */
public enum JavaTypes {
  Null, Boolean, Int, CLong, CFloat, Double, Bytes, CString, Record, Array, Maps, Union
}
