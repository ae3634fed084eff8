/*
 * Shared interning table for names, keyed by their text, so that one instance can serve a whole
 * read and write and equal names map to the same char array.
 */
package galriren;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Interns the names shared by the readers and writers: one array is kept for each text, so names
 * can be compared with ==.
 */
public class ElfSource {
    private final HashMap<String, char[]> names = new HashMap<>();

    /**
     * Answers the one array kept for the text of chars.
     */
    public char[] internChars(char[] chars) {
        // The first array stored for a text is returned for every later equal text, so an array
        // must not be changed once it is interned.
        return names.computeIfAbsent(new String(chars), text -> chars);
    }

    /**
     * Interns chars[start..end); past the array's end the text is padded with '\0'.
     */
    public char[] internChars(char[] chars, int start, int end) {
        return internChars(Arrays.copyOfRange(chars, start, end));
    }

    /**
     * Interns bytes[start..end), one char for each byte.
     */
    public char[] decodeBytes(byte[] bytes, int start, int end) {
        // ISO-8859-1 maps each byte value 0 to 255 to the char of the same value, so no byte is
        // lost or replaced.
        return internChars(new String(bytes, start, end - start, StandardCharsets.ISO_8859_1).toCharArray());
    }
}
