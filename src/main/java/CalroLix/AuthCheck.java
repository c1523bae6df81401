/*
 * When the scheme is known, matches compares it with authScheme ignoring case and matchesAny looks
 * it up in a list; otherwise both return whether the value is non-empty. requireValue then throws
 * a SqlException built by ErrorFactory when the value the chosen branch needs is empty.
 */
package CalroLix;

/**
 * Decides which authentication branch applies: a known scheme picks its own branch; with no
 * known scheme the branch whose value is present applies.
 */
public class AuthCheck {

  public static boolean matches(boolean knownScheme, String scheme, String authScheme, String value) {
    return knownScheme ? scheme.equalsIgnoreCase(authScheme) : !StringUtils.isEmpty(value);
  }

  public static boolean matchesAny(boolean knownScheme, String[] schemes, String authScheme, String value) {
    return knownScheme ? StringUtils.inArray(schemes, authScheme, true) : !StringUtils.isEmpty(value);
  }

  /** Fails when the value the chosen scheme needs is missing, naming its property. */
  public static void requireValue(String value, String propertyName) throws SqlException {
    if (StringUtils.isEmpty(value))
      throw ErrorFactory.create("", "The {0} property must be set for this AuthScheme.", new Object[] { propertyName });
  }
}
