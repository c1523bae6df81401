package CalroLix;

/**
 * What a builder is told about the data it receives; a schema is one.
 */
public class MetadataBase {
}
