/*
 * Package-private record of one section header entry; as in the ELF format, name is an offset into
 * the section name table, not text.
 */
package galriren;

/**
 * The fields of a section header entry, as read.
 */
final class SectionHeader {
    int name;
    int type;
    int flags;
    int addr;
    int offset;
    int size;
    int link;
    int info;
    int addralign;
    int entsize;
}
