package galriren;

/**
 * The dump's view of a section that takes no space in the file.
 */
public interface ElfNullSection extends ElfSection {
}
