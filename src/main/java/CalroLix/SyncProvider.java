package CalroLix;

/**
 * A provider of synchronised data.
 */
public interface SyncProvider {
}
