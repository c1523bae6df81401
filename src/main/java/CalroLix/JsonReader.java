/*
 * Parses the input once with Jackson into a tree, then answers path lookups against it. Call
 * setInput and setLenient before parse, because the mapper's read features are fixed when it is
 * built. select keeps the found node for getValue, and a failed lookup clears the selection.
 */
package CalroLix;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Parses a JSON text and reads values by path: "/json" is the document, "/json/Code" its field
 * Code. Values come back as JSON text, strings quoted.
 */
public class JsonReader {
  private String input;
  private boolean lenient;
  private JsonNode root;
  private JsonNode selected;

  public void setInput(String input) {
    this.input = input;
  }

  /** Lenient parsing also takes single quotes, unquoted field names and comments. */
  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void parse() throws SqlException {
    ObjectMapper mapper = JsonMapper.builder()
        .configure(JsonReadFeature.ALLOW_SINGLE_QUOTES, lenient)
        .configure(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, lenient)
        .configure(JsonReadFeature.ALLOW_JAVA_COMMENTS, lenient)
        .build();
    try {
      root = mapper.readTree(input);
    } catch (Exception ex) {
      // Any parse failure is rethrown as SqlException with an empty code, keeping the cause.
      throw new SqlException("", "Invalid JSON: " + StringUtils.getMessage(ex), ex);
    }
  }

  private JsonNode find(String path) {
    // The first five characters, "/json", are cut off and the rest is used as a JSON Pointer:
    // "/json/Code" looks up "/Code", and "/json" alone looks up "", which is the root. Before
    // parse, or for any other prefix, nothing is found.
    JsonNode node = root == null || !path.startsWith("/json") ? null : root.at(path.substring(5));
    // For an absent pointer Jackson returns a missing node rather than null; both count as not
    // found.
    return node == null || node.isMissingNode() ? null : node;
  }

  public boolean hasField(String path) {
    return find(path) != null;
  }

  /** Tells whether the path exists, and selects it when it does. */
  public boolean hasPath(String path) {
    return select(path);
  }

  public boolean select(String path) {
    selected = find(path);
    return selected != null;
  }

  /** The selected value as JSON text, or null when nothing is selected. */
  public String getValue() {
    // JsonNode.toString gives JSON text, so a string comes back in quotes and an object in its
    // serialized form.
    return selected == null ? null : selected.toString();
  }
}
