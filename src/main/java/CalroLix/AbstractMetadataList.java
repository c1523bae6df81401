/*
 * Holds a changeable copy of the given entries and leaves naming, attribute reading and ordering
 * to subclasses through getName, getAttributeValue and Comparator.compare. Lookups by index or by
 * name throw SqlException through the overridable throwIndexError and throwNameError hooks. filter
 * removes entries in place and sort reorders them with the subclass's compare, so both change what
 * later index lookups return.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A list of metadata entries that subclasses name, compare and describe by attribute; it looks
 * entries up by index or name, filters them by an attribute value and sorts them.
 */
public abstract class AbstractMetadataList implements Comparator<Object> {

  /** Keeps entries whose attribute equals the filter value, ignoring case. */
  public static final int FILTER_EQUALS = 1000;
  /** Keeps visible entries. */
  public static final int FILTER_VISIBLE = 1001;

  /**
   * The entries are copied into an ArrayList so that add, filter and sort can change them without
   * touching the caller's array.
   */
  protected List<Object> items;

  protected AbstractMetadataList(Object[] items) {
    this.items = new ArrayList<Object>(Arrays.asList(items));
  }

  public void add(Object item) {
    items.add(item);
  }

  public int size() {
    return items.size();
  }

  public Object getItem(int index) throws SqlException {
    // Valid indexes run from 0 to size()-1; with three entries, index 3 or -1 goes to
    // throwIndexError.
    if (index < 0 || index >= items.size())
      throwIndexError(index);
    return items.get(index);
  }

  /** The first entry whose name equals the given one, ignoring case. */
  public Object findItem(String name) throws SqlException {
    // Entries whose name is null are passed over, and the first match wins when two names differ
    // only in case.
    for (Object item : items) {
      if (getName(item) != null && getName(item).equalsIgnoreCase(name))
        return item;
    }
    // The base throwNameError always throws, so the null return is reached only when a subclass
    // overrides it without throwing.
    throwNameError(name);
    return null;
  }

  public String getAttribute(int index, String attributeName) throws SqlException {
    return getAttributeValue(getItem(index), attributeName);
  }

  public String getAttribute(String name, String attributeName) throws SqlException {
    return getAttributeValue(findItem(name), attributeName);
  }

  /** Removes the entries that do not match the filter. */
  public void filter(int filterType, String filterValue, String attributeName) {
    for (Iterator<Object> it = items.iterator(); it.hasNext();) {
      // Removing through the iterator keeps the walk valid while entries are dropped.
      if (!matchesFilter(it.next(), filterType, filterValue, attributeName))
        it.remove();
    }
  }

  public void sort() {
    // This list is passed as the Comparator, so the subclass's compare decides the order.
    items.sort(this);
  }

  /** Null sorts first; otherwise the strings compare as they are. */
  protected int compareStrings(String first, String second) {
    return StringUtils.compare(first, second);
  }

  protected boolean matchesFilter(Object item, int filterType, String filterValue,
      String attributeName) {
    // FILTER_VISIBLE keeps every entry here; any other filter type compares the named attribute
    // with filterValue, ignoring case.
    return filterType == FILTER_VISIBLE
        || StringUtils.equalsIgnoreCase(getAttributeValue(item, attributeName), filterValue);
  }

  protected void throwIndexError(int index) throws SqlException {
    throw new SqlException("SqlException", StringUtils.format("Invalid index [{0}].", index));
  }

  protected void throwNameError(String name) throws SqlException {
    throw new SqlException("SqlException", StringUtils.format("Invalid name '{0}'", name));
  }

  protected abstract String getAttributeValue(Object item, String attributeName);

  protected abstract String getName(Object item);
}
