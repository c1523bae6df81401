/*
 * Wraps a raw attribute value and exposes its low byte as the DOS bits; parse reads text through
 * Integer.decode, so "010" is octal 8.
 */
package CalroLix;

/**
 * File attributes as the DOS bits R=1, H=2, S=4, directory=16, A=32. A raw value may carry more,
 * such as a ZIP entry's external attributes with the Unix mode in the high 16 bits.
 */
class AttributeCodec
{
  private final int raw;

  AttributeCodec(int raw)
  {
    this.raw = raw;
  }

  /** A numeric mask such as "3" or "0x23"; anything else throws NumberFormatException. */
  static int parse(String text)
  {
    return Integer.decode(text.trim());
  }

  /** The DOS attribute byte. */
  int toValue()
  {
    // Masking with 0xFF drops the high bits, so 0x81A40020 gives 0x20, the A bit.
    return raw & 0xFF;
  }
}
