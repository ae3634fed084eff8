package galriren;

/**
 * The dump's view of a symbol versioning section.
 */
public interface ElfExtendedSection extends ElfSection {
}
