/*
 * Read-only view the dump uses to reach a data section's raw bytes.
 */
package galriren;

/**
 * The dump's view of a data section.
 */
public interface ElfDataSection extends ElfSection {
    byte[] getBytes();
}
