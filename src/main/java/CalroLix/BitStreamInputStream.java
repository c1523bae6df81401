package CalroLix;

import java.io.IOException;
import java.io.InputStream;

class BitStreamInputStream extends InputStream {
	private BitReader bitReader = null;
	private BufferFiller flushHandler = null;
	
	public BitStreamInputStream(BitReader bitReader, BufferFiller flushHandler) {
		this.bitReader = bitReader;
		this.flushHandler = flushHandler;
	}
	
	/**
	 * Refills the bit reader when it is drained, then returns the next 8 bits as one byte.
	 */
	@Override
    public int read() throws IOException {
		if (bitReader.isEmpty()){
            flushHandler.fill();
        }

    	return bitReader.readBits(8);
    }
}
