/*
 * Gathers static, stateless helpers: null-tolerant comparisons, splitting, placeholder filling,
 * number parsing, hex, Base64 and URL encodings, file name handling and wildcard file listing.
 */
package CalroLix;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * String, byte, path and message helpers shared by the driver's classes.
 */
public class StringUtils {

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return isEmpty(value) ? defaultValue : value;
  }

  public static boolean equalsIgnoreCase(String first, String second) {
    return first == null ? second == null : first.equalsIgnoreCase(second);
  }

  public static int compare(String first, String second) {
    // Null sorts before any string and equals only null, so compare(null, a) is -1 and
    // compare(null, null) is 0.
    if (first == null || second == null)
      return first == null ? (second == null ? 0 : -1) : 1;
    return first.compareTo(second);
  }

  public static boolean contains(String value, String part, boolean ignoreCase) {
    if (value == null || part == null)
      return false;
    // Both sides are lowercased, so the match ignores case in either direction.
    return ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part);
  }

  public static boolean inArray(String[] values, String value, boolean ignoreCase) {
    for (String item : values) {
      // A null value matches a null entry in either mode.
      if (ignoreCase ? equalsIgnoreCase(item, value) : (item == null ? value == null : item.equals(value)))
        return true;
    }
    return false;
  }

  /** The message of an exception, or its class name when it has none. */
  public static String getMessage(Throwable ex) {
    if (ex == null)
      return "";
    // Example: a NullPointerException without a message gives java.lang.NullPointerException, and
    // a null exception gives the empty string.
    return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
  }

  /** Replaces each {n} with the n-th argument; quotes are kept as they are. */
  public static String format(String pattern, Object... args) {
    String result = pattern;
    // Example: format("{0} of {1}", "a", 2) gives a of 2. Every occurrence of a placeholder is
    // replaced, a null argument becomes the text null, and placeholders without an argument stay.
    for (int i = 0; args != null && i < args.length; i++)
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    return result;
  }

  /**
   * Fills each ${Name} of the pattern with the value of Name in the connection string
   * (Name=value;...), names compared ignoring case.
   */
  public static String applyPattern(String connectionString, String pattern) {
    String result = pattern;
    // Parts are trimmed, and a part without = or starting with = is skipped.
    for (String part : split(connectionString, true, ';')) {
      int eq = part.indexOf('=');
      if (eq <= 0)
        continue;
      String name = part.substring(0, eq).trim();
      String value = part.substring(eq + 1).trim();
      int start;
      // Example: Server=db;Port=1 with the pattern ${server}:${PORT} gives db:1. The cut skips the
      // name's length plus 3 characters, covering ${ and }. When a name appears twice, the first
      // value fills the placeholders, so the later one finds none.
      while ((start = result.toLowerCase().indexOf("${" + name.toLowerCase() + "}")) >= 0)
        result = result.substring(0, start) + value + result.substring(start + name.length() + 3);
    }
    return result;
  }

  /** Splits on the delimiter, keeping empty parts. */
  public static String[] split(String value, char delimiter) {
    return split(value, false, String.valueOf(delimiter));
  }

  public static String[] split(String value, boolean trim, char delimiter) {
    return split(value, trim, String.valueOf(delimiter));
  }

  /** Splits on the delimiter text, keeping empty parts; trims each part when asked. */
  public static String[] split(String value, boolean trim, String delimiter) {
    ArrayList<String> parts = new ArrayList<String>();
    // Null gives no parts, while the empty string gives one empty part.
    if (value == null)
      return new String[0];
    int start = 0;
    int next;
    while ((next = value.indexOf(delimiter, start)) >= 0) {
      parts.add(value.substring(start, next));
      start = next + delimiter.length();
    }
    // Example: a,,b split on a comma gives a, an empty part and b, and a trailing delimiter leaves
    // a final empty part.
    parts.add(value.substring(start));
    String[] result = parts.toArray(new String[0]);
    for (int i = 0; trim && i < result.length; i++)
      result[i] = result[i].trim();
    return result;
  }

  /** Splits a path on the separator, trimming the parts and dropping empty ones when asked. */
  public static String[] splitPath(String path, boolean trim, String separator, boolean removeEmpty) {
    ArrayList<String> parts = new ArrayList<String>();
    // Example: /a//b with separator / and removeEmpty gives a and b.
    for (String part : split(path, trim, separator)) {
      if (!removeEmpty || part.length() > 0)
        parts.add(part);
    }
    return parts.toArray(new String[0]);
  }

  public static String replace(String value, String from, String to) {
    return value == null ? null : value.replace(from, to);
  }

  public static String quote(String value) {
    return "\"" + value + "\"";
  }

  /** Drops one pair of surrounding double quotes; with unescape, also backslash escapes. */
  public static String unquote(String value, boolean unescape) {
    // Values shorter than two characters or not wrapped in quotes come back unchanged, so a lone
    // quote character stays as it is.
    if (value == null || value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\""))
      return value;
    String inner = value.substring(1, value.length() - 1);
    if (!unescape)
      return inner;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < inner.length(); i++) {
      char c = inner.charAt(i);
      // A backslash keeps the character after it, so a backslash before a quote gives a quote; a
      // backslash at the very end is kept.
      if (c == '\\' && i + 1 < inner.length())
        c = inner.charAt(++i);
      result.append(c);
    }
    return result.toString();
  }

  public static String asString(Object value) {
    return value == null ? null : String.valueOf(value);
  }

  public static String intToString(int value) {
    return String.valueOf(value);
  }

  public static int parseInt(String value) {
    // Throws NumberFormatException on bad text and NullPointerException on null.
    return Integer.parseInt(value.trim());
  }

  public static int parseInt(String value, int defaultValue) throws SqlException {
    // Null or empty text gives the default, but bad text is an error, unlike toInt.
    if (isEmpty(value))
      return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException ex) {
      throw new SqlException("", "Invalid integer value: " + value, ex);
    }
  }

  public static int toInt(String value, int defaultValue) {
    try {
      return isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    } catch (NumberFormatException ex) {
      // Bad text falls back to the default instead of failing.
      return defaultValue;
    }
  }

  public static byte[] getBytes(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  public static String bytesToString(byte[] bytes, String charset) throws UnsupportedEncodingException {
    return new String(bytes, charset);
  }

  public static String subBytesToString(byte[] bytes, int offset, int length, String charset)
      throws UnsupportedEncodingException {
    return new String(bytes, offset, length, charset);
  }

  /** Two hex digits a byte; null for null. */
  public static String toHexString(byte[] bytes) {
    if (bytes == null)
      return null;
    StringBuilder result = new StringBuilder();
    // Masking with 0xff keeps negative bytes from sign-extending: -1 gives FF, and 10 gives 0A.
    for (byte b : bytes)
      result.append(String.format("%02X", b & 0xff));
    return result.toString();
  }

  public static String urlEncode(String value) {
    // URLEncoder turns spaces into + and a literal + into %2B, so only spaces change here: a b
    // gives a%20b.
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  public static String decode(String value) {
    // A + in the input decodes to a space.
    return URLDecoder.decode(value, StandardCharsets.UTF_8);
  }

  /** URL-encodes each segment of a path, keeping its slashes. */
  public static String encodePath(String path) {
    // Example: dir a/b.avro gives dir%20a/b.avro, because each segment is encoded on its own and
    // the slashes are rejoined.
    String[] segments = split(path, '/');
    for (int i = 0; i < segments.length; i++)
      segments[i] = urlEncode(segments[i]);
    return String.join("/", segments);
  }

  public static byte[] toKeyBytes(String base64Key) {
    // Uses the standard alphabet without line breaks; invalid input throws
    // IllegalArgumentException.
    return Base64.getDecoder().decode(base64Key);
  }

  public static String encodeBytes(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  /** Base64 of the bytes, with line breaks, or without them in the URL and file name safe alphabet. */
  public static byte[] encode(byte[] bytes, boolean lineBreaks) {
    // The MIME encoder breaks lines every 76 characters with CRLF; the URL encoder uses - and _
    // and keeps padding.
    return (lineBreaks ? Base64.getMimeEncoder() : Base64.getUrlEncoder()).encode(bytes);
  }

  public static byte[] digest(String algorithm, byte[] data) throws Exception {
    return MessageDigest.getInstance(algorithm).digest(data);
  }

  public static Enumeration<String> keys(HashMap<String, ?> map) {
    return Collections.enumeration(map.keySet());
  }

  /** The keys of the map, sorted. */
  public static String[] keyArray(HashMap<String, ?> map) {
    String[] keys = map.keySet().toArray(new String[0]);
    // Sorted in natural String order, which is case-sensitive.
    java.util.Arrays.sort(keys);
    return keys;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(ArrayList list, Comparator comparator) {
    Collections.sort(list, comparator);
  }

  /**
   * Matches text against a pattern of '*' (any run), '?' (any one character) and '[...]' (one
   * character of the set, ranges such as a-z allowed), case-sensitively.
   */
  public static boolean wildcardMatches(String pattern, String text) {
    return wildcardMatches(pattern, 0, text, 0);
  }

  private static boolean wildcardMatches(String p, int pi, String t, int ti) {
    // The end of the pattern matches only the end of the text.
    if (pi == p.length())
      return ti == t.length();
    char c = p.charAt(pi);
    // A star first tries matching nothing, then takes one more text character and tries again.
    if (c == '*')
      return wildcardMatches(p, pi + 1, t, ti) || (ti < t.length() && wildcardMatches(p, pi, t, ti + 1));
    if (ti == t.length())
      return false;
    // The search for ] starts one past the first set character, so []] is a set holding ], and
    // without a closing ] the [ is matched as a literal.
    int close = c == '[' ? p.indexOf(']', pi + 2) : -1;
    if (close < 0)
      return (c == '?' || c == t.charAt(ti)) && wildcardMatches(p, pi + 1, t, ti + 1);
    boolean found = false;
    for (int i = pi + 1; i < close; i++) {
      // A dash makes a range only between two set characters; a dash first or last is literal.
      boolean range = i + 2 < close && p.charAt(i + 1) == '-';
      char last = range ? p.charAt(i + 2) : p.charAt(i);
      found |= t.charAt(ti) >= p.charAt(i) && t.charAt(ti) <= last;
      if (range)
        i += 2;
    }
    // Example: [a-c]*.txt matches b1.txt, because b is in a-c, the star takes 1, and .txt matches
    // the rest.
    return found && wildcardMatches(p, close + 1, t, ti + 1);
  }

  /** The last part of a path or URL, without any query. */
  public static String extractName(String uri) {
    String path = uri;
    // Example: dir/sub\file.avro?x=1 gives file.avro, since both / and \ count as separators.
    int query = path.indexOf('?');
    if (query >= 0)
      path = path.substring(0, query);
    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(slash + 1);
  }

  /** The file name without its folder and its extension. */
  public static String getBaseName(String path) {
    String name = extractName(path);
    int dot = name.lastIndexOf('.');
    // dot > 0 keeps names such as .profile whole, and only the last extension goes, so a.tar.gz
    // gives a.tar.
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public static String getParent(String path) {
    return new File(path).getParent();
  }

  public static boolean isDirectory(String path) {
    return new File(path).isDirectory();
  }

  /** The paths of the files in a folder whose names match the wildcard pattern, sorted. */
  public static String[] listFiles(String folder, String pattern) {
    ArrayList<String> result = new ArrayList<String>();
    // listFiles returns null for a missing folder or a plain file, which gives an empty result.
    File[] files = new File(folder).listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      // Only plain files count; folders are skipped even when their names match.
      if (files[i].isFile() && wildcardMatches(pattern, files[i].getName()))
        result.add(files[i].getPath());
    }
    Collections.sort(result);
    return result.toArray(new String[0]);
  }

  public static URL getResource(String name) {
    return StringUtils.class.getResource(name);
  }

  /** Copies each attribute of the source into the target; existing values stay unless overwrite. */
  public static void copyProperties(ConnectionProps source, ConnectionProps target, boolean overwrite) {
    for (Map.Entry<String, String> entry : source.getAttributes().entrySet()) {
      // A null value in the target counts as absent and is filled even without overwrite.
      if (overwrite || target.getAttribute(entry.getKey()) == null)
        target.setAttribute(entry.getKey(), entry.getValue());
    }
  }
}
