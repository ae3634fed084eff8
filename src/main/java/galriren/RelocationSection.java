/*
 * Relocation section whose target, symbol table and relocations are public fields that the
 * constructor leaves null, so their getters answer null until they are filled. The reader sees it
 * as Relocations, the dump as a relocation group, and the writer reaches it through
 * visitRelocTable. getSectionType and getSize answer header fields inherited from Section.
 */
package galriren;

/**
 * A relocation section: the relocations of its target section, against its symbol table.
 */
public class RelocationSection extends Section implements Relocations, ElfRelocationGroup, galrirenRelocationSection {
    public DataSection target;
    public SymbolTableSection symbolTable;
    public Relocation[] relocations;

    public RelocationSection(char[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    @Override
    public final Relocation[] getRelocations() {
        return relocations;
    }

    @Override
    public final int getSectionType() {
        return type;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final SymbolTableSection getSymbolTable() {
        return symbolTable;
    }

    @Override
    public final DataSection getTargetSection() {
        return target;
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        visitor.visit((Relocations) this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpRelocationGroup(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitRelocTable(this);
    }
}
