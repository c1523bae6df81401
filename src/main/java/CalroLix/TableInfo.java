/*
 * Describes one table as a catalog listing reports it, with every value fixed at construction.
 * Further attributes live in a ConnectionProps and are looked up by name through getAttribute.
 */
package CalroLix;

/**
 * A table of a catalog listing: where it is, its type, and other attributes by name.
 */
public class TableInfo {

  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String description;
  private final String alias;
  private final boolean hidden;
  private final ConnectionProps attributes;

  public TableInfo(String catalog, String schema, String name, String type, String description,
      String alias, boolean hidden, ConnectionProps attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
    this.alias = alias;
    this.hidden = hidden;
    // A null attributes argument becomes an empty ConnectionProps, so getAttribute never
    // dereferences null.
    this.attributes = attributes != null ? attributes : new ConnectionProps();
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public boolean isHidden() {
    return hidden;
  }

  /** An attribute such as "other:uri" or "InternalTableName"; null when unset. */
  public String getAttribute(String attributeName) {
    // Delegates to the stored ConnectionProps, so that class's lookup rules apply.
    return attributes.getAttribute(attributeName);
  }
}
