/*
 * Dump view of a group: the symbol that names it and its member sections.
 */
package galriren;

/**
 * The dump's view of a section group.
 */
public interface ElfSymbolSection extends ElfSection {
    ElfSymbolEntry getSymbol();
    ElfSection[] getEntries();
}
