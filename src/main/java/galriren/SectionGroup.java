package galriren;

/**
 * The reader's view of a section group.
 */
public interface SectionGroup extends LinkedSection {
}
