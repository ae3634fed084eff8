package galriren;

/**
 * The dump's view of a note or comment section.
 */
public interface ElfNoteSection extends ElfSection {
}
