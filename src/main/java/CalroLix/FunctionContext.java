package CalroLix;

/**
 * The context a scalar SQL function is evaluated in.
 */
public class FunctionContext {
}
