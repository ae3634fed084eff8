/*
 * Plain holder for the ten fields of one section header entry. name is an offset into the
 * section-name string table.
 */
package galriren;

/**
 * The fields of a section header entry, as written.
 */
final class galrirenSectionHeader {
    int name;
    int type;
    int flags;
    int address;
    int offset;
    int size;
    int link;
    int info;
    int addressAlign;
    int entrySize;
}
