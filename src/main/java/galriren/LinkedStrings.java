package galriren;

/**
 * The reader's view of a string table.
 */
public interface LinkedStrings extends LinkedSection {
}
