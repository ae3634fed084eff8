/*
 * Dump-side view of one relocation: its offset, info value and symbol.
 */
package galriren;

/**
 * The dump's view of a relocation.
 */
public interface ElfRelocation {
    int getOffset();
    int getInfo();
    ElfSymbolEntry getSymbol();
    void accept(ElfVisitor dump);
}
