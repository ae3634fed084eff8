/*
 * Supplies the writer with a symbol table's symbols and its string table section.
 */
package galriren;

/**
 * The writer's view of a symbol table.
 */
public interface galrirenSymbolTable {
    galrirenSymbol[] getSymbols();
    galrirenSection getStringSection();
}
