/*
 * Data section that also holds its contents as Word entries. Only the reader's data visitor gives
 * it a separate overload; the dump and writer use the DataSection behaviour.
 */
package galriren;

/**
 * An array of initialisation function addresses.
 */
public class InitArraySection extends DataSection {
    public Word[] entries;

    public InitArraySection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes, Word[] entries) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
        this.entries = entries;
    }

    @Override
    public final void accept(DataSectionVisitor visitor) {
        visitor.visit(this);
    }
}
