/*
 * Defines one transformation step run against a TransformContext; the step may throw any
 * exception.
 */
package CalroLix;

/**
 * A step that reads the context's columns and sets its result columns.
 */
interface DataTransformer {
    void transform(TransformContext data) throws Exception;
}
