/*
 * Supplies the writer with the section named in a section header's link field.
 */
package galriren;

/**
 * The writer's view of a section whose header links to another section.
 */
public interface galrirenLinkedSection {
    galrirenSection getLink();
}
