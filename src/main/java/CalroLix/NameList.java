package CalroLix;

import java.util.List;

/**
 * Implementation of {@link NameSource} that stores list of names.
 ***/
public final class NameList implements NameSource {
    private final String name;
    private final List<String> names;

    public NameList(String name, List<String> names) {
        this.name = name;
        this.names = names;
    }

    /**
     * Creats an array of <code>NameList</code> from an array of names.
     * Name list for each element in the array will contain corresponding name in
     * the <code>names</code> array only.
     */
    public static NameList[] fromNames(String[] names) {
        if (names != null) {
            NameList[] nameLists = new NameList[names.length];
            for (int i = 0; i < names.length; i++)
                nameLists[i] = new NameList(names[i], null);

            return nameLists;
        }
        // A null input gives null rather than an empty array.
        return null;
    }

    public String getName() {
        return name;
    }

    @Override
    public String lookup(String name) {
        return ListUtils.find(names, name);
    }

    @Override
    public String[] names() {
        return ListUtils.toArray(names);
    }

    /**
     * The copy shares the same names list; no new list is made.
     */
    public NameList copy() {
        return new NameList(name, names);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NameList) {
            NameList nl = (NameList) o;
            // Equality uses only the name, ignoring case, and the names lists are not compared.
            return equalsNullSafe(getName(), nl.getName());
        } else {
            return false;
        }
    }

    private boolean equalsNullSafe(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equalsIgnoreCase(s2);
        }
    }

    @Override
    public int hashCode() {
        // Folds each char as equalsIgnoreCase compares it, so equal names hash alike.
        return name == null ? 0 : name.chars().map(c -> Character.toLowerCase(Character.toUpperCase(c)))
                .reduce(0, (h, c) -> 31 * h + c);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy(), so the clone shares the names list.
        return copy();
    }
}
