/*
 * Answers questions about the running platform from system properties.
 */
package CalroLix;

/**
 * Facts about the platform the library runs on.
 */
class Platform
{
  /** True when the OS name contains the given name, ignoring case: isOs("windows"). */
  static boolean isOs(String name)
  {
    // An unset os.name reads as empty, which contains only the empty name.
    return System.getProperty("os.name", "").toLowerCase().contains(name.toLowerCase());
  }
}
