/*
 * Adds an entry size and raw bytes to a section that the writer sees as linked.
 */
package galriren;

/**
 * The writer's view of a data section.
 */
public interface galrirenTableSection extends galrirenLinkedSection {
    int getEntrySize();
    byte[] getData();
}
