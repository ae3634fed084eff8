/*
 * Plain holder for the eight fields of one program header entry, all kept as ints.
 */
package galriren;

/**
 * The fields of a program header entry, as written.
 */
final class galrirenProgramHeader {
    int type;
    int offset;
    int virtualAddress;
    int physicalAddress;
    int fileSize;
    int memorySize;
    int flags;
    int align;
}
