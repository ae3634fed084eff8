package galriren;

/**
 * The reader's view of a note section.
 */
public interface LinkedNotes extends LinkedSection {
}
