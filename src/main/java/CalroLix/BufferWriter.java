/*
 * Fixed-size byte buffer that write appends to at the current position, rejecting any write that
 * would pass the end instead of growing.
 */
package CalroLix;

public class BufferWriter {
    private byte[] buffer;
    private int position = 0;
    private DataSink sink = null;

    public BufferWriter(int bufferSize, DataSink sink){
        this.buffer = new byte[bufferSize];
        this.position = 0;
        this.sink = sink;
    }

    /**
     * Returns the internal array itself, not a copy; only the first getPosition() bytes hold
     * written data.
     */
    public byte[] getBuffer(){
        return buffer;
    }

    public int getPosition(){
        return position;
    }

    public int getCapacity(){
        return buffer.length;
    }

    public void write(byte[] buf, int off, int len) throws Exception {
        // Example: with capacity 10 and position 8, a write of 2 bytes fits exactly but a write of
        // 3 throws before anything is copied.
        if (getPosition()+len > getCapacity()) throw new Exception("Buffer size is not enough.");

        System.arraycopy(buf, off, buffer, position, len);
        position += len;
    }
}
