/*
 * Byte-level InputStream over a BitReader: each read first refills the reader through the
 * BufferFiller when it is empty, then returns the next 8 bits.
 */
package CalroLix;

import java.io.IOException;
import java.io.InputStream;

class BitStreamInputStream extends InputStream {
	private BitReader bitReader = null;
	private BufferFiller bufferFiller = null;
	
	public BitStreamInputStream(BitReader bitReader, BufferFiller bufferFiller) {
		this.bitReader = bitReader;
		this.bufferFiller = bufferFiller;
	}
	
	@Override
    public int read() throws IOException {
		if (bitReader.isEmpty()){
            bufferFiller.fill();
        }

    	return bitReader.readBits(8);
    }
}
