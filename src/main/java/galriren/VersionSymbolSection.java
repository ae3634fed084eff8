/*
 * Keeps a symbol version section as raw bytes, linked to the symbol table whose entries it
 * follows. The link is assigned after construction, and the bytes are not parsed. Reader visitors
 * get a dedicated visitVersionSymbols call instead of a typed visit overload.
 */
package galriren;

/**
 * The version of each symbol of a symbol table.
 */
public class VersionSymbolSection extends Section implements SymbolIndexedTable, ElfExtendedSection, galrirenIndexSection {
    public byte[] bytes;
    public SymbolTableSection symbolTable;

    public VersionSymbolSection(char[] name, int type, int flags, Address address, int size, int alignment,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment);
        this.bytes = bytes;
    }

    @Override
    public final SymbolTableSection getLinkedSection() {
        return symbolTable;
    }

    @Override
    public final byte[] getContents() {
        return bytes;
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        // Unlike the other sections, this one calls a named method rather than visit with a cast.
        visitor.visitVersionSymbols(this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpExtendedSection(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitVersionSymbols(this);
    }
}
