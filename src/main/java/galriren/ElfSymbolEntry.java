package galriren;

/**
 * The dump's view of a symbol.
 */
public interface ElfSymbolEntry {
    char[] getChars();
    int getVariant();
    int getKind();
    int getOther();
    Address getValue();
    int getLength();
    ElfSection getParent();
    int getHash();
    void accept(ElfVisitor dump);
}
