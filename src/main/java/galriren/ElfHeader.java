/*
 * Package-private scratch record the reader fills field by field; every value, offsets and counts
 * included, is kept as a signed int.
 */
package galriren;

/**
 * The fields of an ELF file header, as read.
 */
final class ElfHeader {
    int elfClass;
    int dataEncoding;
    int identVersion;
    int osAbi;
    int abiVersion;
    int type;
    int machine;
    int version;
    int entry;
    int phoff;
    int shoff;
    int flags;
    int ehsize;
    int phentsize;
    int phnum;
    int shentsize;
    int shnum;
    int shstrndx;
}
