/*
 * readExif walks the JPEG's segments to the first Exif APP1 and fills five per-IFD maps, keyed by
 * unsigned tag number, with values turned big-endian; sub-IFD pointers are followed rather than
 * stored, and IFD1's thumbnail is cut out into a byte array. buildTag, setTag and the GPS helpers
 * add or replace entries in those maps. The stream from getExifWriterStream buffers everything
 * until close, then writes a new APP1 made by buildTiff, followed by the buffered JPEG's segments
 * minus any old Exif block. buildTiff first sizes every IFD to find its offset, then writes
 * entries, patching pointer values with those offsets.
 */
package com.dw.btime.media.camera.exif;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Reads the Exif block of a JPEG, lets tags be set or the thumbnail dropped, and writes the block
 * in front of JPEG data compressed into the stream of getExifWriterStream. A tag id holds the IFD
 * in its high 16 bits and the tag number in its low 16 bits.
 */
public class ExifInterface {
    /**
     * Each IFD constant is both an index into mIfds and the high half of a tag id.
     */
    public static final int IFD_TYPE_0 = 0;
    public static final int IFD_TYPE_1 = 1;
    public static final int IFD_TYPE_EXIF = 2;
    public static final int IFD_TYPE_GPS = 3;
    public static final int IFD_TYPE_INTEROPERABILITY = 4;

    /**
     * Works out to (0 << 16) | 0x0112, so 0x00000112.
     */
    public static final int TAG_ORIENTATION = defineTag(IFD_TYPE_0, (short) 0x0112);

    /**
     * Tags with these numbers are followed when read and rebuilt by buildTiff with fresh offsets.
     */
    private static final short POINTER_EXIF = (short) 0x8769;
    private static final short POINTER_GPS = (short) 0x8825;
    private static final short POINTER_INTEROP = (short) 0xA005;
    /**
     * Read from IFD1 and then removed; buildTiff adds them back only while a thumbnail is kept.
     */
    private static final short THUMB_OFFSET = 0x0201;
    private static final short THUMB_LENGTH = 0x0202;
    private static final short TYPE_ASCII = 2;
    private static final short TYPE_SHORT = 3;
    private static final short TYPE_LONG = 4;
    private static final short TYPE_RATIONAL = 5;
    private static final short TYPE_UNDEFINED = 7;
    /** Bytes of one value of each type, and the unit swapped for byte order. */
    private static final int[] TYPE_SIZE = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
    /**
     * A rational (type 5) is 8 bytes but is swapped as two 4-byte halves, so numerator and
     * denominator each flip on their own.
     */
    private static final int[] SWAP_UNIT = {0, 1, 1, 2, 4, 4, 1, 1, 2, 4, 4, 4, 8};

    private static final int IFD_COUNT = 5;
    /** Values kept in big-endian order, by IFD then tag number (unsigned order). */
    @SuppressWarnings("unchecked")
    private final TreeMap<Integer, Tag>[] mIfds = new TreeMap[IFD_COUNT];
    /**
     * Thumbnail JPEG bytes copied from the block read; null when there was none or after
     * removeCompressedThumbnail.
     */
    private byte[] mThumbnail;

    /**
     * Every map must exist before readExif, setTag or buildTiff touch it.
     */
    public ExifInterface() {
        for (int i = 0; i < IFD_COUNT; i++) {
            mIfds[i] = new TreeMap<>();
        }
    }

    /**
     * The mask stops sign extension: without it (short) 0x8769 would set all high 16 bits and lose
     * the IFD; defineTag(3, (short) 2) gives 0x00030002.
     */
    public static int defineTag(int ifdId, short tagId) {
        return (ifdId << 16) | (tagId & 0xffff);
    }

    /** A tag value ready to be set. */
    public static class Tag {
        /**
         * count is the number of values of type, not bytes; value holds count times
         * TYPE_SIZE[type] bytes, big-endian.
         */
        final int ifd;
        final short id;
        final short type;
        final int count;
        final byte[] value;

        Tag(int ifd, short id, short type, int count, byte[] value) {
            this.ifd = ifd;
            this.id = id;
            this.type = type;
            this.count = count;
            this.value = value;
        }
    }

