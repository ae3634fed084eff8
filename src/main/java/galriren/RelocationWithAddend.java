/*
 * Relocation that also stores its addend. It overrides both visit hooks, so the dump uses
 * dumpRelocationAddend and the writer uses visitRelocEntryExt instead of the plain relocation
 * methods.
 */
package galriren;

/**
 * A relocation that carries its addend.
 */
public class RelocationWithAddend extends Relocation implements ElfRelocationAddend, galrirenRelocationWithAddend {
    public int addend;

    public RelocationWithAddend(int offset, Symbol symbol, int type, int addend) {
        super(offset, symbol, type);
        this.addend = addend;
    }

    @Override
    public final int getAddend() {
        return addend;
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpRelocationAddend(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitRelocEntryExt(this);
    }
}
