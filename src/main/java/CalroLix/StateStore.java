/*
 * Backed by a HashMap, so names are case-sensitive and null values are allowed, and get cannot
 * tell a missing name from a stored null.
 */
package CalroLix;

import java.util.HashMap;

/**
 * Named state kept between the calls of one connection or statement.
 */
public class StateStore {

  private final HashMap<String, Object> values = new HashMap<String, Object>();

  public Object get(String name) {
    return values.get(name);
  }

  public void put(String name, Object value) {
    values.put(name, value);
  }

  public Object remove(String name) {
    return values.remove(name);
  }
}
