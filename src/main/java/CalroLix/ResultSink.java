/*
 * Declares setters for a result consumer that address a column by index or by name, with three
 * setBlob forms for byte values.
 */
package CalroLix;

public interface ResultSink extends BaseSink {
	void setString(int columnIndex, String value);

	void setText(int columnIndex, String value);

	void setFlag(int columnIndex);

	void setTag(int columnIndex, String value);

	void setPair(String columnName, String value);

	void clearFlag(int columnIndex);

	void setBlob(int columnIndex, long orderIndex, int rawType, byte[] value);

	void setBlob(String columnName, byte[] value);

	void setBlob(String position, String offset, String tag, byte[] value);
}
