/*
 * Extends ResultCallback with callbacks that deliver named properties as boolean arrays, ints,
 * typed strings, binary content with a content type, or raw bytes.
 */
package CalroLix;

public interface ResultCallback2 extends ResultCallback
{
    void addBooleanProperty(String category, String name, boolean[] values);
    void addIntProperty(int value, String name);
    void addStringProperty(String category, String key, String value, String type);
    void addBinaryProperty(String type, String name, String contentType, byte[] bytes);
    void addRawProperty(String name, byte[] bytes);
}