    /** Reads the Exif block of jpeg; a jpeg without one leaves no tags. */
    public void readExif(byte[] jpeg) throws IOException {
        // Clearing first means a failed or Exif-less read leaves no old tags or thumbnail behind.
        for (TreeMap<Integer, Tag> ifd : mIfds) {
            ifd.clear();
        }
        mThumbnail = null;
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            throw new IOException("not a jpeg");
        }
        // Each segment is 0xFF, a marker byte and a big-endian length that counts its own two
        // bytes, so the next segment starts 2 + len further on.
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xff;
            int len = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            // Start of scan: compressed data follows, so no metadata segment is looked for past
            // it.
            if (marker == 0xDA) {
                break;
            }
            // len >= 8 covers the length bytes and the six-byte header; TIFF data begins 10 bytes
            // after pos. Example: len 1000 at pos 2 gives 992 bytes from index 12, and slice makes
            // index 0 the TIFF header so IFD offsets apply directly.
            if (marker == 0xE1 && len >= 8 && isExifHeader(jpeg, pos + 4)) {
                parseTiff(ByteBuffer.wrap(jpeg, pos + 10, len - 8).slice());
                // Only the first Exif segment is read.
                return;
            }
            pos += 2 + len;
        }
    }

    private static boolean isExifHeader(byte[] b, int off) {
        return off + 6 <= b.length && b[off] == 'E' && b[off + 1] == 'x' && b[off + 2] == 'i' && b[off + 3] == 'f'
                && b[off + 4] == 0 && b[off + 5] == 0;
    }

    private void parseTiff(ByteBuffer buf) throws IOException {
        // The header needs 8 bytes: byte-order mark, the value 42 and the IFD0 offset.
        if (buf.remaining() < 8) {
            throw new IOException("bad exif");
        }
        // Only the first byte is checked: 'I' means little-endian, anything else big-endian.
        buf.order(buf.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifd0 = buf.getInt(4);
        int next = parseIfd(buf, IFD_TYPE_0, ifd0);
        if (next > 0) {
            parseIfd(buf, IFD_TYPE_1, next);
            // The old offset and length only locate the thumbnail in this block, so they are
            // dropped once the bytes are copied.
            Tag off = mIfds[IFD_TYPE_1].remove(THUMB_OFFSET & 0xffff);
            Tag len = mIfds[IFD_TYPE_1].remove(THUMB_LENGTH & 0xffff);
            if (off != null && len != null) {
                int o = readInt(off);
                int l = readInt(len);
                if (o > 0 && l > 0 && o + l <= buf.limit()) {
                    mThumbnail = new byte[l];
                    for (int i = 0; i < l; i++) {
                        mThumbnail[i] = buf.get(o + i);
                    }
                }
            }
        }
    }

    private static int readInt(Tag t) {
        ByteBuffer b = ByteBuffer.wrap(t.value);
        // Values are stored big-endian, which is ByteBuffer's default order; a SHORT is masked to
        // stay unsigned.
        return t.type == TYPE_SHORT ? b.getShort() & 0xffff : b.getInt();
    }

    /** Reads one IFD (and the IFDs it points to); returns the offset of the next IFD. */
    private int parseIfd(ByteBuffer buf, int ifd, int offset) {
        // An offset of 0 ends the IFD chain; an offset past the buffer is treated the same way.
        if (offset <= 0 || offset + 2 > buf.limit()) {
            return 0;
        }
        // Entry count is unsigned 16-bit; each entry is 12 bytes: tag, type, count, then value or
        // value offset.
        int n = buf.getShort(offset) & 0xffff;
        for (int i = 0; i < n; i++) {
            int e = offset + 2 + i * 12;
            // A cut-off table stops here and returns 0, keeping the entries already read but
            // following no next IFD.
            if (e + 12 > buf.limit()) {
                return 0;
            }
            short id = buf.getShort(e);
            short type = buf.getShort(e + 2);
            int count = buf.getInt(e + 4);
            // Type codes outside 1 to 12 and negative counts are skipped.
            if (type <= 0 || type >= TYPE_SIZE.length || count < 0) {
                continue;
            }
            int size = TYPE_SIZE[type] * count;
            // Values over 4 bytes sit elsewhere at the offset in the entry's last field; example:
            // 3 rationals are 24 bytes, read at that offset, while 2 shorts fit inline at e + 8.
            int valueOff = size > 4 ? buf.getInt(e + 8) : e + 8;
            if (valueOff < 0 || valueOff + size > buf.limit()) {
                continue;
            }
            // Only these pointers in these IFDs are followed; the sub-IFD's next-link result is
            // ignored.
            if (ifd == IFD_TYPE_0 && (id == POINTER_EXIF || id == POINTER_GPS)) {
                parseIfd(buf, id == POINTER_EXIF ? IFD_TYPE_EXIF : IFD_TYPE_GPS, buf.getInt(valueOff));
                continue;
            }
            if (ifd == IFD_TYPE_EXIF && id == POINTER_INTEROP) {
                parseIfd(buf, IFD_TYPE_INTEROPERABILITY, buf.getInt(valueOff));
                continue;
            }
            byte[] value = new byte[size];
            int unit = SWAP_UNIT[type];
            boolean swap = buf.order() == ByteOrder.LITTLE_ENDIAN && unit > 1;
            for (int k = 0; k < size; k++) {
                // Reverses bytes inside each unit: little-endian SHORT bytes 0x34 0x12 are read
                // from indexes 1 then 0, giving 0x12 0x34.
                int src = swap ? (k / unit) * unit + (unit - 1 - k % unit) : k;
                value[k] = buf.get(valueOff + src);
            }
            // The unsigned key keeps TreeMap order ascending by tag number as read; a repeated tag
            // number replaces the earlier entry.
            mIfds[ifd].put(id & 0xffff, new Tag(ifd, id, type, count, value));
        }
        int nextOff = offset + 2 + n * 12;
        // The 4-byte next-IFD link follows the last entry; if it lies past the buffer, 0 is
        // returned.
        return nextOff + 4 <= buf.limit() ? buf.getInt(nextOff) : 0;
    }

    /** Builds a tag from a String (ASCII), Short/short[] (SHORT), Integer/Long (LONG) or byte[] (UNDEFINED). */
    public Tag buildTag(int tagId, Object val) {
        // Unsigned shift takes the IFD from the high half; setTag later rejects IFDs outside 0 to
        // 4.
        int ifd = tagId >>> 16;
        short id = (short) tagId;
        if (val instanceof String) {
            // Adds a trailing NUL that count includes: "N" becomes 'N', 0 with count 2. Characters
            // outside ASCII come out as '?'.
            byte[] s = ((String) val).getBytes(StandardCharsets.US_ASCII);
            byte[] v = new byte[s.length + 1];
            System.arraycopy(s, 0, v, 0, s.length);
            return new Tag(ifd, id, TYPE_ASCII, v.length, v);
        } else if (val instanceof Short) {
            return new Tag(ifd, id, TYPE_SHORT, 1, ByteBuffer.allocate(2).putShort((Short) val).array());
        } else if (val instanceof short[]) {
            short[] a = (short[]) val;
            ByteBuffer b = ByteBuffer.allocate(a.length * 2);
            for (short s : a) {
                b.putShort(s);
            }
            return new Tag(ifd, id, TYPE_SHORT, a.length, b.array());
        } else if (val instanceof Integer || val instanceof Long) {
            // A Long keeps only its low 32 bits.
            return new Tag(ifd, id, TYPE_LONG, 1, ByteBuffer.allocate(4).putInt(((Number) val).intValue()).array());
        } else if (val instanceof byte[]) {
            byte[] a = (byte[]) val;
            // Cloned, so later changes to the caller's array leave the tag unchanged.
            return new Tag(ifd, id, TYPE_UNDEFINED, a.length, a.clone());
        }
        // Other value types give null, which setTag ignores.
        return null;
    }

    /** Puts tag in its IFD; returns the tag it replaced, or null. */
    public Tag setTag(Tag tag) {
        // Also returns null for rejected tags, so null does not tell rejection from a first
        // insert.
        if (tag == null || tag.ifd < 0 || tag.ifd >= IFD_COUNT) {
            return null;
        }
        return mIfds[tag.ifd].put(tag.id & 0xffff, tag);
    }

    /**
     * IFD1 is still written if it holds other tags; only the offset and length entries are left
     * out.
     */
    public void removeCompressedThumbnail() {
        mThumbnail = null;
    }

    private static Tag rationals(int ifd, int id, long[][] values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 8);
        for (long[] r : values) {
            // Each pair is numerator then denominator, each cast to 32 bits.
            b.putInt((int) r[0]).putInt((int) r[1]);
        }
        return new Tag(ifd, (short) id, TYPE_RATIONAL, values.length, b.array());
    }

    private static long[][] toDms(double value) {
        // The sign is dropped; callers write the hemisphere as a separate tag. Example: 39.9075
        // gives 39 degrees, 54 minutes and 270000/10000 seconds.
        value = Math.abs(value);
        long deg = (long) value;
        value = (value - deg) * 60;
        long min = (long) value;
        long sec = Math.round((value - min) * 60 * 10000);
        return new long[][]{{deg, 1}, {min, 1}, {sec, 10000}};
    }

    public boolean addGpsTags(double latitude, double longitude) {
        // Infinite inputs also fail the range checks; 0 counts as N or E.
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return false;
        }
        setTag(buildTag(defineTag(IFD_TYPE_GPS, (short) 0x0001), latitude >= 0 ? "N" : "S"));
        setTag(rationals(IFD_TYPE_GPS, 0x0002, toDms(latitude)));
        setTag(buildTag(defineTag(IFD_TYPE_GPS, (short) 0x0003), longitude >= 0 ? "E" : "W"));
        setTag(rationals(IFD_TYPE_GPS, 0x0004, toDms(longitude)));
        return true;
    }

    /** GPS date and time (UTC) of timestamp in ms. */
    public boolean addGpsDateTimeStampTag(long timestamp) {
        // Locale.US keeps the digits ASCII; UTC keeps the date in step with the UTC time below.
        SimpleDateFormat date = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        setTag(buildTag(defineTag(IFD_TYPE_GPS, (short) 0x001D), date.format(new Date(timestamp))));
        // Seconds into the UTC day; a negative remainder before 1970 is moved up a day. Example:
        // 3,723,000 ms gives 3723 s, written as 1:02:03.
        long secs = (timestamp / 1000) % 86400;
        if (secs < 0) {
            secs += 86400;
        }
        setTag(rationals(IFD_TYPE_GPS, 0x0007, new long[][]{{secs / 3600, 1}, {(secs / 60) % 60, 1}, {secs % 60, 1}}));
        return true;
    }

    /**
     * A stream for the JPEG data of fileName: on close the data is written to the file with this
     * Exif block in place of any it had.
     */
    public OutputStream getExifWriterStream(final String fileName) throws FileNotFoundException {
        // The file is opened and emptied now, but nothing reaches it until close.
        return new ExifOutputStream(new FileOutputStream(fileName));
    }

    private class ExifOutputStream extends FilterOutputStream {
        /**
         * All data is held in memory, because the new Exif segment must come before the JPEG's
         * segments.
         */
        private final ByteArrayOutputStream mJpeg = new ByteArrayOutputStream();
        private boolean mClosed;

        ExifOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) {
            mJpeg.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            mJpeg.write(b, off, len);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() throws IOException {
            // A second close does nothing, so the file is never written twice.
            if (mClosed) {
                return;
            }
            mClosed = true;
            try {
                writeJpeg(mJpeg.toByteArray(), out);
            } finally {
                // The file is closed even when writing throws.
                out.close();
            }
        }
    }

    private void writeJpeg(byte[] jpeg, OutputStream out) throws IOException {
        // Data without a JPEG start marker is written unchanged and gets no Exif block.
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            out.write(jpeg);
            return;
        }
        byte[] tiff = buildTiff();
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        // Length counts its two bytes and the six header bytes: a 1000-byte TIFF gives 1008,
        // written as 0x03 then 0xF0, since write(int) keeps the low 8 bits.
        int len = tiff.length + 8;
        out.write(len >> 8);
        out.write(len);
        out.write(new byte[]{'E', 'x', 'i', 'f', 0, 0});
        out.write(tiff);
        int pos = 2;
        // Copies every segment after the start marker up to the start of scan, leaving out old
        // Exif APP1 segments; min keeps a segment whose length runs past the end inside the data.
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF && (jpeg[pos + 1] & 0xff) != 0xDA) {
            int segLen = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            boolean exif = (jpeg[pos + 1] & 0xff) == 0xE1 && isExifHeader(jpeg, pos + 4);
            if (!exif) {
                out.write(jpeg, pos, Math.min(2 + segLen, jpeg.length - pos));
            }
            pos += 2 + segLen;
        }
        // Scan data and anything after the loop stopped are copied unchanged.
        if (pos < jpeg.length) {
            out.write(jpeg, pos, jpeg.length - pos);
        }
    }

    private static int valueSize(Tag t) {
        int size = t.value.length;
        // Values of 4 bytes or less sit inside the entry and take no extra room; longer ones are
        // padded to even length, so 5 bytes take 6.
        return size > 4 ? size + (size & 1) : 0;
    }

    private static int ifdSize(Map<Integer, Tag> tags) {
        // Count field, 12 bytes per entry, 4-byte next link, then out-of-line values.
        int size = 2 + tags.size() * 12 + 4;
        for (Tag t : tags.values()) {
            size += valueSize(t);
        }
        return size;
    }

    /** The TIFF structure, big-endian: IFD0, Exif, GPS, Interop, IFD1, thumbnail. */
    private byte[] buildTiff() {
        // Copies, so the pointer and thumbnail tags added below never enter mIfds.
        TreeMap<Integer, Tag>[] ifds = new TreeMap[IFD_COUNT];
        for (int i = 0; i < IFD_COUNT; i++) {
            ifds[i] = new TreeMap<>(mIfds[i]);
        }
        // Placeholder values, replaced by real offsets when entries are written.
        byte[] zero = new byte[4];
        // The Interop pointer is added before Exif is checked, so Interop tags alone still produce
        // an Exif IFD.
        if (!ifds[IFD_TYPE_INTEROPERABILITY].isEmpty()) {
            ifds[IFD_TYPE_EXIF].put(POINTER_INTEROP & 0xffff, new Tag(IFD_TYPE_EXIF, POINTER_INTEROP, TYPE_LONG, 1, zero));
        }
        if (!ifds[IFD_TYPE_EXIF].isEmpty()) {
            ifds[IFD_TYPE_0].put(POINTER_EXIF & 0xffff, new Tag(IFD_TYPE_0, POINTER_EXIF, TYPE_LONG, 1, zero));
        }
        if (!ifds[IFD_TYPE_GPS].isEmpty()) {
            ifds[IFD_TYPE_0].put(POINTER_GPS & 0xffff, new Tag(IFD_TYPE_0, POINTER_GPS, TYPE_LONG, 1, zero));
        }
        if (mThumbnail != null) {
            ifds[IFD_TYPE_1].put(THUMB_OFFSET & 0xffff, new Tag(IFD_TYPE_1, THUMB_OFFSET, TYPE_LONG, 1, zero));
            ifds[IFD_TYPE_1].put(THUMB_LENGTH & 0xffff, new Tag(IFD_TYPE_1, THUMB_LENGTH, TYPE_LONG, 1,
                    ByteBuffer.allocate(4).putInt(mThumbnail.length).array()));
        }
        int[] order = {IFD_TYPE_0, IFD_TYPE_EXIF, IFD_TYPE_GPS, IFD_TYPE_INTEROPERABILITY, IFD_TYPE_1};
        int[] offsets = new int[IFD_COUNT];
        int offset = 8;
        for (int ifd : order) {
            // IFD0 is laid out even when empty; the 8-byte header puts it at offset 8. Example:
            // IFD0 with two inline tags takes 30 bytes, so Exif starts at 38.
            if (ifd == IFD_TYPE_0 || !ifds[ifd].isEmpty()) {
                offsets[ifd] = offset;
                offset += ifdSize(ifds[ifd]);
            }
        }
        // The thumbnail goes after the last IFD.
        int thumbOffset = offset;
        ByteBuffer b = ByteBuffer.allocate(offset + (mThumbnail != null ? mThumbnail.length : 0)).order(ByteOrder.BIG_ENDIAN);
        b.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(8);
        for (int ifd : order) {
            if (ifd != IFD_TYPE_0 && ifds[ifd].isEmpty()) {
                continue;
            }
            int start = offsets[ifd];
            // Each IFD's long values follow its own entries and next link.
            int valuePos = start + 2 + ifds[ifd].size() * 12 + 4;
            b.position(start);
            b.putShort((short) ifds[ifd].size());
            for (Tag t : ifds[ifd].values()) {
                byte[] value = t.value;
                // Pointer tags and IFD1's thumbnail offset get the offsets worked out in the first
                // pass.
                if (t.id == POINTER_EXIF || t.id == POINTER_GPS || t.id == POINTER_INTEROP || (ifd == IFD_TYPE_1 && t.id == THUMB_OFFSET)) {
                    int target = t.id == POINTER_EXIF ? offsets[IFD_TYPE_EXIF] : t.id == POINTER_GPS ? offsets[IFD_TYPE_GPS]
                            : t.id == POINTER_INTEROP ? offsets[IFD_TYPE_INTEROPERABILITY] : thumbOffset;
                    value = ByteBuffer.allocate(4).putInt(target).array();
                }
                b.putShort(t.id).putShort(t.type).putInt(t.count);
                if (value.length > 4) {
                    b.putInt(valuePos);
                    int here = b.position();
                    b.position(valuePos);
                    b.put(value);
                    // Advances by the padded size; the padding byte stays zero from allocate.
                    valuePos += valueSize(t);
                    b.position(here);
                } else {
                    // Short values are written left-justified in the 4-byte field, padded with
                    // zeros.
                    b.put(value);
                    for (int k = value.length; k < 4; k++) {
                        b.put((byte) 0);
                    }
                }
            }
            // Only IFD0 links onward, to IFD1 when IFD1 has tags; every other IFD ends the chain
            // with 0.
            b.putInt(ifd == IFD_TYPE_0 && !ifds[IFD_TYPE_1].isEmpty() ? offsets[IFD_TYPE_1] : 0);
        }
        if (mThumbnail != null) {
            b.position(thumbOffset);
            b.put(mThumbnail);
        }
        // The buffer was sized to the IFDs plus thumbnail, so the array has no slack.
        return b.array();
    }
}
