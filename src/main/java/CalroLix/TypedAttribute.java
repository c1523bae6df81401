package CalroLix;

class TypedAttribute extends OptionBase {
    public TypedAttribute() {
        this.setType(createTypeId(0x29L));
this.setTagClass(192);
    }

    /**
     * Choice 0 carries a string, choice 1 an integer.
     */
    public void setStringValue(String value) {
        this.setChoice(createString(value), 0);
    }

    public void setLongValue(long value) {
        this.setChoice(createInteger(value), 1);
    }
}
