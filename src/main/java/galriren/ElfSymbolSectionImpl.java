package galriren;

import java.util.Arrays;

public class ElfSymbolSectionImpl extends ElfSectionImpl implements ElfSymbolSection {

    public ElfSymbol symbol;
    public ElfSectionImpl[] entries;
    public ElfSymbolTableImpl symbolTable;

    public ElfSymbolSectionImpl(char[] version, int count, int type, ElfSectionKind section, int mode, int status) {
        super(version, count, type, section, mode, status);
    }

    /**
     * @see galriren.ElfObject#accept(galriren.ElfVisitor)
     */
    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpSymbolSection(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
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

        if (!ElfSectionImpl.arrayEquals(this.entries, castOther.entries))
            return false;
        if (!ElfSectionImpl.safeEquals(this.symbol, castOther.symbol))
            return false;
        if (!ElfSectionImpl.safeEquals(this.symbolTable, castOther.symbolTable))
            return false;

        return true;
    }

    @Override
    public final ElfSymbolEntry getSymbol() {
        ElfSymbol target = this.symbol;
        assert target != null;
        return target;
    }

    @Override
    public final ElfSymbolTable getSymbolTable() {
        ElfSymbolTableImpl table = this.symbolTable;
        assert table != null;
        return table;
    }

    @Override
    public final ElfSection[] getEntries() {
        ElfSectionImpl[] entries = this.entries;
        assert entries != null;
        return entries;
    }
}
