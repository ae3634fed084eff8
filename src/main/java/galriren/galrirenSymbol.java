/*
 * Supplies the writer with a symbol's name, value, size, binding, type and other byte, and its
 * section both as an object and as an index.
 */
package galriren;

/**
 * The writer's view of a symbol.
 */
public interface galrirenSymbol {
    int getBinding();
    galrirenSection getSection();
    int getSectionIndex();
    Address getValue();
    char[] getName();
    int getSize();
    int getType();
    int getOther();
    void accept(galrirenElfVisitor writer);
}
