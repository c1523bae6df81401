/*
 * Extends the data events with the setup a builder needs. start sends built rows to the context's
 * sink, while startCollect only gathers the column list into the given array. The row limit, the
 * finished flag and the stored exception let the caller bound and check the run.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A builder that turns the events of a table's data into rows of the statement context.
 */
public interface ResultHandler extends ResultListener {

  /** Rows go to the context's sink; rootName names the data, filterName the table whose rows count. */
  void start(StatementContext context, String rootName, String filterName);

  /** Instead of rows, collects each column (path, type name, row key) from the first row. */
  void startCollect(ArrayList<Vector> collected, String rootName, String filterName);

  /** A negative limit means no limit. */
  void setRowLimit(int limit);

  boolean isFinished();

  Exception getError();
}
