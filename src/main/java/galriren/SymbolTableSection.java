/*
 * Models a symbol table section whose entries are Symbol objects and whose names live in a linked
 * string table. It exposes that same array and table through the reader, dumper and writer
 * interfaces. Neither field is set by the constructor, so both stay null until assigned, and the
 * accessors return the stored array itself.
 */
package galriren;

/**
 * A symbol table, with the string table that holds its names.
 */
public class SymbolTableSection extends Section implements SymbolTable, ElfSymbolTable, galrirenSymbolTable {
    public Symbol[] symbols;
    public StringTableSection stringTable;

    public SymbolTableSection(char[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    public final Symbol symbolAt(int index) {
        return symbols[index];
    }

    public final StringTableSection stringTable() {
        return stringTable;
    }

    @Override
    public final Symbol[] getEntries() {
        return symbols;
    }

    @Override
    public final Symbol[] getSymbols() {
        return symbols;
    }

    @Override
    public final StringTableSection getStringSection() {
        return stringTable;
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        // The cast picks the visitor's overload for the SymbolTable reader type.
        visitor.visit((SymbolTable) this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpSymbolTable(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitSymbolTable(this);
    }
}
