/*
 * Lets the dump list the relocations that a relocation section holds.
 */
package galriren;

/**
 * The dump's view of a relocation section.
 */
public interface ElfRelocationGroup extends ElfSection {
    ElfRelocation[] getRelocations();
}
