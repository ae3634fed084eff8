/*
 * One relocation entry, with its type and the Symbol it refers to already resolved. The static
 * helpers split a 32-bit info word: the high 24 bits are the symbol index and the low 8 bits the
 * type. For example, info 0x00000502 gives index 5 and type 2.
 */
package galriren;

/**
 * A relocation: where it applies, its type and its symbol.
 */
public class Relocation extends ElfObject implements ElfRelocation, galrirenRelocation {
    public int offset;
    public Symbol symbol;
    public int type;

    public Relocation(int offset, Symbol symbol, int type) {
        this.offset = offset;
        this.symbol = symbol;
        this.type = type;
    }

    public static int symbolIndex(int info) {
        // An unsigned shift, so an info word with the top bit set still yields a non-negative
        // index.
        return info >>> 8;
    }

    public static int relocationType(int info) {
        return info & 0xFF;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public final Symbol getSymbol() {
        return symbol;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final int getInfo() {
        return type;
    }

    @Override
    public void accept(ElfVisitor dump) {
        dump.dumpRelocation(this);
    }

    @Override
    public void accept(galrirenElfVisitor writer) {
        writer.visitRelocEntry(this);
    }
}
