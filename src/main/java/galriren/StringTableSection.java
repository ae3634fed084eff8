/*
 * String table kept as raw bytes; the entry size passed up is always 0, and the writer copies the
 * table through writeRaw. stringAt reads one zero-terminated name and interns it through
 * ElfSource, so equal names found at different offsets share one array.
 */
package galriren;

/**
 * A string table: names that end with a zero byte, found by their offset.
 */
public class StringTableSection extends DataSection implements LinkedStrings, ElfStringSection, galrirenDataSection {

    public StringTableSection(char[] name, int type, int flags, Address address, int size, int alignment,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment, 0, bytes);
    }

    /**
     * Answers the interned name that starts at offset.
     */
    public final char[] stringAt(ElfSource source, int offset) {
        // Scans forward to the terminating zero: for the bytes 'a', 'b', 0 at offset 0, end stops
        // at 2 and the name is "ab". The offset must lie inside the table, with a zero byte
        // somewhere after it.
        int end = offset;
        while (bytes[end] != 0) end++;
        return source.decodeBytes(bytes, offset, end);
    }

    @Override
    public final int getFlags() {
        return flags;
    }

    @Override
    public final void accept(DataSectionVisitor visitor) {
        visitor.visit((LinkedStrings) this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpStringSection(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.writeRaw(this);
    }
}
