/*
 * Accumulates an ELF image in memory. Writes go at the cursor, enlarge the array as needed and
 * push out the recorded length, while seek jumps anywhere to patch an earlier spot or leave a gap.
 * Multi-byte values are split into bytes in the file's order, which the constructor fixes once
 * from the data encoding. toByteArray cuts the image at the furthest point reached, and any gap
 * nothing wrote into reads as zeros. The static collect and check helpers do not touch the buffer.
 */
package galriren;

import java.util.Arrays;
import java.util.List;

/**
 * A growing byte buffer with a cursor, written in the byte order of an ELF file.
 */
public final class galrirenElfOutput {
    private final boolean littleEndian;
    private byte[] bytes;
    /** The furthest byte written, or moved over. */
    private int length;
    public int cursor;

    /**
     * dataEncoding is the file's: 1 for little endian, 2 for big endian.
     */
    public galrirenElfOutput(int dataEncoding, int initialCapacity) {
        this.littleEndian = dataEncoding == 1;
        // Capacity never starts below 64 bytes, whatever is asked for.
        this.bytes = new byte[Math.max(initialCapacity, 64)];
    }

    public int position() {
        return cursor;
    }

    /**
     * Moves only the cursor. Length grows only when a later write or reserve passes the old end,
     * so seeking past the end alone does not lengthen the image.
     */
    public void seek(int position) {
        cursor = position;
    }

    /**
     * Moves the cursor over count zero bytes and answers where they start.
     */
    public int reserve(int count) {
        int start = cursor;
        moveTo(cursor + count);
        return start;
    }

    public void writeByte(int value) {
        int at = cursor;
        moveTo(at + 1);
        bytes[at] = (byte) value;
    }

    public void writeShort(int value) {
        if (littleEndian) {
            writeByte(value);
            // value >> 8 brings the second byte down, and writeByte's cast drops everything above
            // the low byte.
            writeByte(value >> 8);
        } else {
            writeByte(value >> 8);
            writeByte(value);
        }
    }

    public void writeInt(int value) {
        if (littleEndian) {
            // Built from two shorts, so little endian writes 0x11223344 as 44 33 22 11 and big
            // endian as 11 22 33 44.
            writeShort(value);
            writeShort(value >> 16);
        } else {
            writeShort(value >> 16);
            writeShort(value);
        }
    }

    public void write(byte[] data) {
        int at = cursor;
        moveTo(at + data.length);
        System.arraycopy(data, 0, bytes, at, data.length);
    }

    /**
     * Answers the image written so far.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, length);
    }

    private void moveTo(int position) {
        if (position > bytes.length) {
            // Grows to double the size, or straight to position when one write needs more than
            // that. Arrays.copyOf pads with zeros, so newly added space is zero.
            bytes = Arrays.copyOf(bytes, Math.max(position, bytes.length * 2));
        }
        cursor = position;
        length = Math.max(length, position);
    }

    /**
     * Adds the sections of the file that are of the given class to list.
     */
    public static <T> void collect(ElfFile file, Class<T> type, List<T> list) {
        // Keeps the file's section order and never clears list, so repeated calls append.
        for (Section section : file.sections) {
            if (type.isInstance(section)) {
                list.add(type.cast(section));
            }
        }
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
