package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This is a straightforward implementation of InputStream which
 * reads from a ByteBuffer.
 */
class ByteBufferInputStream extends InputStream {
    // Underlying data buffer.
    private ByteBuffer B;

    /**
     * Create a ByteBufferInputStream.
     * @param B data buffer
     */
    public ByteBufferInputStream(ByteBuffer B) {
        this.B = B;
    }

    /**
     * Read a byte from the stream.
     * @return an integer corresponding to the byte just read
     */
    @Override
    public int read() {
        if (! B.hasRemaining()) {
            return -1;
        } else {
            // Masked to 0..255 so a byte 0xFF is not read as -1, the end marker.
            return (int) B.get() & 0xFF;
        }
    }

    /**
     * Read bytes from the stream.
     * @param bytes byte array to write bytes to
     * @param off offset to write bytes at
     * @param len number of bytes to read
     * @return number of bytes read
     */
    @Override
    public int read(byte[] bytes, int off, int len) {
        if (! B.hasRemaining()) {
            return -1;
        } else {
            // Returns -1 only when the buffer is empty; len 0 with data left returns 0. Reads
            // advance the buffer's position.
            int n = Math.min(len, B.remaining());
            B.get(bytes, off, n);
            return n;
        }
    }
}
