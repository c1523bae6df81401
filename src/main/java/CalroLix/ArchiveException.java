/*
 * Extends RuntimeException, so callers need not declare it. getCode returns the code given at
 * construction, such as IO_ERROR.
 */
package CalroLix;

/**
 * An error with a numeric code, raised by archive extraction and by DER encoding and decoding.
 */
public class ArchiveException extends RuntimeException {

  private final int code;

  public ArchiveException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
