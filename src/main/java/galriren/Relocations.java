package galriren;

/**
 * The reader's view of a relocation section.
 */
public interface Relocations extends LinkedSection {
}
