/*
 * Lets the dump read a dynamic section's bytes and its associated data section.
 */
package galriren;

/**
 * The dump's view of a dynamic section.
 */
public interface ElfDynamicSection extends ElfSection {
    byte[] getBytes();
    ElfDataSection getData();
}
