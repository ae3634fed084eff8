/*
 * Supplies the writer with a version needs section's header info, its linked section and its raw
 * bytes.
 */
package galriren;

/**
 * The writer's view of a version needs section.
 */
public interface galrirenInfoSection {
    int getInfo();
    galrirenSection getLinkedSection();
    byte[] getContents();
}
