/*
 * Links a symbol-map name to the member object that defines it, so printing or writing a symbol
 * reaches that member's name directly.
 */
package galriren;

/**
 * A symbol of an archive's symbol map, and the member that defines it.
 */
public final class ArchiveSymbol {
    private final char[] name;
    private final ArchiveMember member;

    public ArchiveSymbol(char[] name, ArchiveMember member) {
        this.name = name;
        this.member = member;
    }

    public char[] getName() {
        return name;
    }

    public ArchiveMember getMember() {
        return member;
    }
}
