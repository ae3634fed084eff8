/*
 * Base of the dump's section views: each section gives its name and routes itself to the matching
 * dump method.
 */
package galriren;

/**
 * The dump's view of a section.
 */
public interface ElfSection {
    char[] getName();
    void accept(ElfVisitor dump);
}
