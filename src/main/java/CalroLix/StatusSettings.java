package CalroLix;

/**
 * The settings of the session a status table handler works for.
 */
class StatusSettings {
}
