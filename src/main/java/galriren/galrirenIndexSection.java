/*
 * Supplies the writer with a symbol-indexed section's raw bytes and the section it links to.
 */
package galriren;

/**
 * The writer's view of a section indexed like a symbol table.
 */
public interface galrirenIndexSection {
    galrirenSection getLinkedSection();
    byte[] getContents();
}
