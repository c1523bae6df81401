package CalroLix;

import java.util.LinkedList;

/**
 * The URIs of the files still to read, in order.
 */
public class ObjectQueue extends LinkedList<String> {
}
