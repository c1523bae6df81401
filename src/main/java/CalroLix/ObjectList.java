/*
 * Keeps untyped items in a protected list for subclasses to cast and expose.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of objects that subclasses read as their own type.
 */
class ObjectList {
    protected List<Object> items = new ArrayList<Object>();
}
