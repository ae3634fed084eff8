/*
 * Supplies the writer with a dynamic section's raw contents and the section its header links to.
 */
package galriren;

/**
 * The writer's view of a dynamic section.
 */
public interface galrirenDynamicSection {
    galrirenSection getLinkedSection();
    byte[] getContents();
}
