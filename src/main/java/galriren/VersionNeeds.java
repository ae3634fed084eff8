package galriren;

/**
 * The reader's view of a version needs section.
 */
public interface VersionNeeds extends LinkedSection {
}
