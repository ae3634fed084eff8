package galriren;

/**
 * The reader's view of a table indexed like a symbol table.
 */
public interface SymbolIndexedTable extends LinkedSection {
}
