/*
 * Keeps the item's SQL text exactly as given, and toString returns it unchanged.
 */
package CalroLix;

/**
 * A select item of a query, kept as its SQL text (an expression with an optional alias).
 */
class QueryItem {
    private String text;

    public QueryItem(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
