/*
 * Holds what the archive reader builds and the archive writer consumes; both arrays are stored as
 * given and returned without copying.
 */
package galriren;

/**
 * An ar archive: its name, its symbol map and its members.
 */
public final class Archive {
    private final String name;
    private final ArchiveSymbol[] symbols;
    private final ArchiveMember[] members;

    public Archive(String name, ArchiveSymbol[] symbols, ArchiveMember[] members) {
        this.name = name;
        this.symbols = symbols;
        this.members = members;
    }

    public ArchiveSymbol[] getSymbols() {
        return symbols;
    }

    public ArchiveMember[] getMembers() {
        return members;
    }
}
