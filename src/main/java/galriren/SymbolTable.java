package galriren;

/**
 * The reader's view of a symbol table.
 */
public interface SymbolTable extends LinkedSection {
}
