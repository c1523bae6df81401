/*
 * Option entry with a fixed header and tag class, whose value is written either as a string with
 * index 0 or as a long with index 1.
 */
package CalroLix;

class TypedAttribute extends OptionBase {
    public TypedAttribute() {
        this.setHeader(encodeWideLong(0x29L));
this.setTagClass(192);
    }

    public void setStringValue(String value) {
        this.writeOption(encodeString(value), 0);
    }

    public void setLongValue(long value) {
        this.writeOption(encodeLong(value), 1);
    }
}
