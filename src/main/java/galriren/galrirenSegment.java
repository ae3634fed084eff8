/*
 * Supplies the writer with one segment's type, virtual and physical addresses, file and memory
 * sizes, flags and alignment.
 */
package galriren;

/**
 * The writer's view of a segment.
 */
public interface galrirenSegment {
    int getType();
    Address getVirtualAddress();
    Address getPhysicalAddress();
    int getFileSize();
    int getMemorySize();
    int getFlags();
    int getAlignment();
}
