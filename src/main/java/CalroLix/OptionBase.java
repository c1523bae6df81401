/*
 * Builds and reads DER encodings of tagged option structures and their field values. Fields live
 * in a TreeMap, so getPayload writes them in rising field number whatever order writeOption was
 * called in. The static encode helpers make primitive DER values, and the read helpers parse them
 * back through DerElement; setHeader uses the same helpers for the tag number.
 */
package CalroLix;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * A tagged structure of numbered optional fields. Its DER form (the payload) is the tag number,
 * with the class bits and the constructed bit, around each set field n in order, as [n] holding
 * the field's value. With a packet type set, toBytes puts the type and the payload's length (one
 * byte, or four when the type has bit 0x10) before the payload.
 */
class OptionBase implements BinaryValue {
    private long tag;
    private int tagClass;
    private int packetType;
    /**
     * A second writeOption for the same number replaces the earlier value.
     */
    private final Map<Integer, BinaryValue> fields = new TreeMap<>();

    public void setHeader(BinaryValue tagNumber) {
        tag = readWideLong(tagNumber, 0L);
    }

    public void setTagClass(int bits) {
        tagClass = bits;
    }

    public void setPacketType(int type) {
        packetType = type;
    }

    public BinaryValue slot(int n) {
        return fields.get(n);
    }

    public boolean hasOption(int n) {
        return fields.containsKey(n);
    }

    public void writeOption(BinaryValue value, int n) {
        fields.put(n, value);
    }

    public byte[] getPayload() {
        DerOutput body = new DerOutput();
        for (Map.Entry<Integer, BinaryValue> field : fields.entrySet())
            body.writePrimitive(field.getValue().toBytes(), 0xA0 | field.getKey());
        DerOutput out = new DerOutput();
        // Tag numbers below 31 fit in the low five bits of the first byte. From 31 up, the byte
        // holds 31 and the number follows in base-128 form. For example, tag 2 with class 0x60
        // gives 0x62, and tag 100 gives 0x7F followed by its base-128 digits.
        out.write(tagClass | 0x20 | (int) Math.min(tag, 31));
        if (tag >= 31)
            out.writeBase128(tag);
        // The length covers only the encoded fields, not the header written above.
        out.writeLength(body.size());
        out.write(body.toByteArray());
        return out.toByteArray();
    }

    @Override
    public byte[] toBytes() {
        byte[] payload = getPayload();
        // Packet type 0 means no packet header, so the bare DER is returned.
        if (packetType == 0)
            return payload;
        DerOutput out = new DerOutput();
        out.write(packetType);
        // i runs from 3 down to 0 for a four-byte length, or is just 0 for a one-byte length,
        // writing the most significant part first; for example, a 300-byte payload with bit 0x10
        // set writes the length shifted by 24, 16, 8 and 0 bits, whose low bytes are 00 00 01 2C.
        for (int i = (packetType & 0x10) != 0 ? 3 : 0; i >= 0; i--)
            out.write(payload.length >>> (8 * i));
        out.write(payload);
        return out.toByteArray();
    }

    static BinaryValue encodeString(String value) {
        // Tag 12 is the ASN.1 UTF8String.
        return encode(value.getBytes(StandardCharsets.UTF_8), 12);
    }

    static BinaryValue encodeLong(long value) {
        // Tag 2 is INTEGER; BigInteger.toByteArray gives the minimal two's-complement bytes, so
        // 255 becomes 00 FF.
        return encode(BigInteger.valueOf(value).toByteArray(), 2);
    }

    static BinaryValue encodeInt(int value) {
        return encodeLong(value);
    }

    /** The 64 bits as an unsigned INTEGER. */
    static BinaryValue encodeWideLong(long value) {
        // Going through the unsigned decimal string makes values with the top bit set encode as
        // positive: -1 becomes 00 followed by eight FF bytes.
        return encode(new BigInteger(Long.toUnsignedString(value)).toByteArray(), 2);
    }

    static BinaryValue encodeBoolean(boolean value) {
        // Tag 1 is BOOLEAN, with true written as FF as DER requires.
        return encode(new byte[] {(byte) (value ? 0xff : 0)}, 1);
    }

    static String readString(BinaryValue value, String missing) {
        return value == null ? missing : new String(contents(value), StandardCharsets.UTF_8);
    }

    static long readLong(BinaryValue value, long missing) {
        // A missing field gives the default, and the content bytes are read as signed two's
        // complement, matching encodeLong.
        return value == null ? missing : new BigInteger(contents(value)).longValue();
    }

    /** The low 64 bits give back the unsigned value's bits. */
    static long readWideLong(BinaryValue value, long missing) {
        // longValue drops the extra leading zero byte that encodeWideLong adds.
        return readLong(value, missing);
    }

    static int readInt(BinaryValue value) {
        // A missing value gives 0, and values outside the int range keep only their low 32 bits.
        return (int) readLong(value, 0L);
    }

    static boolean readBoolean(BinaryValue value, boolean missing) {
        // Any nonzero first content byte reads as true.
        return value == null ? missing : contents(value)[0] != 0;
    }

    private static BinaryValue encode(byte[] contents, int tag) {
        DerOutput out = new DerOutput();
        out.writePrimitive(contents, tag);
        byte[] der = out.toByteArray();
        // The lambda captures the finished DER bytes and returns that same array on every call.
        return () -> der;
    }

    private static byte[] contents(BinaryValue value) {
        DerElement element = new DerElement();
        // Parses the single element at offset 0 and keeps only its content bytes, dropping the tag
        // and length.
        element.read(value.toBytes(), 0);
        return element.contents;
    }
}
