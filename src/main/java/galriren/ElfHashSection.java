package galriren;

/**
 * The dump's view of a hash section.
 */
public interface ElfHashSection extends ElfSection {
}
