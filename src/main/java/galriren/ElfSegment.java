/*
 * Dump view of a segment: its type and the hook that routes it to the dump.
 */
package galriren;

/**
 * The dump's view of a segment.
 */
public interface ElfSegment {
    int getType();
    void accept(ElfVisitor dump);
}
