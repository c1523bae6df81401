package CalroLix;

/**
 * A source of table metadata.
 */
public interface MetadataSource {
}
