/*
 * Makes the JSON result builder carry parent columns into each row of an array of records; flat
 * and limit pass to the base unchanged.
 */
package CalroLix;

/**
 * The FLATTENEDDOCUMENTS model: each element of an array of records is a row of its own that
 * carries its parent's columns.
 */
public class ResultBuilder extends JsonResultBuilder {

  public ResultBuilder(boolean flat, int limit) {
    super(flat, limit);
    this.carryParent = true;
  }
}
