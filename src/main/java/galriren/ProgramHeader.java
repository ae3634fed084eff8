/*
 * Package-private record the reader fills with one entry's raw int fields.
 */
package galriren;

/**
 * The fields of a program header entry, as read.
 */
final class ProgramHeader {
    int type;
    int offset;
    int vaddr;
    int paddr;
    int filesz;
    int memsz;
    int flags;
    int align;
}
