/*
 * Read cursor and long-names start shared by ArchiveReader's parsing methods.
 */
package galriren;

final class ArchiveScanner {
    public byte[] bytes;

    public int position;

    public ArchiveScanner(byte[] bytes) {
        super();
        this.bytes = bytes;
    }

    public int longNamesStart = -1;
}
