package galriren;

/**
 * The dump's view of a string table.
 */
public interface ElfStringSection extends ElfSection {
}
