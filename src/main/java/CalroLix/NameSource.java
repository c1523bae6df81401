/*
 * A contract for sources that can both list their names and resolve one of them.
 */
package CalroLix;

/**
 * A source of names that can be listed and looked up.
 */
public interface NameSource {
    /** The stored name equal to the given one, or null. */
    String lookup(String name);

    String[] names();
}
