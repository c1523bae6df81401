/*
 * Looks up names ignoring case and converts lists to arrays; both helpers accept a null list.
 */
package CalroLix;

import java.util.List;

/**
 * Helpers for lists of names; a null list holds nothing.
 */
class ListUtils {
    /** The entry equal to the name ignoring case, or null. */
    public static String find(List<String> list, String name) {
        if (list != null) {
            for (String item : list) {
                // Returns the stored spelling rather than the argument, and the first match wins
                // when entries differ only in case.
                if (StringUtils.equalsIgnoreCase(item, name))
                    return item;
            }
        }
        return null;
    }

    public static String[] toArray(List<String> list) {
        // A null list gives null, not an empty array.
        return list == null ? null : list.toArray(new String[list.size()]);
    }
}
