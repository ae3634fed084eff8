/*
 * Section that holds a dynamic table's raw bytes and a link to a DataSection, which is set through
 * the public data field after construction. It implements three visitor interfaces, each
 * dispatching to its own visit method, and getBytes and getContents both return the stored array
 * itself. equals and hashCode extend Section's comparison with the byte contents and the linked
 * section.
 */
package galriren;

import java.util.Arrays;

public class ElfDynamicSectionImpl extends Section implements ElfDynamicSection, DynamicTable, galrirenDynamicSection {

    private byte[] bytes;
    public DataSection data;

    public ElfDynamicSectionImpl(
            char[] name,
            int type,
            int flags,
            Address address,
            int size,
            int alignment,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment);
        this.bytes = bytes;
    }

    /**
     * @see galriren.ElfDynamicSection
     */
    @Override
    public final byte[] getBytes() {
        return bytes;
    }

    @Override
    public final ElfDataSection getData() {
        // getData asserts that the link has been set, while getLinkedSection returns the field
        // even when it is null.
        assert data != null;
        return data;
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpDynamicSection(this);
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        visitor.visit((DynamicTable) this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitDynamicSection(this);
    }

    @Override
    public final DataSection getLinkedSection() {
        return data;
    }

    @Override
    public final byte[] getContents() {
        return bytes;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = (result * 31) + Arrays.hashCode(bytes);
        result = (result * 31) + Section.safeHashCode(data);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!super.equals(other)) {
            return false;
        }

        // This is checked after super.equals, and it guarantees that the cast below succeeds.
        if (!(other instanceof ElfDynamicSectionImpl)) {
            return false;
        }

        ElfDynamicSectionImpl castOther = (ElfDynamicSectionImpl) other;

        if (!Section.bytesEqual(this.bytes, castOther.bytes)) {
            return false;
        }

        if (!Section.safeEquals(this.data, castOther.data)) {
            return false;
        }

        return true;
    }
}
