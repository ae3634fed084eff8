/*
 * Generic section that keeps its file bytes unchanged, and the base of most typed data sections.
 * It answers the reader as LinkedData, the dump as section data and the writer as a data section;
 * subclasses override only the accept they need. Equality adds the bytes to the header fields that
 * Section compares.
 */
package galriren;

import java.util.Arrays;

/**
 * A section whose bytes are kept as they are in the file.
 */
public class DataSection extends CompositeDataSection implements LinkedData, ElfDataSection, galrirenTableSection {
    public int entrySize;
    public byte[] bytes;

    public DataSection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment);
        this.entrySize = entrySize;
        this.bytes = bytes;
    }

    @Override
    public void accept(DataSectionVisitor visitor) {
        visitor.visit((LinkedData) this);
    }

    @Override
    public void accept(ElfVisitor dump) {
        dump.dumpSectionData(this);
    }

    @Override
    public void accept(galrirenElfVisitor writer) {
        writer.visitDataSection(this);
    }

    @Override
    public final byte[] getBytes() {
        return bytes;
    }

    @Override
    public final byte[] getData() {
        return bytes;
    }

    @Override
    public final int getEntrySize() {
        return entrySize;
    }

    @Override
    public int hashCode() {
        return (super.hashCode() * 31) + Arrays.hashCode(bytes);
    }

    @Override
    public boolean equals(Object other) {
        // Section.equals has already required the exact same class, so whenever this cast runs,
        // other is a DataSection.
        return super.equals(other) && Section.bytesEqual(this.bytes, ((DataSection) other).bytes);
    }
}
