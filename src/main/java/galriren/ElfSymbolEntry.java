/*
 * Read-only view through which the dump prints a symbol's fields and the section that owns it.
 */
package galriren;

/**
 * The dump's view of a symbol.
 */
public interface ElfSymbolEntry {
    char[] getChars();
    int getBinding();
    int getKind();
    int getOther();
    Address getValue();
    int getLength();
    ElfSection getParent();
    int getSectionIndex();
    void accept(ElfVisitor dump);
}
