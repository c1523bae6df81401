package CalroLix;

import java.util.ArrayList;

/**
 * The arguments of a function call.
 */
public class ExpressionList<T extends SqlNode> extends ArrayList<T> {
}
