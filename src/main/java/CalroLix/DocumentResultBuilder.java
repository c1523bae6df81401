/*
 * Configures the JSON result builder so that arrays stay inside their record's row instead of
 * producing a row per element.
 */
package CalroLix;

/**
 * The DOCUMENT model: one row per top-level record; its arrays stay in that row, as JSON text or
 * as their first elements' columns.
 */
public class DocumentResultBuilder extends JsonResultBuilder {

  public DocumentResultBuilder(boolean flat, int limit) {
    super(flat, limit);
    this.elementRows = false;
  }
}
