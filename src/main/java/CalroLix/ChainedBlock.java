/*
 * DER SEQUENCE (tag 0x30) of three fixed parts in order. writeTo encodes the parts into a scratch
 * buffer, wraps it with the tag and writes the result; decodeFrom reads the parts in the same
 * order and stops at the first one not parsed, returning the index reached.
 */
package CalroLix;

class ChainedBlock extends DerElement {
    LeadingElement firstPart = new LeadingElement();
    MiddleElement secondPart = new MiddleElement();
    TrailingElement thirdPart = new TrailingElement();

    public ChainedBlock() {
        tag = 0x30;
    }

    @Override
    public void writeTo(DerOutput out) throws ArchiveException {
        DerOutput partsOut = new DerOutput();
        firstPart.writeTo(partsOut);
        secondPart.writeTo(partsOut);
        thirdPart.writeTo(partsOut);
        partsOut.wrap(tag);
        out.write(partsOut.toByteArray());
    }

    @Override
    protected int decodeFrom(byte data[], int index) {
        index = firstPart.read(data, index);
        if (!firstPart.parsed)
            return index;

        index = secondPart.read(data, index);
        if (!secondPart.parsed)
            return index;

        index = thirdPart.read(data, index);
        if (!thirdPart.parsed)
            return index;

        return skipRemaining(data, index);
    }
}
