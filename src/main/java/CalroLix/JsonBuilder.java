/*
 * Accumulates JSON in one StringBuilder and decides on commas from the last character written, not
 * from a nesting stack. Callers must match each setName or pushName with closeObject or closeArray
 * themselves, because nothing checks the nesting. reset clears the buffer so the builder can be
 * reused.
 */
package CalroLix;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * Writes JSON text: objects (setName), arrays (pushName) and fields, each with a name or none.
 */
public class JsonBuilder {

  private final StringBuilder text = new StringBuilder();

  public void reset() {
    text.setLength(0);
  }

  /** Opens an object. */
  public void setName(String name) {
    open(name, '{');
  }

  /** Opens an array. */
  public void pushName(String name) {
    open(name, '[');
  }

  public void closeObject() {
    text.append('}');
  }

  public void closeArray() {
    text.append(']');
  }

  /** Numbers and booleans are written bare, other values as strings. */
  public void addField(String name, JavaTypes type, String value) {
    separate(name);
    // A null value becomes the bare word null, whatever its type.
    if (value == null || type == JavaTypes.Boolean || type == JavaTypes.Int
        || type == JavaTypes.CLong || type == JavaTypes.CFloat || type == JavaTypes.Double)
      text.append(value);
    else
      quote(value);
  }

  public String toJson() {
    return text.toString();
  }

  private void open(String name, char bracket) {
    separate(name);
    text.append(bracket);
  }

  private void separate(String name) {
    // A comma goes before an item unless the buffer is empty or the previous character opened an
    // object or array; for example, after '{' no comma is added, but after '}' or a value one is.
    char last = text.length() == 0 ? '[' : text.charAt(text.length() - 1);
    if (last != '[' && last != '{')
      text.append(',');
    if (name != null) {
      quote(name);
      text.append(':');
    }
  }

  private void quote(String value) {
    // Jackson's quoteAsString escapes quotes, backslashes and control characters but adds no
    // surrounding quotes, so they are appended here.
    text.append('"').append(JsonStringEncoder.getInstance().quoteAsString(value)).append('"');
  }
}
