/*
 * Data section kept as raw bytes with no behaviour of its own, so every visitor handles it exactly
 * as a DataSection.
 */
package galriren;

/**
 * A debug information section.
 */
public class DebugSection extends DataSection {

    public DebugSection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
    }
}
