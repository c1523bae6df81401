package CalroLix;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver connection: its properties (names compared ignoring case), its state store and its
 * log.
 */
public class Connection {

  private final ConnectionProps properties;
  private final StateStore state = new StateStore();
  private final List<String> log = new ArrayList<String>();
  private final DateConverter dateConverter = new DateConverter();

  public Connection(ConnectionProps properties) {
    this.properties = properties;
  }

  public ConnectionProps getProperties() {
    return properties;
  }

  public String getProperty(String name) {
    return properties.getValue(name);
  }

  public boolean getBooleanProperty(String name, boolean defaultValue) {
    String value = getProperty(name);
    return StringUtils.isEmpty(value) ? defaultValue : value.trim().equalsIgnoreCase("true");
  }

  public int getIntProperty(String name, int defaultValue) {
    return StringUtils.toInt(getProperty(name), defaultValue);
  }

  public String getCatalog() {
    return getProperty("Catalog");
  }

  public String getSchema() {
    return getProperty("Schema");
  }

  public String getDefaultSchema() {
    return getSchema();
  }

  /** The timeout in seconds (Timeout, default 60). */
  public int getTimeout() {
    return getIntProperty("Timeout", 60);
  }

  public StateStore getState() {
    return state;
  }

  public DateConverter getDateConverter() {
    return dateConverter;
  }

  /** Turns the driver's date values into the JDBC values the connection hands out. */
  public static class DateConverter {
    public java.sql.Timestamp convert(DateUtils value) {
      return value.toTimestamp();
    }
  }

  /** Records the use of a resource such as ("diskio", "FileRead"). */
  public void recordUsage(String resource, String action) {
    log("Using " + resource + ":" + action, 3);
  }

  /** Asks for the permission to use a resource; this connection grants it and logs the request. */
  public void checkPermission(String resource, String action) throws SqlException {
    log("Permission " + resource + ":" + action, 3);
  }

  public void log(String message, int level) {
    log.add(level + " " + message);
  }

  public void log(String message, int level, String category, String subject) {
    log(category + "/" + subject + ": " + message, level);
  }

  public void logMessage(String message, int level) {
    log(message, level);
  }

  /** The lines logged so far, each led by its level. */
  public List<String> getLog() {
    return log;
  }
}
