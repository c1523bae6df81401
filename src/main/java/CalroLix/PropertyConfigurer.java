/*
 * Copies connection settings into a statement context's properties.
 */
package CalroLix;

/**
 * Base of the configurers that copy a connection property into a statement context.
 */
public class PropertyConfigurer {

  /** Sets the connection's value of the property in the context's properties, when it has one. */
  protected void apply(StatementContext context, ConnectionProperty property) throws SqlException {
    // The context must hold the connection under "connection", or this fails.
    Connection connection = (Connection) context.getAttribute("connection");
    String value = connection.getProperty(property.getName());
    // Empty values are skipped, so a blank connection value never overwrites what the context
    // already has.
    if (!StringUtils.isEmpty(value))
      context.getProperties().setAttribute(property.getName(), value);
  }
}
