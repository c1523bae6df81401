/*
 * Holds the name of a connection property; the name is fixed at construction and read back
 * unchanged.
 */
package CalroLix;

/**
 * A connection property a configurer applies, by name.
 */
public class ConnectionProperty {
  private final String name;

  public ConnectionProperty(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
