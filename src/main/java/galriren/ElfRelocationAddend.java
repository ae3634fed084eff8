/*
 * Adds the explicit addend, which the dump reaches through its own visit method.
 */
package galriren;

/**
 * The dump's view of a relocation with an addend.
 */
public interface ElfRelocationAddend extends ElfRelocation {
    int getAddend();
}
