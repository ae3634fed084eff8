/*
 * Supplies the writer with a relocation section's entries, section type, size, symbol table and
 * the section the relocations apply to.
 */
package galriren;

/**
 * The writer's view of a relocation section.
 */
public interface galrirenRelocationSection {
    galrirenRelocation[] getRelocations();
    int getSectionType();
    int getSize();
    galrirenSection getSymbolTable();
    galrirenSection getTargetSection();
}
