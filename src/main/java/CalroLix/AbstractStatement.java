/*
 * Declares an abstract base class with no fields, methods or constructors of its own.
 */
package CalroLix;

public abstract class AbstractStatement {}
