/*
 * Stores typed values as numbered options. Each setter encodes its value into a fixed option
 * number, and the matching getter reads that slot back, with a default where one is passed. Option
 * numbers in use are 0 to 6, 9 and 10, and 5 and 6 are only written here.
 */
package CalroLix;

class SettingsBlock extends OptionBase {
	public SettingsBlock() {
		super();
		setHeader(encodeWideLong(18L));
		setTagClass(192);
	}

	public String getStringValue() {
		return readString(slot(0), null);
	}

	public long getLongValue() {
		return readLong(slot(1), 0L);
	}

	public boolean getBooleanValue() {
		return readBoolean(slot(2), false);
	}

	public int getIntValue() {
		return readInt(slot(3));
	}

	public int getIntValue2() {
		return readInt(slot(4));
	}

	/**
	 * getLongValue2 reads option 9 and getLongValue3 reads option 10 as a wide long, matching
	 * hasLongValue and hasLongValue2 respectively.
	 */
	public long getLongValue2() {
		return readLong(slot(9), 0L);
	}

	public long getLongValue3() {
		return readWideLong(slot(10), 0L);
	}

	public boolean hasIntValue() {
		return hasOption(3);
	}

	public boolean hasIntValue2() {
		return hasOption(4);
	}

	public boolean hasBooleanValue() {
		return hasOption(2);
	}

	public boolean hasLongValue() {
		return hasOption(9);
	}

	public boolean hasLongValue2() {
		return hasOption(10);
	}

	public void setString(String string) {
		writeOption(encodeString(string), 0);
	}

	public void setLong(long i) {
		writeOption(encodeLong(i), 1);
	}

	public void setBoolean(boolean flag) {
		writeOption(encodeBoolean(flag), 2);
	}

	public void setInt(int i) {
		writeOption(encodeInt(i), 3);
	}

	public void setInt2(int i) {
		writeOption(encodeInt(i), 4);
	}

	public void setBinary(BinaryValue hash) {
		writeOption(hash, 5);
	}

	public void setAttribute(TypedAttribute attribute) {
		writeOption(attribute, 6);
	}

	public void setLong2(long i) {
		writeOption(encodeLong(i), 9);
	}

	public void setLong3(long i) {
		writeOption(encodeWideLong(i), 10);
	}
}
