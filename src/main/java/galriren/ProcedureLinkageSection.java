/*
 * Data section kept as raw bytes with no behaviour of its own; every visitor handles it as a
 * DataSection.
 */
package galriren;

/**
 * A procedure linkage table.
 */
public class ProcedureLinkageSection extends DataSection {

    public ProcedureLinkageSection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
    }
}
