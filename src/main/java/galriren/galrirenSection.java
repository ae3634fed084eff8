/*
 * Supplies the writer with a section's name, file offset and address.
 */
package galriren;

/**
 * The writer's view of a section.
 */
public interface galrirenSection {
    char[] getName();
    int getOffset();
    Address getAddress();
}
