/*
 * Lets a checked SQLException cross a method that cannot declare it. The catcher unwraps it with
 * getSqlException, and the same exception is also the cause.
 */
package CalroLix;

import java.sql.SQLException;

/**
 * Carries a SQLException through code that cannot throw it.
 */
public class SqlWrapperException extends RuntimeException {
    private final SQLException sqlException;

    public SqlWrapperException(SQLException sqlException) {
        super(sqlException);
        this.sqlException = sqlException;
    }

    public SQLException getSqlException() {
        return sqlException;
    }
}
