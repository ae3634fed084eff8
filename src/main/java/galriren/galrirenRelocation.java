/*
 * Supplies the writer with a relocation's offset, symbol and type, plus the visitor hook.
 */
package galriren;

/**
 * The writer's view of a relocation.
 */
public interface galrirenRelocation {
    int getOffset();
    galrirenSymbol getSymbol();
    int getType();
    void accept(galrirenElfVisitor writer);
}
