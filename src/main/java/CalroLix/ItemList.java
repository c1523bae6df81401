package CalroLix;

import java.util.ArrayList;

/**
 * The items of a query, in order.
 */
class ItemList<T> extends ArrayList<T> {
}
