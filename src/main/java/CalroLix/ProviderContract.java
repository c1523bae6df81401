/*
 * Marker interface that adds no members to SyncProvider.
 */
package CalroLix;

public interface ProviderContract extends SyncProvider {
}
