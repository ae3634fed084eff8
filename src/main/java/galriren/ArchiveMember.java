/*
 * Pairs a member's name with its raw bytes; the getters return the stored arrays, so changes made
 * through them change the member.
 */
package galriren;

/**
 * A member of an archive: its name and its data.
 */
public final class ArchiveMember {
    private final char[] name;
    private final byte[] data;

    public ArchiveMember(char[] name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public char[] getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }
}
