/*
 * Decodes one 32-bit value from four bytes at index in either byte order, so index + 3 must lie
 * inside the array. For example, bytes 01 00 00 00 give 1 little endian and 0x01000000 big endian.
 */
package galriren;

/**
 * A 32-bit word of an ELF image.
 */
public final class Word {
    private Word() {
    }

    /**
     * Reads the word at index in the given byte order.
     */
    public static int read(byte[] data, int index, boolean littleEndian) {
        int b0 = data[index] & 0xFF;
        int b1 = data[index + 1] & 0xFF;
        int b2 = data[index + 2] & 0xFF;
        int b3 = data[index + 3] & 0xFF;
        if (littleEndian) {
            return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
        }
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }
}
