/*
 * Lets the dump iterate over the symbols a symbol table holds.
 */
package galriren;

/**
 * The dump's view of a symbol table.
 */
public interface ElfSymbolTable extends ElfSection {
    ElfSymbolEntry[] getEntries();
}
