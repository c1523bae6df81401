/*
 * Splits a setting at the first '=' and trims both sides, so "a=b=c" gives text "b=c"; with no
 * '=', text is null, which isQuery reports.
 */
package CalroLix;

/**
 * One text setting: "name=value" sets a value, a bare "name" queries it.
 */
class ConfigRequest
{
  final String name;
  private final String text;

  ConfigRequest(String setting)
  {
    int eq = setting.indexOf('=');
    name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    text = eq < 0 ? null : setting.substring(eq + 1).trim();
  }

  /** Names compare ignoring case. */
  boolean hasName(String other)
  {
    return name.equalsIgnoreCase(other);
  }

  boolean isQuery()
  {
    return text == null;
  }

  String getText()
  {
    return text;
  }

  boolean getFlag()
  {
    // Boolean.parseBoolean is true only for "true" in any case; null or other text gives false.
    return Boolean.parseBoolean(text);
  }
}
