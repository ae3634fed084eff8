/*
 * Pairs a section's offset in the name table with its header, which is null until assigned.
 */
package galriren;

/**
 * What the writer knows of a section: the offset of its name and, once written, its header.
 */
final class galrirenSectionInfo {
    int nameOffset;
    galrirenSectionHeader header;
}
