package galriren;

/**
 * The reader's view of a section that holds data, or space for it.
 */
public interface CompositeData extends LinkedSection {
}
