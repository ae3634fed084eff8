/*
 * Supplies the writer with a group's symbol table, its signature symbol and its member sections.
 */
package galriren;

/**
 * The writer's view of a section group.
 */
public interface galrirenGroupSection {
    galrirenSection getSymbolTable();
    galrirenSymbol getSignature();
    galrirenSection[] getMembers();
}
