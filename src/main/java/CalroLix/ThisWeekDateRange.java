/*
 * Current-week date range whose bounds are midnight dates: start is today moved back by its
 * day-of-week number, end today moved forward by seven minus it, both converted through the
 * connection's date converter into DATETIME values.
 */
package CalroLix;

/**
 * Represents all of the days in the current week.
 */
class ThisWeekDateRange extends DateRange {
    /**
     * Constructs a date range representing the current week.
     */
    public ThisWeekDateRange(Connection connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return "THIS_WEEK";
    }

    @Override
    public TypedValue getWeekStart() {
        DateUtils today = new DateUtils();
        // E.g. if today's day-of-week number is 3, start is three days back and end four days
        // ahead; rebuilding with zero hour, minute and second drops the time of day.
        today.addDays(-1 * today.getDayOfWeek());
        today = new DateUtils(today.getYear(),
                today.getMonth(), today.getDay(),
                0, 0, 0);

        return new TypedValue(ValueType.DATETIME,
                connection.getDateConverter().convert(today));
    }

    @Override
    public TypedValue getWeekEnd() {
        DateUtils today = new DateUtils();
        today.addDays(7 - today.getDayOfWeek());
        today = new DateUtils(today.getYear(),
                today.getMonth(), today.getDay(),
                0, 0, 0);

        return new TypedValue(ValueType.DATETIME,
                connection.getDateConverter().convert(today));
    }
}
