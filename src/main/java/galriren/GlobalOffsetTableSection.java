/*
 * Data section whose contents are also held as GotEntry objects. It overrides both visitor hooks:
 * the reader's data visitor gets its own overload, and the writer calls visitGlobalOffsetTable
 * instead of the generic data visit. The dump still treats it as plain data.
 */
package galriren;

/**
 * A global offset table.
 */
public class GlobalOffsetTableSection extends DataSection implements galrirenEntrySection {
    public GotEntry[] entries;

    public GlobalOffsetTableSection(char[] name, int type, int flags, Address address, int size, int alignment,
            int entrySize, byte[] bytes, GotEntry[] entries) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
        this.entries = entries;
    }

    @Override
    public final void accept(DataSectionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitGlobalOffsetTable(this);
    }
}
