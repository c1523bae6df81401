/*
 * Reads an Avro object container stream that arrives in pieces. Bytes go into rawBuffer through
 * appendBuffer, readHeader parses the magic, metadata map and schema once, and then processChunk
 * or readNextBlock decode whole data blocks with the RecordDecoder, whose results reach the
 * ResultHandler. All methods share one read cursor, position, and the end of buffered data,
 * validLength. A read that runs out of bytes rewinds position, so the same bytes are parsed again
 * after the next append. The header must be read before any block, since decoding needs the schema
 * and codec name taken from it.
 */
package CalroLix;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AvroDataReader implements AutoCloseable
{

    public AvroDataReader(ResultHandler listener)
    {
        this.listener = listener;
        this.decoder = new RecordDecoder(listener);
    }

    /**
     * True only between a successful readHeader and close, which clears the schema.
     */
    public boolean        hasSchema()
    {
        return this.schema != null;
    }

    /**
     * Appends the downloaded data (if requested) and decodes every complete block in the buffer.
     */
    public void processChunk(StatementContext ctx, byte[] output, int offset, int length, boolean downloaded) throws Exception
    {
        this.needsInit = false;
        // Once the listener reports it is finished, nothing more is appended or decoded.
        if (this.listener.isFinished()) return ;
        this.listener.start(ctx, this.sourceName, this.sourceKey);

        if (this.metadata == null) this.metadata = new HashMap();
        try
        {
            // With downloaded false, only bytes already in rawBuffer are decoded.
            if (downloaded) this.appendBuffer(output, offset, length);
            while (true)
            {
                // A sync marker left over from the previous call is skipped only when all 16 of
                // its bytes are buffered; otherwise the call waits for more data.
                if (this.syncPending && this.position + 16 > this.validLength) return ;
                if (this.syncPending) this.skipSyncMarker();
                this.syncPending = false;

                BlockCodec  codec     = null;
                int         lastOffset = this.position;

                // blockSize of -1 means the block header, a count then a byte size as ZigZag
                // longs, is not read yet; a block found incomplete on an earlier call keeps its
                // size so its header is not read twice.
                if (this.blockSize == -1)
                {
                    if (this.readZigZagLong() == -1) // get count
                    {
                        // Data ran out inside the count, so the cursor returns to the block start
                        // and the header is read again after the next append.
                        this.position = lastOffset;
                        return ;
                    }
                    this.blockSize = (int)this.readZigZagLong(); // get size
                    if (this.blockSize == -1)
                    {
                        this.position = lastOffset;
                        return ;
                    }
                }
                this.blockStart = this.position;

                // A non-positive size or a block not yet fully buffered ends the call, with
                // blockSize and position left at the block body so the next call resumes there.
                // Example: size 5000 with 3000 bytes after blockStart waits for more data.
                if (
                    this.blockSize <= 0
                    ||
                    this.validLength - this.blockStart < this.blockSize
                )
                {
                    return ;
                }

                // Compressed blocks are expanded into the codec's own output array; uncompressed
                // ones are copied into decodedBuffer, which is reused and grown only when the
                // block is at least as large.
                if ("snappy".equals(this.codec))
                {
                    codec = new SnappyCodec(this.position, this.rawBuffer, this.blockSize);
                    codec.decompress();
                    this.decodedBuffer = codec.output;
                }
                else if ("deflate".equals(this.codec))
                {
                    codec = new DeflateCodec(this.position, this.rawBuffer, this.blockSize);
                    codec.decompress();
                    this.decodedBuffer = codec.output;
                }
                else
                {
                    if (this.blockSize >= this.decodedBuffer.length)
                    {
                        this.decodedBuffer = new byte[this.blockSize];
                    }
                    System.arraycopy(this.rawBuffer, this.blockStart, this.decodedBuffer, 0, this.blockSize);
                }

                this.decoder.setBlockSize(this.blockSize);

                this.decoder.setSchema(this.schema);
                // The length is the decompressed length for codecs, else blockSize, because
                // decodedBuffer may be longer than the block.
                this.decoder.decode(this.decodedBuffer, 0, codec == null ? this.blockSize : codec.output.length);
                // Decoder failures are reported through the listener rather than thrown, so they
                // are rethrown here and then wrapped below.
                if (this.listener.getError() != null) throw this.listener.getError();

                // rawBuffer is replaced by the codec's buffer before the cursor moves past the
                // block.
                if (codec != null) this.rawBuffer = codec.buffer;
                this.position += this.blockSize;
                this.blockSize = -1;
                this.blockStart = 0;

                // When the 16-byte sync marker after the block is not fully buffered, syncPending
                // makes the next call skip it first.
                if (this.position + 16 > this.validLength)
                {
                    this.syncPending = true;
                    return ;
                }
                this.skipSyncMarker();
            }
        }
        catch(Exception ex)
        {
            // Every failure, including decoder errors from the listener, leaves as a SqlException
            // carrying the cause message.
            throw new SqlException("", "error parsing data. " + StringUtils.getMessage(ex));
        }
    }

    /**
     * Reads the file header metadata and the schema.
     * @return true once the schema has been read
     */
    public boolean        readHeader(byte[] output, int offset, int length) throws Exception
    {
        if (!this.schemaRead) this.position = 0; // until it is whole, the header is read again from the start
        // With position at 0, a compaction inside appendBuffer keeps every byte from the start of
        // the buffer, so the header can be parsed again.
        this.appendBuffer(output, offset, length);
        if (this.schemaRead) return true;
        if (this.metadata == null) this.metadata = new HashMap();

        // bytesReceived counts only the bytes passed while the header is still incomplete.
        this.bytesReceived += length;
        this.position = 4; // skip first 'Obj\1' magic byte

        while (true)
        {
            // The metadata map is a series of blocks of key/value pairs ended by a zero count;
            // readBlockCount turns the negative-count form into a positive count.
            long  l = readBlockCount();
            if (l != 0)
            {
                
                byte[] avroSchema = null;

                for (int i = 0; i < l; i++) 
                {
                    // Each key and value is a ZigZag length followed by bytes; a negative length,
                    // including the -1 out-of-data result, or bytes past validLength return false
                    // so a later call retries from the start.
                    long ksize = readZigZagLong();
                    if (ksize < 0)
                        return this.schemaRead = false;
                    if (ksize + this.position > this.validLength)
                        return false;

                    String     key = readString(ksize);
                    String     value = null;
                    
                    long vsize = readZigZagLong();
                    if (vsize < 0)
                        return false;
                    if (vsize + this.position > this.validLength)
                        return false;

                    // The schema is kept as raw bytes and decoded as UTF-8 below; every other
                    // value is read as a UTF-8 string, and only avro.codec is kept.
                    if (key.equals("avro.schema"))
                        avroSchema = this.readBytes(vsize);
                    else value = this.readString(vsize);

                    // remember the compression codec
                    if (key.equals("avro.codec"))
                    {
                        this.codec = value;
                    }
                }   
                // A missing codec or 'null' means uncompressed blocks; snappy and deflate are the
                // only other names accepted.
                if (this.codec != null && ! this.codec.equals("null") && ! this.codec.equals("snappy") && ! this.codec.equals("deflate"))
                {
                    throw new IOException(StringUtils.format("The deflated codec '{0}' is not supported.", new String[] { this.codec }));
                }

                // read schema
                try
                {
                    this.schema = (new SchemaParser()).parse(StringUtils.bytesToString(avroSchema, "utf-8"));
                }
                catch(Exception ex)
                {
                    throw new SqlException("Unable to process Avro JSON schema", StringUtils.getMessage(ex));
                }

                // pass schema to the listener
                this.listener.onMetadata(schema);
                // The loop then reads the next count, which ends the map when it is zero.
                this.schemaRead = true;
                continue;
            }

            // With the map done, the 16-byte sync marker closing the header must be buffered; if
            // it is not, schemaRead is reset and false returned so the whole header is parsed
            // again later.
            if (this.schemaRead && this.position + 16 > this.validLength) return this.schemaRead = false;
            if (this.schemaRead) this.skipSyncMarker();

            break;
        }
        return schemaRead;
    }

    public void setFetchSize(int size)
    {
        this.listener.setRowLimit(size);
    }

    public void setSourceName(String name)
    {
        this.sourceName = name;
    }

    public void setSourceKey(String key)
    {
        this.sourceKey = key;
    }

    /**
     * Decodes the next block if it is completely buffered.
     * @return true once a block has been read or the stream has ended
     * @throws IOException
     */
    public boolean readNextBlock() throws IOException 
    {
        // blockRead stays true after the first decoded block or the end of the stream until close,
        // so later calls do nothing.
        if (this.blockRead) return true;
        
        byte[]  output;
        // get number of object in block
        int     lastOffset = this.position;
        // A negative count or size, which includes the -1 returned when the buffer runs out, is
        // treated as the end of the stream: the cursor is rewound and the decoder is finished.
        if (this.readZigZagLong() < 0)
        {
            this.position = lastOffset;
            this.finishStream();
            return false;
        }
        
        // get block size
        int     blockSize = (int)this.readZigZagLong();
        if (blockSize < 0)
        {
            this.position = lastOffset;
            this.finishStream();
            return false;
        }
        
        // decode only when the whole block and its sync marker are in the buffer
        if (blockSize + 16 <= this.validLength - this.position)
        {
            SnappyCodec codec = null;
            this.decoder.setSchema(this.schema);
            // The listener switches to collecting into blocks, tagged with sourceName and
            // sourceKey, before this block is decoded.
            this.listener.startCollect(this.blocks, this.sourceName, this.sourceKey);
            
            if ("snappy".equals(this.codec))
            {
                codec = new SnappyCodec(this.position, this.rawBuffer, blockSize);
                codec.decompress();
                output = codec.output;
            }
            else if ("deflate".equals(this.codec))
            {
                DeflateCodec dcodec = new DeflateCodec(this.position, this.rawBuffer, blockSize);
                dcodec.decompress();
                output = dcodec.output;
            }
            else
            {
                // Unlike processChunk, each uncompressed block here gets a fresh array of exactly
                // blockSize bytes.
                output = new byte[blockSize];
                System.arraycopy(this.rawBuffer, this.position, output, 0, blockSize);
            }

            this.decoder.decode(output, 0, output.length);
            this.position += blockSize;
            this.skipSyncMarker();
            this.blockRead = true;
        }
        else
        {
            // Incomplete block: the cursor returns to before the count so the header is read again
            // once more data is appended, and false is returned.
            this.position = lastOffset;
        }
        return this.blockRead;
    }

    public void skipSyncMarker()
    {
        // Only the cursor moves, so the caller must first check that all 16 marker bytes are
        // buffered.
        this.position += 16;
    }

    /**
     * Appends downloaded bytes to the raw buffer, compacting or growing it when needed.
     */
    public void appendBuffer(byte[] outBuffer, int offset, int length) throws SqlException
    {
        try
        {
            // A zero or negative length appends nothing.
            if (length > 0)
            {
                // realLength is the unread tail between position and validLength, the only bytes
                // that must survive a compaction.
                int	realLength = this.validLength - this.position;
                if (realLength < 0)
                {
                    throw new SqlException("", "Negative index value while reading array.");
                }
                else if (realLength + length < this.rawBuffer.length)
                {
                    // append buffer to current data
                    if (this.validLength + length < this.rawBuffer.length)
                    {
                        System.arraycopy(outBuffer, offset, this.rawBuffer, this.validLength, length);
                        this.validLength += length;
                    }
                    // cleanup buffer
                    else
                    {
                        // Example: capacity 1024000, validLength 1000000, position 999000, length
                        // 50000; the 1000 unread bytes move to index 0, the new bytes follow,
                        // validLength becomes 51000 and position 0.
                        System.arraycopy(this.rawBuffer, this.position, this.rawBuffer, 0, realLength);
                        System.arraycopy(outBuffer, offset, this.rawBuffer, realLength, length);
                        this.validLength = realLength + length;
                        this.position = 0;
                    }
                }
                else
                {
                    // allocate more space
                    byte[]	tmpBuffer = new byte[this.rawBuffer.length * 2];
                    // The whole valid prefix is copied, so position and validLength keep their
                    // meaning; the retried append doubles again until the unread tail plus the new
                    // bytes fit.
                    System.arraycopy(this.rawBuffer, 0, tmpBuffer, 0, this.validLength);
                    this.rawBuffer = tmpBuffer;
                    this.appendBuffer(outBuffer, offset, length);
                }
            }
        }
        catch(Exception ex)
        {
            throw new SqlException("", "Error reading downloaded data. " + StringUtils.getMessage(ex));
        }
    }

    @Override
	public void 	close() throws Exception
	{
        // Clears header and block state and releases the schema and raw buffer; codec, position
        // and validLength are left unchanged.
        this.schemaRead = false;
        this.blockRead  = false;
        this.schema     = null;
        this.rawBuffer  = null;
    }

    // ------------------
    private long readBlockCount() throws IOException {
        // A negative count means the count is followed by the block's byte size, which is read and
        // dropped, and the absolute count is returned; for example -3 gives 3.
        long  l  = readZigZagLong();
        if (l < 0)
        {
            l = -l;
            readZigZagLong(); // discard block size
        }
        return l;
    }

    private byte[] readBytes(long length) throws IOException {
        // No bounds check here; callers compare the length with validLength first.
        byte[]  result = new byte[(int)length];
        readFully(result);
        return result;
    }

    private String readString(long length) throws IOException {
        // The MAX_STRING_LENGTH limit keeps the int cast below from overflowing.
        if (length > MAX_STRING_LENGTH || length < 0)
        {
            throw new IOException("Invalid String length " + length);
        }
        
        try
        {
            String  result = StringUtils.subBytesToString(this.rawBuffer, this.position, (int)length, "utf-8");
            this.position += (int)length;
            return result;
        } 
        catch (UnsupportedEncodingException uee)
        {
            throw new IOException("Could not read raw Avro string", uee);
        }
    }

    /**
     * Reads a ZigZag encoded Avro long; returns -1 when the buffered data runs out.
     */
    public long readZigZagLong() throws IOException
    {
        long  result;
        // Avro longs are varints of 7-bit groups, least significant first, with the high bit set
        // on every byte but the last. The first four bytes are combined in an int here and longer
        // values continue in readLongRest. After each byte the cursor is checked against
        // validLength, and -1 is returned when data runs out.
        int   b = rawBuffer[position++] & 0xff;
        if (this.position > this.validLength) return -1;

        int n = b & 0x7f;
        if (b > 0x7f)
        {
            b = rawBuffer[position++] & 0xff;
            if (this.position > this.validLength) return -1;
            n ^= (b & 0x7f) << 7;
            if (b > 0x7f)
            {
                b = rawBuffer[position++] & 0xff;
                if (this.position > this.validLength) return -1;
                n ^= (b & 0x7f) << 14;
                if (b > 0x7f)
                {
                    b = rawBuffer[position++] & 0xff;
                    if (this.position > this.validLength) return -1;
                    n ^= (b & 0x7f) << 21;
                    if (b > 0x7f)
                    {
                        result = readLongRest(n);
                        if (result == -1) return -1;
                    }
                    else result = n;
                }
                else result = n;
            }
            else result = n;
        }
        else result = n;
        
        // ZigZag decoding shifts out the sign bit and flips all bits when it was set. Examples:
        // byte 0x03 gives n 3 and then -2; bytes 0xAC 0x02 give n 44 + (2 << 7) = 300 and then
        // 150.
        return result >>> 1 ^ -(result & 1);
    }

    // reads the remaining bytes of a varint longer than four bytes
	private long	readLongRest(long n) throws IOException
	{
        int   b;
        // Unlike readZigZagLong, this peeks at offsets from position and moves the cursor only
        // once the value is complete. It reads at most six more bytes for bits 28 to 63, and a
        // tenth byte overall with the high bit set is rejected.
        int   offset = 1;

        if (this.position + 1 > this.validLength) return -1;
        b = rawBuffer[this.position] & 0xff;
        // The long mask 0x7fL keeps bits above 31 from being lost in the shift.
        n ^= (b & 0x7fL) << 28;
        if (b > 0x7f)
        {
            if (this.position + offset + 1 > this.validLength) return -1;
            b = rawBuffer[this.position + offset++] & 0xff;
            n ^= (b & 0x7fL) << 35;
            if (b > 0x7f)
            {
                if (this.position + offset + 1 > this.validLength) return -1;
                b = rawBuffer[this.position + offset++] & 0xff;
                n ^= (b & 0x7fL) << 42;
                if (b > 0x7f)
                {
                    if (this.position + offset + 1 > this.validLength) return -1;
                    b = rawBuffer[this.position + offset++] & 0xff;
                    n ^= (b & 0x7fL) << 49;
                    if (b > 0x7f)
                    {
                        if (this.position + offset + 1 > this.validLength) return -1;
                        b = rawBuffer[this.position + offset++] & 0xff;
                        n ^= (b & 0x7fL) << 56;
                        if (b > 0x7f)
                        {
                            if (this.position + offset + 1 > this.validLength) return -1;
                            b = rawBuffer[this.position + offset++] & 0xff;
                            n ^= (b & 0x7fL) << 63;
                            if (b > 0x7f)
                            {
                                throw new IOException("Invalid long encoding");
                            }
                        }
                    }
                }
            }
        }
        this.position += offset;
        return n;
	}

    private void readFully(byte[] buffer)
    {
        // Copies buffer.length bytes from the cursor and advances it; the caller must already have
        // checked that they are buffered.
        System.arraycopy(this.rawBuffer, this.position, buffer, 0, buffer.length);
        this.position += buffer.length;

    }

    private void finishStream() throws IOException
    {
        // The listener collects into blocks and the decoder finishes with the current schema;
        // blockRead is then set so readNextBlock returns true from now on.
        this.listener.startCollect(this.blocks, this.sourceName, this.sourceKey);
        this.decoder.setSchema(this.schema);
        this.decoder.finish();
        this.blockRead = true;
    }

    //------------- ATTRIBUTES
    private static final int MAX_STRING_LENGTH = Integer.MAX_VALUE - 8;
    /**
     * Receives the schema and decoded records; processChunk polls its getError after each block.
     */
    private         ResultHandler       listener;
    private         Schema              schema;
    /**
     * Value of the avro.codec header entry; null or 'null' means blocks are stored uncompressed.
     */
    private         String              codec          = null;
    int             blockStart      = 0;
    /**
     * -1 until processChunk has read the current block's header.
     */
    int             blockSize       = -1;
    /**
     * Reused copy target for uncompressed blocks in processChunk; replaced by codec output for
     * compressed ones.
     */
    byte[]          decodedBuffer   = new byte[20000];

    public          boolean               schemaRead = false;
    public          boolean               blockRead  = false;
    public          boolean               needsInit  = true;
    HashMap         metadata       = null;
    
    public    int                   counter   = 0;
    /**
     * Collection target handed to listener.startCollect by readNextBlock and finishStream.
     */
    ArrayList<Vector>           blocks    = new ArrayList<Vector>();
    /**
     * Buffered downloaded bytes; only the range from position to validLength is still unread.
     */
    byte[]                      rawBuffer = new byte[1024000];

              RecordDecoder			decoder     = null;
              String                sourceName  = null;
              String                sourceKey   = null;
              /**
               * End of buffered data; every read is checked against it.
               */
              int                   validLength = 0;
              int                   bytesReceived = 0;
              int                   position    = 0;
              /**
               * Set when a block ended but its sync marker is not yet fully buffered.
               */
              boolean               syncPending = false;
}
