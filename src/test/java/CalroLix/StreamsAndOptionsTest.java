/*
 * Unit tests for low-level byte helpers: an array-backed input stream, a fixed-size writer, a bit
 * reader fed by a buffer filler, a code trie, a type-tagged byte record, a nesting stack, and
 * several option and settings encoders. Each test drives one object with small values and checks
 * the bytes or values it reads back.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class StreamsAndOptionsTest {

    @Test
    void byteAndBitStreams() throws Exception {
        ByteArrayStreamInput in = new ByteArrayStreamInput(new byte[] {1, 2, 3, 4, (byte) 0xff});
        assertEquals(1, in.readByte());
        assertEquals(4, in.available());
        byte[] block = new byte[3];
        assertEquals(3, in.read(block, 0, 3));
        assertArrayEquals(new byte[] {2, 3, 4}, block);
        // readByte returns an unsigned value, so 0xff reads as 255, not -1.
        assertEquals(255, in.readByte());
        assertFalse(in.hasRemaining());

        BufferWriter w = new BufferWriter(4, null);
        w.write(new byte[] {7, 8, 9}, 0, 3);
        // With 3 of its 4 bytes used, a 2-byte write would exceed the capacity and must throw; the
        // position stays at 3 and the fourth byte stays 0.
        assertThrows(Exception.class, () -> w.write(new byte[] {1, 2}, 0, 2));
        assertEquals(3, w.getPosition());
        assertArrayEquals(new byte[] {7, 8, 9, 0}, w.getBuffer());

        BitReader bits = new BitReader();
        byte[] data = {1, 2, 3, (byte) 200, 5};
        // The same BitReader goes to both the stream and the filler, and reading everything must
        // give the data back unchanged, including 200, which does not fit in a signed byte.
        BitStreamInputStream s = new BitStreamInputStream(bits, new BufferFiller(new ByteArrayInputStream(data), bits, 2));
        assertArrayEquals(data, s.readAllBytes());
    }

    @Test
    void charTrieDecodesCodes() {
        CharTrie trie = new CharTrie();
        StringBuffer sb = new StringBuffer();
        // A complete code appends its character and returns true; the partial code 1,0 returns
        // false and appends nothing, which leaves a3.
        assertTrue(trie.lookup(new byte[] {1, 0, 1, 0}, sb));
        assertTrue(trie.lookup(new byte[] {0, 0, 1, 1}, sb));
        assertFalse(trie.lookup(new byte[] {1, 0}, sb));
        assertEquals("a3", sb.toString());
    }

    @Test
    void taggedBytesAndNestingStack() {
        TaggedBytes t = new TaggedBytes(new ByteReader(new TaggedBytes(9, new byte[] {4, 5}).toBytes()));
        assertEquals(9, t.type);
        assertArrayEquals(new byte[] {4, 5}, t.content);
        // Null content round-trips as an empty array, not as null.
        assertEquals(0, new TaggedBytes(new ByteReader(new TaggedBytes(1, null).toBytes())).content.length);

        NestingStack stack = new NestingStack();
        for (int i = 0; i < 20; i++)
            stack.push("n" + i);
        // After 20 pushes, setCount and increment change neither the depth nor the top element.
        stack.setCount(3);
        stack.increment();
        assertEquals(20, stack.depth());
        assertEquals("n19", stack.peek());
        stack.pop();
        assertEquals("n18", stack.peek());
    }

    @Test
    void connectionOptions() {
        ConnectionOptions c = new ConnectionOptions();
        assertTrue(OptionBase.readBoolean(c.slot(5), false));
        // The limit counts as set only after writeOption stores an encoded long in slot 2, and
        // getLimit then returns it.
        assertFalse(c.isLimitSet());
        c.setTimeout(30);
        c.setSecure(true);
        ValueBuffer vb = new ValueBuffer();
        vb.load(OptionBase.encodeString("x"));
        c.setOptions(vb);
        c.writeOption(OptionBase.encodeLong(7), 2);
        assertEquals(30, c.getTimeout());
        assertTrue(c.isSecure());
        assertArrayEquals(vb.toBytes(), c.getOptions().toBytes());
        assertTrue(c.isLimitSet());
        assertEquals(7, c.getLimit());
    }

    @Test
    void packetsSettingsAndAttributes() {
        FixedLengthPacket p = new FixedLengthPacket();
        // The first byte of the encoding is 193 for an empty packet and becomes 209 once a
        // 300-character string option is written.
        assertEquals((byte) 193, p.toBytes()[0]);
        p.writeOption(OptionBase.encodeString("x".repeat(300)), 0);
        assertEquals((byte) 209, p.toBytes()[0]);

        SettingsBlock s = new SettingsBlock();
        // Before any setter runs, the has flags are false and the string value is null.
        assertFalse(s.hasBooleanValue());
        assertNull(s.getStringValue());
        s.setString("abc");
        s.setLong(-5);
        s.setBoolean(true);
        s.setInt(3);
        s.setInt2(4);
        s.setLong2(9);
        s.setLong3(-1);
        assertEquals("abc", s.getStringValue());
        assertEquals(-5, s.getLongValue());
        assertTrue(s.getBooleanValue() && s.hasBooleanValue());
        assertEquals(3, s.getIntValue());
        assertEquals(4, s.getIntValue2());
        assertEquals(9, s.getLongValue2());
        assertEquals(-1, s.getLongValue3());
        assertTrue(s.hasIntValue() && s.hasIntValue2() && s.hasLongValue() && s.hasLongValue2());

        TypedAttribute a = new TypedAttribute();
        a.setStringValue("ab");
        // The expected bytes are given as hex through DerEncodingTest.hex; the string and long
        // forms share the ff29 prefix and differ after it.
        assertArrayEquals(DerEncodingTest.hex("ff2906a0040c026162"), a.toBytes());
        a = new TypedAttribute();
        a.setLongValue(5);
        assertArrayEquals(DerEncodingTest.hex("ff2905a103020105"), a.toBytes());
    }
}
