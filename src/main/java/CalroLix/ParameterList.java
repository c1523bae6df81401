/*
 * A list of parameters with a lookup by name that ignores case.
 */
package CalroLix;

import java.util.ArrayList;

/**
 * The parameters of a statement.
 */
class ParameterList extends ArrayList<Parameter> {
    /** The parameter of that name (ignoring case), or null. */
    public Parameter get(String name) {
        for (Parameter p : this) {
            // The first match wins when names differ only in case.
            if (p.getName().equalsIgnoreCase(name))
                return p;
        }
        return null;
    }
}
