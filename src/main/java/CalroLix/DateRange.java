/*
 * Supplies a range's name and its week start and end bounds; subclasses compute these using the
 * connection passed in.
 */
package CalroLix;

/**
 * A named range of dates, its bounds given as date-time values made by the connection's date
 * converter.
 */
abstract class DateRange {
    /**
     * Kept so that subclasses can reach the connection's date converter.
     */
    protected final Connection connection;

    protected DateRange(Connection connection) {
        this.connection = connection;
    }

    public abstract String getName();

    public abstract TypedValue getWeekStart();

    public abstract TypedValue getWeekEnd();
}
