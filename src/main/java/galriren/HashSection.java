/*
 * Symbol hash table kept as raw bytes, together with the symbol table it indexes. The constructor
 * leaves symbolTable null, so getLinkedSection answers null until it is assigned. The reader sees
 * it as a SymbolIndexedTable, and the dump and writer each have a dedicated method. Equality comes
 * from Section, so the bytes are not compared.
 */
package galriren;

/**
 * A symbol hash table.
 */
public class HashSection extends Section implements SymbolIndexedTable, ElfHashSection, galrirenIndexSection {
    public byte[] bytes;
    public SymbolTableSection symbolTable;

    public HashSection(char[] name, int type, int flags, Address address, int size, int alignment, byte[] bytes) {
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
        visitor.visit((SymbolIndexedTable) this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpHashSection(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitHashTable(this);
    }
}
