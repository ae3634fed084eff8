package galriren;

/**
 * The reader's view of a section of plain data.
 */
public interface LinkedData extends LinkedSection {
}
