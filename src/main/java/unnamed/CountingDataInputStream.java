package unnamed;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A DataInputStream-like stream that counts the bytes read and reads
 * with a configurable byte order.  This class is not thread safe, and
 * just supports the basic methods we need.
 */
class CountingDataInputStream extends FilterInputStream {
    // Current offset.
    private int count = 0;

    // A buffer for translating bytes into different types.
    // Guaranteed to be at least 8 bytes long.
    private final byte scratch[] = new byte[8];

    // And a byte buffer wrapping scratch.
    private final ByteBuffer scratchBuffer = ByteBuffer.wrap(scratch);

    /**
     * Create a CountingDataInputStream, which wraps the specified input stream.
     */
    protected CountingDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Return the number of bytes already read.
     * @return bytes already read
     */
    public int getCount() {
        // Counts bytes consumed since wrapping. It is held in an int, so it is only valid up to
        // Integer.MAX_VALUE.
        return count;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        int amt = in.read(bytes);
        // -1 at end of stream is not added.
        count += amt >= 0 ? amt : 0;
        return amt;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        int amt = in.read(bytes, off, len);
        count += amt >= 0 ? amt : 0;
        return amt;
    }

    @Override
    public int read() throws IOException {
        int val = in.read();
        count += val >= 0 ? 1 : 0;
        return val;
    }

    @Override
    public long skip(long amt) throws IOException {
        long skipped = in.skip(amt);
        // skip may move fewer bytes than asked, and count follows the actual amount.
        count += skipped;
        return skipped;
    }

    /**
     * Skip exactly a certain number of bytes, or throw an exception.
     * @param amt Number of bytes to skip
     * @throws IOException Either we couldn't read all the bytes, or
     *                     skip() returned a value we weren't expecting.
     */
    public void skipFully(long amt) throws IOException {
        // A short skip is retried; a single byte read tells end of stream apart from a stall.
        long remaining = amt;
        while (remaining > 0) {
            long skipped = skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
                continue;
            }
            if (read() < 0) {
                throw new EOFException();
            }
            remaining--;
        }
    }

    /**
     * Skip to a certain absolute position, or throw an exception.
     * @param desiredPosition Desired absolute position to skip to
     * @throws IOException Either we couldn't read enough
     *                     bytes or skip() returned a value we weren't
     *                     expecting.
     */
    public void skipToPosition(long desiredPosition) throws IOException {
        long amountToSkip = desiredPosition - count;
        // The assert runs only with assertions enabled. Otherwise a negative amount goes on to
        // skipFully.
        assert amountToSkip >= 0;
        skipFully(amountToSkip);
    }

    /**
     * Like read(byte[] bytes, int offset, int length), but throw
     * an exception if we can't read enough.
     * @param bytes Bytes to write out
     * @param offset Offset to start reads at
     * @param length Number of bytes to read
     * @throws IOException Couldn't read enough bytes
     */
    public void readFully(byte[] bytes, int offset, int length)
            throws IOException {
        // Reads repeatedly until length bytes arrive; end of stream before that throws.
        int total = 0;
        while (total < length) {
            int amt = read(bytes, offset + total, length - total);
            if (amt < 0) throw new EOFException();
            total += amt;
        }
    }

    /**
     * Equivalent to readFully(b, 0, b.length).
     * @param bytes Bytes to write out
     * @throws IOException Couldn't read enough bytes
     */
    public void readFully(byte[] bytes) throws IOException {
        readFully(bytes, 0, bytes.length);
    }

    /**
     * Set the byte order used to read shorts and ints.
     * @param order Byte order used to read shorts and ints
     */
    public void setByteOrder(ByteOrder order) {
        // Applies to readShort and readInt. A ByteBuffer starts big-endian.
        scratchBuffer.order(order);
    }

    /**
     * Get the byte order used to read shorts and ints.
     * @return Byte order
     */
    public ByteOrder getByteOrder() {
        return scratchBuffer.order();
    }

    /**
     * Read a single short (2 bytes) from the stream, using our
     * current byte order.
     * @return short read from stream
     * @throws IOException Couldn't read enough bytes
     */
    public short readShort() throws IOException {
        // Rewinding makes getShort decode from index 0, since each get advances the position. The
        // Buffer cast binds rewind to Buffer, whose signature exists on every runtime.
        readFully(this.scratch, 0, 2);
        ((Buffer) this.scratchBuffer).rewind();
        return this.scratchBuffer.getShort();
    }

    /**
     * Read an unsigned short from the stream.
     * @return unsigned short, as an int
     * @throws IOException Couldn't read enough bytes
     */
    public int readUnsignedShort() throws IOException {
        // Example: big-endian FF FE reads as short -2 and returns 65534.
        return ((int) readShort()) & 0xFFFF;
    }

    /**
     * Read a single int (4 bytes) from the stream, in the current
     * byte order.
     * @return int read from the stream
     * @throws IOException Couldn't read enough bytes
     */
    public int readInt() throws IOException {
        readFully(this.scratch, 0, 4);
        ((Buffer) this.scratchBuffer).rewind();
        return this.scratchBuffer.getInt();
    }

    /**
     * Read an unsigned int from the stream.  Since Java doesn't have
     * unsigned primitive types, we have to store this as a long.
     * @return unsigned int, as a long
     * @throws IOException Couldn't read enough bytes
     */
    public long readUnsignedInt() throws IOException {
        // Example: FF FF FF FF reads as int -1 and returns 4294967295.
        return ((long) readInt() & 0xFFFFFFFFL);
    }

    /**
     * Read a string of the specified length.
     * @param length Length of the string to read (in bytes).
     * @param charset Charset to use when decoding the string.
     * @return String read from the stream
     * @throws IOException Couldn't read enough bytes
     */
    public String readString(int length, Charset charset) throws IOException {
        // length is in bytes, not characters. A negative length throws NegativeArraySizeException.
        byte bytes[] = new byte[length];
        readFully(bytes);
        return new String(bytes, charset);
    }
}
