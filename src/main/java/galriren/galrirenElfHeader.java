/*
 * Plain holder for every ELF file header field as an int. The offsets, entry sizes and counts of
 * both header tables sit beside the identification values and the section-name table index.
 */
package galriren;

/**
 * The fields of an ELF file header, as written.
 */
final class galrirenElfHeader {
    int fileClass;
    int dataEncoding;
    int identVersion;
    int osAbi;
    int abiVersion;
    int type;
    int machine;
    int version;
    int entry;
    int programHeaderOffset;
    int sectionHeaderOffset;
    int flags;
    int headerSize;
    int programHeaderEntrySize;
    int programHeaderCount;
    int sectionHeaderEntrySize;
    int sectionHeaderCount;
    int sectionNameIndex;
}
