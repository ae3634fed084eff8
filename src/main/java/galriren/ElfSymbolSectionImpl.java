/*
 * Section that groups other sections under a signature symbol, with its public fields filled in
 * after construction. It serves two views: getSignature and getMembers return the fields as they
 * are, while getSymbol, getSymbolTable and getEntries assert that each field is set. Each of the
 * three accept methods passes the section to its own visitor type. equals and hashCode add the
 * member array, the symbol and the symbol table to Section's comparison.
 */
package galriren;

import java.util.Arrays;

public class ElfSymbolSectionImpl extends Section implements ElfSymbolSection, SectionGroup, galrirenGroupSection {

    public Symbol symbol;
    public Section[] entries;
    public SymbolTableSection symbolTable;

    public ElfSymbolSectionImpl(char[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    /**
     * @see galriren.ElfObject#accept(galriren.ElfVisitor)
     */
    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpSymbolSection(this);
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        // The cast selects the SectionGroup overload of visit.
        visitor.visit((SectionGroup) this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitGroup(this);
    }

    @Override
    public final Symbol getSignature() {
        return symbol;
    }

    @Override
    public final Section[] getMembers() {
        return entries;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode combines the elements' hash codes in order, matching the
        // element-by-element arrayEquals in equals, and gives 0 for a null array.
        result = (31 * result) + Arrays.hashCode(entries);
        result = (31 * result)
                + ((this.symbol == null) ? 0 : this.symbol.hashCode());
        result =
                (31 * result)
                        + ((this.symbolTable == null) ? 0 : this.symbolTable
                        .hashCode());
        return result;

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!super.equals(other)) return false;

        if (!(other instanceof ElfSymbolSectionImpl)) return false;

        ElfSymbolSectionImpl castOther = (ElfSymbolSectionImpl) other;

        if (!Section.arrayEquals(this.entries, castOther.entries))
            return false;
        if (!Section.safeEquals(this.symbol, castOther.symbol))
            return false;
        if (!Section.safeEquals(this.symbolTable, castOther.symbolTable))
            return false;

        return true;
    }

    @Override
    public final ElfSymbolEntry getSymbol() {
        Symbol target = this.symbol;
        assert target != null;
        return target;
    }

    @Override
    public final SymbolTableSection getSymbolTable() {
        SymbolTableSection table = this.symbolTable;
        assert table != null;
        return table;
    }

    @Override
    public final ElfSection[] getEntries() {
        Section[] entries = this.entries;
        assert entries != null;
        return entries;
    }
}
