/*
 * Supplies the writer with a section's bytes and its header flags, nothing more.
 */
package galriren;

/**
 * The writer's view of a section whose bytes are written as they are.
 */
public interface galrirenDataSection {
    byte[] getData();
    int getFlags();
}
