package galriren;

/**
 * The reader's view of a section that takes no space in the file.
 */
public interface UnlinkedData {
}
