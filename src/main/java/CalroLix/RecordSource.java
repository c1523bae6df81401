/*
 * Contract to list names, fetch a string for a given string with a fillCache flag, and reset.
 */
package CalroLix;

import java.util.List;

public interface RecordSource {

    public List<String> listNames() throws Exception;

    public String fetchValue(String value, boolean fillCache)
            throws Exception;

    public void reset();
}
