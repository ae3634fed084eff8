/*
 * Package-private value carrier for the archive code; the constructor sets its fields once and
 * nothing changes them afterwards.
 */
package galriren;

/**
 * The header of an archive member: its name, where the header starts, and the data's size.
 */
final class ArchiveMemberHeader {
    final char[] name;
    final int offset;
    final int size;

    ArchiveMemberHeader(char[] name, int offset, int size) {
        this.name = name;
        this.offset = offset;
        this.size = size;
    }
}
