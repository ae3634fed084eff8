/*
 * Keeps a version needs section as raw bytes, together with its header info value and a link to
 * the string table that names the versions. No bytes are parsed here. The dumper sees it as a
 * generic extended section, while the writer gets its own info-section visit.
 */
package galriren;

/**
 * The versions needed from other files, named in a string table.
 */
public class VersionNeedSection extends Section implements VersionNeeds, ElfExtendedSection, galrirenInfoSection {
    public int info;
    public byte[] bytes;
    public StringTableSection stringTable;

    public VersionNeedSection(char[] name, int type, int flags, Address address, int size, int alignment, int info,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment);
        this.info = info;
        this.bytes = bytes;
    }

    @Override
    public final int getInfo() {
        return info;
    }

    /**
     * Null until stringTable is assigned, because the constructor leaves it unset.
     */
    @Override
    public final StringTableSection getLinkedSection() {
        return stringTable;
    }

    @Override
    public final byte[] getContents() {
        return bytes;
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        visitor.visit((VersionNeeds) this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpExtendedSection(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitVersionNeeds(this);
    }
}
