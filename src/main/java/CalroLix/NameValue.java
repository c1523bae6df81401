/*
 * A plain mutable pair; both fields are public and may be null.
 */
package CalroLix;

/**
 * A name and its value, such as a query parameter.
 */
public class NameValue {
  public String name;
  public String value;

  public NameValue(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
