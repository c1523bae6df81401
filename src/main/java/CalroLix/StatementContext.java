/*
 * Holds the environment of one statement. Named objects are kept through put and getAttribute,
 * getString falls back from them to the connection properties, and commitRow hands each row to the
 * sink that a row producer installs.
 */
package CalroLix;

import java.util.HashMap;

/**
 * What one statement runs with: named objects (the connection, the state store, the query, ...)
 * and its properties.
 */
public class StatementContext {

  private final HashMap<String, Object> objects = new HashMap<String, Object>();
  private ConnectionProps properties;
  private RowSink sink;

  public StatementContext(ConnectionProps properties) {
    this.properties = properties;
  }

  public Object getAttribute(String name) {
    return objects.get(name);
  }

  public void put(String name, Object value) {
    objects.put(name, value);
  }

  /** A named object as text, else the property of that name. */
  public String getString(String name) {
    Object value = getAttribute(name);
    // A named object wins over a property of the same name, and it is returned through its
    // toString.
    return value != null ? value.toString() : properties.getAttribute(name);
  }

  public ConnectionProps getProperties() {
    return properties;
  }

  public ConnectionProps createProperties() {
    // Returns a new empty set, not a copy of this statement's properties.
    return new ConnectionProps();
  }

  /** Where the statement's rows go. */
  public RowSink getSink() {
    return sink;
  }

  public void setSink(RowSink sink) {
    this.sink = sink;
  }

  /** Hands the sink's current row on. */
  public void commitRow() {
    // Needs setSink first; RowIterator sets the sink in its constructor.
    sink.commit();
  }
}
