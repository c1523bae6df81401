package CalroLix;

/**
 * An entry of a named item list.
 */
class ItemEntry {
}
